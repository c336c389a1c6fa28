package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebBrowserFocus: only the members this project calls.
 */
public interface nsIWebBrowserFocus extends nsISupports {
  String NS_IWEBBROWSERFOCUS_IID = "{9c5d3c58-1dd1-11b2-a1c9-f3699284657a}";

  void activate();
  void deactivate();
}
