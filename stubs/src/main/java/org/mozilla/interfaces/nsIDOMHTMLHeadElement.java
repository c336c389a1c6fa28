package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLHeadElement: only the members this project calls.
 */
public interface nsIDOMHTMLHeadElement extends nsIDOMHTMLElement {
}
