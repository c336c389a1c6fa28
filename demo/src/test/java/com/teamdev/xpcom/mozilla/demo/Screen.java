/*
 * Shared helpers for the demo tests: they find showing windows and components, click menus and
 * buttons, and poll conditions until they hold. useWebSites routes the JVM's HTTP traffic through
 * one local WebSites server. demo starts the tabbed browser once per JVM on top of that server.
 * Both methods are synchronized and keep their result in static fields, so repeated calls from
 * several test classes reuse it. Lookups go through waitFor, so they wait for components to appear
 * instead of failing at once.
 */
package com.teamdev.xpcom.mozilla.demo;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import sites.WebSites;

/**
 * Test helper: finds what the programs show and waits for it; the web stand-in is the HTTP proxy
 * of the test JVM.
 */
public final class Screen {
  /**
   * Set once and kept for the JVM's lifetime.
   */
  private static WebSites sites;
  private static JFrame demo;

  private Screen() {
  }

  public static synchronized void useWebSites() throws IOException {
    if (sites == null) {
      // Port 0 is asked for, and the real port is read back with getPort for the proxy setting.
      sites = new WebSites(0);
      sites.start();
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(sites.getPort()));
      // An empty list removes the JVM's default exemptions for local hosts, so requests to them
      // also go through the proxy.
      System.setProperty("http.nonProxyHosts", "");
    }
  }

  /**
   * The tabbed browser, started once in this JVM with the web stand-in; Home has loaded.
   */
  public static synchronized JFrame demo() throws Exception {
    if (demo == null) {
      useWebSites();
      JxBrowserDemo.main(new String[0]);
      demo = frame("JxBrowser Demo");
      final JTabbedPane tabs = find(demo, JTabbedPane.class);
      waitFor(new Condition() {
        public boolean holds() {
          return tabs.getTitleAt(0).startsWith("Home");
        }
      });
    }
    return demo;
  }

  public interface Condition {
    boolean holds() throws Exception;
  }

  public static void waitFor(Condition condition) throws Exception {
    // Deadline of 15 seconds. The condition is checked first, so one that already holds returns
    // without sleeping, and an exception from holds ends the wait at once.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("Timed out");
      }
      Thread.sleep(50);
    }
  }

  /**
   * The frame with the title, once it shows.
   */
  public static JFrame frame(final String title) throws Exception {
    final JFrame[] found = new JFrame[1];
    waitFor(new Condition() {
      public boolean holds() {
        for (Window window : Window.getWindows()) {
          // The loop does not stop at a match, so when several showing frames have titles starting
          // with the text, the last one in Window.getWindows order is returned.
          if (window.isShowing() && window instanceof JFrame && ((JFrame) window).getTitle().startsWith(title)) {
            found[0] = (JFrame) window;
          }
        }
        return found[0] != null;
      }
    });
    return found[0];
  }

  /**
   * The first component of the type in the container, or in any window that shows.
   */
  public static <T extends Component> T find(final Container in, final Class<T> type) throws Exception {
    final Component[] found = new Component[1];
    waitFor(new Condition() {
      public boolean holds() {
        // With a container, only that tree is searched; otherwise the showing windows are searched
        // in order and the first hit is kept.
        if (in != null) {
          found[0] = search(in, type);
        } else {
          for (Window window : Window.getWindows()) {
            if (window.isShowing() && found[0] == null) {
              found[0] = search(window, type);
            }
          }
        }
        return found[0] != null;
      }
    });
    return type.cast(found[0]);
  }

  private static Component search(Component component, Class<?> type) {
    // Pre-order, depth-first: a showing component of the type wins before its children, and
    // children are tried in container order.
    if (type.isInstance(component) && component.isShowing()) {
      return component;
    }
    if (component instanceof Container) {
      for (Component child : ((Container) component).getComponents()) {
        Component found = search(child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Clicks the item of a menu of the frame's menu bar, later on the event thread.
   */
  public static void menu(JFrame frame, String menuName, String itemName) throws Exception {
    JMenuBar bar = frame.getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu menu = bar.getMenu(i);
      // Menus and items are matched by exact text; null menus and entries that are not menu items,
      // such as separators, are passed over.
      if (menu != null && menu.getText().equals(menuName)) {
        for (Component item : menu.getMenuComponents()) {
          if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(itemName)) {
            click((JMenuItem) item);
            return;
          }
        }
      }
    }
    throw new AssertionError("No menu item " + menuName + " > " + itemName);
  }

  public static void click(final AbstractButton button) {
    // invokeLater makes this return before the click runs, so callers must wait for its effect.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
  }

  public static void onEventThread(Runnable task) throws Exception {
    // Blocks until the task has run; invokeAndWait throws an Error if it is called from the event
    // thread itself.
    EventQueue.invokeAndWait(task);
  }
}
