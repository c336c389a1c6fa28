package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIThreadManager: only the members this project calls.
 */
public interface nsIThreadManager extends nsISupports {
  nsIThread getMainThread();
}
