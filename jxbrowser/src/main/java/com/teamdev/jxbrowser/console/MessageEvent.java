/*
 * Holds one console message as an unchanging string beside its event source.
 */
package com.teamdev.jxbrowser.console;

import java.util.EventObject;

/**
 * A message of the script console.
 */
public class MessageEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  private final String message;

  public MessageEvent(Object source, String message) {
    // EventObject throws IllegalArgumentException when the source is null.
    super(source);
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
