package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLQuoteElement: only the members this project calls.
 */
public interface nsIDOMHTMLQuoteElement extends nsIDOMHTMLElement {
}
