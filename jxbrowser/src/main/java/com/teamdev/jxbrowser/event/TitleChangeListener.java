/*
 * Listener that is handed, through titleChanged, a TitleChangeEvent holding the document's title.
 */
package com.teamdev.jxbrowser.event;

import java.util.EventListener;

public interface TitleChangeListener extends EventListener {
  void titleChanged(TitleChangeEvent event);
}
