package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMEntity: only the members this project calls.
 */
public interface nsIDOMEntity extends nsIDOMNode {
}
