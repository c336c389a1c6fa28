package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLAreaElement: only the members this project calls.
 */
public interface nsIDOMHTMLAreaElement extends nsIDOMHTMLElement {
}
