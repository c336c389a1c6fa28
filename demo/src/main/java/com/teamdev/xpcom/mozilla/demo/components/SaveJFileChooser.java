package com.teamdev.xpcom.mozilla.demo.components;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * A save chooser on its parent that runs its action when the user approves a file.
 */
public class SaveJFileChooser extends JFileChooser {

  private static final long serialVersionUID = 1L;

  private final Component parent;
  private final Runnable action;

  public SaveJFileChooser(Component parent, Runnable action, boolean acceptAllFileFilterUsed) {
    this.parent = parent;
    this.action = action;
    setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
  }

  /**
   * Showing the chooser asks for the file, and runs the action on approval.
   */
  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      if (showSaveDialog(parent) == APPROVE_OPTION) {
        action.run();
      }
    } else {
      super.setVisible(false);
    }
  }
}
