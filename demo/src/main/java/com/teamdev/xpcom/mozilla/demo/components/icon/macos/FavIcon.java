/*
 * Loads a page's favicon on macOS and returns it as a 16x16 Swing icon. For a local page, with an
 * empty or "file" host, it reads favicon.ico from the page's directory and decodes it through
 * Cocoa's NSImage. For a remote page it appends /favicon.ico to the URL and decodes it with
 * JavaImage when that type is supported. A failure is logged and yields null, as does an
 * unsupported remote format. An image of any other size is scaled to 16x16 with area averaging.
 */
package com.teamdev.xpcom.mozilla.demo.components.icon.macos;

import com.jniwrapper.util.Logger;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconLoader;
import com.teamdev.xpcom.mozilla.demo.components.icon.JavaImage;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import teamdev.jxdesktop.macosx.cocoa.Id;
import teamdev.jxdesktop.macosx.cocoa.nsimage.NSImage;

public class FavIcon implements IconLoader {
  private static final String FAVORITE_ICON_FILE = "/favicon.ico";
  public static final int PREFERRED_SIZE = 16;
  private static final Dimension PREFERRED_DIMENSION = new Dimension(PREFERRED_SIZE, PREFERRED_SIZE);
  private static final Logger LOG = Logger.getInstance(FavIcon.class);

  public Icon loadFromURL(final String url) {

    BufferedImage bufferedImage = null;
    try {
      URL iconURL = new URL(url);
      if (iconURL.getHost().equals("") || iconURL.getHost().equals("file")) {
        // Local document: look for the icon next to it and load it through Cocoa
        String favIcon = iconURL.toURI().getPath().substring(0, iconURL.toURI().getPath().lastIndexOf("/")) + FAVORITE_ICON_FILE;
        File icoFile = new File(favIcon);
        if (!icoFile.exists() || !icoFile.isFile()) {
          throw new RuntimeException("Can not find file: " + favIcon);
        }

        Id id = new NSImage().initWithContentsOfFile(icoFile.getAbsolutePath());
        NSImage image = new NSImage(id);
        bufferedImage = image.toJavaImage();
      } else {
        String urlToImage = url + FAVORITE_ICON_FILE;
        if (JavaImage.isJavaSupportImage(urlToImage)) {
          JavaImage javaImage = new JavaImage(url + FAVORITE_ICON_FILE);
          bufferedImage = (BufferedImage) javaImage.getImage();
        }
      }
    } catch (Exception e) {
      // Every exception, including the missing-file RuntimeException above, ends here and returns
      // null.
      LOG.info("Favicon can not load for url: " + url);
      return null;
    }

    // bufferedImage is still null when a remote format is unsupported.
    if (bufferedImage == null) {
      return null;
    }

    Dimension iconDimesion = new Dimension(bufferedImage.getHeight(), bufferedImage.getWidth());
    Image image = null;
    // Only an image already 16x16 is used as it is; a 32x32 icon, for example, is averaged down to
    // 16x16.
    if (iconDimesion.equals(PREFERRED_DIMENSION))
      image = bufferedImage;
    else
      image = bufferedImage.getScaledInstance(PREFERRED_SIZE, PREFERRED_SIZE, Image.SCALE_AREA_AVERAGING);

    return new ImageIcon(image);
  }
}
