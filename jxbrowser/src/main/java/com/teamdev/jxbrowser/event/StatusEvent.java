/*
 * Carries a load's status message together with the browser, web progress and request, which the
 * RequestEvent base keeps.
 */
package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.RequestEvent;

import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsIWebProgress;

/**
 * A status message of a load, such as "Transferring data from ...".
 */
public class StatusEvent extends RequestEvent {
  private static final long serialVersionUID = 1L;

  private final String message;

  /**
   * The progress and request go to RequestEvent unchanged; only the message is stored here,
   * without any check.
   */
  public StatusEvent(WebBrowser webBrowser, nsIWebProgress webProgress, nsIRequest request, String message) {
    super(webBrowser, webProgress, request);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
