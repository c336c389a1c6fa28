/*
 * Runs XPCOM work on the AWT dispatch thread, which is the AppKit thread on macOS, through
 * AwtThreadDispatcher, and starts no thread of its own. The constructor blocks until XULRunner is
 * initialized on that thread. A one-permit semaphore lets a caller outside that thread take lock,
 * while code on it calls unlock.
 */
package com.teamdev.xpcom;

import com.teamdev.awtinteraction.AwtThreadDispatcher;

import java.awt.EventQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.xpcom.IAppFileLocProvider;

/**
 * AWT-AppKit-Thread on Mac OS X
 *
 */
public class MacXPCOMMessageLoopThread implements XpcomThread {

  /**
   * Starts with one permit, so the first lock returns without waiting.
   */
  private final Semaphore semaphore = new Semaphore(1);

  public MacXPCOMMessageLoopThread(final IAppFileLocProvider provider, final String linuxRemotePath) {
    invokeAndWait(new Runnable() {
      @Override
      public void run() {
        new XulRunnerInitializer().initialize(provider, linuxRemotePath);
      }
    });
  }

  public void invokeAndWait(Runnable runnable) {
    AwtThreadDispatcher.getInstance().invokeAndWait(runnable);
  }

  /**
   * The task runs on the EventQueue while this thread pumps a nested XpcMessageLoop. The task's
   * finally exits that loop. The loop repeats until done, because a nested run can also return on
   * other exits.
   */
  public void invokeAtAWTAndWait(final Runnable task) {
    // The nested loop must be pumped by the dispatcher thread itself, so calls from any other
    // thread are rejected.
    if (!isMozillaThread()) {
      throw new IllegalStateException("invokeAtAWTAndWait can't be called outside AWT-Appkit-Thread");
    }
    // Atomic because it is set on the EventQueue thread and read on the looping thread.
    final AtomicBoolean done = new AtomicBoolean(false);
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          task.run();
        } finally {
          done.set(true);
          XpcMessageLoop.getInstance().exit();
        }
      }
    });
    while (!done.get()) {
      XpcMessageLoop.getInstance().run();
    }
  }

  public void invokeLater(Runnable runnable) {
    AwtThreadDispatcher.getInstance().invokeLater(runnable);
  }

  /**
   * There is no owned thread to start or stop, so the provider counts as running at all times.
   */
  public boolean isAlive() {
    return true;
  }

  public boolean isMozillaThread() {
    return AwtThreadDispatcher.getInstance().isDispatchThread();
  }

  public void lock() {
    if (isMozillaThread()) {
      throw new IllegalStateException("lock must be called only outside Awt-Appkit-Thread");
    }
    semaphore.acquireUninterruptibly(1);
  }

  /**
   * Does nothing and leaves the dispatcher thread running.
   */
  public void terminate() {
  }

  public String getName() {
    return AwtThreadDispatcher.getInstance().getThreadName();
  }

  public void unlock() {
    if (!isMozillaThread()) {
      throw new IllegalStateException("unlock must be called only in Awt-Appkit-Thread");
    }
    semaphore.release(1);
  }

}
