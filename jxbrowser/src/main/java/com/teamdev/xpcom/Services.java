package com.teamdev.xpcom;

/**
 * The runtime's settings that are not of one browser.
 */
public final class Services {
  private Services() {
  }

  /**
   * The proxy settings, read from and written to the runtime's preferences.
   */
  public static ProxyConfiguration getProxyConfiguration() {
    return new ProxyConfiguration();
  }
}
