package org.mozilla.xpcom.runtime;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.mozilla.interfaces.nsIComponentManager;
import org.mozilla.interfaces.nsIComponentRegistrar;
import org.mozilla.interfaces.nsIFactory;
import org.mozilla.interfaces.nsIServiceManager;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.browser.Persist;
import org.mozilla.xpcom.browser.Serializer;
import org.mozilla.xpcom.browser.WebBrowser;
import org.mozilla.xpcom.browser.WindowWatcher;

/**
 * Part of the Mozilla runtime stand-in: the component registry, answering as service manager,
 * component manager and registrar. Factories are kept by class ID, class IDs by contract ID.
 */
public final class Components extends Supports
    implements nsIServiceManager, nsIComponentManager, nsIComponentRegistrar {
  private static final long NS_ERROR_FACTORY_NOT_REGISTERED = 0x80040154L;

  private final Map<String, String> classIDs = new HashMap<String, String>();
  private final Map<String, nsIFactory> factories = new HashMap<String, nsIFactory>();
  private final Map<String, nsISupports> services = new HashMap<String, nsISupports>();

  public Components(MainThread mainThread, Preferences preferences) {
    register("@mozilla.org/thread-manager;1", mainThread, null);
    register("@mozilla.org/widget/appshell/gtk;1", mainThread, null);
    register("@mozilla.org/preferences-service;1", preferences, null);
    register("@mozilla.org/observer-service;1", new ObserverService(), null);
    register("@mozilla.org/network/io-service;1", new IOService(), null);
    register("@mozilla.org/embedcomp/window-watcher;1", new WindowWatcher(), null);
    register("@mozilla.org/embedding/browser/nsWebBrowser;1", null, WebBrowser.class);
    register("@mozilla.org/embedding/browser/nsWebBrowserPersist;1", null, Persist.class);
    register("@mozilla.org/xmlextras/xmlserializer;1", null, Serializer.class);
    register("@mozilla.org/io/string-input-stream;1", null, StringInputStream.class);
    register("@mozilla.org/scriptableinputstream;1", null, ScriptableInputStream.class);
    register("@mozilla.org/file/local;1", null, LocalFile.class);
    // The runtime's own dialogs are not part of this stand-in: their contract IDs are known, and
    // the embedding application registers its factories in their place.
    register("@mozilla.org/helperapplauncherdialog;1", null, null);
    register("@mozilla.org/embedcomp/prompt-service;1", null, null);
  }

  private void register(String contractID, nsISupports service, Class<? extends nsISupports> type) {
    // Class IDs are name-based UUIDs derived from each contract ID, not Mozilla's fixed class IDs,
    // so a class ID taken from Mozilla finds nothing here.
    String classID = "{" + UUID.nameUUIDFromBytes(contractID.getBytes(StandardCharsets.UTF_8)) + "}";
    registerFactory(classID, contractID, contractID, new Factory(service, type));
  }

  public synchronized void registerFactory(String classID, String className, String contractID,
                                           nsIFactory factory) {
    factories.put(classID.toLowerCase(), factory);
    if (contractID != null) {
      classIDs.put(contractID, classID);
      services.remove(contractID);
    }
  }

  public synchronized void unregisterFactory(String classID, nsIFactory factory) {
    // The factory argument is ignored, and whatever factory the class ID holds is removed; Mozilla
    // removes it only when it is the factory given.
    factories.remove(classID.toLowerCase());
    classIDs.values().remove(classID);
  }

  public synchronized String contractIDToCID(String contractID) {
    String classID = classIDs.get(contractID);
    if (classID == null) {
      throw new XPCOMException("Not registered: " + contractID, NS_ERROR_FACTORY_NOT_REGISTERED);
    }
    return classID;
  }

  public nsISupports getClassObjectByContractID(String contractID, String iid) {
    nsIFactory factory;
    synchronized (this) {
      factory = factories.get(contractIDToCID(contractID).toLowerCase());
    }
    return factory.queryInterface(iid);
  }

  public nsISupports createInstanceByContractID(String contractID, nsISupports outer, String iid) {
    return ((nsIFactory) getClassObjectByContractID(contractID, Mozilla.getInterfaceIID(nsIFactory.class)))
        .createInstance(outer, iid);
  }

  public nsISupports getServiceByContractID(String contractID, String iid) {
    nsISupports service;
    synchronized (this) {
      service = services.get(contractID);
    }
    if (service == null) {
      service = createInstanceByContractID(contractID, null, Mozilla.getInterfaceIID(nsISupports.class));
      synchronized (this) {
        services.put(contractID, service);
      }
    }
    return service.queryInterface(iid);
  }

  private static final class Factory extends Supports implements nsIFactory {
    private final nsISupports instance;
    private final Class<? extends nsISupports> type;

    Factory(nsISupports instance, Class<? extends nsISupports> type) {
      this.instance = instance;
      this.type = type;
    }

    public nsISupports createInstance(nsISupports outer, String iid) {
      // A factory built with an instance returns that same object on every createInstance call,
      // not a new object as Mozilla factories make.
      if (instance != null) {
        return instance.queryInterface(iid);
      }
      if (type == null) {
        throw new XPCOMException("Not available in this runtime", 0x80040111L);
      }
      try {
        return type.getDeclaredConstructor().newInstance().queryInterface(iid);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
