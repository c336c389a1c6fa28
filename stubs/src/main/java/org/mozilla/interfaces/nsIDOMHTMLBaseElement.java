package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLBaseElement: only the members this project calls.
 */
public interface nsIDOMHTMLBaseElement extends nsIDOMHTMLElement {
}
