package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLCollection: only the members this project calls.
 */
public interface nsIDOMHTMLCollection extends nsISupports {
}
