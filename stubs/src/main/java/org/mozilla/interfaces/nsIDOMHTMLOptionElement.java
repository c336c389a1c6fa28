package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLOptionElement: only the members this project calls.
 */
public interface nsIDOMHTMLOptionElement extends nsIDOMHTMLElement {
}
