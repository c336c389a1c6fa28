package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIPrefBranch: only the members this project calls.
 */
public interface nsIPrefBranch extends nsISupports {
  boolean getBoolPref(String name);
  void setBoolPref(String name, int value);
  int getIntPref(String name);
  void setIntPref(String name, int value);
  String getCharPref(String name);
  void setCharPref(String name, String value);
}
