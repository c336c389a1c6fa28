package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLAppletElement: only the members this project calls.
 */
public interface nsIDOMHTMLAppletElement extends nsIDOMHTMLElement {
}
