/*
 * Drives the running demo end to end. One demo frame and its tabbed browser pane are shared by
 * every test, and a temporary folder holds a generated page. The page has five coloured table rows
 * (a zip link, an image, a text input, plain text and a new-tab link) followed by 100 paragraphs.
 * Tests load that page, locate a row by scanning the browser's rendered image for its colour, send
 * synthetic mouse events to the row's middle, then drive menus, dialogs and file choosers and poll
 * for the effects. Because state is shared, the options test restores what it changes in a finally
 * block.
 */
package com.teamdev.xpcom.mozilla.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.mozilla.demo.components.LocationCombo;
import com.teamdev.xpcom.mozilla.demo.components.OptionsDialog;
import com.teamdev.xpcom.mozilla.demo.components.PrintDialog;
import com.teamdev.xpcom.mozilla.demo.components.PrintPreviewPanel;
import com.teamdev.xpcom.mozilla.demo.components.PropertiesDialog;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.interfaces.nsIPrefService;

/**
 * The tabbed browser's page jobs: context menus, properties, saving images, page source,
 * rendering, printing, downloads, the Edit menu, paging, options and script prompts.
 */
class DemoPageTest {
  @TempDir
  static File folder;
  private static JFrame frame;
  private static TabbedBrowsersPane browsers;
  private static String page;

