package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLOListElement: only the members this project calls.
 */
public interface nsIDOMHTMLOListElement extends nsIDOMHTMLElement {
}
