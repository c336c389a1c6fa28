package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTableSectionElement: only the members this project calls.
 */
public interface nsIDOMHTMLTableSectionElement extends nsIDOMHTMLElement {
}
