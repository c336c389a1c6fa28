/*
 * Listener that is handed, through statusChanged, a StatusChangeEvent holding the page's new
 * status text.
 */
package com.teamdev.jxbrowser.event;

import java.util.EventListener;

public interface StatusChangeListener extends EventListener {
  void statusChanged(StatusChangeEvent event);
}
