/*
 * Pages are laid out and painted by javax.swing.JEditorPane rather than Gecko layout, so they look
 * and break across lines and pages as that renderer places them. Of the DOM mouse events, only
 * mousedown is dispatched through the window, where Gecko also dispatches mouseup, click and
 * mousemove.
 */
package org.mozilla.xpcom.browser;

import com.jniwrapper.awtembeding.AWT_X11;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

import org.mozilla.interfaces.nsIContextMenuListener2;
import org.mozilla.interfaces.nsIPrintSettings;
import org.mozilla.interfaces.nsIWebBrowserSetup;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.runtime.MainThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: lays a document out with
 * javax.swing.JEditorPane (the JDK's HTML renderer) and paints it off screen into the browser's
 * native window; handles that window's mouse and keys (links, selection, form fields, context
 * menu, scrolling); the edit commands; and the print preview and printing, by pages of the paper.
 * Everything here runs on the XPCOM thread.
 */
final class Renderer {
  private static final Logger LOG = LoggerFactory.getLogger(Renderer.class);
  private static final String ID = "jxid";
  private static final int MARGIN = 36;
  private static final int GAP = 20;
  private static final long NS_ERROR_GFX_PRINTER_NO_PRINTER_AVAILABLE = 0x80480001L;

  private final WebBrowser browser;
  private final JEditorPane pane = new JEditorPane();
  private final List<Dom.Node> nodes = new ArrayList<Dom.Node>();
  private final Hashtable<Object, Image> imageCache = new Hashtable<Object, Image>() {
    @Override
    public synchronized Image get(Object url) {
      Image image = super.get(url);
      if (image == null && url instanceof URL) {
        image = new ImageIcon((URL) url).getImage();
        put(url, image);
      }
      return image;
    }
  };
  private AWT_X11.NativeWindow surface;
  private Dom.Document document;
  private int width = 1;
  private int height = 1;
  private int scrollY;
  private int selectionStart;
  private int selectionEnd;
  private boolean selectionShown = true;
  private Dom.Field focused;
  private int pressPosition = -1;
  private Dom.Element pressedLink;
  private Dom.Element hoveredLink;
  private PrintSettings preview;
  private boolean renderPending;

  Renderer(WebBrowser browser) {
    this.browser = browser;
    pane.setEditable(false);
    pane.setEditorKit(new Kit());
  }

  void setSurface(AWT_X11.NativeWindow surface, int width, int height) {
    this.surface = surface;
    setSize(width, height);
  }

  void setSize(int width, int height) {
    this.width = Math.max(width, 1);
    this.height = Math.max(height, 1);
    layout();
    paint();
  }

  void show(Dom.Document shown) {
    document = shown;
    scrollY = 0;
    selectionStart = 0;
    selectionEnd = 0;
    focused = null;
    hoveredLink = null;
    imageCache.clear();
    render();
  }

  /**
   * A change of the shown document is rendered once the current event is done.
   */
  void documentChanged(Dom.Document changed) {
    if (changed == document && !renderPending) {
      renderPending = true;
      MainThread.getInstance().post(new Runnable() {
        public void run() {
          renderPending = false;
          render();
        }
      });
    }
  }

  private void render() {
    nodes.clear();
    String html = document.toHtml(nodes, browser.isAllowed(nsIWebBrowserSetup.SETUP_ALLOW_IMAGES),
        preview == null || preview.getPrintBGColors());
    HTMLDocument doc = (HTMLDocument) pane.getEditorKit().createDefaultDocument();
    doc.putProperty("imageCache", imageCache);
    doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
    try {
      doc.setBase(new URL(document.getURL()));
    } catch (MalformedURLException e) {
      LOG.debug("No base for " + document.getURL());
    }
    try {
      pane.getEditorKit().read(new StringReader(html), doc, 0);
    } catch (IOException e) {
      LOG.error("Cannot render " + document.getURL(), e);
    } catch (BadLocationException e) {
      LOG.error("Cannot render " + document.getURL(), e);
    }
    pane.setDocument(doc);
    selectionStart = Math.min(selectionStart, doc.getLength());
    selectionEnd = Math.min(selectionEnd, doc.getLength());
    layout();
    paint();
  }

  private void layout() {
    int layoutWidth = preview != null ? (int) paper()[0] - 2 * MARGIN : width;
    pane.setSize(layoutWidth, Short.MAX_VALUE);
    pane.setSize(layoutWidth, Math.max(pane.getPreferredSize().height, preview != null ? 1 : height));
    scrollY = Math.max(0, Math.min(scrollY, contentHeight() - height));
  }

