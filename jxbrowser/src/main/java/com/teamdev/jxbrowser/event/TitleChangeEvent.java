/*
 * Carries a document title together with the browser that is the event's source, read back through
 * getWebBrowser.
 */
package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.WebBrowserEvent;

/**
 * The loaded document's title.
 */
public class TitleChangeEvent extends WebBrowserEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Stored exactly as passed, with no check, so it may be null or empty.
   */
  private final String title;

  public TitleChangeEvent(WebBrowser webBrowser, String title) {
    super(webBrowser);
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
