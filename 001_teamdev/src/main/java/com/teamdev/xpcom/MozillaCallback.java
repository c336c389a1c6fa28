package com.teamdev.xpcom;

import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one task on the XPCOM thread. An error is kept, or only logged when nobody will ask for
 * it.
 */
class MozillaCallback implements nsIRunnable {
  private static final Logger LOG = LoggerFactory.getLogger(MozillaCallback.class);

  private final Runnable runnable;
  private boolean rememberError = true;
  private Exception error;

  MozillaCallback(Runnable runnable) {
    this.runnable = runnable;
  }

  void setRememberError(boolean rememberError) {
    this.rememberError = rememberError;
  }

  public void run() {
    try {
      runnable.run();
    } catch (Exception e) {
      if (rememberError) {
        error = e;
      } else {
        LOG.error("XPCOM call failed", e);
      }
    }
  }

  boolean hasError() {
    return error != null;
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
