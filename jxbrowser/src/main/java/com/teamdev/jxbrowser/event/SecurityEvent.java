/*
 * Carries only the request data inherited from RequestEvent and adds no fields, so the new
 * security state has to be read from the web progress or request it holds.
 */
package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.RequestEvent;

import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsIWebProgress;

/**
 * The security state of the loaded document changed.
 */
public class SecurityEvent extends RequestEvent {
  private static final long serialVersionUID = 1L;

  public SecurityEvent(WebBrowser webBrowser, nsIWebProgress webProgress, nsIRequest request) {
    super(webBrowser, webProgress, request);
  }
}