  @BeforeAll
  static void start() throws Exception {
    frame = Screen.demo();
    browsers = Screen.find(frame, TabbedBrowsersPane.class);
    // The 40x30 size is what the properties test expects as "40 x 30 pixels", and the width the
    // saved copy is checked against; fillRect paints it in the Graphics object's default colour.
    BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    red.getGraphics().fillRect(0, 0, 40, 30);
    ImageIO.write(red, "png", new File(folder, "pic.png"));
    // The file is four bytes long, so the download test is done once the saved file reaches length
    // 4.
    Files.write(new File(folder, "file.zip").toPath(), new byte[]{'P', 'K', 3, 4});
    StringBuilder html = new StringBuilder("<html><head><title>Test Page</title></head><body><table width=\"100%\">"
        + "<tr><td height=\"40\" bgcolor=\"#00ff00\"><a href=\"file.zip\">the zip</a></td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#ffff00\"><img src=\"pic.png\" alt=\"white\"></td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#00ffff\"><form><input type=\"text\" name=\"q\" value=\"typed\"></form></td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#ff00ff\">plain text</td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#ff8000\"><a href=\"pic.png\" target=\"_blank\">new tab</a></td></tr></table>");
    // The 100 paragraphs make the page tall enough for Print Preview to report more than one page
    // and for Page Down to scroll the coloured rows away.
    for (int i = 0; i < 100; i++) {
      html.append("<p>line ").append(i).append("</p>");
    }
    Files.write(new File(folder, "page.html").toPath(), html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    page = new File(folder, "page.html").toURI().toString().replaceFirst("^file:/(?!/)", "file:///");
  }

  /**
   * Navigates the active tab, waits until its location URL equals the requested url exactly, then
   * sleeps 300 ms before returning that browser.
   */
  private static WebBrowser load(String url) throws Exception {
    final WebBrowser browser = browsers.getActiveBrowser();
    browser.navigate(url);
    final String expected = url;
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return browser.getLocationURL().equals(expected);
      }
    });
    Thread.sleep(300);
    return browser;
  }

  /**
   * Scans down column x=20 for the first pixel whose RGB, with alpha masked off, equals the
   * colour. It returns a rectangle at x 10 and that y, 40 high like a table row, so callers aim at
   * x 22 and y+20, the row's middle. A colour scrolled out of view fails with an AssertionError.
   */
  private static Rectangle find(WebBrowser browser, int rgb) throws Exception {
    BufferedImage image = browser.toImage();
    for (int y = 0; y < image.getHeight(); y++) {
      if ((image.getRGB(20, y) & 0xFFFFFF) == rgb) {
        return new Rectangle(10, y, 1, 40);
      }
    }
    throw new AssertionError("Not shown: " + Integer.toHexString(rgb));
  }

  /**
   * Builds a single event with click count 1 and dispatches it straight to the browser component;
   * button 3 gets the button-3 down mask, and every other button gets the button-1 mask.
   */
  private static void mouse(final WebBrowser browser, final int id, final int x, final int y, final int button) throws Exception {
    Screen.onEventThread(new Runnable() {
      public void run() {
        Component c = browser.getComponent();
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
            button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, button));
      }
    });
  }

  /**
   * The items of the context menu shown for the row of that colour.
   */
  private static List<JMenuItem> contextMenu(WebBrowser browser, int rgb) throws Exception {
    // A right-button press and release are sent; then only the popup's JMenuItem children are
    // kept, so separators are dropped and item order is preserved.
    Rectangle row = find(browser, rgb);
    mouse(browser, MouseEvent.MOUSE_PRESSED, row.x + 12, row.y + 20, MouseEvent.BUTTON3);
    mouse(browser, MouseEvent.MOUSE_RELEASED, row.x + 12, row.y + 20, MouseEvent.BUTTON3);
    final ContextMenuProvider menu = Screen.find(null, ContextMenuProvider.class);
    List<JMenuItem> items = new ArrayList<JMenuItem>();
    for (Component item : menu.getComponents()) {
      if (item instanceof JMenuItem) {
        items.add((JMenuItem) item);
      }
    }
    return items;
  }

  private static List<String> texts(List<JMenuItem> items) {
    List<String> texts = new ArrayList<String>();
    for (JMenuItem item : items) {
      texts.add(item.getText());
    }
    return texts;
  }

  /**
   * Selects the file in the chooser the last action opened and approves it on the event thread, as
   * pressing Save would.
   */
  private static void choose(final File file) throws Exception {
    final JFileChooser chooser = Screen.find(null, JFileChooser.class);
    Screen.onEventThread(new Runnable() {
      public void run() {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    });
  }

  @Test
  void contextMenusPropertiesAndSaveImageAs() throws Exception {
    WebBrowser browser = load(page);
    // The green row holds the zip link, so the menu offers link items; list equality checks both
    // the items and their order.
    assertEquals(List.of("Open Link in New Tab", "Properties"), texts(contextMenu(browser, 0x00FF00)));
    List<JMenuItem> image = contextMenu(browser, 0xFFFF00);
    assertEquals(List.of("Save Image As...", "Properties"), texts(image));
    Screen.click(image.get(1));
    final PropertiesDialog properties = Screen.find(null, PropertiesDialog.class);
    assertTrue(texts(properties).containsAll(List.of(new File(folder, "pic.png").toURI().toString()
        .replaceFirst("^file:/(?!/)", "file:///"), "40 x 30 pixels", "white")), texts(properties).toString());
    properties.dispose();

    // Index 0 is Save Image As, and the chooser it opens is answered with saved.png.
    Screen.click(contextMenu(browser, 0xFFFF00).get(0));
    final File saved = new File(folder, "saved.png");
    choose(saved);
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        try {
          // Requiring width 40 rules out a partial or unrelated file; ImageIO.read returns null
          // for data it cannot decode.
          return saved.exists() && ImageIO.read(saved) != null && ImageIO.read(saved).getWidth() == 40;
        } catch (IOException e) {
          return false;
        }
      }
    });
    // The cyan row is the text input, which gives the editing menu; the magenta row is plain text,
    // which gives the page menu.
    assertEquals(List.of("Cut", "Copy", "Paste", "Delete", "Select All"), texts(contextMenu(browser, 0x00FFFF)));
    assertEquals(List.of("Back", "Forward", "Refresh", "Stop", "Copy", "Select All", "Page Source"),
        texts(contextMenu(browser, 0xFF00FF)));
  }

  /**
   * Recursively gathers the text of every JTextField below the container, in component order.
   */
  private static List<String> texts(Container container) {
    List<String> texts = new ArrayList<String>();
    for (Component child : container.getComponents()) {
      if (child instanceof JTextField) {
        texts.add(((JTextField) child).getText());
      } else if (child instanceof Container) {
        texts.addAll(texts((Container) child));
      }
    }
    return texts;
  }

  @Test
  void aTargetBlankLinkOpensANewTab() throws Exception {
    WebBrowser browser = load(page);
    final int tabs = browsers.getTabCount();
    Rectangle link = find(browser, 0xFF8000);
    mouse(browser, MouseEvent.MOUSE_PRESSED, link.x + 12, link.y + 20, MouseEvent.BUTTON1);
    mouse(browser, MouseEvent.MOUSE_RELEASED, link.x + 12, link.y + 20, MouseEvent.BUTTON1);
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        // The new tab must also be the active one and be showing pic.png, the link's target.
        return browsers.getTabCount() == tabs + 1 && browsers.getActiveBrowser().getLocationURL().endsWith("/pic.png");
      }
    });
    JTabbedPane tabbedPane = Screen.find(frame, JTabbedPane.class);
    // Clicks the first button labelled "x" found under the selected tab's component.
    Screen.click(button((Container) tabbedPane.getSelectedComponent(), "x"));
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return browsers.getTabCount() == tabs;
      }
    });
  }

  @Test
  void pageSourceRenderToPngAndPaging() throws Exception {
    WebBrowser browser = load(page);
    Screen.menu(frame, "View", "Page Source");
    // The source window is found by its title, which is built from the page url.
    Screen.frame("Source of: " + page + " - JxBrowser Demo");

    Screen.menu(frame, "File", "Render to PNG...");
    final File png = new File(folder, "shot.png");
    // A name without an extension is chosen while shot.png is awaited, so the test requires the
    // extension to be added.
    choose(new File(folder, "shot"));
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        try {
          return png.exists() && ImageIO.read(png) != null;
        } catch (IOException e) {
          return false;
        }
      }
    });
    // The PNG must be as wide as the browser component and show the green row at the same height
    // it has on screen, 5 pixels into the row.
    assertEquals(browser.getComponent().getWidth(), ImageIO.read(png).getWidth());
    assertEquals(0x00FF00, ImageIO.read(png).getRGB(20, find(browser, 0x00FF00).y + 5) & 0xFFFFFF);

    // After Page Down, the green row near the page top must no longer appear anywhere in column
    // 20.
    Screen.menu(frame, "View", "Page Down");
    final WebBrowser shown = browser;
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        BufferedImage image = shown.toImage();
        for (int y = 0; y < image.getHeight(); y++) {
          if ((image.getRGB(20, y) & 0xFFFFFF) == 0x00FF00) {
            return false;
          }
        }
        return true;
      }
    });
  }

  @Test
  void printPreviewAndPrint() throws Exception {
    load(page);
    Screen.menu(frame, "File", "Print Preview");
    final PrintPreviewPanel preview = Screen.find(frame, PrintPreviewPanel.class);
    // A one-element array lets the anonymous condition store the page count it reads.
    final int[] pages = new int[1];
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        for (String label : labels(preview)) {
          // Labels of the form "of N" carry the page total, and substring(3) drops "of ", so "of
          // 4" gives 4; the wait ends only once more than one page is reported.
          if (label.matches("of \\d+")) {
            pages[0] = Integer.parseInt(label.substring(3));
          }
        }
        return pages[0] > 1;
      }
    });
    Screen.click(button(preview, "Print..."));
    Screen.find(null, PrintDialog.class);
    // The print dialog's JTextField is its path field, which is replaced with printed.ps on the
    // event thread.
    final JTextField file = Screen.find(Screen.find(null, PrintDialog.class), JTextField.class);
    final File printed = new File(folder, "printed.ps");
    Screen.onEventThread(new Runnable() {
      public void run() {
        file.setText(printed.getAbsolutePath());
      }
    });
    Screen.click(button(Screen.find(null, PrintDialog.class), "OK"));
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() throws Exception {
        // Splitting on %%Page: with limit -1 yields one piece more than there are markers, so 3
        // preview pages need 4 pieces, one marker per page.
        return printed.exists() && new String(Files.readAllBytes(printed.toPath()), StandardCharsets.ISO_8859_1)
            .split("%%Page:", -1).length == pages[0] + 1;
      }
    });
    Screen.click(button(preview, "Close"));
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        // Closing must hide the preview and bring the menu bar back.
        return !preview.isShowing() && frame.getJMenuBar().isVisible();
      }
    });
  }

  private static List<String> labels(Container container) {
    List<String> texts = new ArrayList<String>();
    for (Component child : container.getComponents()) {
      if (child instanceof JLabel) {
        texts.add(((JLabel) child).getText());
      } else if (child instanceof Container) {
        texts.addAll(labels((Container) child));
      }
    }
    return texts;
  }

  /**
   * Depth-first search for the first AbstractButton whose text equals the given text, or null. A
   * button is itself a Container, so non-matching buttons are searched inside as well.
   */
  private static AbstractButton button(Container container, String text) {
    for (Component child : container.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      } else if (child instanceof Container) {
        AbstractButton found = button((Container) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  void aZipLinkIsDownloadedAndListed() throws Exception {
    // Downloads go to their own subfolder, which is set as browser.download.dir through the
    // Mozilla preference service inside Xpcom.invokeAndWait before the page loads.
    final File downloads = new File(folder, "downloads");
    downloads.mkdirs();
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        XPCOMManager.getInstance().getService("@mozilla.org/preferences-service;1", nsIPrefService.class)
            .getBranch("browser.download.").setCharPref("dir", downloads.getAbsolutePath());
      }
    });
    WebBrowser browser = load(page);
    Rectangle link = find(browser, 0x00FF00);
    mouse(browser, MouseEvent.MOUSE_PRESSED, link.x + 12, link.y + 20, MouseEvent.BUTTON1);
    mouse(browser, MouseEvent.MOUSE_RELEASED, link.x + 12, link.y + 20, MouseEvent.BUTTON1);
    final File zip = new File(downloads, "file.zip");
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        // File.length() is 0 for a missing file, so this waits for the file to exist with all four
        // bytes.
        return zip.length() == 4;
      }
    });
    Screen.menu(frame, "View", "Downloads");
    final JList list = Screen.find(null, JList.class);
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        for (int i = 0; i < list.getModel().getSize(); i++) {
          // The list entry must read exactly the file name, the Done status and the download
          // folder.
          if (list.getModel().getElementAt(i).toString().equals("file.zip - Done - " + downloads.getPath())) {
            return true;
          }
        }
        return false;
      }
    });
  }

  @Test
  void theEditMenuCopiesThePageSelection() throws Exception {
    load(page);
    Screen.menu(frame, "Edit", "Select All");
    // Menu bar index 1 is taken as Edit; it stays selected while item 0 (Cut) and item 1 (Copy)
    // are checked, then is deselected.
    final JMenu edit = frame.getJMenuBar().getMenu(1);
    Screen.onEventThread(new Runnable() {
      public void run() {
        edit.setSelected(true);
      }
    });
    assertFalse(edit.getItem(0).isEnabled(), "nothing to cut in a page");
    assertTrue(edit.getItem(1).isEnabled());
    Screen.onEventThread(new Runnable() {
      public void run() {
        edit.setSelected(false);
      }
    });
    Screen.menu(frame, "Edit", "Copy");
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() throws Exception {
        // The whole page was selected, so the copied text must include the plain text row.
        return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor)
            && ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor))
            .contains("plain text");
      }
    });
  }

  @Test
  void optionsRefuseAManualProxyWithoutHostAndApplyContentSettings() throws Exception {
    Screen.menu(frame, "File", "Options...");
    final OptionsDialog options = Screen.find(null, OptionsDialog.class);
    // Choosing manual proxy with every field empty makes OK show an error and keep the dialog
    // open.
    Screen.click(radio(options, "Manual proxy configuration:"));
    Screen.click(button(options, "OK"));
    final JOptionPane error = Screen.find(null, JOptionPane.class);
    assertEquals("Please specify proxy configuration!", error.getMessage());
    Screen.onEventThread(new Runnable() {
      public void run() {
        // Setting the value answers the error box with OK.
        error.setValue(JOptionPane.OK_OPTION);
      }
    });
    assertTrue(options.isShowing());
    // The proxy fields are read by reflection from the dialog's private fields of those names.
    final JTextField http = field(options, "_httpProxyTextField");
    final JTextField ssl = field(options, "_sslProxyTextField");
    Screen.onEventThread(new Runnable() {
      public void run() {
        ssl.setText("ssl.example");
        http.setText("127.0.0.1");
      }
    });
    // Typing the HTTP host must not overwrite a different SSL host already entered.
    assertEquals("ssl.example", ssl.getText(), "a proxy of its own stays while the HTTP one is typed");
    Screen.onEventThread(new Runnable() {
      public void run() {
        http.setText("");
        ssl.setText("");
      }
    });
    Screen.click(radio(options, "Direct connection to the Internet"));
    // The click toggles image loading, which the test expects to turn images off.
    Screen.click((AbstractButton) checkBox(options, "Automatically load images"));
    Screen.click(button(options, "OK"));
    Screen.waitFor(new Screen.Condition() {
      public boolean holds() {
        return !options.isShowing();
      }
    });
    // Both the shared defaults in DOC_ATTR and the active browser's attributes must now refuse
    // images.
    try {
      assertFalse(OptionsDialog.DOC_ATTR.isAllowImages());
      assertFalse(browsers.getActiveBrowser().getAttributes().isAllowImages());
    } finally {
      Screen.menu(frame, "File", "Options...");
      OptionsDialog again = Screen.find(null, OptionsDialog.class);
      Screen.click((AbstractButton) checkBox(again, "Automatically load images"));
      Screen.click(button(again, "OK"));
    }
  }

  private static JTextField field(OptionsDialog options, String name) throws Exception {
    java.lang.reflect.Field field = OptionsDialog.class.getDeclaredField(name);
    field.setAccessible(true);
    return (JTextField) field.get(options);
  }

  /**
   * Like button, but matches a JRadioButton whose text begins with the given text, so labels with
   * trailing words still match.
   */
  private static AbstractButton radio(Container container, String text) throws Exception {
    for (Component child : container.getComponents()) {
      if (child instanceof JRadioButton && ((JRadioButton) child).getText().startsWith(text)) {
        return (JRadioButton) child;
      } else if (child instanceof Container) {
        AbstractButton found = radio((Container) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Finds a JCheckBox by exact text with a depth-first search, returning null when there is none.
   */
  private static Component checkBox(Container container, String text) {
    for (Component child : container.getComponents()) {
      if (child instanceof JCheckBox && ((JCheckBox) child).getText().equals(text)) {
        return child;
      } else if (child instanceof Container) {
        Component found = checkBox((Container) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  void aJavascriptAddressShowsItsAlert() throws Exception {
    final LocationCombo location = Screen.find(frame, LocationCombo.class);
    Screen.onEventThread(new Runnable() {
      public void run() {
        // Types a javascript: address into the location box's editor and fires its action, as
        // pressing Enter would.
        location.getMyEditor().getInputBox().setText("javascript:alert('From the page')");
        location.getMyEditor().getInputBox().postActionEvent();
      }
    });
    final JOptionPane alert = Screen.find(null, JOptionPane.class);
    // The page's alert must appear as a Swing option pane carrying the alert's message.
    assertEquals("From the page", alert.getMessage());
    Screen.onEventThread(new Runnable() {
      public void run() {
        alert.setValue(JOptionPane.OK_OPTION);
      }
    });
  }
}
