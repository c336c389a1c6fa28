package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOM3Node: only the members this project calls.
 */
public interface nsIDOM3Node extends nsISupports {
  String getTextContent();
}
