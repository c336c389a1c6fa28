package com.jniwrapper.win32.gdi;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the native-call library's Windows icon. Windows is not a platform of this build:
 * every member refuses, so the callers fall back to their other path.
 */
public class Icon {
  public static List<?> loadFromStream(InputStream stream) {
    throw new UnsupportedOperationException("Windows icons are not available on this platform");
  }

  public void load(File file, Dimension size) {
    throw new UnsupportedOperationException("Windows icons are not available on this platform");
  }

  public void load(InputStream stream, Dimension size) {
    throw new UnsupportedOperationException("Windows icons are not available on this platform");
  }

  public void load(InputStream stream, int size) {
    throw new UnsupportedOperationException("Windows icons are not available on this platform");
  }

  public Dimension getSize() {
    throw new UnsupportedOperationException("Windows icons are not available on this platform");
  }

  public boolean isNull() {
    return true;
  }

  public BufferedImage toImage() {
    throw new UnsupportedOperationException("Windows icons are not available on this platform");
  }
}
