package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIIOService: only the members this project calls.
 */
public interface nsIIOService extends nsISupports {
  nsIURI newURI(String spec, String charset, nsIURI base);
}
