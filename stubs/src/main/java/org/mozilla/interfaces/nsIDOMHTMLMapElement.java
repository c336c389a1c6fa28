package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLMapElement: only the members this project calls.
 */
public interface nsIDOMHTMLMapElement extends nsIDOMHTMLElement {
}
