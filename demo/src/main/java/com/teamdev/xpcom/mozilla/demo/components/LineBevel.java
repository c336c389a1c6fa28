/*
 * Paints a two-pixel etched rule: a shadow-coloured line on row 0 and a highlight line on row 1,
 * both in colours taken from the current look and feel.
 */
package com.teamdev.xpcom.mozilla.demo.components;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A horizontal etched line that separates the status bar from the browsers.
 */
public class LineBevel extends JComponent {

  private static final long serialVersionUID = 1L;

  @Override
  public Dimension getPreferredSize() {
    // The height is pinned to 2 so that both painted rows fit; the width is left to the layout.
    return new Dimension(super.getPreferredSize().width, 2);
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(UIManager.getColor("controlShadow"));
    g.drawLine(0, 0, getWidth(), 0);
    g.setColor(UIManager.getColor("controlLtHighlight"));
    g.drawLine(0, 1, getWidth(), 1);
  }
}
