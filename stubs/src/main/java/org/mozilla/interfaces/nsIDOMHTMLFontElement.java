package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLFontElement: only the members this project calls.
 */
public interface nsIDOMHTMLFontElement extends nsIDOMHTMLElement {
}
