package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIHelperAppLauncher: only the members this project calls.
 */
public interface nsIHelperAppLauncher extends nsISupports {
  nsIURI getSource();
  nsIMIMEInfo getMIMEInfo();
  String getSuggestedFileName();
  void saveToDisk(nsIFile file, boolean rememberThisPreference);
  void cancel(long reason);
}
