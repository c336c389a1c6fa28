package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLStyleElement: only the members this project calls.
 */
public interface nsIDOMHTMLStyleElement extends nsIDOMHTMLElement {
}
