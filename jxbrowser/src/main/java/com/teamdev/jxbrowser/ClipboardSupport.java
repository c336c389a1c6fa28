package com.teamdev.jxbrowser;

import org.w3c.dom.Node;

/**
 * Edit commands on a browser's selection and the system clipboard. The forms taking a node act on
 * that node (an input or a text area) rather than on the page's selection.
 */
public interface ClipboardSupport {
  boolean canCutSelection();

  boolean canCopySelection();

  boolean canPasteClipboardContent();

  /**
   * True when something is selected.
   */
  boolean canSelection();

  void cutSelection();

  void cutSelection(Node node);

  void copySelectionToClipboard();

  void copySelectionToClipboard(Node node);

  void pasteClipboardContent();

  void pasteClipboardContent(Node node);

  void deleteSelection();

  void deleteSelection(Node node);

  void selectAll();

  void selectAll(Node node);

  /**
   * Shows the selection while the browser is not active.
   */
  void setDisplaySelection();

  void setDisplaySelection(Node node);
}
