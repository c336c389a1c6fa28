package com.teamdev.xpcom.mozilla.demo;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Test helper program: starts the tabbed browser and closes its window as a user does. The demo
 * ends the program with 0; a program still running after 30 seconds ends with 3.
 */
public final class CloseAfterStart {
  private CloseAfterStart() {
  }

  public static void main(String[] args) throws Exception {
    JxBrowserDemo.main(args);
    final JFrame frame = Screen.frame("JxBrowser Demo");
    Thread.sleep(2000);
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      }
    });
    Thread.sleep(30000);
    System.exit(3);
  }
}
