package com.teamdev.jxbrowser.console;

/**
 * A script error reported on the console.
 */
public class ScriptErrorEvent extends MessageEvent {
  private static final long serialVersionUID = 1L;

  public ScriptErrorEvent(Object source, String message) {
    super(source, message);
  }
}
