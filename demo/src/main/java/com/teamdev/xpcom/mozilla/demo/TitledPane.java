/*
 * A tab's header bar: a label in the centre holds the title, starting with
 * TabbedBrowsersPane._untitled, and an "x" button sits at the east edge. Callers change the text
 * through setTitle and attach the tab's close action to the button through assignCloseAction.
 */
package com.teamdev.xpcom.mozilla.demo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bar above a tab's browser: the page's title and a button that closes the tab.
 */
public class TitledPane extends JPanel {

  private static final long serialVersionUID = 1L;

  private final JLabel titleLabel = new JLabel(TabbedBrowsersPane._untitled);
  private final JButton closeButton = new JButton("x");

  public TitledPane() {
    super(new BorderLayout());
    // The left inset of 6 keeps the title off the edge; the other sides get 1 pixel.
    setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 1));
    closeButton.setMargin(new Insets(0, 4, 0, 4));
    closeButton.setPreferredSize(new Dimension(24, 18));
    closeButton.setToolTipText("Close Tab");
    add(titleLabel, BorderLayout.CENTER);
    add(closeButton, BorderLayout.EAST);
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  public void assignCloseAction(AbstractAction closeAction) {
    // Each call adds another listener, so assigning twice makes one click run both actions.
    closeButton.addActionListener(closeAction);
  }
}
