package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.WebBrowserEvent;

import org.w3c.dom.Node;

/**
 * The user asked for a context menu in the page. The flags say what is under the mouse (link 1,
 * image 2, document 4, text 8, input 16); the target node is that element, the associated link
 * the address of the link around it, x and y the position in the browser component.
 */
public class ContextMenuEvent extends WebBrowserEvent {
  private static final long serialVersionUID = 1L;

  private final long contextFlags;
  private final transient Node targetNode;
  private final String associatedLink;
  private final int x;
  private final int y;

  public ContextMenuEvent(WebBrowser webBrowser, long contextFlags, Node targetNode,
                          String associatedLink, int x, int y) {
    super(webBrowser);
    this.contextFlags = contextFlags;
    this.targetNode = targetNode;
    this.associatedLink = associatedLink;
    this.x = x;
    this.y = y;
  }

  public long getContextFlags() {
    return contextFlags;
  }

  public Node getTargetNode() {
    return targetNode;
  }

  public String getAssociatedLink() {
    return associatedLink;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }
}
