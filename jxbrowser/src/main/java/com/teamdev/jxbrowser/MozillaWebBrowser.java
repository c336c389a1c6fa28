/*
 * Wraps one engine nsIWebBrowser as a WebBrowser. The constructor creates it on the XPCOM thread,
 * attaches it to a Chrome window whose canvas is the Swing component, and registers a
 * ProgressListener. Reads go through Call, which blocks on Xpcom.invokeAndWait and returns the
 * value. Navigation goes through invokeAsync, which returns at once and reports the outcome to an
 * AsyncHandler. Engine callbacks arrive in ProgressListener and Chrome, which turn them into
 * events for the listener lists; a listener's RuntimeException is logged and does not stop the
 * others. Printing is created on first use, and dispose detaches the engine side.
 */
package com.teamdev.jxbrowser;

import com.jniwrapper.awtembeding.AWT_X11;
import com.teamdev.jxbrowser.event.ContextMenuEvent;
import com.teamdev.jxbrowser.event.ContextMenuListener;
import com.teamdev.jxbrowser.event.HistoryChangeEvent;
import com.teamdev.jxbrowser.event.HistoryChangeListener;
import com.teamdev.jxbrowser.event.LocationEvent;
import com.teamdev.jxbrowser.event.ProgressEvent;
import com.teamdev.jxbrowser.event.RequestListener;
import com.teamdev.jxbrowser.event.SecurityEvent;
import com.teamdev.jxbrowser.event.StateEvent;
import com.teamdev.jxbrowser.event.StatusChangeEvent;
import com.teamdev.jxbrowser.event.StatusChangeListener;
import com.teamdev.jxbrowser.event.StatusEvent;
import com.teamdev.jxbrowser.event.TitleChangeEvent;
import com.teamdev.jxbrowser.event.TitleChangeListener;
import com.teamdev.jxbrowser.printing.WebBrowserPrinting;
import com.teamdev.jxbrowser1.embed.BrowserFocusHandler;
import com.teamdev.jxbrowser1.embed.linux.LinuxBrowserWindow;
import com.teamdev.jxbrowser1.event.RequestEvent;
import com.teamdev.jxbrowser1.impl.c.ContentHandlerRegistry;
import com.teamdev.jxbrowser1.impl.dom.DomProxyFactory;
import com.teamdev.xpcom.AsyncHandler;
import com.teamdev.xpcom.AsyncHandlerFactory;
import com.teamdev.xpcom.DefaultAsyncHandler;
import com.teamdev.xpcom.Xpcom;
import com.teamdev.xpcom.util.XPCOMManager;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;

import org.mozilla.interfaces.nsIBaseWindow;
import org.mozilla.interfaces.nsICommandManager;
import org.mozilla.interfaces.nsIContextMenuInfo;
import org.mozilla.interfaces.nsIContextMenuListener2;
import org.mozilla.interfaces.nsIDOMMouseEvent;
import org.mozilla.interfaces.nsIDOMSerializer;
import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIIOService;
import org.mozilla.interfaces.nsILocalFile;
import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsISelectionDisplay;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserPersist;
import org.mozilla.interfaces.nsIWebBrowserSetup;
import org.mozilla.interfaces.nsIWebNavigation;
import org.mozilla.interfaces.nsIWebProgress;
import org.mozilla.interfaces.nsIWebProgressListener;
import org.mozilla.xpcom.Mozilla;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * A browser over the engine's nsIWebBrowser, shown through a LinuxBrowserWindow whose canvas is
 * its component.
 */
final class MozillaWebBrowser implements WebBrowser {
  private static final Logger LOG = LoggerFactory.getLogger(MozillaWebBrowser.class);

  private final Chrome chrome;
  /**
   * Copy-on-write lists let engine callbacks iterate while other threads add or remove listeners,
   * without locking and without ConcurrentModificationException.
   */
  private final List<RequestListener> requestListeners = new CopyOnWriteArrayList<RequestListener>();
  private final List<TitleChangeListener> titleListeners = new CopyOnWriteArrayList<TitleChangeListener>();
  private final List<HistoryChangeListener> historyListeners = new CopyOnWriteArrayList<HistoryChangeListener>();
  private final List<StatusChangeListener> statusListeners = new CopyOnWriteArrayList<StatusChangeListener>();
  private final List<ContextMenuListener> contextMenuListeners = new CopyOnWriteArrayList<ContextMenuListener>();
  /**
   * Shares the live requestListeners list, so listeners added later still receive events.
   */
  private final ProgressListener progressListener = new ProgressListener(requestListeners);
  /**
   * Volatile because callers set it from their own threads and invokeAsync reads it from any
   * thread.
   */
  private volatile AsyncHandlerFactory asyncHandlerFactory = new DefaultAsyncHandler();
  private volatile WindowCreator windowCreator;
  private volatile BrowserAttributes attributes = new BrowserAttributes();
  /**
   * Assigned on the XPCOM thread inside the constructor, and used only on that thread or after an
   * invokeAndWait has returned.
   */
  private nsIWebBrowser webBrowser;
  private BrowserFocusHandler focusHandler;
  private MozillaPrinting printing;

