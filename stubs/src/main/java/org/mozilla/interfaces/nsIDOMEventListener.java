package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMEventListener: only the members this project calls.
 */
public interface nsIDOMEventListener extends nsISupports {
  void handleEvent(nsIDOMEvent event);
}
