package org.mozilla.xpcom.runtime;

import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

/**
 * Part of the Mozilla runtime stand-in: the base of its objects, which answer queryInterface for
 * every interface their class implements.
 */
public abstract class Supports implements nsISupports {
  public nsISupports queryInterface(String iid) {
    return Mozilla.queryInterface(this, iid);
  }
}
