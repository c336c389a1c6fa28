/*
 * A single factory that builds a download manager over a browser's content window.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser1.impl.c.DefaultDownloadManager;

/**
 * Gives the download manager of a browser.
 */
public final class DownloadManagerFactory {
  private static final DownloadManagerFactory instance = new DownloadManagerFactory();

  private DownloadManagerFactory() {
  }

  public static DownloadManagerFactory getInstance() {
    return instance;
  }

  public DownloadManager getDownloadManager(WebBrowser browser) {
    // Builds a new manager on each call; a browser that is not a MozillaWebBrowser fails with
    // ClassCastException.
    return new DefaultDownloadManager(((MozillaWebBrowser) browser).getContentWindow());
  }
}
