package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLLabelElement: only the members this project calls.
 */
public interface nsIDOMHTMLLabelElement extends nsIDOMHTMLElement {
}
