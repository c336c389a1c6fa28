package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLDivElement: only the members this project calls.
 */
public interface nsIDOMHTMLDivElement extends nsIDOMHTMLElement {
}
