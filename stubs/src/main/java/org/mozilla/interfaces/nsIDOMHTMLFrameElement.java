package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLFrameElement: only the members this project calls.
 */
public interface nsIDOMHTMLFrameElement extends nsIDOMHTMLElement {
}
