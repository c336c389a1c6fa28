package com.teamdev.jxbrowser1.toolkit;

import java.awt.Canvas;
import java.awt.Dimension;

/**
 * The native window a browser draws into, and its embedding into an AWT canvas.
 */
public interface WindowToolkit {
  /**
   * The native window's handle, which the runtime is given as the browser's parent window.
   */
  long getWindowHandle();

  void setSize(Dimension size);

  /**
   * Embeds the native window into the canvas, which then shows it and passes it its input.
   */
  void attach(Canvas canvas);

  void detach();

  /**
   * Draws the native window into the canvas again.
   */
  void repaint();
}
