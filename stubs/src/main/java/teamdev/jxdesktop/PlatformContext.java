package teamdev.jxdesktop;

/**
 * Stand-in for the desktop library's platform check, read from os.name.
 */
public final class PlatformContext {
  private PlatformContext() {
  }

  public static boolean isMacOS() {
    return System.getProperty("os.name").toLowerCase().startsWith("mac");
  }

  /**
   * Mac OS X 10.4.
   */
  public static boolean isTiger() {
    return isMacOS() && System.getProperty("os.version").startsWith("10.4");
  }
}
