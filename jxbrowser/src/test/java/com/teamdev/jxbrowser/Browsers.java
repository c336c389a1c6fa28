/*
 * Test helpers shared by the browser tests. create and shown make browsers, and shown also puts
 * one in a visible frame. load, find and waitFor block the test thread, by latching or polling,
 * until the browser, Swing or a page reaches a state, and fail after ten seconds. mouse and click
 * feed synthetic mouse events through the AWT event queue. Site serves in-memory pages from a
 * local HttpServer and records each request it gets.
 */
package com.teamdev.jxbrowser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.event.RequestAdapter;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.xpcom.Xpcom;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: browsers shown in frames, pages served on 127.0.0.1, and waiting for loads.
 */
final class Browsers {
  private Browsers() {
  }

  static WebBrowser create() {
    // Xpcom.initialize runs before every creation, so callers need no separate set-up step.
    Xpcom.initialize();
    return WebBrowserFactory.getInstance().createBrowser();
  }

  /**
   * A browser in a frame of 600 by 400, shown.
   */
  static WebBrowser shown() throws Exception {
    final WebBrowser browser = create();
    // The frame is built on the event dispatch thread while the test thread waits; the component
    // shows only some time later, hence the poll below.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("Test");
        frame.getContentPane().add(browser.getComponent(), BorderLayout.CENTER);
        frame.setSize(600, 400);
        frame.setVisible(true);
      }
    });
    waitFor(new Condition() {
      public boolean holds() {
        // A width above 500 shows the page has been laid out at roughly the frame's 600-pixel
        // width rather than at an earlier, smaller size.
        return browser.getComponent().isShowing() && browser.toImage().getWidth() > 500;
      }
    });
    return browser;
  }

  static void close(WebBrowser browser) throws Exception {
    // The component is read before dispose; its window is then disposed on the event thread.
    final Component component = browser.getComponent();
    browser.dispose();
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        SwingUtilities.getWindowAncestor(component).dispose();
      }
    });
  }

  /**
   * Navigates and waits until the load is complete; returns its status.
   */
  static long load(WebBrowser browser, String url) throws InterruptedException {
    final CountDownLatch done = new CountDownLatch(1);
    final long[] status = new long[1];
    RequestAdapter listener = new RequestAdapter() {
      @Override
      public void stateChanged(StateEvent event) {
        // Only a completed load that is also a window event releases the latch, so other completed
        // requests are ignored.
        if (event.isLoadingCompleted() && event.isWindow()) {
          status[0] = event.getStatus();
          done.countDown();
        }
      }
    };
    browser.addRequestListener(listener);
    browser.navigate(url);
    if (!done.await(10, TimeUnit.SECONDS)) {
      throw new AssertionError("Not loaded: " + url);
    }
    browser.removeRequestListener(listener);
    return status[0];
  }

  /**
   * The first component of the type in a window that shows, once there is one.
   */
  static <T extends Component> T find(final Class<T> type) throws Exception {
    // The array lets the anonymous Condition hand its match back to this method.
    final Object[] found = new Object[1];
    waitFor(new Condition() {
      public boolean holds() {
        // Every poll rescans all windows, so a window that appears while waiting is found on a
        // later poll.
        for (Window window : Window.getWindows()) {
          if (window.isShowing()) {
            found[0] = find(window, type);
            if (found[0] != null) {
              return true;
            }
          }
        }
        return false;
      }
    });
    return type.cast(found[0]);
  }

  static <T extends Component> T findIn(Component component, Class<T> type) {
    return type.cast(find(component, type));
  }

  /**
   * Depth-first and pre-order: the component itself, then each child's subtree in order, so the
   * first match in that order wins; a non-container ends the search of its branch.
   */
  private static Component find(Component component, Class<?> type) {
    if (type.isInstance(component)) {
      return component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        Component found = find(child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(Condition condition) throws Exception {
    // Polls every 50 milliseconds; the deadline is checked only after a failed check, so a
    // condition that already holds returns at once, and an exception from holds propagates
    // immediately.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out");
      }
      Thread.sleep(50);
    }
  }

  /**
   * Hands a mouse event of the given kind at a point of the browser to its component.
   */
  static void mouse(final WebBrowser browser, final int id, final int x, final int y, final int button) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        Component c = browser.getComponent();
        // The modifiers mark the right button as down for BUTTON3 and the left button for any
        // other button; the event has click count 1 and is not a popup trigger.
        int modifiers = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // dispatchEvent hands the event straight to the component on the event thread, not through
        // the operating system's input.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
      }
    });
  }

  static void click(WebBrowser browser, int x, int y, int button) throws Exception {
    // Press then release at the same point; no MOUSE_CLICKED event is sent.
    mouse(browser, MouseEvent.MOUSE_PRESSED, x, y, button);
    mouse(browser, MouseEvent.MOUSE_RELEASED, x, y, button);
  }

  /**
   * Pages served on 127.0.0.1 by path; each request is recorded as "METHOD /path?query".
   */
  static class Site implements HttpHandler {
    final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    Site() throws IOException {
      // Port 0 lets the system pick a free port; url reads it back from the bound address.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", this);
      server.start();
    }

    Site page(String path, String html) {
      pages.put(path, html.getBytes(StandardCharsets.UTF_8));
      return this;
    }

    String url(String path) {
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
      server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      // The full request URI is recorded, so a query string stays in the entry, e.g. "GET
      // /a.html?x=1".
      requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      byte[] page = pages.get(path);
      // Unknown paths still get an HTML body, sent with status 404 below.
      byte[] body = page == null ? "<html><body>missing</body></html>".getBytes(StandardCharsets.UTF_8) : page;
      // The content type comes from the extension alone: .png and .zip get their own types, and
      // every other path gets text/html.
      String type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "text/html";
      exchange.getResponseHeaders().set("Content-Type", type);
      // A page stored as an empty string gives length 0, which HttpServer takes as a chunked
      // response rather than an empty one.
      exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    }
  }
}
