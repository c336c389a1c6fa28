package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsILocalFile: only the members this project calls.
 */
public interface nsILocalFile extends nsIFile {
  void initWithPath(String path);
}
