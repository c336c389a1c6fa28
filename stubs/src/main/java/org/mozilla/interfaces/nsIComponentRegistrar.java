package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIComponentRegistrar: only the members this project calls.
 */
public interface nsIComponentRegistrar extends nsISupports {
  void registerFactory(String classID, String className, String contractID, nsIFactory factory);
  void unregisterFactory(String classID, nsIFactory factory);
  String contractIDToCID(String contractID);
}
