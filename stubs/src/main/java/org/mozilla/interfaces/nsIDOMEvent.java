package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMEvent: only the members this project calls.
 */
public interface nsIDOMEvent extends nsISupports {
  String getType();
}
