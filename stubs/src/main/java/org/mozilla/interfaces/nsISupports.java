package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsISupports: only the members this project calls.
 */
public interface nsISupports {
  nsISupports queryInterface(String iid);
}
