package com.teamdev.xpcom;

/**
 * Told the outcome of a call that did not wait for the XPCOM thread.
 */
public interface AsyncHandler {
  /**
   * Called on the XPCOM thread after the call, with what it threw or null.
   */
  void after(Throwable t);
}
