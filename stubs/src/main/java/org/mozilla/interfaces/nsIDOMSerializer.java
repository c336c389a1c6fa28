package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMSerializer: only the members this project calls.
 */
public interface nsIDOMSerializer extends nsISupports {
  String serializeToString(nsIDOMNode root);
}
