package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDocument: only the members this project calls.
 */
public interface nsIDOMDocument extends nsIDOMNode {
  nsIDOMNodeList getElementsByTagName(String name);
  nsIDOMElement getDocumentElement();
  nsIDOMElement getElementById(String id);
  nsIDOMElement createElement(String tagName);
  nsIDOMText createTextNode(String data);
}
