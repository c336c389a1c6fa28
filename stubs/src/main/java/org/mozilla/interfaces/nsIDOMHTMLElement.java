package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLElement: only the members this project calls.
 */
public interface nsIDOMHTMLElement extends nsIDOMElement {
  String getId();
}
