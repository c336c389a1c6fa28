package com.teamdev.jxbrowser1.embed;

import com.teamdev.jxbrowser.WebBrowserWindow;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.Canvas;

import org.mozilla.interfaces.nsIBaseWindow;
import org.mozilla.interfaces.nsIEmbeddingSiteWindow;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserChrome;
import org.mozilla.xpcom.Mozilla;

/**
 * The chrome and site window of an engine browser: the native window it draws into, on a canvas,
 * and the window that holds it (none for a browser that is only a component). The title and status
 * the engine reports go to setTitle and setStatus, which do nothing here; a browser's own chrome
 * passes them on.
 */
public abstract class NativeBrowserWindow implements nsIWebBrowserChrome, nsIEmbeddingSiteWindow {
  private final WebBrowserWindow browserWindow;
  private nsIWebBrowser webBrowser;

  public NativeBrowserWindow(WebBrowserWindow browserWindow) {
    this.browserWindow = browserWindow;
  }

  public WebBrowserWindow getBrowserWindow() {
    return browserWindow;
  }

  public nsIWebBrowser getWebBrowser() {
    return webBrowser;
  }

  public void setWebBrowser(nsIWebBrowser webBrowser) {
    this.webBrowser = webBrowser;
  }

  /**
   * The canvas that shows the native window.
   */
  public abstract Canvas getCanvas();

  /**
   * Destroys the engine browser; this chrome then has none.
   */
  public void destroyBrowserWindow() {
    if (webBrowser != null) {
      XPCOMManager.getInstance().queryInterface(webBrowser, nsIBaseWindow.class).destroy();
      webBrowser = null;
    }
  }

  public void sizeBrowserTo(int width, int height) {
    if (browserWindow != null) {
      browserWindow.setSize(width, height);
    }
  }

  public void setDimensions(long uiFlags, int x, int y, int width, int height) {
    if (browserWindow != null) {
      browserWindow.setSize(width, height);
    }
  }

  public void setStatus(long statusType, String status) {
  }

  public void setTitle(String title) {
  }

  /**
   * At exit, asks the runtime to destroy a browser nobody disposed; the exit does not wait.
   */
  public void shutdown() {
    if (webBrowser != null) {
      Xpcom.invokeLater(new Runnable() {
        public void run() {
          destroyBrowserWindow();
        }
      });
    }
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
