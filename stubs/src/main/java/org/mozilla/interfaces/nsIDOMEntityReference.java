package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMEntityReference: only the members this project calls.
 */
public interface nsIDOMEntityReference extends nsIDOMNode {
}
