/*
 * Checks a shared browser against a local site with three pages. The tests cover the order and
 * thread of load events, the reporting of a malformed address, history, stopping a load, getting
 * and setting the document content, the rendered image and scrolling, the attributes that block
 * images, script and meta redirects, and a proxy set through the preferences. The site and the
 * browser are created once before all tests and closed after them, so each test first loads the
 * page it needs. Tests that change shared settings, such as the async handler, attributes or proxy
 * type, put the old value back.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.event.HistoryChangeEvent;
import com.teamdev.jxbrowser.event.HistoryChangeListener;
import com.teamdev.jxbrowser.event.LocationEvent;
import com.teamdev.jxbrowser.event.ProgressEvent;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser.event.TitleChangeEvent;
import com.teamdev.jxbrowser.event.TitleChangeListener;
import com.teamdev.xpcom.AsyncHandler;
import com.teamdev.xpcom.AsyncHandlerFactory;
import com.teamdev.xpcom.ProxyConfiguration;
import com.teamdev.xpcom.Services;
import com.teamdev.xpcom.Xpcom;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mozilla.xpcom.XPCOMException;

/**
 * Loads, their events, history, content and what attributes change.
 */
class WebBrowserTest {
  /**
   * Compared only against the low 24 bits of a pixel, so alpha does not matter.
   */
  private static final int RED = 0xFF0000;

  private static Browsers.Site site;
  private static WebBrowser browser;

  @BeforeAll
  static void start() throws Exception {
    site = new Browsers.Site()
        .page("/one.html", "<html><head><title>Page One</title></head><body><p>First</p></body></html>")
        .page("/two.html", "<html><head><title>Page Two</title></head><body><p>Second</p></body></html>")
        .page("/red.html", "<html><body><table width=\"100%\"><tr><td height=\"300\" bgcolor=\"#ff0000\">x</td></tr>"
            + "<tr><td height=\"900\">y</td></tr></table></body></html>");
    browser = Browsers.shown();
  }

  @AfterAll
  static void stop() throws Exception {
    Browsers.close(browser);
    site.stop();
  }

  @Test
  void aLoadReportsItsEventsInOrderOnTheXpcomThread() throws Exception {
    // Thread-safe list, because engine callbacks add entries while the test thread reads them.
    final List<String> events = new CopyOnWriteArrayList<String>();
    RequestAdapter requests = new RequestAdapter() {
      @Override
      public void locationChanged(LocationEvent event) {
        // Each entry is marked when it arrives outside the engine thread, so the loop below can
        // fail on the first such event.
        events.add((Xpcom.isMozillaThread() ? "" : "off thread ") + "location " + event.getLocation());
      }

      @Override
      public void progressChanged(ProgressEvent event) {
        events.add((Xpcom.isMozillaThread() ? "" : "off thread ") + "progress");
      }

      @Override
      public void stateChanged(StateEvent event) {
        events.add((Xpcom.isMozillaThread() ? "" : "off thread ")
            + (event.isStoped() ? "stop " + event.getStatus() + " " + event.isLoadingDocument() : "start"));
      }
    };
    TitleChangeListener titles = new TitleChangeListener() {
      public void titleChanged(TitleChangeEvent event) {
        events.add("title " + event.getTitle());
      }
    };
    HistoryChangeListener history = new HistoryChangeListener() {
      public void historyChanged(HistoryChangeEvent event) {
        events.add("history " + event.isBackwardEnabled());
      }
    };
    // One page is loaded before the listeners are added, so only the second load is recorded, and
    // that load has a page to go back to.
    Browsers.load(browser, site.url("/one.html"));
    browser.addRequestListener(requests);
    browser.addTitleChangeListener(titles);
    browser.addHistoryChangeListener(history);
    Browsers.load(browser, site.url("/two.html"));
    browser.removeRequestListener(requests);
    browser.removeTitleChangeListener(titles);
    browser.removeHistoryChangeListener(history);

    List<String> order = new ArrayList<String>();
    for (String event : events) {
      assertFalse(event.startsWith("off thread"), event);
      // Only the first "progress" is kept, because the number of progress reports per load can
      // vary while their place in the sequence is fixed.
      if (!event.equals("progress") || !order.contains("progress")) {
        order.add(event);
      }
    }
    // For this load, history reports back enabled, and the final stop has status 0 with
    // isLoadingDocument false.
    assertEquals(List.of("start", "progress", "location " + site.url("/two.html"), "history true",
        "title Page Two", "stop 0 false"), order);
    assertEquals(site.url("/two.html"), browser.getLocationURL());
  }

