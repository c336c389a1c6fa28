package com.teamdev.xpcom;

import org.mozilla.interfaces.nsIFactory;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

/**
 * Makes the library's helper-app dialog, which the runtime shows for content it cannot display.
 */
class HelperAppDialogFactory implements nsIFactory {
  public nsISupports createInstance(nsISupports outer, String iid) {
    return new HelperAppLauncherDialog().queryInterface(iid);
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
