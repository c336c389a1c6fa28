package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLModElement: only the members this project calls.
 */
public interface nsIDOMHTMLModElement extends nsIDOMHTMLElement {
}
