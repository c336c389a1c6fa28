package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLBRElement: only the members this project calls.
 */
public interface nsIDOMHTMLBRElement extends nsIDOMHTMLElement {
}
