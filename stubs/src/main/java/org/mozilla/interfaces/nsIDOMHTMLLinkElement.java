package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLLinkElement: only the members this project calls.
 */
public interface nsIDOMHTMLLinkElement extends nsIDOMHTMLElement {
}
