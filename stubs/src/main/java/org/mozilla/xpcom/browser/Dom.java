/*
 * Builds the DOM for a page with the JDK's Swing HTML parser rather than a browser engine; the
 * nodes keep plain lists of children. A change made through the DOM calls back into the renderer,
 * not into a layout engine.
 */
package org.mozilla.xpcom.browser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.mozilla.interfaces.nsIDOM3Node;
import org.mozilla.interfaces.nsIDOMDocument;
import org.mozilla.interfaces.nsIDOMElement;
import org.mozilla.interfaces.nsIDOMHTMLAnchorElement;
import org.mozilla.interfaces.nsIDOMHTMLDocument;
import org.mozilla.interfaces.nsIDOMHTMLElement;
import org.mozilla.interfaces.nsIDOMHTMLFormElement;
import org.mozilla.interfaces.nsIDOMHTMLImageElement;
import org.mozilla.interfaces.nsIDOMHTMLInputElement;
import org.mozilla.interfaces.nsIDOMHTMLTextAreaElement;
import org.mozilla.interfaces.nsIDOMNode;
import org.mozilla.interfaces.nsIDOMNodeList;
import org.mozilla.interfaces.nsIDOMText;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: the DOM of a loaded document, built
 * with the JDK's HTML parser. Nodes answer the nsIDOM interfaces of their kind; DOM errors are
 * XPCOMExceptions in the DOM module's range. A change to the tree or to a form field shows in the
 * page.
 */
final class Dom {
  static final long NS_ERROR_DOM_NOT_FOUND_ERR = 0x80530008L;
  private static final Set<String> EMPTY_TAGS = new HashSet<String>(Arrays.asList(
      "img", "input", "br", "hr", "meta", "link", "base", "area", "param", "col", "isindex", "basefont", "frame"));

  /**
   * Elements after which the HTML written goes on in a new line.
   */
  private static final String LINE_TAGS =
      "html|head|body|title|meta|link|style|script|p|div|h[1-6]|ul|ol|li|dl|dt|dd|table|tr|form|br|hr|pre|blockquote";

  private Dom() {
  }

  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static Document parse(String url, String html, WebBrowser browser) {
    final Document document = new Document(url, browser);
    HTMLEditorKit.ParserCallback builder = new HTMLEditorKit.ParserCallback() {
      private Node current = document;

      @Override
      public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        Element element = element(tag, attributes);
        current.add(element);
        current = element;
      }

      @Override
      public void handleEndTag(HTML.Tag tag, int pos) {
        for (Node node = current; node instanceof Element; node = node.parent) {
          if (((Element) node).tag.equals(tag.toString())) {
            current = node.parent;
            return;
          }
        }
      }

      @Override
      public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
        if (attributes.isDefined(HTML.Attribute.ENDTAG)) {
          handleEndTag(tag, pos);
        } else {
          current.add(element(tag, attributes));
        }
      }

      @Override
      public void handleText(char[] data, int pos) {
        if (current instanceof TextArea) {
          ((TextArea) current).value += new String(data);
        } else {
          current.add(new Text(document, new String(data)));
        }
      }

      @Override
      public void handleComment(char[] data, int pos) {
        if (current instanceof Element && ((Element) current).tag.equals("script")) {
          current.add(new Text(document, new String(data)));
        }
      }

