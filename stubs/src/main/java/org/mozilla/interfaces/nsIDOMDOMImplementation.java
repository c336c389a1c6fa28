package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDOMImplementation: only the members this project calls.
 */
public interface nsIDOMDOMImplementation extends nsISupports {
}
