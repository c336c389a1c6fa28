package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLOptGroupElement: only the members this project calls.
 */
public interface nsIDOMHTMLOptGroupElement extends nsIDOMHTMLElement {
}
