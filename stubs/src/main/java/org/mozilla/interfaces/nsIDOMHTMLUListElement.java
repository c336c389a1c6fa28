package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLUListElement: only the members this project calls.
 */
public interface nsIDOMHTMLUListElement extends nsIDOMHTMLElement {
}
