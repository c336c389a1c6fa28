package com.teamdev.xpcom;

import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one task on the XPCOM thread. An error goes on to the one who runs it, or is only logged
 * when nobody waits for it.
 */
class MozillaCallback implements nsIRunnable {
  private static final Logger LOG = LoggerFactory.getLogger(MozillaCallback.class);

  private final Runnable runnable;
  private boolean rememberError = true;

  MozillaCallback(Runnable runnable) {
    this.runnable = runnable;
  }

  void setRememberError(boolean rememberError) {
    this.rememberError = rememberError;
  }

  public void run() {
    try {
      runnable.run();
    } catch (RuntimeException e) {
      if (rememberError) {
        throw e;
      }
      LOG.error("XPCOM call failed", e);
    }
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
