/*
 * Linux native browser window: it hosts the embedded browser in a ToolkitCanvas backed by
 * DefaultWindowToolkit over XEmbed and keeps the browser's size in step with that canvas. It also
 * answers chrome callbacks for flags, modality, focus and the site window handle. Construction
 * initializes XEmbed, pushes a GDK error trap on the XPCOM thread and registers a JVM shutdown
 * hook that calls shutdown(). destroyBrowserWindow removes the resize listener and the hook.
 * showAsModal runs a nested XPCOM message loop until exitModalEventLoop stops it.
 */
package com.teamdev.jxbrowser1.embed.linux;

import com.jniwrapper.awtembeding.AWT_X11;
import com.jniwrapper.gdk.GdkLib;
import com.teamdev.jxbrowser.WebBrowserWindow;
import com.teamdev.jxbrowser1.embed.NativeBrowserWindow;
import com.teamdev.jxbrowser1.toolkit.WindowToolkit;
import com.teamdev.jxbrowser1.toolkit.impl.b.ToolkitCanvas;
import com.teamdev.jxbrowser1.toolkit.impl.linux.DefaultWindowToolkit;
import com.teamdev.xpcom.XpcMessageLoop;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.EventLoopState;
import com.teamdev.xpcom.util.FlagUtil;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.mozilla.interfaces.nsIBaseWindow;
import org.mozilla.interfaces.nsIDocShellTreeItem;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserChrome;

public class LinuxBrowserWindow extends NativeBrowserWindow {
  private final ToolkitCanvas wrapper;
  private final WindowToolkit windowToolkit;
  /**
   * Starts as CHROME_ALL until setChromeFlags replaces it.
   */
  private long chromeFlags = nsIWebBrowserChrome.CHROME_ALL;
  private boolean windowModal = false;
  private ComponentResizeListener resizeListener;
  private final Thread shutdownHook;

  public LinuxBrowserWindow(WebBrowserWindow browserWindow) {
    super(browserWindow);
    // The XEmbed protocol is initialized before the ToolkitCanvas is created.
    AWT_X11.initializeXEmbedProtocol();
    this.windowToolkit = new DefaultWindowToolkit();
    this.wrapper = new ToolkitCanvas(windowToolkit);
    this.resizeListener = new ComponentResizeListener();
    this.wrapper.addComponentListener(this.resizeListener);
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // Pushes a GDK error trap on the XPCOM thread, so X errors from GDK calls there are caught
        // by the trap instead of GDK's default handling.
        GdkLib.getFunction("gdk_error_trap_push").invoke(null);
      }
    });
    // shutdown() runs at JVM exit unless destroyBrowserWindow was called before it.
    this.shutdownHook = new Thread(new Runnable() {
      public void run() {
        LinuxBrowserWindow.this.shutdown();
      }
    });
    Runtime.getRuntime().addShutdownHook(this.shutdownHook);
  }

  @Override
  public void destroyBrowserWindow() {
    // The resize listener is removed first so that no more browser resizes are queued while the
    // browser is being destroyed; the canvas is disposed only after the base class has torn the
    // browser down.
    this.wrapper.removeComponentListener(this.resizeListener);
    super.destroyBrowserWindow();
    this.wrapper.dispose();
    try {
      Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
    } catch (IllegalStateException e) {
      // At exit, through the hook's own shutdown(), hooks can no longer be removed.
    }
  }

  @Override
  public Canvas getCanvas() {
    return this.wrapper;
  }

  public void exitModalEventLoop(long returnValue) {
    this.getBrowserWindow().setModal(false);
    // A return value of 0 also closes the browser window; any value exits the nested loop, which
    // lets showAsModal return.
    if (0L == returnValue) {
      this.getBrowserWindow().close();
    }

    XpcMessageLoop.getInstance().exit();
  }

  public long getChromeFlags() {
    return this.chromeFlags;
  }

  public boolean isWindowModal() {
    return this.windowModal;
  }

  /**
   * The flags are always stored, but the docshell item type changes only once a web browser
   * exists: type 3 when the tested bit is set, otherwise type 2.
   */
  public void setChromeFlags(long chromeFlags) {
    this.chromeFlags = chromeFlags;
    if (this.getWebBrowser() != null) {
      nsIDocShellTreeItem docShellTreeItem = XPCOMManager.getInstance()
          .queryInterface(this.getWebBrowser(), nsIDocShellTreeItem.class);
      if (FlagUtil.checkFlag(this.chromeFlags, 2147483648L)) {
        docShellTreeItem.setItemType(3);
      } else {
        docShellTreeItem.setItemType(2);
      }
    }

  }

  public void showAsModal() {
    // The loop state is captured before the nested loop, and the finally block restores it even if
    // run throws.
    EventLoopState loopState = new EventLoopState();

    try {
      this.getBrowserWindow().setModal(true);
      // Blocks here until exitModalEventLoop calls exit.
      XpcMessageLoop.getInstance().run();
    } finally {
      loopState.restore();
    }

  }

  @Override
  public void sizeBrowserTo(int width, int height) {
    super.sizeBrowserTo(width, height);
    // Resizes the toolkit's native window to the same size the base class gives the browser.
    this.windowToolkit.setSize(new Dimension(width, height));
  }

  /**
   * Does nothing on Linux.
   */
  public void blur() {
  }

  public long getSiteWindow() {
    return this.windowToolkit.getWindowHandle();
  }

  @Override
  public void setDimensions(long uiFlags, int x, int y, int width, int height) {
    super.setDimensions(uiFlags, x, y, width, height);
    this.windowToolkit.setSize(new Dimension(width, height));
  }

  public void setFocus() {
    nsIWebBrowser webBrowser = this.getWebBrowser();
    // Before the browser exists there is nothing to focus, so the call is ignored.
    if (webBrowser == null) {
      return;
    }
    ((nsIBaseWindow) webBrowser.queryInterface("{046bc8a0-8015-11d3-af70-00a024ffc08c}"))
        .setFocus();
  }

  private class ComponentResizeListener extends ComponentAdapter {
    @Override
    public void componentResized(final ComponentEvent e) {
      // The resize runs later on the XPCOM thread and reads the component's size at that moment,
      // so a queued event applies the latest size; the browser is placed at 0,0 to fill the canvas
      // and skipped if it is already gone.
      Xpcom.invokeLater(new Runnable() {
        public void run() {
          nsIWebBrowser webBrowser = LinuxBrowserWindow.this.getWebBrowser();
          if (webBrowser != null) {
            nsIBaseWindow baseWindow = XPCOMManager.getInstance()
                .queryInterface(webBrowser, nsIBaseWindow.class);
            Dimension size = e.getComponent().getSize();
            baseWindow.setPositionAndSize(0, 0, size.width, size.height, true);
          }

        }
      });
    }
  }
}
