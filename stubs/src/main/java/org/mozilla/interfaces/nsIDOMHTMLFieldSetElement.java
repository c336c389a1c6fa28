package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLFieldSetElement: only the members this project calls.
 */
public interface nsIDOMHTMLFieldSetElement extends nsIDOMHTMLElement {
}
