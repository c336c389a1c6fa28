package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMDocumentEvent: only the members this project calls.
 */
public interface nsIDOMDocumentEvent extends nsISupports {
}
