package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDocumentType: only the members this project calls.
 */
public interface nsIDOMDocumentType extends nsIDOMNode {
}