  @Test
  void aMalformedAddressIsReportedToTheAsyncHandler() throws Exception {
    final CountDownLatch reported = new CountDownLatch(1);
    // A one-element array lets the anonymous handler hand the throwable back to the test thread.
    final Throwable[] failure = new Throwable[1];
    AsyncHandlerFactory previous = browser.getAsyncHandler();
    browser.setAsyncHandler(new AsyncHandlerFactory() {
      public AsyncHandler createHandler() {
        return new AsyncHandler() {
          public void after(Throwable t) {
            failure[0] = t;
            reported.countDown();
          }
        };
      }
    });
    browser.navigate("no address");
    // The previous factory is put back right after navigate, so later tests get the old handler
    // whether or not the report arrives.
    browser.setAsyncHandler(previous);
    assertTrue(reported.await(5, TimeUnit.SECONDS));
    // The reported throwable is cast to XPCOMException, and its errorcode is compared as a long.
    assertEquals(0x804B000AL, ((XPCOMException) failure[0]).errorcode);
  }

  @Test
  void backAndForwardFollowTheHistory() throws Exception {
    Browsers.load(browser, site.url("/one.html"));
    Browsers.load(browser, site.url("/two.html"));
    assertTrue(browser.getHistory().getCanGoBack());
    assertFalse(browser.getHistory().getCanGoForward());
    Browsers.waitFor(goBack());
    assertEquals(site.url("/one.html"), browser.getLocationURL());
    assertTrue(browser.getHistory().getCanGoForward());
  }

  /**
   * goBack is called while the condition is being built, so the navigation is already under way
   * when waitFor starts checking.
   */
  private static Browsers.Condition goBack() {
    browser.goBack();
    return new Browsers.Condition() {
      public boolean holds() {
        return browser.getLocationURL().endsWith("/one.html");
      }
    };
  }

