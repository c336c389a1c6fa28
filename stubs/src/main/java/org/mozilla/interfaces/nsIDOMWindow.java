package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMWindow: only the members this project calls.
 */
public interface nsIDOMWindow extends nsISupports {
  String NS_IDOMWINDOW_IID = "{a6cf906b-15b3-11d2-932e-00805f8add32}";

  nsIDOMDocument getDocument();
  nsIDOMWindow getTop();
  void scrollByPages(int numPages);
}
