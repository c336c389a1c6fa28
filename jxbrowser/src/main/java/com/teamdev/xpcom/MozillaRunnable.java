package com.teamdev.xpcom;

import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

/**
 * Runs the task set last on the XPCOM thread and keeps what it threw for the waiting caller.
 */
class MozillaRunnable implements nsIRunnable {
  private Runnable task;
  private Exception exception;

  void setTask(Runnable task) {
    this.task = task;
  }

  public void run() {
    try {
      task.run();
    } catch (Exception e) {
      exception = e;
    } finally {
      task = null;
    }
  }

  boolean hasError() {
    return exception != null;
  }

  Exception getException() {
    return exception;
  }

  void clearError() {
    exception = null;
  }

  public nsISupports queryInterface(String uuid) {
    return Mozilla.queryInterface(this, uuid);
  }
}
