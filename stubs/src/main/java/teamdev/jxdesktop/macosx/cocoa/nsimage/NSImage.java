package teamdev.jxdesktop.macosx.cocoa.nsimage;

import java.awt.image.BufferedImage;

import teamdev.jxdesktop.macosx.cocoa.Id;

/**
 * Stand-in for the desktop library's Cocoa NSImage. macOS is not a platform of this build: every
 * member refuses, so the caller logs and goes on without the icon.
 */
public class NSImage {
  public NSImage() {
  }

  public NSImage(Id id) {
  }

  public Id initWithContentsOfFile(String path) {
    throw new UnsupportedOperationException("Cocoa is not available on this platform");
  }

  public BufferedImage toJavaImage() {
    throw new UnsupportedOperationException("Cocoa is not available on this platform");
  }
}
