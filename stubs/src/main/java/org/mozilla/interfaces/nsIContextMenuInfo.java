package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIContextMenuInfo: only the members this project calls.
 */
public interface nsIContextMenuInfo extends nsISupports {
  nsIDOMEvent getMouseEvent();
  nsIDOMNode getTargetNode();
  String getAssociatedLink();
}
