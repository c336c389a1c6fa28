package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIServiceManager: only the members this project calls.
 */
public interface nsIServiceManager extends nsISupports {
  nsISupports getServiceByContractID(String contractID, String iid);
}
