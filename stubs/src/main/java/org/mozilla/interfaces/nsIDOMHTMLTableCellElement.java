package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTableCellElement: only the members this project calls.
 */
public interface nsIDOMHTMLTableCellElement extends nsIDOMHTMLElement {
}
