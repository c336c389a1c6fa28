package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIObserver: only the members this project calls.
 */
public interface nsIObserver extends nsISupports {
  void observe(nsISupports subject, String topic, String data);
}
