package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMRange: only the members this project calls.
 */
public interface nsIDOMRange extends nsISupports {
}
