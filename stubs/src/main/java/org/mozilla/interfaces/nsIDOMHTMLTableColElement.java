package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTableColElement: only the members this project calls.
 */
public interface nsIDOMHTMLTableColElement extends nsIDOMHTMLElement {
}