  private void paint() {
    if (surface == null) {
      return;
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(preview != null ? Color.GRAY : Color.WHITE);
    g.fillRect(0, 0, width, height);
    if (preview != null) {
      double[] paper = paper();
      double scale = scale();
      int pageWidth = (int) (paper[0] * scale);
      int pageHeight = (int) (paper[1] * scale);
      for (int page = 0; page < getPageCount(); page++) {
        Graphics2D pageGraphics = (Graphics2D) g.create();
        pageGraphics.translate((width - pageWidth) / 2, GAP + page * (pageHeight + GAP) - scrollY);
        pageGraphics.setColor(Color.WHITE);
        pageGraphics.fillRect(0, 0, pageWidth, pageHeight);
        pageGraphics.scale(scale, scale);
        paintPage(pageGraphics, page);
        pageGraphics.dispose();
      }
    } else {
      pane.getHighlighter().removeAllHighlights();
      if (selectionShown && focused == null && selectionStart < selectionEnd) {
        try {
          pane.getHighlighter().addHighlight(selectionStart, selectionEnd,
              new DefaultHighlighter.DefaultHighlightPainter(new Color(0xB5D5FF)));
        } catch (BadLocationException e) {
          LOG.debug("Selection out of the document", e);
        }
      }
      g.translate(0, -scrollY);
      pane.paint(g);
    }
    g.dispose();
    surface.update(image);
  }

  private int contentHeight() {
    if (preview == null) {
      return pane.getHeight();
    }
    return GAP + getPageCount() * ((int) (paper()[1] * scale()) + GAP);
  }

  void scrollBy(int dy) {
    scrollY = Math.max(0, Math.min(scrollY + dy, contentHeight() - height));
    paint();
  }

  void scrollByPages(int pages) {
    scrollBy(pages * Math.max(height - GAP, GAP));
  }

  void setSelectionShown(boolean shown) {
    selectionShown = shown;
    paint();
  }

  void focus(Dom.Field field) {
    if (focused != field) {
      focused = field;
      field.select(field.value.length(), field.value.length());
    }
  }

  // Input from the native window

  void handleInput(AWTEvent e) {
    if (e instanceof MouseWheelEvent) {
      scrollBy(((MouseWheelEvent) e).getWheelRotation() * 48);
    } else if (e instanceof MouseEvent) {
      mouse((MouseEvent) e);
    } else if (e instanceof KeyEvent) {
      key((KeyEvent) e);
    }
  }

  private void mouse(MouseEvent e) {
    final Hit hit = hitTest(e.getX(), e.getY());
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        browser.getWindow().dispatch(new DomWindow.MouseEvent("mousedown", e.getX(), e.getY()));
        if (e.getButton() == MouseEvent.BUTTON1 && preview == null) {
          focused = null;
          if (hit.field != null && hit.field.isEditable()) {
            focus(hit.field);
          }
          pressPosition = hit.position;
          pressedLink = hit.link;
          selectionStart = hit.position;
          selectionEnd = hit.position;
          paint();
        }
        break;
      case MouseEvent.MOUSE_DRAGGED:
        if (pressPosition >= 0 && focused == null) {
          selectionStart = Math.min(pressPosition, hit.position);
          selectionEnd = Math.max(pressPosition, hit.position);
          paint();
        }
        break;
      case MouseEvent.MOUSE_RELEASED:
        if (e.getButton() == MouseEvent.BUTTON1 && pressPosition >= 0) {
          pressPosition = -1;
          if (selectionStart == selectionEnd) {
            click(hit);
          }
        } else if (e.getButton() == MouseEvent.BUTTON3 && preview == null) {
          final DomWindow.MouseEvent event = new DomWindow.MouseEvent("contextmenu", e.getX(), e.getY());
          // Posted, so that what the mouse-down listeners do runs first.
          MainThread.getInstance().post(new Runnable() {
            public void run() {
              browser.showContextMenu(hit.getFlags(), hit.getTarget(), hit.link == null ? "" : hit.link.url("href"), event);
            }
          });
        }
        break;
      case MouseEvent.MOUSE_MOVED:
      case MouseEvent.MOUSE_EXITED:
        Dom.Element link = e.getID() == MouseEvent.MOUSE_MOVED ? hit.link : null;
        if (link != hoveredLink) {
          hoveredLink = link;
          browser.setStatus(link == null ? "" : link.url("href"));
        }
        break;
      default:
        break;
    }
  }

