package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.WebBrowserEvent;

/**
 * The status text the page sets, such as the address of the link under the mouse.
 */
public class StatusChangeEvent extends WebBrowserEvent {
  private static final long serialVersionUID = 1L;

  private final String status;

  public StatusChangeEvent(WebBrowser webBrowser, String status) {
    super(webBrowser);
    this.status = status;
  }

  public String getStatus() {
    return status;
  }
}
