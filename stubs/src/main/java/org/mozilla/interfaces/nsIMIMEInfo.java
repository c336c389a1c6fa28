package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIMIMEInfo: only the members this project calls.
 */
public interface nsIMIMEInfo extends nsISupports {
  String getType();
}
