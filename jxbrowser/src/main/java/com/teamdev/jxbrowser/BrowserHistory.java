package com.teamdev.jxbrowser;

/**
 * The session history of a browser.
 */
public interface BrowserHistory {
  boolean getCanGoBack();

  boolean getCanGoForward();
}
