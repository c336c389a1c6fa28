package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMAttr: only the members this project calls.
 */
public interface nsIDOMAttr extends nsIDOMNode {
}
