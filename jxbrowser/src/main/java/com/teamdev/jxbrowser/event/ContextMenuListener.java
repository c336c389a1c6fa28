/*
 * Callback through which each context menu request arrives as a ContextMenuEvent.
 */
package com.teamdev.jxbrowser.event;

import java.util.EventListener;

public interface ContextMenuListener extends EventListener {
  void contextMenuRequested(ContextMenuEvent event);
}
