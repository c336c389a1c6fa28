/*
 * Drives one shared tabbed browser window through its menus, location box, buttons and tabs, and
 * checks what it shows. Screen.demo starts the window in the @BeforeAll step. Every test works on
 * the same frame, tabs and browser pane, held in static fields, so history and open tabs carry
 * over from one test to the next. Each test therefore loads the pages it relies on itself. Typing
 * goes through go, which acts on the event thread, and checks poll with Screen.waitFor because
 * pages load asynchronously. The last test runs the program in a separate JVM to see it exit.
 */
package com.teamdev.xpcom.mozilla.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.xpcom.mozilla.demo.components.AboutDialog;
import com.teamdev.xpcom.mozilla.demo.components.LocationCombo;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tabbed browser starts, browses, keeps tabs and ends.
 */
class JxBrowserDemoTest {
  /**
   * Set once by start and shared by every test in the class.
   */
  private static JFrame frame;
  private static JTabbedPane tabs;
  private static TabbedBrowsersPane browsers;
  private static LocationCombo location;

  @BeforeAll
  static void start() throws Exception {
    // Screen.demo returns only after the first tab's title starts with "Home", so each test begins
    // with a loaded page.
    frame = Screen.demo();
    tabs = Screen.find(frame, JTabbedPane.class);
    browsers = Screen.find(frame, TabbedBrowsersPane.class);
    location = Screen.find(frame, LocationCombo.class);
  }

  /**
   * Sets the location editor's text and posts the field's action event so the box's listeners
   * navigate, as pressing Enter would; invokeAndWait keeps this Swing access on the event thread
   * and returns once it is done.
   */
  private static void go(final String address) throws Exception {
    Screen.onEventThread(new Runnable() {
      public void run() {
        JTextField input = location.getMyEditor().getInputBox();
        input.setText(address);
        input.postActionEvent();
      }
    });
  }

