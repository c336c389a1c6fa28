package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLIFrameElement: only the members this project calls.
 */
public interface nsIDOMHTMLIFrameElement extends nsIDOMHTMLElement {
}
