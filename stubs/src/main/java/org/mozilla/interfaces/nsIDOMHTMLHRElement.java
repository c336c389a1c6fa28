package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLHRElement: only the members this project calls.
 */
public interface nsIDOMHTMLHRElement extends nsIDOMHTMLElement {
}
