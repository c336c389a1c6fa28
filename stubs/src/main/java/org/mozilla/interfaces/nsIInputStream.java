package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIInputStream: only the members this project calls.
 */
public interface nsIInputStream extends nsISupports {
  long available();
}
