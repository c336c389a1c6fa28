/*
 * Queues events for one Java thread, which run() pumps until exit() posts an empty event to wake
 * it; a synchronous dispatch from another thread blocks on a latch until the event has run, and a
 * failing event is only logged.
 */
package org.mozilla.xpcom.runtime;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.mozilla.interfaces.nsIAppShell;
import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.interfaces.nsIThread;
import org.mozilla.interfaces.nsIThreadManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the Mozilla runtime stand-in: the XPCOM thread's event queue, which other threads
 * dispatch to (waiting or not), and the app shell that pumps it. Nested loops pump the same queue
 * through processNextEvent.
 */
public final class MainThread extends Supports implements nsIThreadManager, nsIThread, nsIAppShell {
  private static final Logger LOG = LoggerFactory.getLogger(MainThread.class);
  private static volatile MainThread instance;

  private final Thread thread;
  private final LinkedBlockingQueue<nsIRunnable> queue = new LinkedBlockingQueue<nsIRunnable>();
  private volatile boolean exiting;

  public MainThread(Thread thread) {
    this.thread = thread;
    instance = this;
  }

  public static MainThread getInstance() {
    return instance;
  }

  /**
   * Posts a task of the runtime itself to the XPCOM thread.
   */
  public void post(final Runnable task) {
    dispatch(new RunnableEvent(task), DISPATCH_NORMAL);
  }

  public void dispatch(final nsIRunnable event, long flags) {
    if (flags != DISPATCH_SYNC) {
      queue.add(event);
    } else if (isOnCurrentThread()) {
      event.run();
    } else {
      final CountDownLatch done = new CountDownLatch(1);
      queue.add(new RunnableEvent(new Runnable() {
        public void run() {
          try {
            event.run();
          } finally {
            done.countDown();
          }
        }
      }));
      try {
        done.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public boolean isOnCurrentThread() {
    return Thread.currentThread() == thread;
  }

  public boolean processNextEvent(boolean mayWait) {
    nsIRunnable event;
    try {
      event = mayWait ? queue.take() : queue.poll();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
    if (event == null) {
      return false;
    }
    try {
      event.run();
    } catch (Throwable t) {
      LOG.error("An event of the XPCOM thread failed", t);
    }
    return true;
  }

  public nsIThread getMainThread() {
    return this;
  }

  public void run() {
    exiting = false;
    while (!exiting) {
      processNextEvent(true);
    }
  }

  public void exit() {
    exiting = true;
    post(new Runnable() {
      public void run() {
      }
    });
  }

  private static final class RunnableEvent extends Supports implements nsIRunnable {
    private final Runnable task;

    RunnableEvent(Runnable task) {
      this.task = task;
    }

    public void run() {
      task.run();
    }
  }
}
