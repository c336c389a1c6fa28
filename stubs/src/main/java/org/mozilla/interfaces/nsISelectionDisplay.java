package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsISelectionDisplay: only the members this project calls.
 */
public interface nsISelectionDisplay extends nsISupports {
  short SELECTION_OFF = 0;
  short SELECTION_ON = 2;

  void setDisplaySelection(short toggle);
}
