package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIFile: only the members this project calls.
 */
public interface nsIFile extends nsISupports {
  String getPath();
}
