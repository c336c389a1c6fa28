package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTextAreaElement: only the members this project calls.
 */
public interface nsIDOMHTMLTextAreaElement extends nsIDOMHTMLElement {
  void focus();
}
