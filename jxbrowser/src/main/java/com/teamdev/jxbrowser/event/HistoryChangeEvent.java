/*
 * Records, as two fixed flags, whether going back and going forward is possible after a history
 * change, for the browser that raised it.
 */
package com.teamdev.jxbrowser.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.jxbrowser1.event.WebBrowserEvent;

/**
 * Whether the browser's history now allows going back and forward.
 */
public class HistoryChangeEvent extends WebBrowserEvent {
  private static final long serialVersionUID = 1L;

  private final boolean backwardEnabled;
  private final boolean forwardEnabled;

  /**
   * Both flags are set once here and never change afterwards.
   */
  public HistoryChangeEvent(WebBrowser webBrowser, boolean backwardEnabled, boolean forwardEnabled) {
    super(webBrowser);
    this.backwardEnabled = backwardEnabled;
    this.forwardEnabled = forwardEnabled;
  }

  public boolean isBackwardEnabled() {
    return backwardEnabled;
  }

  public boolean isForwardEnabled() {
    return forwardEnabled;
  }
}
