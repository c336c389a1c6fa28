package com.teamdev.xpcom.util;

import com.teamdev.xpcom.XpcMessageLoop;

/**
 * The nesting of the XPCOM thread's loops before a nested loop runs, restored after it.
 */
public class EventLoopState {
  private final int nestingLevel = XpcMessageLoop.getInstance().getNestingLevel();

  public void restore() {
    XpcMessageLoop.getInstance().restoreNestingLevel(nestingLevel);
  }
}
