package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDocumentRange: only the members this project calls.
 */
public interface nsIDOMDocumentRange extends nsISupports {
}
