/*
 * Wraps the engine's nsIPrintSettings and runs each read and write of it on the XPCOM thread
 * through Xpcom.invokeAndWait, blocking the caller until the task finishes. Getters copy their
 * value out through a one-element array, because the anonymous Runnable can only assign into an
 * effectively final local. Paper size maps to the engine by enum name plus millimetre dimensions,
 * and orientation by the engine's two orientation constants.
 */
package com.teamdev.jxbrowser.printing;

import com.teamdev.xpcom.Xpcom;

import java.io.File;

import org.mozilla.interfaces.nsIPrintSettings;

/**
 * The print settings of a browser, kept by the engine. Changes show in the print preview after
 * WebBrowserPrinting.updatePrintPreview().
 */
public class PrintSettings {
  /**
   * Page orientations.
   */
  public enum PageOrientation {
    Portrait,
    Landscape
  }

  private final nsIPrintSettings settings;

  public PrintSettings(nsIPrintSettings settings) {
    this.settings = settings;
  }

  public PaperSize getPaperSize() {
    final PaperSize[] size = new PaperSize[1];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // valueOf needs the engine's paper name to match a constant exactly, as setPaperSize
        // writes it; any other name throws IllegalArgumentException, and a null name throws
        // NullPointerException.
        size[0] = PaperSize.valueOf(settings.getPaperName());
      }
    });
    return size[0];
  }

  public void setPaperSize(final PaperSize size) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // The name is written together with its dimensions, so A4 stores the name A4, width 210
        // and height 297; a null size throws NullPointerException inside the task.
        settings.setPaperName(size.name());
        settings.setPaperWidth(size.getWidth());
        settings.setPaperHeight(size.getHeight());
      }
    });
  }

  public PageOrientation getOrientation() {
    final PageOrientation[] orientation = new PageOrientation[1];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // Any engine value other than the landscape constant is reported as Portrait.
        orientation[0] = settings.getOrientation() == nsIPrintSettings.kLandscapeOrientation
            ? PageOrientation.Landscape : PageOrientation.Portrait;
      }
    });
    return orientation[0];
  }

  public void setOrientation(final PageOrientation orientation) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        settings.setOrientation(orientation == PageOrientation.Landscape
            ? nsIPrintSettings.kLandscapeOrientation : nsIPrintSettings.kPortraitOrientation);
      }
    });
  }

  /**
   * True when both background colours and images are printed.
   */
  public boolean isPrintBackgrounds() {
    final boolean[] backgrounds = new boolean[1];
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // True only when both flags are on; colours on with images off gives false, although the
        // two setters control each flag separately.
        backgrounds[0] = settings.getPrintBGColors() && settings.getPrintBGImages();
      }
    });
    return backgrounds[0];
  }

  public void setPrintBackgroundColors(final boolean print) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        settings.setPrintBGColors(print);
      }
    });
  }

  public void setPrintBackgroundImages(final boolean print) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        settings.setPrintBGImages(print);
      }
    });
  }

  /**
   * Prints go into this file, as PostScript.
   */
  public void setOutputFile(final File file) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // Print-to-file is switched on and the absolute path stored; nothing in this class
        // switches it off again.
        settings.setPrintToFile(true);
        settings.setToFileName(file.getAbsolutePath());
      }
    });
  }

  /**
   * Returns the wrapped engine object itself; calls made on it directly do not go through
   * invokeAndWait.
   */
  public nsIPrintSettings getSettings() {
    return settings;
  }
}
