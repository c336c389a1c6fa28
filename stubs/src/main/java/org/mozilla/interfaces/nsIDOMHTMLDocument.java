package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLDocument: only the members this project calls.
 */
public interface nsIDOMHTMLDocument extends nsIDOMDocument {
  String getTitle();
}
