/*
 * Shows a modeless dialog holding a 300x24 progress bar as soon as it is built; the owner only
 * positions it, callers drive it through getProgressBar, and closing disposes it.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {
  private JProgressBar progressBar;

  public ProgressDialog(Window owner, String caption) {
    setTitle(caption);
    setLocationRelativeTo(owner);
    initComponents();
  }

  private void initComponents() {
    progressBar = new JProgressBar();
    progressBar.setPreferredSize(new Dimension(300,24));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    add(progressBar);
    pack();
    setVisible(true);
  }

  public JProgressBar getProgressBar() {
    return progressBar;
  }
}
