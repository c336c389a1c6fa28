package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLHeadingElement: only the members this project calls.
 */
public interface nsIDOMHTMLHeadingElement extends nsIDOMHTMLElement {
}
