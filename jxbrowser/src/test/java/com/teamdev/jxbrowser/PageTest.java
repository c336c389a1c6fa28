/*
 * Drives one shown browser over a four-row page served by a Site, each row with its own background
 * colour, so the tests can find a row in the browser's rendered image and click there. Right
 * clicks produce context menu events, queued by a listener added once, and the tests then use the
 * events' target nodes through the W3C DOM interfaces. The clipboard support is exercised on the
 * whole page and on the form field, and the focus test reads the selection colour back from the
 * image. All tests share the browser, so a test that changes the page reloads it at its end.
 */
package com.teamdev.jxbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamdev.jxbrowser.event.ContextMenuEvent;
import com.teamdev.jxbrowser.event.ContextMenuListener;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLImageElement;
import org.w3c.dom.html.HTMLInputElement;

/**
 * What lies under the mouse in a page, reached as W3C DOM nodes; the edit commands on the
 * page's selection and on a field; the browser's activation by focus.
 */
class PageTest {
  /**
   * The colour the tests expect selected content to be painted in; it is searched for in the
   * browser image to tell whether a selection shows.
   */
  private static final int SELECTION = 0xB5D5FF;

  private static Browsers.Site site;
  private static WebBrowser browser;
  /**
   * Filled by the listener on whatever thread fires it, and drained by menuAt, which waits up to
   * five seconds for each event.
   */
  private static final BlockingQueue<ContextMenuEvent> menus = new LinkedBlockingQueue<ContextMenuEvent>();

  @BeforeAll
  static void start() throws Exception {
    // A 40 by 30 PNG built in memory and served as /pic.png; its width is what the img element,
    // which sets no width, is expected to report.
    BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    // fillRect covers the whole image in the graphics' current colour.
    red.getGraphics().fillRect(0, 0, 40, 30);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(red, "png", png);
    site = new Browsers.Site().page("/page.html", "<html><head><title>The page</title></head><body><table width=\"100%\">"
        + "<tr><td id=\"cell\" height=\"40\" bgcolor=\"#00ff00\"><a href=\"other.html\">the link</a></td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#ffff00\"><img src=\"pic.png\" alt=\"white\"></td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#00ffff\"><form><input type=\"text\" name=\"field\" value=\"typed\"></form></td></tr>"
        + "<tr><td height=\"40\" bgcolor=\"#ff00ff\">plain text</td></tr></table></body></html>");
    // Put straight into the map because page takes only HTML text.
    site.pages.put("/pic.png", png.toByteArray());
    browser = Browsers.shown();
    browser.addContextMenuListener(new ContextMenuListener() {
      public void contextMenuRequested(ContextMenuEvent event) {
        menus.add(event);
      }
    });
    // Loaded once here; the tests that change the page load it again.
    Browsers.load(browser, site.url("/page.html"));
  }

  @AfterAll
  static void stop() throws Exception {
    Browsers.close(browser);
    site.stop();
  }