      private Element element(HTML.Tag tag, AttributeSet attributes) {
        Element element = create(document, tag.toString());
        for (Enumeration<?> names = attributes.getAttributeNames(); names.hasMoreElements(); ) {
          Object name = names.nextElement();
          if (!name.equals(IMPLIED) && !name.equals(HTML.Attribute.ENDTAG)) {
            element.attributes.put(name.toString().toLowerCase(), attributes.getAttribute(name).toString());
          }
        }
        if (element instanceof Input) {
          ((Input) element).value = element.getAttribute("value");
        }
        return element;
      }
    };
    try {
      new ParserDelegator().parse(new StringReader(html), builder, true);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return document;
  }

  static Element create(Document owner, String tag) {
    if (tag.equals("a")) {
      return new Anchor(owner);
    } else if (tag.equals("img")) {
      return new Image(owner);
    } else if (tag.equals("input")) {
      return new Input(owner);
    } else if (tag.equals("textarea")) {
      return new TextArea(owner);
    } else if (tag.equals("form")) {
      return new Form(owner);
    }
    return new Element(owner, tag);
  }

  abstract static class Node extends Supports implements nsIDOMNode, nsIDOM3Node {
    final Document owner;
    Node parent;
    final List<Node> children = new ArrayList<Node>();

    Node(Document owner) {
      this.owner = owner;
    }

    void add(Node child) {
      child.parent = this;
      children.add(child);
    }

    void changed() {
      owner.changed();
    }

    public nsIDOMNode getParentNode() {
      return parent;
    }

    public String getNodeValue() {
      return null;
    }

    /**
     * The node list it returns is a copy of the children taken at the call, so a later change to
     * the tree does not show in it, unlike the DOM's live childNodes list.
     */
    public nsIDOMNodeList getChildNodes() {
      return new NodeList(children);
    }

    public nsIDOMNode getFirstChild() {
      return children.isEmpty() ? null : children.get(0);
    }

    public nsIDOMNode getLastChild() {
      return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public nsIDOMNode getNextSibling() {
      return sibling(1);
    }

    public nsIDOMNode getPreviousSibling() {
      return sibling(-1);
    }

    private Node sibling(int offset) {
      int index = parent == null ? -1 : parent.children.indexOf(this) + offset;
      return index >= 0 && index < parent.children.size() ? parent.children.get(index) : null;
    }

    public boolean hasChildNodes() {
      return !children.isEmpty();
    }

    public nsIDOMDocument getOwnerDocument() {
      return owner;
    }

    public nsIDOMNode appendChild(nsIDOMNode child) {
      return insertBefore(child, null);
    }

    /**
     * Moves the child from where it stands to before the reference child, or to the end.
     */
    public nsIDOMNode insertBefore(nsIDOMNode child, nsIDOMNode reference) {
      // Nothing here stops a node from being inserted under itself or one of its descendants,
      // unlike the DOM, which throws HIERARCHY_REQUEST_ERR for such an insertion.
      if (reference != null && !children.contains(reference)) {
        throw new XPCOMException("Node was not found", NS_ERROR_DOM_NOT_FOUND_ERR);
      }
      Node node = (Node) child;
      if (node.parent != null) {
        node.parent.children.remove(node);
      }
      node.parent = this;
      children.add(reference == null ? children.size() : children.indexOf(reference), node);
      changed();
      return node;
    }

    public nsIDOMNode removeChild(nsIDOMNode child) {
      if (!children.remove(child)) {
        throw new XPCOMException("Node was not found", NS_ERROR_DOM_NOT_FOUND_ERR);
      }
      ((Node) child).parent = null;
      changed();
      return child;
    }

    /**
     * A Document inherits this and returns all its text joined, unlike the DOM, where the
     * textContent of a document node is null.
     */
    public String getTextContent() {
      StringBuilder text = new StringBuilder();
      for (Node child : children) {
        text.append(child.getTextContent());
      }
      return text.toString();
    }

    /**
     * Writes the node as HTML; with ids, each element gets its index in them as a jxid attribute.
     */
    void toHtml(StringBuilder out, List<Node> ids, boolean images, boolean backgrounds) {
      for (Node child : children) {
        child.toHtml(out, ids, images, backgrounds);
      }
    }

    /**
     * Like childNodes, this list is a copy made at the call, while the DOM's getElementsByTagName
     * list is live and follows later changes to the tree.
     */
    public nsIDOMNodeList getElementsByTagName(String name) {
      return new NodeList(elements(name));
    }

    List<Node> elements(String tag) {
      List<Node> found = new ArrayList<Node>();
      collect(tag, found);
      return found;
    }

    void collect(String tag, List<Node> found) {
      for (Node child : children) {
        if (child instanceof Element && (tag.equals("*") || ((Element) child).tag.equalsIgnoreCase(tag))) {
          found.add(child);
        }
        child.collect(tag, found);
      }
    }

    <T extends Node> T ancestor(Class<T> type) {
      Node node = parent;
      while (node != null && !type.isInstance(node)) {
        node = node.parent;
      }
      return type.cast(node);
    }
  }

  static final class Text extends Node implements nsIDOMText {
    private String data;

    Text(Document owner, String data) {
      super(owner);
      this.data = data;
    }

    @Override
    public String getNodeName() {
      return "#text";
    }

    public short getNodeType() {
      return 3;
    }

    @Override
    public String getNodeValue() {
      return data;
    }

    public String getData() {
      return data;
    }

    public void setData(String data) {
      this.data = data;
      changed();
    }

    public int getLength() {
      return data.length();
    }

    @Override
    public String getTextContent() {
      return data;
    }

    @Override
    void toHtml(StringBuilder out, List<Node> ids, boolean images, boolean backgrounds) {
      boolean raw = parent instanceof Element && ((Element) parent).tag.matches("script|style");
      out.append(raw ? data : escape(data));
    }
  }

  static class Element extends Node implements nsIDOMHTMLElement {
    final String tag;
    final Map<String, String> attributes = new LinkedHashMap<String, String>();

    Element(Document owner, String tag) {
      super(owner);
      this.tag = tag;
    }

    @Override
    public String getNodeName() {
      return tag.toUpperCase();
    }

    public short getNodeType() {
      return 1;
    }

    public String getTagName() {
      return getNodeName();
    }

    public String getAttribute(String name) {
      String value = attributes.get(name.toLowerCase());
      return value == null ? "" : value;
    }

    public boolean hasAttribute(String name) {
      return attributes.containsKey(name.toLowerCase());
    }

    public void setAttribute(String name, String value) {
      attributes.put(name.toLowerCase(), value);
      changed();
    }

    public void removeAttribute(String name) {
      attributes.remove(name.toLowerCase());
      changed();
    }

    public String getId() {
      return getAttribute("id");
    }

    /**
     * The absolute URL an attribute names, against the document's address.
     */
    String url(String attribute) {
      return owner.url(getAttribute(attribute));
    }

    @Override
    void toHtml(StringBuilder out, List<Node> ids, boolean images, boolean backgrounds) {
      out.append('<').append(tag);
      for (Map.Entry<String, String> attribute : attributes.entrySet()) {
        String name = attribute.getKey();
        if ((backgrounds || !name.matches("bgcolor|background")) && !(this instanceof Field && name.equals("value"))) {
          out.append(' ').append(name).append("=\"").append(escape(attribute.getValue())).append('"');
        }
      }
      if (this instanceof Field) {
        out.append(" value=\"").append(escape(((Field) this).value)).append('"');
      }
      if (ids != null) {
        out.append(" jxid=\"").append(ids.size()).append('"');
        ids.add(this);
      }
      out.append('>');
      if (!EMPTY_TAGS.contains(tag)) {
        super.toHtml(out, ids, images, backgrounds);
        out.append("</").append(tag).append('>');
      }
      if (tag.matches(LINE_TAGS) && !inPre()) {
        out.append('\n');
      }
    }

    private boolean inPre() {
      for (Node node = parent; node instanceof Element; node = node.parent) {
        if (((Element) node).tag.equals("pre")) {
          return true;
        }
      }
      return false;
    }
  }

  static final class Anchor extends Element implements nsIDOMHTMLAnchorElement {
    Anchor(Document owner) {
      super(owner, "a");
    }

    /**
     * With no href attribute, the empty string is resolved against the document's address, so this
     * gives a URL rather than the empty string a browser returns; getSrc below does the same for
     * an image without src.
     */
    public String getHref() {
      return url("href");
    }
  }

  static final class Image extends Element implements nsIDOMHTMLImageElement {
    private ImageIcon loaded;

    Image(Document owner) {
      super(owner, "img");
    }

    public String getSrc() {
      return url("src");
    }

    public String getAlt() {
      return getAttribute("alt");
    }

    public int getWidth() {
      return getAttribute("width").matches("\\d+") ? Integer.parseInt(getAttribute("width")) : load().getIconWidth();
    }

    public int getHeight() {
      return getAttribute("height").matches("\\d+") ? Integer.parseInt(getAttribute("height")) : load().getIconHeight();
    }

    private ImageIcon load() {
      if (loaded == null) {
        try {
          loaded = new ImageIcon(new URL(getSrc()));
        } catch (MalformedURLException e) {
          loaded = new ImageIcon();
        }
      }
      return loaded;
    }

    @Override
    void toHtml(StringBuilder out, List<Node> ids, boolean images, boolean backgrounds) {
      if (images) {
        super.toHtml(out, ids, images, backgrounds);
      } else {
        out.append(escape(getAlt()));
      }
    }
  }

  /**
   * A form field: its value, and the part of it that is selected while it has the focus.
   */
  abstract static class Field extends Element {
    String value = "";
    int selectionStart;
    int selectionEnd;

    Field(Document owner, String tag) {
      super(owner, tag);
    }

    public String getName() {
      return getAttribute("name");
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value == null ? "" : value;
      selectionStart = this.value.length();
      selectionEnd = selectionStart;
      changed();
    }

    public void focus() {
      owner.browser.getRenderer().focus(this);
    }

    boolean isEditable() {
      return true;
    }

    String getSelectedText() {
      return value.substring(selectionStart, selectionEnd);
    }

    void replaceSelection(String text) {
      value = value.substring(0, selectionStart) + text + value.substring(selectionEnd);
      selectionStart += text.length();
      selectionEnd = selectionStart;
      changed();
    }

    void deleteBackward() {
      if (selectionStart == selectionEnd && selectionStart > 0) {
        selectionStart--;
      }
      replaceSelection("");
    }

    void select(int start, int end) {
      selectionStart = start;
      selectionEnd = end;
      changed();
    }
  }

  static final class Input extends Field implements nsIDOMHTMLInputElement {
    Input(Document owner) {
      super(owner, "input");
    }

    public String getType() {
      String type = getAttribute("type").toLowerCase();
      return type.length() == 0 ? "text" : type;
    }

    @Override
    boolean isEditable() {
      return getType().matches("text|password");
    }

    /**
     * A submit button submits its form; a check box or radio button changes its state.
     */
    public void click() {
      String type = getType();
      Form form = ancestor(Form.class);
      if (type.equals("submit") && form != null) {
        form.submit(this);
      } else if (type.equals("checkbox") || type.equals("radio")) {
        if (attributes.containsKey("checked") && type.equals("checkbox")) {
          attributes.remove("checked");
        } else {
          attributes.put("checked", "checked");
        }
        changed();
      }
    }
  }

  static final class TextArea extends Field implements nsIDOMHTMLTextAreaElement {
    TextArea(Document owner) {
      super(owner, "textarea");
    }

    @Override
    void toHtml(StringBuilder out, List<Node> ids, boolean images, boolean backgrounds) {
      out.append("<input type=\"textarea\"").append(" rows=\"").append(getAttribute("rows"))
          .append("\" cols=\"").append(getAttribute("cols")).append("\" value=\"").append(escape(value)).append('"');
      if (ids != null) {
        out.append(" jxid=\"").append(ids.size()).append('"');
        ids.add(this);
      }
      out.append('>');
    }
  }

  static final class Form extends Element implements nsIDOMHTMLFormElement {
    Form(Document owner) {
      super(owner, "form");
    }

    /**
     * Sends the named fields (with the submit button that was clicked) to the action: in the
     * query of a GET, or as the body of a POST.
     */
    void submit(Input submitter) {
      List<Node> fields = new ArrayList<Node>();
      collect("*", fields);
      StringBuilder query = new StringBuilder();
      try {
        for (Node node : fields) {
          if (node instanceof Field && ((Field) node).getName().length() > 0) {
            Field field = (Field) node;
            String type = field instanceof Input ? ((Input) field).getType() : "text";
            boolean unchecked = type.matches("checkbox|radio") && !field.attributes.containsKey("checked");
            // Disabled fields are sent too, and a checked box or radio without a value attribute
            // sends an empty value, whereas a browser leaves disabled fields out and sends "on"
            // for such a control.
            if (!unchecked && !(type.matches("submit|image|reset|button") && field != submitter)) {
              query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getName(), "UTF-8"))
                  .append('=').append(URLEncoder.encode(field.value, "UTF-8"));
            }
          }
        }
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
      String action = attributes.containsKey("action") ? url("action") : owner.url;
      WebBrowser browser = owner.browser;
      if (getAttribute("method").equalsIgnoreCase("post")) {
        browser.load(browser.resolve(action), query.toString(), true);
      } else {
        browser.load(browser.resolve(action.replaceFirst("[?#].*", "") + "?" + query), null, true);
      }
    }

    Field field(String name) {
      List<Node> fields = new ArrayList<Node>();
      collect("*", fields);
      for (Node node : fields) {
        if (node instanceof Field && ((Field) node).getName().equals(name)) {
          return (Field) node;
        }
      }
      return null;
    }
  }

  static final class Document extends Node implements nsIDOMHTMLDocument {
    final String url;
    final WebBrowser browser;

    Document(String url, WebBrowser browser) {
      super(null);
      this.url = url;
      this.browser = browser;
    }

    String getURL() {
      return url;
    }

    String url(String relative) {
      try {
        return URI.create(url).resolve(relative.trim()).toString().replaceFirst("^file:/(?!/)", "file:///");
      } catch (IllegalArgumentException e) {
        return relative;
      }
    }

    @Override
    void changed() {
      browser.getRenderer().documentChanged(this);
    }

    public String getNodeName() {
      return "#document";
    }

    @Override
    public nsIDOMDocument getOwnerDocument() {
      return null;
    }

    public short getNodeType() {
      return 9;
    }

    public nsIDOMElement getDocumentElement() {
      List<Node> elements = elements("*");
      return elements.isEmpty() ? null : (Element) elements.get(0);
    }

    public nsIDOMElement getElementById(String id) {
      for (Node node : elements("*")) {
        if (((Element) node).getAttribute("id").equals(id)) {
          return (Element) node;
        }
      }
      return null;
    }

    public nsIDOMElement createElement(String tagName) {
      return create(this, tagName.toLowerCase());
    }

    public nsIDOMText createTextNode(String data) {
      return new Text(this, data);
    }

    public String getTitle() {
      List<Node> titles = elements("title");
      return titles.isEmpty() ? "" : titles.get(0).getTextContent().trim();
    }

    List<Form> getForms() {
      List<Form> forms = new ArrayList<Form>();
      for (Node node : elements("form")) {
        forms.add((Form) node);
      }
      return forms;
    }

    /**
     * The delay and address of a meta refresh, or null.
     */
    String[] getMetaRefresh() {
      for (Node node : elements("meta")) {
        Element meta = (Element) node;
        String content = meta.getAttribute("content");
        if (meta.getAttribute("http-equiv").equalsIgnoreCase("refresh") && content.matches("\\s*\\d+\\s*;\\s*(?i:url)=.+")) {
          return new String[]{content.substring(0, content.indexOf(';')).trim(),
              content.substring(content.indexOf('=') + 1).trim()};
        }
      }
      return null;
    }

    String toHtml(List<Node> ids, boolean images, boolean backgrounds) {
      StringBuilder out = new StringBuilder();
      toHtml(out, ids, images, backgrounds);
      return out.toString();
    }
  }

  static final class NodeList extends Supports implements nsIDOMNodeList {
    private final List<Node> nodes;

    NodeList(List<Node> nodes) {
      // The constructor copies the nodes, which makes the list fixed at creation rather than live
      // as DOM node lists are.
      this.nodes = new ArrayList<Node>(nodes);
    }

    public int getLength() {
      return nodes.size();
    }

    public nsIDOMNode item(int index) {
      return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }
  }
}