  private void click(Hit hit) {
    try {
      if (hit.link != null && hit.link == pressedLink) {
        browser.openLink(hit.link);
      } else if (hit.field instanceof Dom.Input) {
        ((Dom.Input) hit.field).click();
      }
    } catch (XPCOMException e) {
      LOG.warn("Cannot follow the link: " + e.getMessage());
    }
  }

  /**
   * Gecko handles far more keys. Here a focused field takes only typed characters, backspace and
   * Enter, which submits the enclosing form from an input. Delete, Tab, Home and End do nothing.
   * Page keys and the up and down arrows only scroll the view, even while a field has focus, and
   * no key moves the caret.
   */
  private void key(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_TYPED && focused != null) {
      char c = e.getKeyChar();
      if (c == '\b') {
        focused.deleteBackward();
      } else if (c == '\n' && focused instanceof Dom.Input && focused.ancestor(Dom.Form.class) != null) {
        focused.ancestor(Dom.Form.class).submit(null);
      } else if (c >= ' ' && c != KeyEvent.VK_DELETE) {
        focused.replaceSelection(String.valueOf(c));
      }
    } else if (e.getID() == KeyEvent.KEY_PRESSED) {
      if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
        scrollByPages(1);
      } else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
        scrollByPages(-1);
      } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        scrollBy(40);
      } else if (e.getKeyCode() == KeyEvent.VK_UP) {
        scrollBy(-40);
      }
    }
  }

  /**
   * What lies under a point of the page.
   */
  private final class Hit {
    int position;
    Dom.Element link;
    Dom.Image image;
    Dom.Field field;
    Dom.Node block;

    long getFlags() {
      if (field != null) {
        return field instanceof Dom.TextArea ? nsIContextMenuListener2.CONTEXT_TEXT
            : field.isEditable() ? nsIContextMenuListener2.CONTEXT_INPUT | nsIContextMenuListener2.CONTEXT_TEXT
            : nsIContextMenuListener2.CONTEXT_INPUT;
      }
      long flags = (link != null ? nsIContextMenuListener2.CONTEXT_LINK : 0)
          | (image != null ? nsIContextMenuListener2.CONTEXT_IMAGE : 0);
      return flags != 0 ? flags : nsIContextMenuListener2.CONTEXT_DOCUMENT;
    }

    Dom.Node getTarget() {
      Dom.Node target = image != null ? image : field != null ? field : link != null ? link : block;
      return target != null ? target : document;
    }
  }

  private Hit hitTest(int x, int y) {
    Hit hit = new Hit();
    if (preview != null) {
      return hit;
    }
    Point point = new Point(x, y + scrollY);
    HTMLDocument doc = (HTMLDocument) pane.getDocument();
    hit.position = Math.max(0, pane.viewToModel2D(point));
    for (int position = hit.position; position >= hit.position - 1 && position >= 0; position--) {
      Rectangle bounds = characterBounds(position);
      if (position < doc.getLength() && bounds != null && bounds.contains(point)) {
        Element element = doc.getCharacterElement(position);
        AttributeSet attributes = element.getAttributes();
        Object anchor = attributes.getAttribute(HTML.Tag.A);
        if (anchor instanceof AttributeSet) {
          hit.link = (Dom.Element) node(((AttributeSet) anchor).getAttribute(ID));
        }
        Dom.Node node = node(attributes.getAttribute(ID));
        if (node instanceof Dom.Image) {
          hit.image = (Dom.Image) node;
        } else if (node instanceof Dom.Field) {
          hit.field = (Dom.Field) node;
        }
        break;
      }
    }
    hit.block = node(doc.getParagraphElement(hit.position).getAttributes().getAttribute(ID));
    return hit;
  }

  private Rectangle characterBounds(int position) {
    try {
      Rectangle start = pane.modelToView2D(position).getBounds();
      Rectangle end = pane.modelToView2D(position + 1).getBounds();
      int right = end.y == start.y ? end.x : pane.getWidth();
      return new Rectangle(start.x, start.y, Math.max(right - start.x, 1), Math.max(start.height, end.height));
    } catch (BadLocationException e) {
      return null;
    }
  }

  private Dom.Node node(Object id) {
    return id == null ? null : nodes.get(Integer.parseInt(id.toString()));
  }

  // Edit commands

  private static Clipboard clipboard() {
    return Toolkit.getDefaultToolkit().getSystemClipboard();
  }

  private String selectedText() {
    if (focused != null) {
      return focused.getSelectedText();
    }
    try {
      return pane.getDocument().getText(selectionStart, selectionEnd - selectionStart);
    } catch (BadLocationException e) {
      return "";
    }
  }

  /**
   * Only copy, cut, delete, paste and select-all are known. Any other command, such as cmd_undo,
   * which Gecko supports, reports disabled, and doCommand ignores it.
   */
  boolean isCommandEnabled(String command) {
    if (command.equals("cmd_copy")) {
      return selectedText().length() > 0;
    } else if (command.equals("cmd_cut") || command.equals("cmd_delete")) {
      return focused != null && selectedText().length() > 0;
    } else if (command.equals("cmd_paste")) {
      return focused != null && clipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
    }
    return command.equals("cmd_selectAll");
  }

  void doCommand(String command) {
    if (!isCommandEnabled(command)) {
      return;
    }
    if (command.equals("cmd_copy") || command.equals("cmd_cut")) {
      clipboard().setContents(new StringSelection(selectedText()), null);
    }
    if (command.equals("cmd_cut") || command.equals("cmd_delete")) {
      focused.replaceSelection("");
    } else if (command.equals("cmd_paste")) {
      try {
        focused.replaceSelection((String) clipboard().getData(DataFlavor.stringFlavor));
      } catch (Exception e) {
        LOG.warn("Nothing to paste: " + e);
      }
    } else if (command.equals("cmd_selectAll")) {
      if (focused != null) {
        focused.select(0, focused.value.length());
      } else {
        selectionStart = 0;
        selectionEnd = pane.getDocument().getLength();
        paint();
      }
    }
  }

  // Print preview and printing

  /**
   * The paper's width and height in points, as the orientation turns it.
   */
  private double[] paper() {
    double paperWidth = preview.getPaperWidth() * 72 / 25.4;
    double paperHeight = preview.getPaperHeight() * 72 / 25.4;
    return preview.getOrientation() == nsIPrintSettings.kLandscapeOrientation
        ? new double[]{paperHeight, paperWidth} : new double[]{paperWidth, paperHeight};
  }

  private double scale() {
    return Math.min(1.0, (width - 2.0 * GAP) / paper()[0]);
  }

  void setPreview(PrintSettings settings) {
    preview = settings;
    scrollY = 0;
    render();
  }

  int getPageCount() {
    if (preview == null) {
      return 0;
    }
    int pageHeight = (int) paper()[1] - 2 * MARGIN;
    return Math.max(1, (pane.getHeight() + pageHeight - 1) / pageHeight);
  }

  void showPage(int page) {
    if (preview != null) {
      scrollY = 0;
      scrollBy(Math.max(0, page - 1) * ((int) (paper()[1] * scale()) + GAP));
    }
  }

  /**
   * Paints a page of the print layout in points, the paper's corner at the origin.
   */
  private void paintPage(Graphics2D g, int page) {
    int pageHeight = (int) paper()[1] - 2 * MARGIN;
    g.translate(MARGIN, MARGIN);
    g.clipRect(0, 0, pane.getWidth(), pageHeight);
    g.translate(0, -page * pageHeight);
    pane.paint(g);
  }

  /**
   * Prints the page as PostScript into the settings' file, through the JDK's print services.
   */
  void print(PrintSettings settings) {
    // Gecko can print to a printer, but here only printing to a file works. Output is PostScript,
    // through the first stream print service the JDK finds. Any other request throws
    // NS_ERROR_GFX_PRINTER_NO_PRINTER_AVAILABLE.
    if (!settings.isPrintToFile()) {
      throw new XPCOMException("No printer is available here: print to a file", NS_ERROR_GFX_PRINTER_NO_PRINTER_AVAILABLE);
    }
    PrintSettings shown = preview;
    setPreview(settings);
    try {
      StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
          DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
      OutputStream out = new FileOutputStream(settings.getToFileName());
      try {
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(MediaSize.findMedia((float) settings.getPaperWidth(), (float) settings.getPaperHeight(),
            MediaSize.MM));
        attributes.add(settings.getOrientation() == nsIPrintSettings.kLandscapeOrientation
            ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
        final int pages = getPageCount();
        factories[0].getPrintService(out).createPrintJob().print(new SimpleDoc(new Printable() {
          public int print(Graphics graphics, PageFormat format, int page) {
            if (page >= pages) {
              return NO_SUCH_PAGE;
            }
            paintPage((Graphics2D) graphics, page);
            return PAGE_EXISTS;
          }
        }, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null), attributes);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      throw new XPCOMException("Cannot print to " + settings.getToFileName() + ": " + e.getMessage(), NS_ERROR_GFX_PRINTER_NO_PRINTER_AVAILABLE);
    } catch (PrintException e) {
      throw new XPCOMException("Printing failed: " + e.getMessage(), NS_ERROR_GFX_PRINTER_NO_PRINTER_AVAILABLE);
    } finally {
      setPreview(shown);
    }
  }

  private final class Kit extends HTMLEditorKit {
    private static final long serialVersionUID = 1L;

    private final ViewFactory factory = new HTMLFactory() {
      @Override
      public View create(Element element) {
        Object tag = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        // Images load synchronously while the page is laid out, where Gecko loads them in the
        // background.
        if (tag == HTML.Tag.IMG) {
          ImageView image = new ImageView(element);
          image.setLoadsSynchronously(true);
          return image;
        } else if (tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT) {
          return new FieldView(element);
        }
        return super.create(element);
      }
    };

    @Override
    public ViewFactory getViewFactory() {
      return factory;
    }
  }

  /**
   * Paints a form field as a box with its value, or a button with its label.
   */
  private final class FieldView extends View {
    FieldView(Element element) {
      super(element);
    }

    private String attribute(HTML.Attribute name, String otherwise) {
      Object value = getElement().getAttributes().getAttribute(name);
      return value == null ? otherwise : value.toString();
    }

    private String type() {
      return getElement().getName().equals("select") ? "select" : attribute(HTML.Attribute.TYPE, "text").toLowerCase();
    }

    private int number(HTML.Attribute name, int otherwise) {
      Object value = getElement().getAttributes().getAttribute(name);
      return value != null && value.toString().matches("\\d+") ? Integer.parseInt(value.toString()) : otherwise;
    }

    @Override
    public float getPreferredSpan(int axis) {
      String type = type();
      FontMetrics metrics = pane.getFontMetrics(pane.getFont());
      if (type.equals("hidden")) {
        return 0;
      } else if (type.matches("checkbox|radio")) {
        return 16;
      } else if (axis == Y_AXIS) {
        return type.equals("textarea") ? number(HTML.Attribute.ROWS, 2) * metrics.getHeight() + 6 : metrics.getHeight() + 6;
      } else if (type.matches("submit|button|reset")) {
        return metrics.stringWidth(attribute(HTML.Attribute.VALUE, "Submit")) + 16;
      }
      return (type.equals("textarea") ? number(HTML.Attribute.COLS, 20) : number(HTML.Attribute.SIZE, 20)) * 7 + 8;
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
      Rectangle box = allocation.getBounds();
      String type = type();
      String value = attribute(HTML.Attribute.VALUE, "");
      g.setFont(pane.getFont());
      FontMetrics metrics = g.getFontMetrics();
      int baseline = box.y + 3 + metrics.getAscent();
      if (type.equals("hidden")) {
        return;
      }
      g.setColor(type.matches("submit|button|reset") ? new Color(0xE0E0E0) : Color.WHITE);
      g.fillRect(box.x, box.y, box.width - 1, box.height - 1);
      g.setColor(Color.GRAY);
      g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
      g.setColor(Color.BLACK);
      if (type.matches("submit|button|reset")) {
        String label = value.length() > 0 ? value : "Submit";
        g.drawString(label, box.x + (box.width - metrics.stringWidth(label)) / 2, baseline);
      } else if (type.matches("checkbox|radio")) {
        if (getElement().getAttributes().isDefined(HTML.Attribute.CHECKED)) {
          g.fillRect(box.x + 4, box.y + 4, box.width - 8, box.height - 8);
        }
      } else {
        String shown = type.equals("password") ? value.replaceAll(".", "*") : value;
        Graphics clipped = g.create();
        clipped.clipRect(box.x + 2, box.y, box.width - 4, box.height);
        Dom.Node node = node(getElement().getAttributes().getAttribute(ID));
        if (node == focused && selectionShown && focused != null) {
          int start = box.x + 4 + metrics.stringWidth(shown.substring(0, focused.selectionStart));
          int end = box.x + 4 + metrics.stringWidth(shown.substring(0, focused.selectionEnd));
          clipped.setColor(new Color(0xB5D5FF));
          clipped.fillRect(start, box.y + 2, Math.max(end - start, 1), box.height - 4);
          clipped.setColor(Color.BLACK);
        }
        clipped.drawString(shown, box.x + 4, baseline);
        clipped.dispose();
      }
    }

    @Override
    public Shape modelToView(int pos, Shape allocation, Position.Bias bias) {
      Rectangle box = allocation.getBounds();
      return new Rectangle(pos > getStartOffset() ? box.x + box.width : box.x, box.y, 0, box.height);
    }

    @Override
    public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
      Rectangle box = allocation.getBounds();
      bias[0] = Position.Bias.Forward;
      return x < box.x + box.width / 2 ? getStartOffset() : getEndOffset();
    }
  }
}
