package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIRequest: only the members this project calls.
 */
public interface nsIRequest extends nsISupports {
  long LOAD_NORMAL = 0L;
  long LOAD_BACKGROUND = 1L;
  long LOAD_INHIBIT_CACHING = 128L;
  long LOAD_INHIBIT_PERSISTENT_CACHING = 256L;
  long LOAD_BYPASS_CACHE = 512L;
  long LOAD_FROM_CACHE = 1024L;

  String getName();
  boolean isPending();
  long getLoadFlags();
}
