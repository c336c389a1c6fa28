package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMProcessingInstruction: only the members this project calls.
 */
public interface nsIDOMProcessingInstruction extends nsIDOMNode {
}
