package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMElement: only the members this project calls.
 */
public interface nsIDOMElement extends nsIDOMNode {
}
