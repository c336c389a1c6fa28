package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLLIElement: only the members this project calls.
 */
public interface nsIDOMHTMLLIElement extends nsIDOMHTMLElement {
}
