package org.mozilla.xpcom.browser;


import org.mozilla.interfaces.nsIDOMNode;
import org.mozilla.interfaces.nsIDOMSerializer;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: writes a DOM node as HTML.
 */
public final class Serializer extends Supports implements nsIDOMSerializer {
  public String serializeToString(nsIDOMNode root) {
    StringBuilder out = new StringBuilder();
    ((Dom.Node) root).toHtml(out, null, true, true);
    return out.toString();
  }
}
