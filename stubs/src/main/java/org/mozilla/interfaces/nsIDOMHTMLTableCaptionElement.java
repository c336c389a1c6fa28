package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLTableCaptionElement: only the members this project calls.
 */
public interface nsIDOMHTMLTableCaptionElement extends nsIDOMHTMLElement {
}
