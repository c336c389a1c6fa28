package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIHelperAppLauncherDialog: only the members this project calls.
 */
public interface nsIHelperAppLauncherDialog extends nsISupports {
  long REASON_CANTHANDLE = 0L;

  void show(nsIHelperAppLauncher launcher, nsISupports context, long reason);
  nsILocalFile promptForSaveToFile(nsIHelperAppLauncher launcher, nsISupports windowContext, String defaultFile, String suggestedFileExtension, boolean forcePrompt);
}
