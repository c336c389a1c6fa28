package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLDListElement: only the members this project calls.
 */
public interface nsIDOMHTMLDListElement extends nsIDOMHTMLElement {
}
