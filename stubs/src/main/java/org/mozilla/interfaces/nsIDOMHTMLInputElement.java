package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLInputElement: only the members this project calls.
 */
public interface nsIDOMHTMLInputElement extends nsIDOMHTMLElement {
  String getValue();
  void focus();
}
