package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMNotation: only the members this project calls.
 */
public interface nsIDOMNotation extends nsIDOMNode {
}
