package com.jniwrapper;

/**
 * Stand-in for the native-call library's platform check, read from os.name.
 */
public final class PlatformContext {
  private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

  private PlatformContext() {
  }

  public static boolean isLinux() {
    return OS_NAME.startsWith("linux");
  }

  public static boolean isMacOS() {
    return OS_NAME.startsWith("mac");
  }

  public static boolean isWindows() {
    return OS_NAME.startsWith("windows");
  }
}
