/*
 * Adds the new location string to the browser, web progress and request data that RequestEvent
 * carries.
 */
package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.RequestEvent;

import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsIWebProgress;

/**
 * The browser's location changed to a newly loaded document.
 */
public class LocationEvent extends RequestEvent {
  private static final long serialVersionUID = 1L;

  private final String location;

  public LocationEvent(WebBrowser webBrowser, nsIWebProgress webProgress, nsIRequest request, String location) {
    super(webBrowser, webProgress, request);
    this.location = location;
  }

  /**
   * Returns the location exactly as passed to the constructor, with no parsing or checking.
   */
  public String getLocation() {
    return location;
  }
}
