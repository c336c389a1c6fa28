/*
 * Checks one browser's HTTP observer end to end against a local Site whose handler also records
 * each request's method, X-Test header and body. A second browser loads a page first, and its
 * traffic must not be reported. The observed browser then loads a missing page and a form and
 * submits the form, while the observer records requests and responses and rewrites the POST. A
 * final download checks that its request adds nothing to what the observer saw.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser1.MozillaHttpObserver;
import com.teamdev.jxbrowser1.event.HttpObserver;
import com.teamdev.jxbrowser1.event.HttpRequest;
import com.teamdev.jxbrowser1.event.HttpResponse;
import com.teamdev.xpcom.util.XPCOMManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIWebBrowser;

/**
 * The observer registered for a browser sees its requests, which it can change, and their
 * responses; another browser's are not its.
 */
class HttpObserverTest {
  @Test
  void theObserverOfABrowserSeesAndChangesItsRequests() throws Exception {
    final List<String> received = new CopyOnWriteArrayList<String>();
    Browsers.Site site = new Browsers.Site() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        InputStream body = exchange.getRequestBody();
        // Reading the body here shows the POST data as the server finally got it, after the
        // observer changed it.
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test")
            + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
        super.handle(exchange);
      }
    };
    site.page("/form.html", "<html><body><form method=\"post\" action=\"/posted.html\">"
        + "<input type=\"text\" name=\"q\" value=\"sent\"><input type=\"submit\" name=\"go\"></form></body></html>")
        .page("/posted.html", "<html><body>posted</body></html>");
    WebBrowser observed = Browsers.create();
    WebBrowser other = Browsers.create();
    final List<String> seen = new CopyOnWriteArrayList<String>();
    final HttpObserver observer = new HttpObserver() {
      public void onRequest(HttpRequest request) {
        // The User-Agent header's length ends each request entry, so the assertions strip it off
        // and check only that it is non-zero.
        seen.add(request.getMethod() + " " + request.getURI() + " " + request.getHeader("User-Agent").length());
        if (request.getMethod().equals("POST")) {
          seen.add("data " + request.getPOSTData());
          // The rewritten body and the added header reach the server, as the last received entry
          // shows.
          request.setPOSTData("q=changed");
          request.setHeader("X-Test", "set");
        }
      }

      public void onResponse(HttpResponse response) {
        seen.add(response.getStatus() + " " + response.getHeader("Content-type"));
      }
    };
    // As the README shows: the engine browser is the web progress of the browser's events.
    observed.addRequestListener(new RequestAdapter() {
      @Override
      public void stateChanged(StateEvent event) {
        // Registration happens on each state event of the observed browser, taking the engine
        // browser from the event's web progress; the other browser never gets an observer.
        MozillaHttpObserver.getInstance().addHttpObserver(XPCOMManager.getInstance()
            .queryInterface((nsISupports) event.getWebProgress(), nsIWebBrowser.class), observer);
      }
    });
    // The other browser loads before the observed one has any state event, and its request must
    // not appear in seen.
    Browsers.load(other, site.url("/posted.html"));
    Browsers.load(observed, site.url("/missing.html"));
    Browsers.load(observed, site.url("/form.html"));
    observed.evaluateScript("document.forms[0].go.click()");
    // Seven entries: request and 404 response for the missing page, request and response for the
    // form, then the POST request, its original data and its response.
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return seen.size() == 7;
      }
    });
    assertEquals("GET " + site.url("/missing.html"), seen.get(0).replaceFirst(" \\d+$", ""));
    assertTrue(!seen.get(0).endsWith(" 0"), "request headers are read");
    assertEquals("404 text/html", seen.get(1));
    // Index 4 is the POST, after the two GET pairs; index 5 is its body before the rewrite.
    assertEquals("POST " + site.url("/posted.html"), seen.get(4).replaceFirst(" \\d+$", ""));
    assertEquals("data q=sent&go=", seen.get(5));
    assertEquals("200 text/html", seen.get(6));
    assertEquals("POST set q=changed", received.get(received.size() - 1));
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        // Four requests reach the server: the other browser's GET, the two GETs of the observed
        // browser and the rewritten POST.
        return received.size() == 4;
      }
    });

    // A download has no window, no callbacks and no load group: the observers let it pass.
    final List<Long> saved = new CopyOnWriteArrayList<Long>();
    File file = File.createTempFile("saved", ".html");
    file.deleteOnExit();
    observed.saveURLtoFile(new URL(site.url("/posted.html")), file, new RequestAdapter() {
      @Override
      public void stateChanged(StateEvent event) {
        if (event.isStoped()) {
          saved.add(event.getStatus());
        }
      }
    });
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return saved.equals(List.of(0L));
      }
    });
    // Still seven entries: the download's request was not reported to the observer.
    assertEquals(7, seen.size());
    site.stop();
  }
}
