package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLAnchorElement: only the members this project calls.
 */
public interface nsIDOMHTMLAnchorElement extends nsIDOMHTMLElement {
  String getHref();
}
