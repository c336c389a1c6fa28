/*
 * Pairs a load's current and total progress counts with its request data, as the creator passed
 * them.
 */
package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.RequestEvent;

import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsIWebProgress;

/**
 * How much of a load has come, out of how much (-1 when unknown).
 */
public class ProgressEvent extends RequestEvent {
  private static final long serialVersionUID = 1L;

  private final long curTotalProgress;
  private final long maxTotalProgress;

  public ProgressEvent(WebBrowser webBrowser, nsIWebProgress webProgress, nsIRequest request,
                       long curTotalProgress, long maxTotalProgress) {
    super(webBrowser, webProgress, request);
    this.curTotalProgress = curTotalProgress;
    this.maxTotalProgress = maxTotalProgress;
  }

  /**
   * Stored as given, with no check that it stays at or below the maximum.
   */
  public long getCurTotalProgress() {
    return curTotalProgress;
  }

  /**
   * For 300 of 1200 the ratio is 25 percent; when this is -1 the total is unknown, so check it
   * before dividing.
   */
  public long getMaxTotalProgress() {
    return maxTotalProgress;
  }
}
