package com.teamdev.awtinteraction;

import java.awt.Canvas;

/**
 * Stand-in for the AWT-interaction library's Cocoa widget host (macOS only; not run here): a
 * plain canvas.
 */
public class AWTNativeWidget extends Canvas {
  private static final long serialVersionUID = 1L;
}
