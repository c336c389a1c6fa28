package com.teamdev.xpcom.util;

import org.mozilla.interfaces.nsIComponentRegistrar;
import org.mozilla.interfaces.nsIFactory;
import org.mozilla.xpcom.Mozilla;

/**
 * Registers the library's factories with the runtime in place of the runtime's own.
 */
public class ComponentRegistrar {
  private final nsIComponentRegistrar registrar = Mozilla.getInstance().getComponentRegistrar();

  public void registerFactory(String classID, String contractID, String className, nsIFactory factory) {
    registrar.registerFactory(classID, className, contractID, factory);
  }

  /**
   * Removes the factory registered under the contract ID and returns its class ID.
   */
  public String unregisterFactory(String contractID) {
    String classID = registrar.contractIDToCID(contractID);
    nsIFactory factory = (nsIFactory) Mozilla.getInstance().getComponentManager()
        .getClassObjectByContractID(contractID, Mozilla.getInterfaceIID(nsIFactory.class));
    registrar.unregisterFactory(classID, factory);
    return classID;
  }
}
