package org.mozilla.xpcom;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.interfaces.nsIComponentManager;
import org.mozilla.interfaces.nsIComponentRegistrar;
import org.mozilla.interfaces.nsIServiceManager;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.runtime.Components;
import org.mozilla.xpcom.runtime.MainThread;
import org.mozilla.xpcom.runtime.Preferences;

/**
 * Stand-in for the Java bridge's entry point to the Mozilla runtime. The runtime here is the Java
 * code of this stand-in: one XPCOM thread (the thread that starts embedding), its services and
 * the browser engine in org.mozilla.xpcom.browser.
 */
public final class Mozilla {
  public static final long NS_NOINTERFACE = 0x80004002L;

  private static final Mozilla instance = new Mozilla();
  private static final Map<Class<?>, String> iids = new ConcurrentHashMap<Class<?>, String>();

  private IAppFileLocProvider provider;
  private Components components;
  private Preferences preferences;
  private boolean profileLoaded;

  private Mozilla() {
  }

  public static Mozilla getInstance() {
    return instance;
  }

  /**
   * The runtime of this stand-in is its own code, so the GRE path is where that code lies: its
   * jar (a file, whose directory the caller then takes) or its classes directory.
   */
  public static File getGREPathWithProperties(GREVersionRange[] versions, Properties properties) {
    try {
      return new File(Mozilla.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException e) {
      throw new XPCOMException("No GRE found for " + versions[0], 0x80004005L);
    }
  }

  public void initialize(File greDir) {
    if (!greDir.isDirectory()) {
      throw new XPCOMException("Not a GRE directory: " + greDir, 0x80520012L);
    }
  }

  /**
   * The calling thread becomes the XPCOM thread: its events are pumped by the app shell.
   */
  public synchronized void initEmbedding(File libXULDirectory, File appDirectory,
                                         IAppFileLocProvider provider) {
    this.provider = provider;
    MainThread mainThread = new MainThread(Thread.currentThread());
    preferences = new Preferences();
    components = new Components(mainThread, preferences);
  }

  /**
   * Reads the user preferences file (PrefF) the location provider names, once.
   */
  public synchronized void notifyProfile() {
    if (!profileLoaded) {
      profileLoaded = true;
      preferences.load(getFile("PrefF"));
    }
  }

  /**
   * A directory of the location provider given to initEmbedding, or null.
   */
  public File getFile(String key) {
    return provider == null ? null : provider.getFile(key, new boolean[1]);
  }

  public nsIServiceManager getServiceManager() {
    return components;
  }

  public nsIComponentManager getComponentManager() {
    return components;
  }

  public nsIComponentRegistrar getComponentRegistrar() {
    return components;
  }

  /**
   * Answers the object itself when its class implements the interface with that IID.
   */
  public static nsISupports queryInterface(Object object, String iid) {
    for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
      for (Class<?> anInterface : type.getInterfaces()) {
        if (implementsIID(anInterface, iid)) {
          return (nsISupports) object;
        }
      }
    }
    throw new XPCOMException("No interface " + iid + " on " + object.getClass().getName(), NS_NOINTERFACE);
  }

  private static boolean implementsIID(Class<?> anInterface, String iid) {
    if (nsISupports.class.isAssignableFrom(anInterface) && getInterfaceIID(anInterface).equalsIgnoreCase(iid)) {
      return true;
    }
    for (Class<?> parent : anInterface.getInterfaces()) {
      if (implementsIID(parent, iid)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The IID an interface declares in its NS_..._IID field; interfaces without one get an IID
   * made from their name.
   */
  public static String getInterfaceIID(Class<?> anInterface) {
    String iid = iids.get(anInterface);
    if (iid == null) {
      iid = "{" + UUID.nameUUIDFromBytes(anInterface.getName().getBytes(StandardCharsets.UTF_8)) + "}";
      for (Field field : anInterface.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) && field.getName().endsWith("_IID")) {
          try {
            iid = (String) field.get(null);
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
      iids.put(anInterface, iid);
    }
    return iid;
  }
}
