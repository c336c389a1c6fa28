package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIURI: only the members this project calls.
 */
public interface nsIURI extends nsISupports {
  String getSpec();
}
