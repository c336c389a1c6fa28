package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLScriptElement: only the members this project calls.
 */
public interface nsIDOMHTMLScriptElement extends nsIDOMHTMLElement {
}
