package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIPrefService: only the members this project calls.
 */
public interface nsIPrefService extends nsISupports {
  nsIPrefBranch getBranch(String root);
  nsIPrefBranch getDefaultBranch(String root);
  void savePrefFile(nsIFile file);
}
