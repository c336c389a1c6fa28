package com.teamdev.jxbrowser1.toolkit.impl.linux;

import com.jniwrapper.awtembeding.AWT_X11;
import com.teamdev.jxbrowser1.toolkit.WindowToolkit;

import java.awt.Canvas;
import java.awt.Dimension;

/**
 * The X11 window a browser draws into on Linux, embedded into its canvas through XEmbed.
 */
public class DefaultWindowToolkit implements WindowToolkit {
  private final AWT_X11.NativeWindow window = AWT_X11.getWindow(AWT_X11.createWindow(1, 1));

  public long getWindowHandle() {
    return window.getHandle();
  }

  public void setSize(Dimension size) {
    window.setSize(size.width, size.height);
  }

  public void attach(Canvas canvas) {
    window.embed(canvas);
  }

  public void detach() {
    window.unembed();
  }

  public void repaint() {
    window.repaint();
  }
}
