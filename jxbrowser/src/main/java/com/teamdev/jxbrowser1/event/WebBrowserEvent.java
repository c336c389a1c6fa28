/*
 * Base event whose source is the browser it concerns; getWebBrowser casts the EventObject source
 * back to WebBrowser.
 */
package com.teamdev.jxbrowser1.event;

import com.teamdev.jxbrowser.WebBrowser;

import java.util.EventObject;

/**
 * An event of a browser.
 */
public abstract class WebBrowserEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public WebBrowserEvent(WebBrowser webBrowser) {
    super(webBrowser);
  }

  public WebBrowser getWebBrowser() {
    return (WebBrowser) getSource();
  }
}
