package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLHtmlElement: only the members this project calls.
 */
public interface nsIDOMHTMLHtmlElement extends nsIDOMHTMLElement {
}
