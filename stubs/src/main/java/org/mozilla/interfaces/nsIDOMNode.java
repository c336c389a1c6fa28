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
}
