package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIChannel: only the members this project calls.
 */
public interface nsIChannel extends nsIRequest {
  nsIURI getURI();
  nsIInterfaceRequestor getNotificationCallbacks();
  nsILoadGroup getLoadGroup();
}
