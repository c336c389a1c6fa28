/*
 * Keeps Mozilla's browser activation in step with AWT/Swing keyboard focus for an embedded browser
 * canvas. A capturing mousedown listener on the content window's root activates the browser when
 * the page is clicked. Global AWT listeners deactivate it when another component gains focus or
 * when the containing window loses focus. A listener on the canvas activates it when focus arrives
 * from another component. Activate and deactivate run synchronously on the XPCOM thread, the
 * constructor installs every listener, and dispose removes them.
 */
package com.teamdev.jxbrowser1.embed;

import com.jniwrapper.PlatformContext;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.ProxyManager;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.mozilla.interfaces.nsIDOMEvent;
import org.mozilla.interfaces.nsIDOMEventListener;
import org.mozilla.interfaces.nsIDOMEventTarget;
import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIDOMWindow2;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserFocus;
import org.mozilla.xpcom.Mozilla;

public class BrowserFocusHandler {
  private final Canvas canvas;
  /**
   * When true, FocusGainListener never activates the browser.
   */
  private final boolean activateOnFocus;
  private FocusGainListener focusListener;
  private FocusLostListener focusLostListener;
  private WindowCloseListener windowListener;
  private nsIWebBrowserFocus browserFocus;
  private nsIDOMEventTarget target;
  private nsIDOMEventListener mouseDownListener;

  public BrowserFocusHandler(Canvas canvas, nsIWebBrowser webBrowser, boolean activateOnFocus) {
    this.canvas = canvas;
    this.activateOnFocus = activateOnFocus;
    browserFocus = (nsIWebBrowserFocus) webBrowser
        .queryInterface("{9c5d3c58-1dd1-11b2-a1c9-f3699284657a}");
    nsIDOMWindow contentWindow = webBrowser.getContentDOMWindow();
    // The listener target is the window root obtained through nsIDOMWindow2; because the capturing
    // flag is true, mousedown reaches this listener before page content handles it.
    target = XPCOMManager.getInstance().queryInterface(contentWindow,
        nsIDOMWindow2.class).getWindowRoot();
    // The Java listener is wrapped in a ProxyManager proxy before XPCOM sees it; dispose must pass
    // this same proxy to removeEventListener, so it is kept in a field.
    mouseDownListener = ProxyManager.getInstance().proxyForObject(new MouseDownListener(),
        nsIDOMEventListener.class, false);
    target.addEventListener("mousedown", mouseDownListener, true);
    // Off Linux the canvas is made non-focusable, so AWT focus does not settle on it and
    // activation depends on the mousedown listener.
    if (PlatformContext.isLinux()) {
      canvas.setFocusable(true);
    } else {
      canvas.setFocusable(false);
    }
    focusListener = new FocusGainListener();
    canvas.addFocusListener(focusListener);
    final Toolkit toolkit = Toolkit.getDefaultToolkit();
    focusLostListener = new FocusLostListener();
    // These global AWT listeners receive focus events for every component in the application, not
    // only the canvas.
    toolkit.addAWTEventListener(focusLostListener, AWTEvent.FOCUS_EVENT_MASK);
    windowListener = new WindowCloseListener();
    toolkit.addAWTEventListener(windowListener, AWTEvent.WINDOW_FOCUS_EVENT_MASK);
  }

  /**
   * Releases all resources that was used by this handler.
   */
  public void dispose() {
    target.removeEventListener("mousedown", mouseDownListener, true);
    canvas.removeFocusListener(focusListener);
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    toolkit.removeAWTEventListener(focusLostListener);
    toolkit.removeAWTEventListener(windowListener);
  }

  /**
   * The optional runnable runs on the XPCOM thread inside the same invokeAndWait, right after
   * activation, so it sees the browser already active; null skips it.
   */
  public void activate(final Runnable runnable) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        browserFocus.activate();
        if (runnable != null) {
          runnable.run();
        }
      }
    });
  }

  public void deactivate() {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        BrowserFocusHandler.this.browserFocus.deactivate();
      }
    });
  }

  /**
   * Deactivates synchronously first, then moves AWT focus later on the event dispatch thread.
   */
  public void transferFocus() {
    deactivate();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        canvas.transferFocus();
      }
    });
  }

  public void transferFocusBackward() {
    deactivate();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        canvas.transferFocusBackward();
      }
    });
  }

  private class MouseDownListener implements nsIDOMEventListener {
    public void handleEvent(nsIDOMEvent event) {
      // Walks up the parents until a Window and selects each enclosing JInternalFrame, so a click
      // in the page brings its internal frame forward; a vetoed selection is ignored.
      Component c = canvas;
      if (c != null) {
        Component current = c;
        while (current != null && !(current instanceof Window)) {
          if (current instanceof JInternalFrame) {
            try {
              ((JInternalFrame) current).setSelected(true);
            } catch (PropertyVetoException ignored) {
            }
          }
          current = current.getParent();
        }
      }

      activate(null);

      // Closes any open Swing menu path, as a click on a Swing component would.
      MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    public nsISupports queryInterface(String uuid) {
      return Mozilla.queryInterface(this, uuid);
    }
  }

  /**
   * When the window loses focus - we should deactivate browser controls.
   */
  private class WindowCloseListener implements AWTEventListener {
    public void eventDispatched(AWTEvent e) {
      final WindowEvent windowEvent = (WindowEvent) e;
      // Only the window that contains the canvas counts; other windows losing focus leave the
      // browser active.
      if (windowEvent.getID() == WindowEvent.WINDOW_LOST_FOCUS && windowEvent.getWindow()
          .equals(SwingUtilities.getWindowAncestor(canvas))) {
        deactivate();
      }
    }
  }

  /**
   * Invoked when user want to deactivate browser controls, when start edit another field.
   */
  private class FocusLostListener implements AWTEventListener {
    public void eventDispatched(AWTEvent e) {
      final FocusEvent focusEvent = (FocusEvent) e;
      // Focus gained by any component other than the canvas deactivates the browser, including
      // components in other windows.
      if (focusEvent.getID() == FocusEvent.FOCUS_GAINED && !focusEvent.getComponent()
          .equals(canvas)) {
        deactivate();
      }
    }
  }

  private class FocusGainListener extends FocusAdapter {
    @Override
    public void focusGained(FocusEvent e) {
      final KeyboardFocusManager focusManager = DefaultKeyboardFocusManager
          .getCurrentKeyboardFocusManager();
      final Component focusOwner = focusManager.getFocusOwner();
      // Activates only when the canvas really owns focus, activateOnFocus is false, and focus came
      // from another component, as in Tab traversal; a null opposite component, as when focus
      // returns from another application, does not activate.
      if (focusOwner != null && focusOwner.equals(canvas) && !activateOnFocus) {
        if (e.getOppositeComponent() != null) {
          activate(null);
        }
      }
    }
  }
}
