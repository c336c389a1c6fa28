package org.mozilla.xpcom.browser;

import org.mozilla.interfaces.nsIWindowCreator;
import org.mozilla.interfaces.nsIWindowWatcher;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: the window watcher, which keeps the
 * embedding's window creator for the windows pages open.
 */
public final class WindowWatcher extends Supports implements nsIWindowWatcher {
  private static volatile nsIWindowCreator creator;

  public void setWindowCreator(nsIWindowCreator windowCreator) {
    creator = windowCreator;
  }

  static nsIWindowCreator getCreator() {
    return creator;
  }
}
