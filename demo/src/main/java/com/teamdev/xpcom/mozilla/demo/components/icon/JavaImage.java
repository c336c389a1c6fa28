/*
 * Each instance probes its URL once at construction to fix a reader suffix, then reopens the URL
 * on every getImage call and decodes every frame in it. The static suffix set is built once, when
 * the class loads, from all registered ImageIO readers. isJavaSupportImage and getImageType both
 * match against that set. Each probe and each read opens a fresh stream, so checking support,
 * constructing and reading one image downloads the resource three times.
 */
package com.teamdev.xpcom.mozilla.demo.components.icon;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads images from a URL through ImageIO. The reader is chosen by matching the resource's type,
 * told by its leading bytes, against the file suffixes of the registered readers.
 */
public class JavaImage {

  /**
   * A TreeSet keeps the suffixes sorted and free of duplicates, so the matching loops try them in
   * alphabetical order and the first containment hit wins.
   */
  private static Set<String> imageFormats = getReaderFileSuffixes();
  private String imageUrl = "";
  private String imageType = "";

  /**
   * The constructor opens the URL to probe its type, so an unreachable URL throws IOException
   * here.
   */
  public JavaImage(String urlToImage) throws IOException {
    this.imageUrl = urlToImage;
    this.imageType = getImageType(imageUrl);
  }

  /**
   * Returns the first decoded frame, or null when the resource holds no frames.
   */
  public Image getImage() throws IOException {
    Image[] images = getImages();
    if (images != null && images.length > 0) {
      return images[0];
    }

    return null;
  }

  public static boolean isJavaSupportImage(String url) throws IOException {
    String imageType = getPartOfImageType(url);
    for (String format : imageFormats) {
      // Matches in either direction: a suffix found anywhere in the type counts, and so does a
      // type found inside a suffix.
      if (format.contains(imageType) || imageType.contains(format)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Looks for a frame whose width and height match exactly, for example the 16x16 entry in a
   * multi-size icon file. With no match it falls back to the first frame.
   */
  public Image getImage(int prefferedWidth, int prefferedHight) throws IOException {
    Image[] images = getImages();
    if (images != null && images.length > 0) {
      for (Image image : images) {
        int currentWidth = ((BufferedImage) image).getWidth();
        int currentHeight = ((BufferedImage) image).getHeight();
        if (currentWidth == prefferedWidth && currentHeight == prefferedHight) {
          return image;
        }
      }
      return images[0];
    }
    return null;
  }

  private Image[] getImages() throws IOException {
    URL urlImage = new URL(imageUrl);

    InputStream inputStream = urlImage.openStream();
    // Takes the first reader registered for the cached suffix. getNumImages(true) lets the reader
    // scan the whole stream to count the frames, and each frame is read into its own
    // BufferedImage.
    Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(imageType);
    ImageReader reader = iter.next();
    ImageInputStream imageIn = ImageIO.createImageInputStream(inputStream);
    reader.setInput(imageIn);
    int count = reader.getNumImages(true);
    Image[] images = new BufferedImage[count];
    for (int i = 0; i < count; i++) {
      images[i] = reader.read(i);
    }
    reader.dispose();
    imageIn.close();
    inputStream.close();

    return images;
  }

  /**
   * Returns the first suffix, in sorted order, that contains the probed type or is contained in
   * it. That suffix later picks the reader in getImages.
   */
  private static String getImageType(String urlToImage) throws IOException {
    String partOfImageType = getPartOfImageType(urlToImage);
    for (String imageFormat : imageFormats) {
      if (partOfImageType.contains(imageFormat) || imageFormat.contains(partOfImageType))
        return imageFormat;
    }
    return null;
  }

  // Names the type of the resource: the first file suffix of the reader that knows its first
  // bytes, else those bytes as a lower-case string
  private static String getPartOfImageType(String urlToImage) throws IOException {
    URL currentURL = new URL(urlToImage);

    InputStream inputStream = currentURL.openStream();
    ImageInputStream imageIn = ImageIO.createImageInputStream(inputStream);
    Iterator<ImageReader> readers = ImageIO.getImageReaders(imageIn);
    byte[] imageInfo = new byte[8];
    imageIn.read(imageInfo, 0, imageInfo.length);
    imageIn.close();
    inputStream.close();
    if (readers.hasNext()) {
      return readers.next().getOriginatingProvider().getFileSuffixes()[0];
    }
    // When no reader claims the stream, the raw leading bytes become the type string, and
    // isJavaSupportImage then compares that string against the suffixes.
    return new String(imageInfo, "UTF-8").toLowerCase();
  }

  /**
   * Gathers the file suffixes of every reader for every format name. A suffix shared by several
   * formats is kept only once in the set.
   */
  private static Set<String> getReaderFileSuffixes() {
    Set<String> readerSuffixes = new TreeSet<String>();
    for (String name : ImageIO.getReaderFormatNames()) {
      for (Iterator<ImageReader> iter = ImageIO.getImageReadersByFormatName(name); iter.hasNext();) {
        ImageReader reader = iter.next();
        String[] s = reader.getOriginatingProvider().getFileSuffixes();
        readerSuffixes.addAll(Arrays.asList(s));
      }
    }
    return readerSuffixes;
  }

  /**
   * Manual check: probes one remote icon and prints the height of its 16x16 frame, or exits with
   * status -1 when its type is unsupported.
   */
  public static void main(String[] args) {
    try {

      String url = "http://Pepsi.com/favicon.ico";
      if (isJavaSupportImage(url)) {
        JavaImage javaImage = new JavaImage(url);
        BufferedImage bufferedImage = (BufferedImage) javaImage.getImage(16, 16);
        System.out.println("bufferedImage.getHeight() = " + bufferedImage.getHeight());
      } else {
        System.out.println("Error");
        System.exit(-1);
      }

      String s = getPartOfImageType("http://Pepsi.com/favicon.ico");
      System.out.println("String = " + s);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
