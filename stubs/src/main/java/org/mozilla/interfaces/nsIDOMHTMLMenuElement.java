package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLMenuElement: only the members this project calls.
 */
public interface nsIDOMHTMLMenuElement extends nsIDOMHTMLElement {
}
