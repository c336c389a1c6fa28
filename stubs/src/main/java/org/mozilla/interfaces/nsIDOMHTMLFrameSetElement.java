package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLFrameSetElement: only the members this project calls.
 */
public interface nsIDOMHTMLFrameSetElement extends nsIDOMHTMLElement {
}
