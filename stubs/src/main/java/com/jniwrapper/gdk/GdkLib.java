package com.jniwrapper.gdk;

/**
 * Stand-in for the native-call library's binding of GDK. There is no GDK under the emulated
 * windowing of this build, so its functions are accepted and do nothing.
 */
public final class GdkLib {
  private GdkLib() {
  }

  public static Function getFunction(String name) {
    return new Function();
  }

  /**
   * A GDK function; calling it has no effect.
   */
  public static final class Function {
    public void invoke(Object returnValue) {
    }
  }
}
