package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIInterfaceRequestor: only the members this project calls.
 */
public interface nsIInterfaceRequestor extends nsISupports {
  nsISupports getInterface(String iid);
}
