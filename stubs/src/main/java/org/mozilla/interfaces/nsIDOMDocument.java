package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDocument: only the members this project calls.
 */
public interface nsIDOMDocument extends nsIDOMNode {
  nsIDOMElement getDocumentElement();
  nsIDOMElement getElementById(String id);
  nsIDOMNodeList getElementsByTagName(String name);
  nsIDOMElement createElement(String tagName);
}
