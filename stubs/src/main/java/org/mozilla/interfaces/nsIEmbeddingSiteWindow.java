package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIEmbeddingSiteWindow: only the members this project calls.
 */
public interface nsIEmbeddingSiteWindow extends nsISupports {
  void setTitle(String title);
}
