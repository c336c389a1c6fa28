package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMNodeList: only the members this project calls.
 */
public interface nsIDOMNodeList extends nsISupports {
  int getLength();
  nsIDOMNode item(int index);
}
