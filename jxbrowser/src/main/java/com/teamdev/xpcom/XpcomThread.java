package com.teamdev.xpcom;

/**
 * The thread that runs the XPCOM runtime, and the ways other threads reach it.
 */
interface XpcomThread {
  boolean isMozillaThread();

  void invokeAndWait(Runnable runnable);

  void invokeLater(Runnable runnable);

  void invokeAtAWTAndWait(Runnable task);

  void lock();

  void unlock();
}
