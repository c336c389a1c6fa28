package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIFactory: only the members this project calls.
 */
public interface nsIFactory extends nsISupports {
  nsISupports createInstance(nsISupports outer, String iid);
}
