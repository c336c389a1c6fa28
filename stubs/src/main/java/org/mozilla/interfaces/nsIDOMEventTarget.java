package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMEventTarget: only the members this project calls.
 */
public interface nsIDOMEventTarget extends nsISupports {
  void addEventListener(String type, nsIDOMEventListener listener, boolean useCapture);
  void removeEventListener(String type, nsIDOMEventListener listener, boolean useCapture);
}
