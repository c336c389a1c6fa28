package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebBrowser: only the members this project calls.
 */
public interface nsIWebBrowser extends nsISupports {
  void setContainerWindow(nsIWebBrowserChrome chrome);
  nsIDOMWindow getContentDOMWindow();
  void addWebBrowserListener(nsISupports listener, String iid);
  void removeWebBrowserListener(nsISupports listener, String iid);
}
