package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMNode: only the members this project calls.
 */
public interface nsIDOMNode extends nsISupports {
  String getNodeName();
  nsIDOMNode getParentNode();
  nsIDOMDocument getOwnerDocument();
  nsIDOMNode appendChild(nsIDOMNode child);
  nsIDOMNode removeChild(nsIDOMNode child);
  short getNodeType();
  String getNodeValue();
  nsIDOMNodeList getChildNodes();
  nsIDOMNode getFirstChild();
  nsIDOMNode getLastChild();
  nsIDOMNode getNextSibling();
  nsIDOMNode getPreviousSibling();
  boolean hasChildNodes();
  nsIDOMNode insertBefore(nsIDOMNode child, nsIDOMNode reference);
}
