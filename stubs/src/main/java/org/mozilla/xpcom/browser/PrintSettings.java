/*
 * Only a few print settings are kept, with fixed starting values. Unlike nsIPrintSettings,
 * printToFile can be set but not read through the interface here.
 */
package org.mozilla.xpcom.browser;

import org.mozilla.interfaces.nsIPrintSettings;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: a browser's print settings (paper
 * in millimetres, orientation, backgrounds, the file to print to).
 */
final class PrintSettings extends Supports implements nsIPrintSettings {
  private String paperName = "A4";
  private double paperWidth = 210;
  private double paperHeight = 297;
  private int orientation = kPortraitOrientation;
  private boolean printBGColors;
  private boolean printBGImages;
  private boolean printToFile;
  private String toFileName = "";

  public String getPaperName() {
    return paperName;
  }

  public void setPaperName(String name) {
    paperName = name;
  }

  public double getPaperWidth() {
    return paperWidth;
  }

  public void setPaperWidth(double width) {
    paperWidth = width;
  }

  public double getPaperHeight() {
    return paperHeight;
  }

  public void setPaperHeight(double height) {
    paperHeight = height;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public boolean getPrintBGColors() {
    return printBGColors;
  }

  public void setPrintBGColors(boolean print) {
    printBGColors = print;
  }

  public boolean getPrintBGImages() {
    return printBGImages;
  }

  public void setPrintBGImages(boolean print) {
    printBGImages = print;
  }

  public void setPrintToFile(boolean toFile) {
    printToFile = toFile;
  }

  public String getToFileName() {
    return toFileName;
  }

  public void setToFileName(String fileName) {
    toFileName = fileName;
  }

  boolean isPrintToFile() {
    return printToFile;
  }
}
