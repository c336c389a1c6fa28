package com.teamdev.xpcom;

import java.util.ArrayDeque;
import java.util.Deque;

import org.mozilla.interfaces.nsIAppShell;
import org.mozilla.interfaces.nsIRunnable;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIThread;
import org.mozilla.interfaces.nsIThreadManager;
import org.mozilla.xpcom.Mozilla;

/**
 * The XPCOM thread's event loops: the app shell's outermost loop and the nested loops run inside
 * it, which pump the same event queue.
 */
public final class XpcMessageLoop {
  private static final XpcMessageLoop instance = new XpcMessageLoop();

  /**
   * One exit flag per running nested loop, innermost first. Only the XPCOM thread changes it.
   */
  private final Deque<boolean[]> nestedLoops = new ArrayDeque<boolean[]>();
  private nsIAppShell appShell;
  private nsIThread thread;

  private XpcMessageLoop() {
  }

  public static XpcMessageLoop getInstance() {
    return instance;
  }

  public synchronized nsIAppShell getAppShell() {
    if (appShell == null) {
      appShell = (nsIAppShell) Mozilla.getInstance().getServiceManager().getServiceByContractID(
          "@mozilla.org/widget/appshell/gtk;1", Mozilla.getInterfaceIID(nsIAppShell.class));
    }
    return appShell;
  }

  private synchronized nsIThread getThread() {
    if (thread == null) {
      thread = ((nsIThreadManager) Mozilla.getInstance().getServiceManager().getServiceByContractID(
          "@mozilla.org/thread-manager;1", Mozilla.getInterfaceIID(nsIThreadManager.class))).getMainThread();
    }
    return thread;
  }

  /**
   * Runs a nested loop on the XPCOM thread until exit() is called for it. An error leaves the
   * loop on the stack for EventLoopState to take off.
   */
  public void run() {
    boolean[] exited = new boolean[1];
    nestedLoops.push(exited);
    while (!exited[0]) {
      getThread().processNextEvent(true);
    }
    nestedLoops.remove(exited);
  }

  /**
   * Ends the innermost running loop, the app shell's when no nested loop runs. The exit is posted
   * as an event, so it is served by the loop that runs when it comes, from any thread.
   */
  public void exit() {
    getThread().dispatch(new nsIRunnable() {
      public void run() {
        boolean[] innermost = nestedLoops.peek();
        if (innermost != null) {
          innermost[0] = true;
        } else {
          getAppShell().exit();
        }
      }

      public nsISupports queryInterface(String uuid) {
        return Mozilla.queryInterface(this, uuid);
      }
    }, 0);
  }

  public int getNestingLevel() {
    return nestedLoops.size();
  }

  /**
   * Takes off the loops above the given level that ended with an error.
   */
  public void restoreNestingLevel(int level) {
    while (nestedLoops.size() > level) {
      nestedLoops.pop();
    }
  }
}
