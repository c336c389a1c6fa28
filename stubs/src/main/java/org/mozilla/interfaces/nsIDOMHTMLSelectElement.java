package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLSelectElement: only the members this project calls.
 */
public interface nsIDOMHTMLSelectElement extends nsIDOMHTMLElement {
}
