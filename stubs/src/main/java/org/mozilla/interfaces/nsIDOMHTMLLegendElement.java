package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLLegendElement: only the members this project calls.
 */
public interface nsIDOMHTMLLegendElement extends nsIDOMHTMLElement {
}
