package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLFormElement: only the members this project calls.
 */
public interface nsIDOMHTMLFormElement extends nsIDOMHTMLElement {
}
