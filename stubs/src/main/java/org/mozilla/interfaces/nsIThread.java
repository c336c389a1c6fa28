package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIThread: only the members this project calls.
 */
public interface nsIThread extends nsIEventTarget {
  boolean processNextEvent(boolean mayWait);
}
