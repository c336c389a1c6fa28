package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.RequestEvent;
import com.teamdev.xpcom.util.FlagUtil;

import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsIWebProgress;
import org.mozilla.interfaces.nsIWebProgressListener;

/**
 * A load started or stopped. The flags say what the state is about: the request, the document,
 * the whole network activity of the window, or the window.
 */
public class StateEvent extends RequestEvent {
  private static final long serialVersionUID = 1L;

  private final long stateFlags;
  private final long status;

  public StateEvent(WebBrowser webBrowser, nsIWebProgress webProgress, nsIRequest request,
                    long stateFlags, long status) {
    super(webBrowser, webProgress, request);
    this.stateFlags = stateFlags;
    this.status = status;
  }

  public boolean isStoped() {
    return FlagUtil.checkFlag(stateFlags, nsIWebProgressListener.STATE_STOP);
  }

  public boolean isNetwork() {
    return FlagUtil.checkFlag(stateFlags, nsIWebProgressListener.STATE_IS_NETWORK);
  }

  public boolean isWindow() {
    return FlagUtil.checkFlag(stateFlags, nsIWebProgressListener.STATE_IS_WINDOW);
  }

  /**
   * The network activity ended: the load is complete, or was stopped or failed (see getStatus).
   */
  public boolean isLoadingCompleted() {
    return isStoped() && isNetwork();
  }

  /**
   * 0 for success, else the engine's error code.
   */
  public long getStatus() {
    return status;
  }
}
