package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDocumentFragment: only the members this project calls.
 */
public interface nsIDOMDocumentFragment extends nsIDOMNode {
}
