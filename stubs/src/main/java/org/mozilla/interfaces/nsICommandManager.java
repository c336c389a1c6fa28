package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsICommandManager: only the members this project calls.
 */
public interface nsICommandManager extends nsISupports {
  boolean isCommandEnabled(String command, nsIDOMWindow target);
  void doCommand(String command, nsISupports params, nsIDOMWindow target);
}
