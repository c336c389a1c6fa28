package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIPromptService: only the members this project calls.
 */
public interface nsIPromptService extends nsISupports {
  void alert(nsIDOMWindow parent, String title, String text);
  boolean confirm(nsIDOMWindow parent, String title, String text);
}
