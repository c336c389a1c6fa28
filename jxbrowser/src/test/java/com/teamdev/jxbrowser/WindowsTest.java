/*
 * Checks links, new windows and script dialogs on a page of three coloured 40-pixel rows plus a
 * form. clickRow finds a row by its colour in the rendered image and clicks inside it. A wrapping
 * WindowCreator records each child window request. answer waits for an unanswered JOptionPane,
 * checks its message and sets its value on the event thread.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Links, the windows pages open, and script's alerts and confirmations.
 */
class WindowsTest {
  private static Browsers.Site site;
  private static WebBrowser browser;

  @BeforeAll
  static void start() throws Exception {
    site = new Browsers.Site()
        .page("/links.html", "<html><body><table width=\"100%\"><tr><td height=\"40\" bgcolor=\"#00ff00\">"
            + "<a href=\"target.html\">same</a></td></tr><tr><td height=\"40\" bgcolor=\"#ff00ff\">"
            + "<a href=\"target.html\" target=\"_blank\">new</a></td></tr><tr><td height=\"40\" bgcolor=\"#00ffff\">"
            + "<a href=\"javascript:alert('From the link')\">script</a></td></tr></table>"
            + "<form><input type=\"text\" name=\"answer\"></form></body></html>")
        .page("/target.html", "<html><head><title>Target</title></head><body>target</body></html>");
    browser = Browsers.shown();
  }

  @AfterAll
  static void stop() throws Exception {
    Browsers.close(browser);
    site.stop();
  }

  /**
   * Reloads the links page, then scans column x = 20 from y = 0 to 399 for the first pixel of the
   * given colour. If a row starts at y = 40, the click lands at (20, 60), inside the 40-pixel row.
   */
  private static void clickRow(int rgb) throws Exception {
    Browsers.load(browser, site.url("/links.html"));
    Rectangle row = null;
    for (int y = 0; row == null && y < 400; y++) {
      if ((browser.toImage().getRGB(20, y) & 0xFFFFFF) == rgb) {
        row = new Rectangle(10, y, 1, 40);
      }
    }
    Browsers.click(browser, row.x + 10, row.y + 20, MouseEvent.BUTTON1);
  }

  @Test
  void aLinkLoadsAndATargetBlankLinkOpensAWindowOfTheCreator() throws Exception {
    clickRow(0x00FF00);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getLocationURL().equals(site.url("/target.html"));
      }
    });

    final BlockingQueue<Object[]> created = new LinkedBlockingQueue<Object[]>();
    browser.setWindowCreator(new WindowCreator() {
      // Delegates to the default creator and queues the parent component, the flags, the new
      // window and whether the call ran on the event dispatch thread.
      public WebBrowserWindow createChildWindow(Component parentComponent, long flags) {
        WebBrowserWindow window = WebBrowserFactory.getInstance().getDefaultWindowCreator()
            .createChildWindow(parentComponent, flags);
        created.add(new Object[]{parentComponent, flags, window, SwingUtilities.isEventDispatchThread()});
        return window;
      }
    });
    clickRow(0xFF00FF);
    Object[] child = created.poll(5, TimeUnit.SECONDS);
    // The child window's parent must be the browser's own component, and the request must arrive
    // on the event thread.
    assertEquals(browser.getComponent(), child[0]);
    assertEquals(4095L, child[1]);
    assertEquals(Boolean.TRUE, child[3]);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        // The child's content is checked through any showing JFrame titled "Target", the title of
        // the page the link opens.
        for (Window window : Window.getWindows()) {
          if (window.isShowing() && window instanceof JFrame && "Target".equals(((JFrame) window).getTitle())) {
            return true;
          }
        }
        return false;
      }
    });
    ((WebBrowserWindow) child[2]).close();
    assertTrue(((WebBrowserWindow) child[2]).isClosed());
  }

  @Test
  void alertsAndConfirmationsShowAsDialogs() throws Exception {
    Browsers.load(browser, site.url("/links.html"));
    // confirm's result is written into the form field, so answering OK makes the field read true.
    browser.navigate("javascript:document.forms[0].answer.value = confirm('Sure?'); alert('Done');");
    answer(JOptionPane.OK_OPTION, "Sure?");
    answer(JOptionPane.OK_OPTION, "Done");
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getDocumentContent("text/html").contains("value=\"true\"");
      }
    });
    clickRow(0x00FFFF);
    answer(JOptionPane.OK_OPTION, "From the link");
  }

  private static void answer(final int option, String message) throws Exception {
    final JOptionPane[] pane = new JOptionPane[1];
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() throws Exception {
        pane[0] = Browsers.find(JOptionPane.class);
        // Only a pane whose value is still UNINITIALIZED_VALUE is taken, so a dialog answered
        // earlier is not mistaken for the one just opened.
        return pane[0].getValue() == JOptionPane.UNINITIALIZED_VALUE;
      }
    });
    assertEquals(message, pane[0].getMessage());
    // setValue runs on the event thread, since the dialog belongs to Swing.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        pane[0].setValue(option);
      }
    });
  }
}
