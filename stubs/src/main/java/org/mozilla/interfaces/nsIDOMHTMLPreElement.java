package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLPreElement: only the members this project calls.
 */
public interface nsIDOMHTMLPreElement extends nsIDOMHTMLElement {
}
