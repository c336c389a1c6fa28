package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLObjectElement: only the members this project calls.
 */
public interface nsIDOMHTMLObjectElement extends nsIDOMHTMLElement {
}
