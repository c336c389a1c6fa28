package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWindowCreator: only the members this project calls.
 */
public interface nsIWindowCreator extends nsISupports {
  nsIWebBrowserChrome createChromeWindow(nsIWebBrowserChrome parent, long chromeFlags);
}
