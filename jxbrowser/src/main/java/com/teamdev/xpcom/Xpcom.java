package com.teamdev.xpcom;

import com.jniwrapper.PlatformContext;

/**
 * Entry point of the XPCOM runtime: starts it on its own thread and runs code on that thread.
 */
public final class Xpcom {
  /**
   * The toolkit the runtime is embedded into. AWT is the one toolkit of this library.
   */
  public static final int AWT = 1;

  private static XpcomThread xpcomThread;

  private Xpcom() {
  }

  public static void initialize() {
    initialize(AWT);
  }

  /**
   * Starts the runtime once; later calls return at once.
   */
  public static synchronized void initialize(int toolkit) {
    if (toolkit != AWT) {
      throw new IllegalArgumentException("Unsupported toolkit: " + toolkit);
    }
    if (xpcomThread == null) {
      xpcomThread = new XpcomThreadFactory().newXpcomThread(null);
    }
  }

  private static synchronized XpcomThread getThread() {
    if (xpcomThread == null) {
      throw new IllegalStateException("Xpcom.initialize() must be called first");
    }
    return xpcomThread;
  }

  public static void invokeAndWait(Runnable runnable) {
    getThread().invokeAndWait(runnable);
  }

  public static void invokeLater(Runnable runnable) {
    getThread().invokeLater(runnable);
  }

  /**
   * Runs a task on the AWT event thread from the XPCOM thread, which keeps serving its events
   * until the task is done.
   */
  public static void invokeAtAWTAndWait(Runnable runnable) {
    getThread().invokeAtAWTAndWait(runnable);
  }

  public static boolean isMozillaThread() {
    XpcomThread thread;
    synchronized (Xpcom.class) {
      thread = xpcomThread;
    }
    return thread != null && thread.isMozillaThread();
  }

  public static void lock() {
    getThread().lock();
  }

  public static void unlock() {
    getThread().unlock();
  }

  public static boolean isLinux() {
    return PlatformContext.isLinux();
  }

  public static boolean isMacOSX() {
    return PlatformContext.isMacOS();
  }

  public static boolean isWindows() {
    return PlatformContext.isWindows();
  }
}
