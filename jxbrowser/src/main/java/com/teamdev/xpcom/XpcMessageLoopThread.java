/*
 * Owns a daemon thread that initializes XULRunner and then runs the XPCOM app shell, and routes
 * work from other threads onto it. The constructor starts that thread and waits on a zero-permit
 * semaphore until initialization ends, then wraps a shared MozillaRunnable in one reusable proxy.
 * invokeAndWait reuses that proxy under a mutex, invokeLater builds a new proxy per call, and
 * calls made on the loop thread itself run inline. terminate exits every nested loop level and
 * joins the thread.
 */
package com.teamdev.xpcom;

import com.teamdev.xpcom.util.ProxyManager;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.xpcom.IAppFileLocProvider;

/**
 * Thread which runs XPCOM Message Loop for Non-AppKit-Thread.
 * For AppKit-Thread use {@link com.teamdev.xpcom.MacXPCOMMessageLoopThread} class
 *
 */
class XpcMessageLoopThread implements XpcomThread {
  private final Semaphore lockSemaphore;
  private final Thread loopThread;
  private final AtomicBoolean started;
  private final MozillaRunnable mozillaRunnable;
  private final nsIRunnable mozillaProxy;
  /**
   * Serializes invokeAndWait, because mozillaRunnable holds a single task and a single error at a
   * time.
   */
  private final Lock mutex = new ReentrantLock();


  public boolean isMozillaThread() {
    return Thread.currentThread().getId() == loopThread.getId();
  }

  public XpcMessageLoopThread(final IAppFileLocProvider provider, final String remoteDir) {
    started = new AtomicBoolean(false);
    // Zero permits and fair ordering, so lock blocks until the loop thread releases a permit.
    this.lockSemaphore = new Semaphore(0, true);
    loopThread = new Thread("XpcMessageLoop") {
      @Override
      public void run() {
        XulRunnerInitializer xulRunnerInitializer = new XulRunnerInitializer();
        try {
          xulRunnerInitializer.initialize(provider, remoteDir);
        } finally {
          // Set in finally before unlock, so the waiting constructor wakes even if initialize
          // throws; in that case the exception ends the thread before the app shell runs.
          started.set(true);
          XpcMessageLoopThread.this.unlock();
        }
        // Blocks for the life of the app shell; notifyProfile runs only after it returns.
        XpcMessageLoop.getInstance().getAppShell().run();
        xulRunnerInitializer.notifyProfile();
      }
    };
    loopThread.setDaemon(true);
    loopThread.start();

    // started is set before the permit is released, so a single acquire normally ends this wait.
    while (!isAlive()) {
      lock();
    }

    // Created only after the wait, once XPCOM has been initialized on the loop thread.
    mozillaRunnable = new MozillaRunnable();
    mozillaProxy = ProxyManager.getInstance().proxyForObject(mozillaRunnable,
            nsIRunnable.class, true);
  }

  public void lock() {
    if (isMozillaThread()) {
      throw new IllegalStateException("lock must be called only outside XPCOM message loop thread");
    }
    lockSemaphore.acquireUninterruptibly(1);
  }

  public void unlock() {
    if (!isMozillaThread()) {
      throw new IllegalStateException("unlock must be called only in XPCOM message loop thread");
    }
    lockSemaphore.release(1);
  }

  public boolean isAlive() {
    return started.get();
  }

  public void terminate() {
    if (isMozillaThread()) {
      throw new IllegalStateException("terminate cannot be called inside XPCOM message loop thread");
    }
    // Example: at nesting level 2, exit is called three times, for levels 2, 1 and 0.
    int nestingLevel = XpcMessageLoop.getInstance().getNestingLevel();
    while (nestingLevel > -1) {
      XpcMessageLoop.getInstance().exit();
      nestingLevel--;
    }
    try {
      loopThread.join();
    } catch (InterruptedException e) {
      // restore interrupted status
      Thread.currentThread().interrupt();
    }
  }

  public String getName() {
    return loopThread.getName();
  }

  public void invokeAndWait(Runnable runnable) {
    if (!isMozillaThread()) {
      mutex.lock();
      try {
        mozillaRunnable.setTask(runnable);
        mozillaProxy.run();
        // The error is cleared before it is rethrown on the caller's thread, so the next call
        // starts without the old error.
        if (mozillaRunnable.hasError()) {
          final Exception error = mozillaRunnable.getException();
          mozillaRunnable.clearError();
          throw new RuntimeException(error);
        }
      } finally {
        mutex.unlock();
      }
    } else {
      runnable.run();
    }
  }

  public void invokeLater(Runnable runnable) {
    if (!isMozillaThread()) {
      MozillaCallback mozillaCallback = new MozillaCallback(runnable);
      // Errors are not kept, because no caller waits for this task.
      mozillaCallback.setRememberError(false);
      final nsIRunnable proxy = ProxyManager.getInstance()
              .proxyForObject(mozillaCallback, nsIRunnable.class, false);
      proxy.run();
    } else {
      runnable.run();
    }
  }

  /**
   * Mirrors the macOS version, but the loop thread pumps the nested XpcMessageLoop while the task
   * runs on the Swing event thread.
   */
  public void invokeAtAWTAndWait(final Runnable task) {
    if (!isMozillaThread()) {
      throw new IllegalStateException("This method must be called only from XPC Message loop thread!");
    }
    final AtomicBoolean done = new AtomicBoolean(false);
    SwingUtilities.invokeLater(new Runnable() {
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
    // done is set by the task's finally on the event thread, so the loop stops only after that
    // task has ended.
    while (!done.get()) {
      XpcMessageLoop.getInstance().run();
    }
  }
}
