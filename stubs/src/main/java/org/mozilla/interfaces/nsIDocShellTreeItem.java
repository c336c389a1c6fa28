package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDocShellTreeItem: only the members this project calls.
 */
public interface nsIDocShellTreeItem extends nsISupports {
  void setItemType(int itemType);
}
