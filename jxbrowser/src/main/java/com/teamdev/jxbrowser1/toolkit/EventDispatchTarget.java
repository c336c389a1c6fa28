package com.teamdev.jxbrowser1.toolkit;

import java.awt.AWTEvent;

/**
 * A component hosting a native view, to which AWT events are handed on.
 */
public interface EventDispatchTarget {
  void onDispatchEvent(AWTEvent e);
}
