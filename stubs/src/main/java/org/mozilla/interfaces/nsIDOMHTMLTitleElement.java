package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTitleElement: only the members this project calls.
 */
public interface nsIDOMHTMLTitleElement extends nsIDOMHTMLElement {
}
