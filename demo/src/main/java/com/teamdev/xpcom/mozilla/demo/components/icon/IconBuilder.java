/*
 * Picks the FavIcon class for the running operating system from the icon package and loads it
 * through this class's class loader. It caches the Class in a static field that every builder
 * shares. createBuilder must run before newIconLoader, which makes a fresh loader from the cached
 * class on each call.
 */
package com.teamdev.xpcom.mozilla.demo.components.icon;

import com.teamdev.xpcom.Xpcom;

public class IconBuilder {
  private static Class<? extends IconLoader> iconLoaderClass = null;

  private IconBuilder() {
  }

  private static final String ROOT_PACKAGE = "com.teamdev.xpcom.mozilla.demo.components.icon.";
  private static final String WINDOWS_ICON = "windows.FavIcon";
  private static final String LINUX_ICON = "linux.FavIcon";
  private static final String MAC_ICON = "macos.FavIcon";

  public static IconBuilder createBuilder() {
    if (iconLoaderClass == null) {
      // On an operating system none of the checks match, the name stays the bare package prefix,
      // so Class.forName fails and the stack trace is printed.
      String factoryClassName = ROOT_PACKAGE;
      if (Xpcom.isWindows()) {
        factoryClassName = factoryClassName + WINDOWS_ICON;
      } else if (Xpcom.isLinux()) {
        factoryClassName = factoryClassName + LINUX_ICON;
      } else if (Xpcom.isMacOSX()) {
        factoryClassName = factoryClassName + MAC_ICON;
      }
      ClassLoader classLoader = IconBuilder.class.getClassLoader();
      try {
        iconLoaderClass = (Class<? extends IconLoader>)Class.forName(factoryClassName, true, classLoader);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        // On failure iconLoaderClass stays null, so the next createBuilder call retries the lookup.
      }
    }
    return new IconBuilder();
  }

  /**
   * Each call builds a new instance through the class's no-argument constructor, and any
   * reflection failure propagates as the declared Exception.
   */
  public IconLoader newIconLoader() throws Exception {
    return iconLoaderClass.newInstance();
  }
}
