/*
 * Runs tasks on the AWT event thread, in place when already on it; an interrupted wait returns
 * early.
 */
package com.teamdev.awtinteraction;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the AWT-interaction library's AppKit-thread dispatcher (macOS only; not run here).
 * It dispatches to the AWT event thread.
 */
public final class AwtThreadDispatcher {
  private static final AwtThreadDispatcher instance = new AwtThreadDispatcher();

  public static AwtThreadDispatcher getInstance() {
    return instance;
  }

  public void invokeAndWait(Runnable runnable) {
    if (EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  public void invokeLater(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  public String getThreadName() {
    return "AWT-EventQueue";
  }
}
