package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTableElement: only the members this project calls.
 */
public interface nsIDOMHTMLTableElement extends nsIDOMHTMLElement {
}
