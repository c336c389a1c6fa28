/*
 * Answers XPCOM directory-service lookups from a fixed table of paths, built once from the GRE,
 * profile, user-home and temp directories. The constructor checks the GRE directory and derives
 * its components, defaults, chrome and plugins subfolders. It adds the profile-based entries only
 * when a profile directory is given. getFile reads that table, while getFiles builds the runtime
 * plugin search list afresh on each call.
 */
package com.teamdev.xpcom;

import com.jniwrapper.PlatformContext;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.xpcom.IAppFileLocProvider;

public class DefaultLocationProvider implements IAppFileLocProvider {

  /**
   * System-wide plugin folders, used as the second entry of the runtime plugin search list.
   */
  private static final String MAC_PLUGIN_DIR = "/Library/Internet Plug-Ins";
  private static final String LINUX_PLUGIN_DIR = "/usr/lib/mozilla/plugins";

  private static final String DEF_ROOT_KEY = "DefRt";

  private static final String PREF_DEF_KEY = "PrfDef";
  private static final String APP_CHROME_KEY = "AChrom";
  private static final String APP_PLUGINS_KEY = "APlugns";
  private static final String APP_PLUGINS_DL_KEY = "APluginsDL";
  private static final String PREF_D_KEY = "PrefD";
  private static final String PREF_F_KEY = "PrefF";

  /**
   * Keys from here down are stored only when a profile directory is given, so otherwise getFile
   * returns null for them.
   */
  private static final String PROF_D_KEY = "ProfD";
  private static final String USER_CHROME_KEY = "UChrm";
  private static final String LOCAL_STORE_KEY = "LclSt";
  private static final String USER_HISTORY_KEY = "UHist";
  private static final String USER_MIME_TYPES_KEY = "UMimTyp";
  private static final String DOWNLOADS_KEY = "DLoads";

  /**
   * Kept as a field because getFiles puts it first in the plugin search list.
   */
  private final File pluginsDir;

  /**
   * A name that is absent means the location is not provided, while a name mapped to null makes
   * getFile throw.
   */
  private final Map<String, File> locations;

  public DefaultLocationProvider(File greDir, File profileDir, File userHome, File tempDir) {
    // Only the GRE directory itself is checked; the subfolders below are built as paths and never
    // tested for existence.
    checkDirectory(greDir);

    File greComponentsDir = new File(greDir, "components");
    File defaultsDirectory = new File(greDir, "defaults");
    pluginsDir = new File(greDir, "plugins");

    // The map is wrapped so lookups arriving from several threads share one synchronized table.
    locations = Collections.synchronizedMap(new TreeMap<String, File>());

    locations.put("Home", userHome);
    locations.put("TmpD", tempDir);

    locations.put("GreD", greDir);
    locations.put("GreComsD", greComponentsDir);
    // Binary, current-process and GRE directory all resolve to the same folder.
    locations.put("MozBinD", greDir);
    locations.put("CurProcD", greDir);
    locations.put("ComsD", greComponentsDir);

    locations.put(APP_CHROME_KEY, new File(greDir, "chrome"));
    locations.put(APP_PLUGINS_KEY, pluginsDir);

    locations.put(DEF_ROOT_KEY, defaultsDirectory);
    locations.put(PREF_DEF_KEY, new File(defaultsDirectory, "pref"));

    // With a null profile, none of the eight profile keys is added.
    if (null != profileDir) {
      locations.put(PROF_D_KEY, profileDir);
      locations.put(PREF_D_KEY, profileDir);
      locations.put(PREF_F_KEY, new File(profileDir, "prefs.js"));
      locations.put(USER_CHROME_KEY, new File(profileDir, "chrome"));
      locations.put(USER_HISTORY_KEY, new File(profileDir, "history.dat"));
      locations.put(USER_MIME_TYPES_KEY, new File(profileDir, "mimeTypes.rdf"));
      locations.put(LOCAL_STORE_KEY, new File(profileDir, "localstore.rdf"));
      locations.put(DOWNLOADS_KEY, new File(profileDir, "downloads.rdf"));
    }
  }

  private void checkDirectory(File directory) {
    if (!directory.exists()) {
      throw new RuntimeException(directory.getAbsolutePath() + " (Specified path does not exist)");
    }

    if (!directory.isDirectory()) {
      throw new RuntimeException(directory.getAbsolutePath() + " (Not a valid directory)");
    }
  }

  /**
   * Unknown names give null, and the persistent flags are never written; a name stored with a null
   * file, such as Home when userHome was null, throws an Error.
   */
  public File getFile(String propertyName, boolean[] persistent) {
    if (!locations.containsKey(propertyName)) {
      return null;
    }
    File file = locations.get(propertyName);
    if (null == file) {
      throw new Error("Some profile file or directory was not found.");
    }
    return file;
  }

  public File[] getFiles(String propertyName) {
    // Only the runtime plugin-directory list is answered; every other name gives null.
    if (propertyName.equals(APP_PLUGINS_DL_KEY)) {
      // The location to search for plugins during run-time
      final String pluginsPath = System.getProperty("jxbrowser.plugin.dir");
      final File[] files;
      // Example: on Linux with jxbrowser.plugin.dir set to /opt/p, the result is [greDir/plugins,
      // /usr/lib/mozilla/plugins, /opt/p]. Slot 1 is filled only on Linux and macOS.
      if (pluginsPath != null) {
        files = new File[3];
        files[2] = new File(pluginsPath);
      } else {
        files = new File[2];
      }
      files[0] = pluginsDir;
      if (PlatformContext.isLinux()) {
        files[1] = new File(LINUX_PLUGIN_DIR);
      } else if (PlatformContext.isMacOS()) {
        files[1] = new File(MAC_PLUGIN_DIR);
      }
      return files;
    } else {
      return null;
    }
  }
}