  @Test
  void stopEndsALoadThatHasNotCome() throws Exception {
    // The handler sleeps 3000 ms and never writes a response, so the load is still pending when
    // stop is called.
    Browsers.Site slow = new Browsers.Site() {
      @Override
      public void handle(com.sun.net.httpserver.HttpExchange exchange) {
        try {
          Thread.sleep(3000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    };
    Browsers.load(browser, site.url("/one.html"));
    final long[] status = new long[1];
    final CountDownLatch stopped = new CountDownLatch(1);
    browser.addRequestListener(new RequestAdapter() {
      @Override
      public void stateChanged(StateEvent event) {
        if (event.isLoadingCompleted()) {
          status[0] = event.getStatus();
          stopped.countDown();
        }
      }
    });
    browser.navigate(slow.url("/slow.html"));
    browser.stop();
    // The 2-second wait is shorter than the 3-second sleep, so the completed state must come from
    // stop, not from the server.
    assertTrue(stopped.await(2, TimeUnit.SECONDS));
    assertEquals(0x804B0002L, status[0]);
    // The stopped load never commits, so the location stays on the page loaded before it.
    assertEquals(site.url("/one.html"), browser.getLocationURL());
    slow.stop();
  }

  @Test
  void theDocumentIsGivenAsHtmlTakenAsContentAndShownAsSource() throws Exception {
    Browsers.load(browser, site.url("/one.html"));
    assertTrue(browser.getDocumentContent("text/html").contains("<title>Page One</title>"));
    browser.setContent("<html><head><title>Given</title></head><body>content</body></html>", "text/html");
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getDocumentContent("text/html").contains("<title>Given</title>");
      }
    });
    // Turning source view on reloads the given content under a view-source URL whose markup is
    // escaped, which is why the condition looks for &lt;title&gt;.
    browser.displayAsSource(true);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getLocationURL().startsWith("view-source:data:text/html")
            && browser.getDocumentContent("text/html").contains("&lt;title&gt;Given&lt;/title&gt;");
      }
    });
  }

  @Test
  void theImageShowsThePageAndPageDownScrollsIt() throws Exception {
    Browsers.load(browser, site.url("/red.html"));
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        // The table is 100% wide and its first row is 300 px red, so the point (100, 100) falls in
        // red once the page is drawn.
        return (browser.toImage().getRGB(100, 100) & 0xFFFFFF) == RED;
      }
    });
    browser.pageDown();
    BufferedImage scrolled = browser.toImage();
    // The second row is 900 px tall and not red, so after one page down the same point shows that
    // row.
    assertTrue((scrolled.getRGB(100, 100) & 0xFFFFFF) != RED);
    browser.pageUp();
    assertEquals(RED, browser.toImage().getRGB(100, 100) & 0xFFFFFF);
  }

  @Test
  void attributesDecideWhatTheEngineLoadsAndRuns() throws Exception {
    site.page("/image.html", "<html><body><img src=\"/pic.png\" alt=\"pic\"></body></html>")
        .page("/refresh.html", "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/two.html\"></head></html>")
        .page("/form.html", "<html><body><form><input type=\"text\" name=\"q\" value=\"before\"></form></body></html>");
    // Images, script and meta redirects are turned off together; the finally block installs fresh
    // attributes so the later loads and other tests run with defaults.
    BrowserAttributes attributes = new BrowserAttributes();
    attributes.setAllowImages(false);
    attributes.setAllowJavascript(false);
    attributes.setAllowMetaRedirects(false);
    browser.setAttributes(attributes);
    try {
      Browsers.load(browser, site.url("/image.html"));
      // site.requests records method and path, so the absence of "GET /pic.png" shows the image
      // was never fetched.
      assertFalse(site.requests.contains("GET /pic.png"));
      Browsers.load(browser, site.url("/form.html"));
      browser.evaluateScript("document.forms[0].q.value = 'after'");
      // With script off, the assignment has no effect and the markup still holds the original
      // value.
      assertTrue(browser.getDocumentContent("text/html").contains("value=\"before\""));
      Browsers.load(browser, site.url("/refresh.html"));
      // A fixed pause, because a blocked redirect leaves nothing to wait for; the refresh delay is
      // 0, so 500 ms gives it time to fire if allowed.
      Thread.sleep(500);
      assertEquals(site.url("/refresh.html"), browser.getLocationURL());
    } finally {
      browser.setAttributes(new BrowserAttributes());
    }
    Browsers.load(browser, site.url("/refresh.html"));
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getLocationURL().equals(site.url("/two.html"));
      }
    });
    Browsers.load(browser, site.url("/form.html"));
    browser.evaluateScript("document.forms[0].q.value = 'after'");
    assertTrue(browser.getDocumentContent("text/html").contains("value=\"after\""));
  }

  @Test
  void aManualProxyOfThePreferencesCarriesLaterLoads() throws Exception {
    Browsers.Site proxy = new Browsers.Site().page("/", "<html><head><title>Proxied</title></head></html>");
    ProxyConfiguration configuration = Services.getProxyConfiguration();
    configuration.setHttpHost("127.0.0.1");
    configuration.setHttpPort(Integer.parseInt(proxy.url("").replaceFirst(".*:", "")));
    configuration.setSkipProxyFor("");
    configuration.setType(1);
    try {
      Browsers.load(browser, "http://www.example.com/");
      // The request line holds the whole address, which shows the load for the outside host
      // reached the local proxy site.
      assertEquals(List.of("GET http://www.example.com/"), proxy.requests);
      assertEquals(1, Services.getProxyConfiguration().getType());
    } finally {
      configuration.setType(0);
      proxy.stop();
    }
  }
}