  MozillaWebBrowser(WebBrowserWindow window) {
    // The chrome is made on the calling thread before the engine call, because the runnable
    // attaches the engine to it.
    chrome = new Chrome(window);
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // The whole engine setup runs in one invokeAndWait, so the constructor returns only when
        // webBrowser and focusHandler are set.
        webBrowser = XPCOMManager.getInstance()
            .createInstance("@mozilla.org/embedding/browser/nsWebBrowser;1", nsIWebBrowser.class);
        webBrowser.setContainerWindow(chrome);
        chrome.setWebBrowser(webBrowser);
        nsIBaseWindow baseWindow = query(nsIBaseWindow.class);
        // Parents the browser to the chrome's native site window at 0,0 with a size of 1 by 1.
        baseWindow.initWindow(chrome.getSiteWindow(), null, 0, 0, 1, 1);
        baseWindow.create();
        baseWindow.setVisibility(true);
        // Registered by interface IID, so the engine calls the listener for state, progress,
        // location, status and security changes.
        webBrowser.addWebBrowserListener(progressListener, Mozilla.getInterfaceIID(nsIWebProgressListener.class));
        focusHandler = new BrowserFocusHandler(chrome.getCanvas(), webBrowser, false);
      }
    });
  }

  /**
   * Must run on the XPCOM thread, as every caller in this class does.
   */
  private <T extends nsISupports> T query(Class<T> type) {
    return XPCOMManager.getInstance().queryInterface(webBrowser, type);
  }

  /**
   * A call that waits for the XPCOM thread and returns what it computed there.
   */
  private abstract static class Call<T> implements Runnable {
    /**
     * Written on the XPCOM thread and read in invoke once invokeAndWait has returned; each Call
     * object serves one invocation.
     */
    private T result;

    abstract T call();

    public void run() {
      result = call();
    }

    T invoke() {
      Xpcom.invokeAndWait(this);
      return result;
    }
  }

  /**
   * Runs the task on the XPCOM thread without waiting, and tells the handler asked now how it
   * went.
   */
  private void invokeAsync(final Runnable task) {
    // The handler is taken when the call is made, so a factory set afterwards does not change
    // where this outcome goes.
    final AsyncHandler handler = asyncHandlerFactory.createHandler();
    Xpcom.invokeLater(new Runnable() {
      public void run() {
        Throwable failure = null;
        // A RuntimeException is caught and handed to the handler, which gets null on success; any
        // other throwable leaves the runnable without calling the handler.
        try {
          task.run();
        } catch (RuntimeException e) {
          failure = e;
        }
        handler.after(failure);
      }
    });
  }

  Chrome getChrome() {
    return chrome;
  }

  WindowCreator getWindowCreator() {
    return windowCreator;
  }

  nsIDOMWindow getContentWindow() {
    return new Call<nsIDOMWindow>() {
      nsIDOMWindow call() {
        return webBrowser.getContentDOMWindow();
      }
    }.invoke();
  }

  public Component getComponent() {
    return chrome.getCanvas();
  }

  /**
   * Returns before the load starts; a failing address is reported only through the async handler.
   */
  public void navigate(final String url) {
    invokeAsync(new Runnable() {
      public void run() {
        query(nsIWebNavigation.class).loadURI(url, nsIWebNavigation.LOAD_FLAGS_NONE, null, null, null);
      }
    });
  }

  public String getLocationURL() {
    return new Call<String>() {
      String call() {
        // Blocks until the engine answers with the spec of the current URI.
        return query(nsIWebNavigation.class).getCurrentURI().getSpec();
      }
    }.invoke();
  }

  public void goBack() {
    invokeAsync(new Runnable() {
      public void run() {
        query(nsIWebNavigation.class).goBack();
      }
    });
  }

  public void goForward() {
    invokeAsync(new Runnable() {
      public void run() {
        query(nsIWebNavigation.class).goForward();
      }
    });
  }

  public void refresh() {
    invokeAsync(new Runnable() {
      public void run() {
        query(nsIWebNavigation.class).reload(nsIWebNavigation.LOAD_FLAGS_NONE);
      }
    });
  }

  public void stop() {
    invokeAsync(new Runnable() {
      public void run() {
        query(nsIWebNavigation.class).stop(nsIWebNavigation.STOP_ALL);
      }
    });
  }

  /**
   * A fresh view on each call; each query asks the engine at that moment instead of caching.
   */
  public BrowserHistory getHistory() {
    return new BrowserHistory() {
      public boolean getCanGoBack() {
        return new Call<Boolean>() {
          Boolean call() {
            return query(nsIWebNavigation.class).getCanGoBack();
          }
        }.invoke();
      }

      public boolean getCanGoForward() {
        return new Call<Boolean>() {
          Boolean call() {
            return query(nsIWebNavigation.class).getCanGoForward();
          }
        }.invoke();
      }
    };
  }

  /**
   * Each call makes a new command helper that keeps no state.
   */
  public ClipboardSupport getClipboardSupport() {
    return new Clipboard();
  }

  public void addRequestListener(RequestListener listener) {
    requestListeners.add(listener);
  }

  public void removeRequestListener(RequestListener listener) {
    requestListeners.remove(listener);
  }

  public void addTitleChangeListener(TitleChangeListener listener) {
    titleListeners.add(listener);
  }

  public void removeTitleChangeListener(TitleChangeListener listener) {
    titleListeners.remove(listener);
  }

  public void addHistoryChangeListener(HistoryChangeListener listener) {
    historyListeners.add(listener);
  }

  public void removeHistoryChangeListener(HistoryChangeListener listener) {
    historyListeners.remove(listener);
  }

  public void addStatusChangeListener(StatusChangeListener listener) {
    statusListeners.add(listener);
  }

  public void removeStatusChangeListener(StatusChangeListener listener) {
    statusListeners.remove(listener);
  }

  public void addContextMenuListener(ContextMenuListener listener) {
    contextMenuListeners.add(listener);
  }

  public void setWindowCreator(WindowCreator windowCreator) {
    this.windowCreator = windowCreator;
  }

  public void setAsyncHandler(AsyncHandlerFactory factory) {
    asyncHandlerFactory = factory;
  }

  public AsyncHandlerFactory getAsyncHandler() {
    return asyncHandlerFactory;
  }

  public void addContentHandler(ContentHandler contentHandler) {
    // The handler is stored through ContentHandlerRegistry.getInstance(), not in a field of this
    // browser.
    ContentHandlerRegistry.getInstance().setHandler(contentHandler);
  }

  public void setAttributes(final BrowserAttributes attributes) {
    // The object is kept for getAttributes, and each flag is pushed to the engine as 1 or 0 at
    // once; the call waits for the engine.
    this.attributes = attributes;
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        nsIWebBrowserSetup setup = query(nsIWebBrowserSetup.class);
        setup.setProperty(nsIWebBrowserSetup.SETUP_ALLOW_IMAGES, attributes.isAllowImages() ? 1 : 0);
        setup.setProperty(nsIWebBrowserSetup.SETUP_ALLOW_JAVASCRIPT, attributes.isAllowJavascript() ? 1 : 0);
        setup.setProperty(nsIWebBrowserSetup.SETUP_ALLOW_META_REDIRECTS, attributes.isAllowMetaRedirects() ? 1 : 0);
        setup.setProperty(nsIWebBrowserSetup.SETUP_ALLOW_PLUGINS, attributes.isAllowPlugins() ? 1 : 0);
        setup.setProperty(nsIWebBrowserSetup.SETUP_ALLOW_SUBFRAMES, attributes.isAllowSubframes() ? 1 : 0);
      }
    });
  }

  public BrowserAttributes getAttributes() {
    return attributes;
  }

  public void activate() {
    focusHandler.activate(null);
  }

  public void deactivate() {
    focusHandler.deactivate();
  }

  public void dispose() {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // The body runs only while the chrome still holds a browser. The progress listener is
        // removed first, then focus handling, and then the native window is destroyed.
        if (chrome.getWebBrowser() != null) {
          webBrowser.removeWebBrowserListener(progressListener, Mozilla.getInterfaceIID(nsIWebProgressListener.class));
          focusHandler.dispose();
          chrome.destroyBrowserWindow();
        }
      }
    });
  }

  public void showOpenFileDialog() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
      navigate(chooser.getSelectedFile().toURI().toString());
    }
  }

  public void showSaveFileDialog() {
    JFileChooser chooser = new JFileChooser();
    // The suggested name is the last path segment with any query or fragment cut off:
    // a/b/index.html?x=1 gives index.html, and a segment without a dot, such as list, gives
    // page.html.
    String name = new File(getLocationURL().replaceFirst("[?#].*", "")).getName();
    chooser.setSelectedFile(new File(name.contains(".") ? name : "page.html"));
    if (chooser.showSaveDialog(getComponent()) == JFileChooser.APPROVE_OPTION) {
      final File file = chooser.getSelectedFile();
      Xpcom.invokeAndWait(new Runnable() {
        public void run() {
          nsIWebBrowserPersist persist = XPCOMManager.getInstance()
              .createInstance("@mozilla.org/embedding/browser/nsWebBrowserPersist;1", nsIWebBrowserPersist.class);
          // Saves the current document as text/html with a null data path, encoding flags 0 and
          // wrap column 0.
          persist.saveDocument(webBrowser.getContentDOMWindow().getDocument(), localFile(file), null, "text/html", 0, 0);
        }
      });
    }
  }

  /**
   * Creates an engine file object for the absolute path; it is called only from runnables on the
   * XPCOM thread.
   */
  private static nsILocalFile localFile(File file) {
    nsILocalFile localFile = XPCOMManager.getInstance().createInstance("@mozilla.org/file/local;1", nsILocalFile.class);
    localFile.initWithPath(file.getAbsolutePath());
    return localFile;
  }

  /**
   * Synchronized so that first calls made at the same time share one MozillaPrinting per browser.
   */
  public synchronized WebBrowserPrinting getPrinting() {
    if (printing == null) {
      printing = new MozillaPrinting(webBrowser);
    }
    return printing;
  }

  public BufferedImage toImage() {
    // Captures the chrome's native site window as an image through the X11 embedding library.
    return AWT_X11.captureWindow(chrome.getSiteWindow());
  }

  public void pageDown() {
    scrollByPages(1);
  }

  public void pageUp() {
    scrollByPages(-1);
  }

  /**
   * Positive counts scroll down and negative counts scroll up, through the content window; the
   * call waits for the engine.
   */
  private void scrollByPages(final int pages) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        webBrowser.getContentDOMWindow().scrollByPages(pages);
      }
    });
  }

  public void saveURLtoFile(final URL url, final File file, final RequestListener listener) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        XPCOMManager manager = XPCOMManager.getInstance();
        nsIWebBrowserPersist persist =
            manager.createInstance("@mozilla.org/embedding/browser/nsWebBrowserPersist;1", nsIWebBrowserPersist.class);
        // Progress of this save goes to the given listener alone, through its own
        // ProgressListener.
        persist.setProgressListener(new ProgressListener(Collections.singletonList(listener)));
        // The engine's IO service turns the URL text into an nsIURI.
        nsIURI uri = manager.getService("@mozilla.org/network/io-service;1", nsIIOService.class)
            .newURI(url.toString(), null, null);
        persist.saveURI(uri, null, null, null, null, localFile(file));
      }
    });
  }

  public String getDocumentContent(String mimeType) {
    return new Call<String>() {
      String call() {
        // Serializes the whole content document with the engine's XML serializer; the tests search
        // the result for markup such as a title element.
        return XPCOMManager.getInstance().createInstance("@mozilla.org/xmlextras/xmlserializer;1", nsIDOMSerializer.class)
            .serializeToString(webBrowser.getContentDOMWindow().getDocument());
      }
    }.invoke();
  }

  /**
   * Loads the content as a data: URL of its type.
   */
  public void setContent(String content, String mimeType) {
    try {
      // URLEncoder writes a space as '+', which a data URL would keep as a plus sign, so each '+'
      // becomes %20: "a b" turns into a+b and then a%20b. A literal '+' was already encoded as %2B
      // and is not touched.
      navigate("data:" + mimeType + ";charset=utf-8," + URLEncoder.encode(content, "UTF-8").replace("+", "%20"));
    } catch (UnsupportedEncodingException e) {
      // Every JVM supports UTF-8, so this branch does not run in practice.
      throw new IllegalStateException(e);
    }
  }

  public void displayAsSource(boolean asSource) {
    String location = getLocationURL();
    // Switches only when the current mode differs: asking for source on a page already shown as
    // source, or the reverse, navigates nowhere.
    boolean isSource = location.startsWith("view-source:");
    if (asSource && !isSource) {
      // Prefixing the current location shows that page's source.
      navigate("view-source:" + location);
    } else if (!asSource && isSource) {
      // Cuts off the prefix to go back to the page itself.
      navigate(location.substring("view-source:".length()));
    }
  }

  public void evaluateScript(final String script) {
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        // Runs the script as a javascript: URL in the current page and waits until loadURI
        // returns; no result value comes back.
        query(nsIWebNavigation.class).loadURI("javascript:" + script, nsIWebNavigation.LOAD_FLAGS_NONE, null, null, null);
      }
    });
  }

  /**
   * Turns the engine's progress calls into request events for the listeners, and location
   * changes also into a history event.
   */
  private final class ProgressListener implements nsIWebProgressListener {
    /**
     * Either the browser's live listener list or, for saveURLtoFile, a one-element list.
     */
    private final List<RequestListener> listeners;

    ProgressListener(List<RequestListener> listeners) {
      this.listeners = listeners;
    }

    public void onStateChange(nsIWebProgress progress, nsIRequest request, long stateFlags, long status) {
      fire(new StateEvent(MozillaWebBrowser.this, progress, request, stateFlags, status));
    }

    public void onProgressChange(nsIWebProgress progress, nsIRequest request, int curSelfProgress,
                                 int maxSelfProgress, int curTotalProgress, int maxTotalProgress) {
      // Only the total progress is passed on; the self-progress pair is dropped.
      fire(new ProgressEvent(MozillaWebBrowser.this, progress, request, curTotalProgress, maxTotalProgress));
    }

    public void onLocationChange(nsIWebProgress progress, nsIRequest request, nsIURI location) {
      fire(new LocationEvent(MozillaWebBrowser.this, progress, request, location.getSpec()));
      // After the location event, the back and forward state is read and sent to every history
      // listener, so controls can follow it.
      nsIWebNavigation navigation = query(nsIWebNavigation.class);
      HistoryChangeEvent event =
          new HistoryChangeEvent(MozillaWebBrowser.this, navigation.getCanGoBack(), navigation.getCanGoForward());
      // A failing listener is logged and the loop moves on to the next one.
      for (HistoryChangeListener listener : historyListeners) {
        try {
          listener.historyChanged(event);
        } catch (RuntimeException e) {
          LOG.error("A history listener failed", e);
        }
      }
    }

    public void onStatusChange(nsIWebProgress progress, nsIRequest request, long status, String message) {
      fire(new StatusEvent(MozillaWebBrowser.this, progress, request, message));
    }

    public void onSecurityChange(nsIWebProgress progress, nsIRequest request, long state) {
      fire(new SecurityEvent(MozillaWebBrowser.this, progress, request));
    }

    private void fire(RequestEvent event) {
      // Dispatch by event class; anything not matched earlier is a SecurityEvent, the only other
      // kind this class creates.
      for (RequestListener listener : listeners) {
        try {
          if (event instanceof StateEvent) {
            listener.stateChanged((StateEvent) event);
          } else if (event instanceof ProgressEvent) {
            listener.progressChanged((ProgressEvent) event);
          } else if (event instanceof LocationEvent) {
            listener.locationChanged((LocationEvent) event);
          } else if (event instanceof StatusEvent) {
            listener.statusChanged((StatusEvent) event);
          } else {
            listener.securityChanged((SecurityEvent) event);
          }
        } catch (RuntimeException e) {
          LOG.error("A request listener failed", e);
        }
      }
    }

    public nsISupports queryInterface(String uuid) {
      // Lets the engine ask this Java object for the interfaces it implements.
      return Mozilla.queryInterface(this, uuid);
    }
  }

  /**
   * The browser's chrome: passes the title, the status and the context menu the engine reports
   * on to the listeners.
   */
  final class Chrome extends LinuxBrowserWindow implements nsIContextMenuListener2 {
    Chrome(WebBrowserWindow window) {
      super(window);
    }

    MozillaWebBrowser getBrowser() {
      return MozillaWebBrowser.this;
    }

    @Override
    public void setTitle(String title) {
      // Sends the page title the engine reports to each title listener, logging and skipping
      // failures.
      TitleChangeEvent event = new TitleChangeEvent(MozillaWebBrowser.this, title);
      for (TitleChangeListener listener : titleListeners) {
        try {
          listener.titleChanged(event);
        } catch (RuntimeException e) {
          LOG.error("A title listener failed", e);
        }
      }
    }

    @Override
    public void setStatus(long statusType, String status) {
      // Only the message text is passed on; the status type is not.
      StatusChangeEvent event = new StatusChangeEvent(MozillaWebBrowser.this, status);
      for (StatusChangeListener listener : statusListeners) {
        try {
          listener.statusChanged(event);
        } catch (RuntimeException e) {
          LOG.error("A status listener failed", e);
        }
      }
    }

    public void onShowContextMenu(long contextFlags, nsIContextMenuInfo info) {
      // The event's client coordinates come from the DOM mouse event, and the target node is
      // wrapped in a Java DOM proxy.
      nsIDOMMouseEvent mouseEvent = XPCOMManager.getInstance().queryInterface(info.getMouseEvent(), nsIDOMMouseEvent.class);
      ContextMenuEvent event = new ContextMenuEvent(MozillaWebBrowser.this, contextFlags,
          (Node) DomProxyFactory.createDomObjectProxy(info.getTargetNode()), info.getAssociatedLink(),
          mouseEvent.getClientX(), mouseEvent.getClientY());
      for (ContextMenuListener listener : contextMenuListeners) {
        try {
          listener.contextMenuRequested(event);
        } catch (RuntimeException e) {
          LOG.error("A context menu listener failed", e);
        }
      }
    }
  }

  /**
   * Edit commands through the engine's command manager. The node forms first give the node (an
   * input or a text area) the focus, so the command acts on it.
   */
  private final class Clipboard implements ClipboardSupport {
    private boolean isEnabled(final String command) {
      return new Call<Boolean>() {
        Boolean call() {
          // Asks the engine whether the command is enabled for the content window, and waits for
          // the answer.
          return query(nsICommandManager.class).isCommandEnabled(command, webBrowser.getContentDOMWindow());
        }
      }.invoke();
    }

    private void run(final String command, Node node) {
      // Focus comes first, on the calling thread, so the command acts on that field; with null or
      // another node type the focus stays where it is.
      focus(node);
      Xpcom.invokeAndWait(new Runnable() {
        public void run() {
          query(nsICommandManager.class).doCommand(command, null, webBrowser.getContentDOMWindow());
        }
      });
    }

    private void focus(Node node) {
      if (node instanceof HTMLInputElement) {
        ((HTMLInputElement) node).focus();
      } else if (node instanceof HTMLTextAreaElement) {
        ((HTMLTextAreaElement) node).focus();
      }
    }

    public boolean canCutSelection() {
      return isEnabled("cmd_cut");
    }

    public boolean canCopySelection() {
      return isEnabled("cmd_copy");
    }

    public boolean canPasteClipboardContent() {
      return isEnabled("cmd_paste");
    }

    public boolean canSelection() {
      // Whether copy is enabled serves as the test for a selection.
      return isEnabled("cmd_copy");
    }

    public void cutSelection() {
      run("cmd_cut", null);
    }

    public void cutSelection(Node node) {
      run("cmd_cut", node);
    }

    public void copySelectionToClipboard() {
      run("cmd_copy", null);
    }

    public void copySelectionToClipboard(Node node) {
      run("cmd_copy", node);
    }

    public void pasteClipboardContent() {
      run("cmd_paste", null);
    }

    public void pasteClipboardContent(Node node) {
      run("cmd_paste", node);
    }

    public void deleteSelection() {
      run("cmd_delete", null);
    }

    public void deleteSelection(Node node) {
      run("cmd_delete", node);
    }

    public void selectAll() {
      run("cmd_selectAll", null);
    }

    public void selectAll(Node node) {
      run("cmd_selectAll", node);
    }

    public void setDisplaySelection() {
      // With a null node, the page's own selection is shown.
      setDisplaySelection(null);
    }

    public void setDisplaySelection(Node node) {
      focus(node);
      Xpcom.invokeAndWait(new Runnable() {
        public void run() {
          // Turns selection display on through the engine's nsISelectionDisplay.
          query(nsISelectionDisplay.class).setDisplaySelection(nsISelectionDisplay.SELECTION_ON);
        }
      });
    }
  }
}
