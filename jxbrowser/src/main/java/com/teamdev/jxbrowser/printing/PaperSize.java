/*
 * Three paper sizes with width below height; PrintSettings writes the constant's name and both
 * dimensions to the engine.
 */
package com.teamdev.jxbrowser.printing;

/**
 * Paper sizes, in millimetres.
 */
public enum PaperSize {
  A4(210, 297),
  A3(297, 420),
  A5(148, 210);

  private final double width;
  private final double height;

  PaperSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }
}
