package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLBaseFontElement: only the members this project calls.
 */
public interface nsIDOMHTMLBaseFontElement extends nsIDOMHTMLElement {
}
