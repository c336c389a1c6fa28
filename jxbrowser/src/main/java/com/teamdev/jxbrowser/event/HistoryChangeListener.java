/*
 * Receives each HistoryChangeEvent about a browser's back and forward availability.
 */
package com.teamdev.jxbrowser.event;

import java.util.EventListener;

public interface HistoryChangeListener extends EventListener {
  void historyChanged(HistoryChangeEvent event);
}
