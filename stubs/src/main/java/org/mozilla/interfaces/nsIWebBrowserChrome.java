package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebBrowserChrome: only the members this project calls.
 */
public interface nsIWebBrowserChrome extends nsISupports {
  long STATUS_LINK = 3L;
  long CHROME_ALL = 4095L;

  void setStatus(long statusType, String status);
  nsIWebBrowser getWebBrowser();
}
