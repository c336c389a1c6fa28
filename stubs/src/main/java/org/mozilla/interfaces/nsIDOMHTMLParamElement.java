package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLParamElement: only the members this project calls.
 */
public interface nsIDOMHTMLParamElement extends nsIDOMHTMLElement {
}
