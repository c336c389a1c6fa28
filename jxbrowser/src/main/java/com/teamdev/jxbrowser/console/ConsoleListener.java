package com.teamdev.jxbrowser.console;

import java.util.EventListener;

/**
 * Takes the messages of the script console.
 */
public interface ConsoleListener extends EventListener {
  void actionPerformed(MessageEvent event);
}
