package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIComponentManager: only the members this project calls.
 */
public interface nsIComponentManager extends nsISupports {
  nsISupports createInstanceByContractID(String contractID, nsISupports outer, String iid);
  nsISupports getClassObjectByContractID(String contractID, String iid);
}
