/*
 * Receives a load's state, progress, location, status and security reports; state flags are OR-ed
 * bits.
 */
package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebProgressListener: only the members this project calls.
 */
public interface nsIWebProgressListener extends nsISupports {
  long STATE_START = 1L;
  long STATE_STOP = 16L;
  long STATE_IS_REQUEST = 65536L;
  long STATE_IS_DOCUMENT = 131072L;
  long STATE_IS_NETWORK = 262144L;
  long STATE_IS_WINDOW = 524288L;
  long STATE_IS_INSECURE = 4L;

  void onStateChange(nsIWebProgress progress, nsIRequest request, long stateFlags, long status);
  void onProgressChange(nsIWebProgress progress, nsIRequest request, int curSelfProgress, int maxSelfProgress, int curTotalProgress, int maxTotalProgress);
  void onLocationChange(nsIWebProgress progress, nsIRequest request, nsIURI location);
  void onStatusChange(nsIWebProgress progress, nsIRequest request, long status, String message);
  void onSecurityChange(nsIWebProgress progress, nsIRequest request, long state);
}
