/*
 * Holds five switches for what a browser may load and run, all on by default.
 * MozillaWebBrowser.setAttributes copies each one into the engine's nsIWebBrowserSetup as 1 or 0
 * when it is called. Changing an instance afterwards has no effect until it is passed to
 * setAttributes again.
 */
package com.teamdev.jxbrowser;

/**
 * What a browser may load and run.
 */
public class BrowserAttributes {
  /**
   * Every flag starts true, so a fresh instance allows everything.
   */
  private boolean allowImages = true;
  private boolean allowJavascript = true;
  private boolean allowMetaRedirects = true;
  private boolean allowPlugins = true;
  private boolean allowSubframes = true;

  public boolean isAllowImages() {
    return allowImages;
  }

  public void setAllowImages(boolean allowImages) {
    this.allowImages = allowImages;
  }

  public boolean isAllowJavascript() {
    return allowJavascript;
  }

  public void setAllowJavascript(boolean allowJavascript) {
    this.allowJavascript = allowJavascript;
  }

  public boolean isAllowMetaRedirects() {
    return allowMetaRedirects;
  }

  public void setAllowMetaRedirects(boolean allowMetaRedirects) {
    this.allowMetaRedirects = allowMetaRedirects;
  }

  public boolean isAllowPlugins() {
    return allowPlugins;
  }

  public void setAllowPlugins(boolean allowPlugins) {
    this.allowPlugins = allowPlugins;
  }

  public boolean isAllowSubframes() {
    return allowSubframes;
  }

  public void setAllowSubframes(boolean allowSubframes) {
    this.allowSubframes = allowSubframes;
  }
}
