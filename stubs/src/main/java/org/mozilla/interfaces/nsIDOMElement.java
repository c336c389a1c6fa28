package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMElement: only the members this project calls.
 */
public interface nsIDOMElement extends nsIDOMNode {
  String getTagName();
  String getAttribute(String name);
  void setAttribute(String name, String value);
  void removeAttribute(String name);
  boolean hasAttribute(String name);
  nsIDOMNodeList getElementsByTagName(String name);
}
