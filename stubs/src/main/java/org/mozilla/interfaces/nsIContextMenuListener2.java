package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIContextMenuListener2: only the members this project calls.
 */
public interface nsIContextMenuListener2 extends nsISupports {
  long CONTEXT_NONE = 0L;
  long CONTEXT_LINK = 1L;
  long CONTEXT_IMAGE = 2L;
  long CONTEXT_DOCUMENT = 4L;
  long CONTEXT_TEXT = 8L;
  long CONTEXT_INPUT = 16L;

  void onShowContextMenu(long contextFlags, nsIContextMenuInfo info);
}
