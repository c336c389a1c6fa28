package com.teamdev.xpcom.internal.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the XPCOM thread, read from the xpcom-thread.properties resource beside this class.
 */
public class XpcomThreadConfig {
  private final Properties properties = new Properties();

  public void load() {
    InputStream in = XpcomThreadConfig.class.getResourceAsStream("xpcom-thread.properties");
    if (in == null) {
      throw new IllegalStateException("xpcom-thread.properties is missing");
    }
    try {
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read xpcom-thread.properties", e);
    }
  }

  /**
   * The name the runtime's profile folder starts with.
   */
  public String getRemotePath() {
    return properties.getProperty("remote.path");
  }
}
