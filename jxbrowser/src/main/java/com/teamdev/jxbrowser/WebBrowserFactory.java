package com.teamdev.jxbrowser;

import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.Component;

import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIWebBrowserChrome;
import org.mozilla.interfaces.nsIWindowCreator;
import org.mozilla.interfaces.nsIWindowWatcher;
import org.mozilla.xpcom.Mozilla;

/**
 * Makes browsers. The first browser also registers the library's window creator with the
 * engine, so that windows pages open reach the opener's WindowCreator.
 */
public final class WebBrowserFactory {
  private static final WebBrowserFactory instance = new WebBrowserFactory();

  private final WindowCreator defaultWindowCreator = new WindowCreator() {
    public WebBrowserWindow createChildWindow(Component parentComponent, long flags) {
      return new FrameBrowserWindow();
    }
  };
  private boolean windowCreatorRegistered;

  private WebBrowserFactory() {
  }

  public static WebBrowserFactory getInstance() {
    return instance;
  }

  public WebBrowser createBrowser() {
    registerWindowCreator();
    return new MozillaWebBrowser(null);
  }

  /**
   * Makes plain frame windows.
   */
  public WindowCreator getDefaultWindowCreator() {
    return defaultWindowCreator;
  }

  private synchronized void registerWindowCreator() {
    if (!windowCreatorRegistered) {
      Xpcom.invokeAndWait(new Runnable() {
        public void run() {
          XPCOMManager.getInstance().getService("@mozilla.org/embedcomp/window-watcher;1", nsIWindowWatcher.class)
              .setWindowCreator(new ChildWindowCreator());
        }
      });
      windowCreatorRegistered = true;
    }
  }

  /**
   * Called by the engine on the XPCOM thread; the opener's window creator runs on the event
   * thread, where the new browser is made and handed to the window it made.
   */
  private final class ChildWindowCreator implements nsIWindowCreator {
    public nsIWebBrowserChrome createChromeWindow(nsIWebBrowserChrome parent, final long chromeFlags) {
      final MozillaWebBrowser opener = ((MozillaWebBrowser.Chrome) parent).getBrowser();
      final MozillaWebBrowser[] child = new MozillaWebBrowser[1];
      Xpcom.invokeAtAWTAndWait(new Runnable() {
        public void run() {
          WindowCreator creator = opener.getWindowCreator() != null ? opener.getWindowCreator() : defaultWindowCreator;
          WebBrowserWindow window = creator.createChildWindow(opener.getComponent(), chromeFlags);
          child[0] = new MozillaWebBrowser(window);
          window.setWebBrowser(child[0]);
          window.setVisible(true);
        }
      });
      child[0].getChrome().setChromeFlags(chromeFlags);
      return child[0].getChrome();
    }

    public nsISupports queryInterface(String uuid) {
      return Mozilla.queryInterface(this, uuid);
    }
  }
}
