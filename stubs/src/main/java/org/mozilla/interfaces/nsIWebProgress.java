package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebProgress: only the members this project calls.
 */
public interface nsIWebProgress extends nsISupports {
  boolean getIsLoadingDocument();
}
