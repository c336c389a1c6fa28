package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIAppShell: only the members this project calls.
 */
public interface nsIAppShell extends nsISupports {
  void run();
  void exit();
}
