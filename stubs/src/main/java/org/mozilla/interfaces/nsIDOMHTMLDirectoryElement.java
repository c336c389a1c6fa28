package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLDirectoryElement: only the members this project calls.
 */
public interface nsIDOMHTMLDirectoryElement extends nsIDOMHTMLElement {
}
