package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIPrintSettings: only the members this project calls.
 */
public interface nsIPrintSettings extends nsISupports {
  int kPortraitOrientation = 0;
  int kLandscapeOrientation = 1;

  String getPaperName();
  void setPaperName(String name);
  void setPaperWidth(double width);
  void setPaperHeight(double height);
  int getOrientation();
  void setOrientation(int orientation);
  boolean getPrintBGColors();
  void setPrintBGColors(boolean print);
  boolean getPrintBGImages();
  void setPrintBGImages(boolean print);
  void setPrintToFile(boolean toFile);
  void setToFileName(String fileName);
}