  /**
   * Where the page shows the colour, found in its image.
   */
  private static Rectangle find(final int rgb) throws Exception {
    final Rectangle[] found = new Rectangle[1];
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        BufferedImage image = browser.toImage();
        for (int y = 0; y < image.getHeight(); y++) {
          for (int x = 0; x < image.getWidth(); x++) {
            // The alpha byte is masked off so only the RGB value is compared; each match widens
            // the bounding rectangle, e.g. pixels at (3,5) and (10,5) give x 3, y 5, width 8,
            // height 1.
            if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
              found[0] = found[0] == null ? new Rectangle(x, y, 1, 1) : found[0].union(new Rectangle(x, y, 1, 1));
            }
          }
        }
        return found[0] != null;
      }
    });
    return found[0];
  }

  private static ContextMenuEvent menuAt(int rgb) throws Exception {
    Rectangle row = find(rgb);
    // Right click 12 pixels in from the row's left edge, at its vertical middle.
    Browsers.click(browser, row.x + 12, row.y + row.height / 2, MouseEvent.BUTTON3);
    ContextMenuEvent event = menus.poll(5, TimeUnit.SECONDS);
    assertSame(browser, event.getWebBrowser());
    // The event's x must equal the x the mouse event carried, in the browser component's
    // coordinates.
    assertEquals(row.x + 12, event.getX());
    return event;
  }

  @Test
  void theContextMenuTellsWhatIsUnderTheMouse() throws Exception {
    ContextMenuEvent link = menuAt(0x00FF00);
    // Each row yields its own flags value: 1 on the link, 2 on the image, 24 on the field's row, 4
    // on plain text.
    assertEquals(1, link.getContextFlags());
    assertEquals(site.url("/other.html"), link.getAssociatedLink());
    assertEquals("the link", link.getTargetNode().getTextContent());

    ContextMenuEvent image = menuAt(0xFFFF00);
    assertEquals(2, image.getContextFlags());
    HTMLImageElement img = (HTMLImageElement) image.getTargetNode();
    assertEquals(site.url("/pic.png"), img.getSrc());
    // The image has no width attribute, so 40 is the served PNG's own width.
    assertEquals("40", img.getWidth());
    assertEquals("white", img.getAlt());

    assertEquals(24, menuAt(0x00FFFF).getContextFlags());
    assertEquals(4, menuAt(0xFF00FF).getContextFlags());
  }

  @Test
  void domNodesAnswerOnTheW3cInterfacesAndDomErrorsAreDomExceptions() throws Exception {
    final HTMLAnchorElement link = (HTMLAnchorElement) menuAt(0x00FF00).getTargetNode();
    assertEquals(site.url("/other.html"), link.getHref());
    assertEquals("A", link.getNodeName());
    final Node cell = link.getParentNode();
    assertEquals("TD", cell.getNodeName());
    // The page has four rows of one cell each.
    assertEquals(4, link.getOwnerDocument().getElementsByTagName("td").getLength());

    DOMException error = assertThrows(DOMException.class, new Executable() {
      public void execute() {
        // cell is the link's parent, not its child, so removing it from the link raises
        // NOT_FOUND_ERR.
        link.removeChild(cell);
      }
    });
    assertEquals(DOMException.NOT_FOUND_ERR, error.code);

    // Removal and re-append are checked through the serialized document, polled until the markup
    // reflects each change.
    cell.removeChild(link);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return !browser.getDocumentContent("text/html").contains("the link");
      }
    });
    cell.appendChild(link);
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return browser.getDocumentContent("text/html").contains("the link");
      }
    });

    // A caller walks down from the document element to the link's text, reads and changes it.
    final HTMLDocument document = (HTMLDocument) link.getOwnerDocument();
    assertEquals("The page", document.getTitle());
    final Element html = document.getDocumentElement();
    assertEquals("HTML", html.getTagName());
    assertEquals("HEAD", html.getFirstChild().getNodeName());
    Node node = html;
    // Pre-order walk: go to the first child when there is one, otherwise climb until an ancestor
    // has a next sibling and move to that; the loop stops at the first node whose value is the
    // link's text.
    while (!"the link".equals(node.getNodeValue())) {
      if (node.hasChildNodes()) {
        node = node.getChildNodes().item(0);
      } else {
        while (node.getNextSibling() == null) {
          node = node.getParentNode();
        }
        node = node.getNextSibling();
      }
    }
    CharacterData text = (CharacterData) node;
    assertEquals(Node.TEXT_NODE, text.getNodeType());
    // Eight characters, the length of "the link".
    assertEquals(8, text.getLength());
    assertEquals("the link", text.getData());
    // The text's parent is the anchor, and the anchor's parent is the cell whose id is cell.
    assertEquals("cell", ((Element) text.getParentNode().getParentNode()).getAttribute("id"));
    final HTMLElement byId = (HTMLElement) document.getElementById("cell");
    assertEquals("cell", byId.getId());
    assertEquals("A", byId.getLastChild().getNodeName());

    text.setData("the new link");
    byId.setAttribute("title", "a cell");
    Element added = document.createElement("td");
    added.setAttribute("bgcolor", "#0000ff");
    added.appendChild(document.createTextNode("added"));
    // The new cell goes before the existing one in the same row; the search for its colour below
    // waits until it is painted before the markup is read.
    byId.getParentNode().insertBefore(added, byId);
    assertEquals("TD", byId.getPreviousSibling().getNodeName());
    find(0x0000FF);
    String content = browser.getDocumentContent("text/html");
    assertTrue(content.contains("the new link</a>"), content);
    assertTrue(content.contains("title=\"a cell\""), content);
    assertTrue(content.contains("added</td>"), content);
    byId.removeAttribute("title");
    assertFalse(byId.hasAttribute("title"));

    DOMException foreign = assertThrows(DOMException.class, new Executable() {
      public void execute() {
        // html is not a child of byId, so it can't serve as the reference node, and the insert
        // raises NOT_FOUND_ERR.
        byId.insertBefore(document.createElement("p"), html);
      }
    });
    assertEquals(DOMException.NOT_FOUND_ERR, foreign.code);
    // Reload to undo the edits for the other tests.
    Browsers.load(browser, site.url("/page.html"));
  }

  @Test
  void editCommandsActOnThePageSelectionOrOnAField() throws Exception {
    ClipboardSupport clipboard = browser.getClipboardSupport();
    // Selects the whole page; the test expects copying to be allowed and cutting not.
    clipboard.selectAll();
    assertTrue(clipboard.canCopySelection());
    assertFalse(clipboard.canCutSelection());
    clipboard.copySelectionToClipboard();
    assertTrue(clipboardText().contains("plain text"));

    // The context menu over the field's row targets the input element.
    HTMLInputElement field = (HTMLInputElement) menuAt(0x00FFFF).getTargetNode();
    clipboard.selectAll(field);
    // Cutting moves the field's whole text to the system clipboard and leaves the field empty.
    clipboard.cutSelection(field);
    assertEquals("typed", clipboardText());
    assertEquals("", field.getValue());
    // The clipboard is set from Java so the paste has known content.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pasted"), null);
    assertTrue(clipboard.canPasteClipboardContent());
    clipboard.pasteClipboardContent(field);
    assertEquals("pasted", field.getValue());
    Browsers.load(browser, site.url("/page.html"));
  }

  private static String clipboardText() throws Exception {
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }

  @Test
  void focusElsewhereDeactivatesTheBrowserAndAClickInThePageActivatesIt() throws Exception {
    final JTextField other = new JTextField(10);
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        // A text field north of the browser gives focus somewhere else to go; validate lays the
        // frame out again and moves the browser down, which find absorbs because it works in the
        // browser image's own coordinates.
        SwingUtilities.getWindowAncestor(browser.getComponent()).add(other, BorderLayout.NORTH);
        SwingUtilities.getWindowAncestor(browser.getComponent()).validate();
      }
    });
    browser.getClipboardSupport().selectAll();
    // Waits until the selection colour appears, so a selection is painted before focus moves.
    find(SELECTION);
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        other.requestFocusInWindow();
      }
    });
    // Losing focus must make the selection colour vanish from the image.
    Browsers.waitFor(new Browsers.Condition() {
      public boolean holds() {
        return !shows(SELECTION);
      }
    });
    Rectangle text = find(0xFF00FF);
    // A press, drag and release across the plain-text row's text selects part of it and must bring
    // the selection colour back.
    Browsers.mouse(browser, MouseEvent.MOUSE_PRESSED, text.x + 5, text.y + 5, MouseEvent.BUTTON1);
    Browsers.mouse(browser, MouseEvent.MOUSE_DRAGGED, text.x + 60, text.y + text.height / 2, MouseEvent.BUTTON1);
    Browsers.mouse(browser, MouseEvent.MOUSE_RELEASED, text.x + 60, text.y + text.height / 2, MouseEvent.BUTTON1);
    find(SELECTION);
  }

  /**
   * A single check of the current image, unlike find, which waits.
   */
  private static boolean shows(int rgb) {
    BufferedImage image = browser.toImage();
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
          return true;
        }
      }
    }
    return false;
  }
}
