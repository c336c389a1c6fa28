package com.teamdev.xpcom.util;

/**
 * Bit-flag tests.
 */
public final class FlagUtil {
  private FlagUtil() {
  }

  /**
   * True when every bit of flag is set in flags.
   */
  public static boolean checkFlag(long flags, long flag) {
    return (flags & flag) == flag;
  }
}