  /**
   * Compares the selected tab's title, with surrounding spaces trimmed, and polls until it matches
   * or Screen.waitFor gives up after 15 seconds.
   */
  private static void waitForTitle(final String title) throws Exception {
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return tabs.getTitleAt(tabs.getSelectedIndex()).trim().equals(title);
      }
    });
  }

  @Test
  void itStartsWithMenusATabAndHomeThenBrowsesTypedAddresses() throws Exception {
    JMenuBar menus = frame.getJMenuBar();
    List<String> names = new ArrayList<String>();
    // Reads the titles of the first five menus in bar order, so the list comparison also checks
    // their order.
    for (int i = 0; i < 5; i++) {
      names.add(menus.getMenu(i).getText());
    }
    assertEquals(List.of("File", "Edit", "View", "Go", "Help"), names);

    go("http://www.home.example/");
    waitForTitle("Home");
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        // The favicon is the icon of the location editor's first component, a label; ">>> 24"
        // keeps the alpha byte, so pixel (9, 9) of 0xFF336699 gives 255 and a fully transparent
        // pixel gives 0, and the wait ends only when that pixel is drawn.
        Image favicon = ((ImageIcon) ((JLabel) location.getMyEditor().getComponent(0)).getIcon()).getImage();
        return favicon instanceof BufferedImage && (((BufferedImage) favicon).getRGB(9, 9) >>> 24) != 0;
      }
    });
    go("http://www.google.com/");
    waitForTitle("Google");
    assertEquals("http://www.google.com/", location.getMyEditor().getInputBox().getText());
    // The visited address also becomes item 0 of the location combo's list.
    assertEquals("http://www.google.com/", location.getItemAt(0));
    // The first showing label in the frame, kept to check below that it still shows after a bad
    // address.
    final JLabel status = Screen.find(frame, JLabel.class);
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() throws Exception {
        // Any label anywhere in the frame whose text is exactly "Done" counts, so the check does
        // not depend on which label carries the status.
        return hasText(frame, "Done");
      }
    });

    // An address that cannot be loaded: after half a second the active browser must still be on
    // the previous page.
    go("no address");
    Thread.sleep(500);
    assertEquals("http://www.google.com/", browsers.getActiveBrowser().getLocationURL());
    assertTrue(status.isShowing());
  }

  /**
   * Depth-first search of the component tree for a label whose text equals the given text exactly;
   * unlike Screen.find, hidden components count too.
   */
  private static boolean hasText(Component component, String text) {
    if (component instanceof JLabel && text.equals(((JLabel) component).getText())) {
      return true;
    }
    if (component instanceof java.awt.Container) {
      for (Component child : ((java.awt.Container) component).getComponents()) {
        if (hasText(child, text)) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  void eachFailedCallOfABrowserIsReported() throws Exception {
    // System.err is swapped for a buffer during the test and restored in finally, so other tests
    // never print into the buffer.
    PrintStream err = System.err;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      // Two loads of an address that fails, each through the browser's asynchronous path; the test
      // expects each failure to be printed as one line starting with the exception message.
      browsers.getActiveBrowser().navigate("no address");
      browsers.getActiveBrowser().navigate("no address");
      Screen.waitFor(new Screen.Condition() {
        public boolean holds() {
          // The multiline pattern matches only at line starts, and limit -1 keeps a trailing empty
          // piece, so two matching lines split the text into exactly three pieces; one line gives
          // two pieces and a third line gives four, and either keeps the wait going.
          return printed.toString().split("(?m)^java.lang.RuntimeException: Xpcom asynchronous invocation failed", -1).length == 3;
        }
      });
    } finally {
      System.setErr(err);
    }
  }

  @Test
  void backAndForwardFollowTheHistory() throws Exception {
    // Loads two pages in order, so the history has an entry behind the current page whatever
    // earlier tests did.
    go("http://www.home.example/");
    waitForTitle("Home");
    go("http://www.google.com/search?q=java");
    waitForTitle("java - Search");
    final JButton back = findButton("Back");
    // The Back button is enabled asynchronously after the history changes, so the menu is used
    // only once it is.
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return back.isEnabled();
      }
    });
    // Screen.menu clicks later on the event thread, so the result is waited for rather than
    // assumed on return.
    Screen.menu(frame, "Go", "Back");
    waitForTitle("Home");
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() throws Exception {
        return findButton("Forward").isEnabled();
      }
    });
    Screen.menu(frame, "Go", "Forward");
    waitForTitle("java - Search");
  }

  /**
   * Looks the button up by tooltip among all buttons of the content pane in tree order; the first
   * match wins.
   */
  private static JButton findButton(String tip) throws Exception {
    for (JButton button : buttons(frame.getContentPane(), new ArrayList<JButton>())) {
      if (tip.equals(button.getToolTipText())) {
        return button;
      }
    }
    throw new AssertionError("No button " + tip);
  }

  /**
   * Collects buttons depth-first into the given list and returns it; a button's own children are
   * not searched.
   */
  private static List<JButton> buttons(java.awt.Container container, List<JButton> found) {
    for (Component child : container.getComponents()) {
      if (child instanceof JButton) {
        found.add((JButton) child);
      } else if (child instanceof java.awt.Container) {
        buttons((java.awt.Container) child, found);
      }
    }
    return found;
  }

  @Test
  void tabsOpenAndCloseButTheLastStays() throws Exception {
    // The new tab is added after the first and selected, so the wait checks both the count and the
    // selection.
    Screen.menu(frame, "File", "New Tab");
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return tabs.getTabCount() == 2 && tabs.getSelectedIndex() == 1;
      }
    });
    waitForTitle("Untitled");
    assertEquals("about:blank", browsers.getActiveBrowser().getLocationURL());
    Screen.menu(frame, "File", "Close Tab");
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return tabs.getTabCount() == 1;
      }
    });
    // Removing the browser when only one tab is left must keep that tab, as the count check shows.
    browsers.removeBrowser();
    assertEquals(1, browsers.getTabCount());
  }

  @Test
  void aboutShowsTheVersionAndJava() throws Exception {
    Screen.menu(frame, "Help", "About JxBrowser...");
    // With null, Screen.find searches every showing window, since the dialog is not inside the
    // frame.
    final AboutDialog about = Screen.find(null, AboutDialog.class);
    // The dialog must name the running JVM's version, read from the java.version property.
    assertTrue(hasTextContaining(about, "Java " + System.getProperty("java.version")));
    Screen.onEventThread(new Runnable() {
      public void run() {
        about.setVisible(false);
      }
    });
  }

  private static boolean hasTextContaining(Component component, String text) {
    if (component instanceof JLabel && ((JLabel) component).getText() != null
        && ((JLabel) component).getText().contains(text)) {
      return true;
    }
    if (component instanceof java.awt.Container) {
      for (Component child : ((java.awt.Container) component).getComponents()) {
        if (hasTextContaining(child, text)) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  void closingTheWindowDisposesTheBrowsersAndEndsTheProgram() throws Exception {
    // Starts a new JVM from this JVM's own java binary, with the same class path and engine
    // folder. The add-exports option gives class-path code access to the internal sun.awt.image
    // package, and inheritIO sends the program's output to this test's console.
    Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "--add-exports", "java.desktop/sun.awt.image=ALL-UNNAMED",
        "-Djxbrowser.xulrunner.dir=" + System.getProperty("jxbrowser.xulrunner.dir"),
        "-cp", System.getProperty("java.class.path"), CloseAfterStart.class.getName()).inheritIO().start();
    // The program must end by itself within 60 seconds with exit code 0.
    assertTrue(program.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "the program ended");
    assertEquals(0, program.exitValue());
  }
}
