package com.teamdev.jxbrowser;

/**
 * A window that holds a browser which a page opened.
 */
public interface WebBrowserWindow {
  void setWebBrowser(WebBrowser webBrowser);

  void setVisible(boolean visible);

  boolean isVisible();

  void setSize(int width, int height);

  void setModal(boolean modal);

  void close();

  boolean isClosed();

  boolean isResizable();

  void setResizable(boolean resizable);
}
