package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebBrowserSetup: only the members this project calls.
 */
public interface nsIWebBrowserSetup extends nsISupports {
  long SETUP_ALLOW_PLUGINS = 1L;
  long SETUP_ALLOW_JAVASCRIPT = 2L;
  long SETUP_ALLOW_META_REDIRECTS = 3L;
  long SETUP_ALLOW_SUBFRAMES = 4L;
  long SETUP_ALLOW_IMAGES = 5L;

  void setProperty(long id, long value);
}
