package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIEventTarget: only the members this project calls.
 */
public interface nsIEventTarget extends nsISupports {
  long DISPATCH_NORMAL = 0L;
  long DISPATCH_SYNC = 1L;

  void dispatch(nsIRunnable event, long flags);
}
