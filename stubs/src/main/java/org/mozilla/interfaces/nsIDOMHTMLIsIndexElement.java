package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLIsIndexElement: only the members this project calls.
 */
public interface nsIDOMHTMLIsIndexElement extends nsIDOMHTMLElement {
}
