package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTableRowElement: only the members this project calls.
 */
public interface nsIDOMHTMLTableRowElement extends nsIDOMHTMLElement {
}
