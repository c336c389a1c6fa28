/*
 * Wraps the bridge's IID-based lookups in typed calls: each method turns the requested interface
 * class into its IID with Mozilla.getInterfaceIID, asks the object, requestor or manager for it,
 * and casts the answer to that class.
 */
package com.teamdev.xpcom.util;

import org.mozilla.interfaces.nsIInterfaceRequestor;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

/**
 * Typed forms of the bridge's queryInterface and getInterface.
 */
public final class XPCOMManager {
  private static final XPCOMManager instance = new XPCOMManager();

  private XPCOMManager() {
  }

  public static XPCOMManager getInstance() {
    return instance;
  }

  public <T extends nsISupports> T queryInterface(nsISupports object, Class<T> type) {
    // type.cast passes a null answer through unchanged and throws ClassCastException when the
    // returned object does not implement the requested class.
    return type.cast(object.queryInterface(Mozilla.getInterfaceIID(type)));
  }

  public <T extends nsISupports> T getInterface(nsIInterfaceRequestor requestor, Class<T> type) {
    return type.cast(requestor.getInterface(Mozilla.getInterfaceIID(type)));
  }

  /**
   * A component the component manager makes by its contract ID.
   */
  public <T extends nsISupports> T createInstance(String contractID, Class<T> type) {
    return type.cast(Mozilla.getInstance().getComponentManager()
        .createInstanceByContractID(contractID, null, Mozilla.getInterfaceIID(type)));
  }

  /**
   * The service with that contract ID.
   */
  public <T extends nsISupports> T getService(String contractID, Class<T> type) {
    return type.cast(Mozilla.getInstance().getServiceManager()
        .getServiceByContractID(contractID, Mozilla.getInterfaceIID(type)));
  }
}
