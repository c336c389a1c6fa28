package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLMetaElement: only the members this project calls.
 */
public interface nsIDOMHTMLMetaElement extends nsIDOMHTMLElement {
}
