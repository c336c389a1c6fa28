package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIStringInputStream: only the members this project calls.
 */
public interface nsIStringInputStream extends nsIInputStream {
  void setData(String data, int length);
}
