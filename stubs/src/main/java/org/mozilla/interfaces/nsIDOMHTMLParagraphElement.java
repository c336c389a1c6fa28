package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLParagraphElement: only the members this project calls.
 */
public interface nsIDOMHTMLParagraphElement extends nsIDOMHTMLElement {
}
