package com.teamdev.xpcom.promptservice.impl;

import org.mozilla.interfaces.nsIFactory;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

/**
 * Makes the library's prompt service, through which the runtime's alerts and confirmations show.
 */
public class nsPromptServiceFactory implements nsIFactory {
  public nsISupports createInstance(nsISupports outer, String iid) {
    return new nsPromptService().queryInterface(iid);
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
