/*
 * The icon address is built by appending /favicon.ico to the page url as text, so a page url with
 * a path gets the suffix after that path, not at the site root. If JavaImage does not accept that
 * address, null is returned. Otherwise the image is loaded and used as it is when already 16x16,
 * or scaled when not. An IOException is logged at info level and also yields null.
 */
package com.teamdev.xpcom.mozilla.demo.components.icon.linux;

import com.jniwrapper.util.Logger;
import com.teamdev.xpcom.mozilla.demo.components.icon.IconLoader;
import com.teamdev.xpcom.mozilla.demo.components.icon.JavaImage;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Fetches "/favicon.ico" under the given url and returns it as a 16x16 icon.
 */
public class FavIcon implements IconLoader {
  private static final String FAVORITE_ICON_FILE = "/favicon.ico";
  public static final int PREFERRED_SIZE = 16;
  private static final Dimension PREFERRED_DIMENSION = new Dimension(PREFERRED_SIZE, PREFERRED_SIZE);
  private static final Logger LOG = Logger.getInstance(FavIcon.class);

  public Icon loadFromURL(final String url) {
    try {
      String urlToImage = url + FAVORITE_ICON_FILE;
      if (!JavaImage.isJavaSupportImage(urlToImage))
        return null;

      JavaImage javaImage = new JavaImage(url + FAVORITE_ICON_FILE);
      BufferedImage bufferedImage = (BufferedImage) javaImage.getImage();
      // Built as (height, width). When compared against the square 16x16 the order makes no
      // difference.
      Dimension iconDimesion = new Dimension(bufferedImage.getHeight(), bufferedImage.getWidth());
      Image image;
      if(iconDimesion.equals(PREFERRED_DIMENSION))
        image = bufferedImage;
      else
        image = bufferedImage.getScaledInstance(PREFERRED_SIZE, PREFERRED_SIZE, java.awt.Image.SCALE_AREA_AVERAGING);

      return new ImageIcon(image);
    } catch (IOException e) {
      LOG.info("Favicon can not load for url: " + url);
    }
    return null;
  }
}
