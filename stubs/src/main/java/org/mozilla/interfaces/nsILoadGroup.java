package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsILoadGroup: only the members this project calls.
 */
public interface nsILoadGroup extends nsIRequest {
  nsIInterfaceRequestor getNotificationCallbacks();
}
