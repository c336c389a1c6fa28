package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMNamedNodeMap: only the members this project calls.
 */
public interface nsIDOMNamedNodeMap extends nsISupports {
}
