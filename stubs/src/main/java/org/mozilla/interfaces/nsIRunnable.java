package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIRunnable: only the members this project calls.
 */
public interface nsIRunnable extends nsISupports {
  void run();
}
