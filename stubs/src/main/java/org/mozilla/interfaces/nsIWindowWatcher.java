package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWindowWatcher: only the members this project calls.
 */
public interface nsIWindowWatcher extends nsISupports {
  void setWindowCreator(nsIWindowCreator creator);
}
