package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebNavigation: only the members this project calls.
 */
public interface nsIWebNavigation extends nsISupports {
  long LOAD_FLAGS_NONE = 0L;
  long STOP_ALL = 3L;

  void loadURI(String uri, long loadFlags, nsIURI referrer, nsIInputStream postData, nsIInputStream headers);
  void goBack();
  void goForward();
  void reload(long reloadFlags);
  void stop(long stopFlags);
  boolean getCanGoBack();
  boolean getCanGoForward();
  nsIURI getCurrentURI();
}
