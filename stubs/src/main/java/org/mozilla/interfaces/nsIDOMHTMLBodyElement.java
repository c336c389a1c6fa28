package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLBodyElement: only the members this project calls.
 */
public interface nsIDOMHTMLBodyElement extends nsIDOMHTMLElement {
}
