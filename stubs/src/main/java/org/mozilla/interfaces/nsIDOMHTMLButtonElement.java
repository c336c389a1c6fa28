package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLButtonElement: only the members this project calls.
 */
public interface nsIDOMHTMLButtonElement extends nsIDOMHTMLElement {
}
