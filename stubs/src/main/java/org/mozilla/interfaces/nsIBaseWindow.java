package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIBaseWindow: only the members this project calls.
 */
public interface nsIBaseWindow extends nsISupports {
  String NS_IBASEWINDOW_IID = "{046bc8a0-8015-11d3-af70-00a024ffc08c}";

  void initWindow(long parentNativeWindow, nsISupports parentWidget, int x, int y, int cx, int cy);
  void create();
  void destroy();
  void setPositionAndSize(int x, int y, int cx, int cy, boolean repaint);
  void setVisibility(boolean visibility);
  void setFocus();
}
