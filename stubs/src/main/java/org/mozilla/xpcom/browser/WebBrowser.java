package org.mozilla.xpcom.browser;

import com.jniwrapper.awtembeding.AWT_X11;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mozilla.interfaces.nsICommandManager;
import org.mozilla.interfaces.nsIContextMenuListener2;
import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIDocShellTreeItem;
import org.mozilla.interfaces.nsIEmbeddingSiteWindow;
import org.mozilla.interfaces.nsIHelperAppLauncherDialog;
import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsIInterfaceRequestor;
import org.mozilla.interfaces.nsIBaseWindow;
import org.mozilla.interfaces.nsIPrintSettings;
import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsISelectionDisplay;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.interfaces.nsIWebBrowserChrome;
import org.mozilla.interfaces.nsIWebBrowserFocus;
import org.mozilla.interfaces.nsIWebBrowserPrint;
import org.mozilla.interfaces.nsIWebBrowserSetup;
import org.mozilla.interfaces.nsIWebNavigation;
import org.mozilla.interfaces.nsIWebProgress;
import org.mozilla.interfaces.nsIWebProgressListener;
import org.mozilla.interfaces.nsIWindowCreator;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.runtime.IOService;
import org.mozilla.xpcom.runtime.MainThread;
import org.mozilla.xpcom.runtime.Supports;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: a browser. It loads documents into
 * its session history, tells its progress listeners about each load on the XPCOM thread, reports
 * title, status and context menus to its chrome, and shows the page through its Renderer in the
 * native window it is given in initWindow.
 */
public final class WebBrowser extends Supports implements nsIWebBrowser, nsIWebNavigation, nsIBaseWindow,
    nsIWebBrowserFocus, nsIDocShellTreeItem, nsIWebBrowserSetup, nsIWebProgress, nsIInterfaceRequestor,
    nsICommandManager, nsISelectionDisplay, nsIWebBrowserPrint {
  private static final Logger LOG = LoggerFactory.getLogger(WebBrowser.class);
  private static final long NS_ERROR_UNKNOWN_PROTOCOL = 0x804B0012L;
  private static final long DOCUMENT_STATE = nsIWebProgressListener.STATE_IS_REQUEST
      | nsIWebProgressListener.STATE_IS_DOCUMENT | nsIWebProgressListener.STATE_IS_NETWORK
      | nsIWebProgressListener.STATE_IS_WINDOW;
  private static final Timer refreshTimer = new Timer("Meta refresh", true);

  private final List<nsIWebProgressListener> listeners = new CopyOnWriteArrayList<nsIWebProgressListener>();
  private final List<String> history = new ArrayList<String>();
  private final DomWindow window = new DomWindow(this);
  private final Renderer renderer = new Renderer(this);
  private final PrintSettings printSettings = new PrintSettings();
  private final long[] properties = {1, 1, 1, 1, 1, 1};
  private nsIWebBrowserChrome chrome;
  private int historyIndex = -1;
  private Dom.Document document = Dom.parse("about:blank", "", this);
  private Channel loading;
  private boolean addToHistory;

  nsIWebBrowserChrome getChrome() {
    return chrome;
  }

  Renderer getRenderer() {
    return renderer;
  }

  DomWindow getWindow() {
    return window;
  }

  Dom.Document getDocument() {
    return document;
  }

  boolean isAllowed(long property) {
    return properties[(int) property] != 0;
  }

  public void setContainerWindow(nsIWebBrowserChrome chrome) {
    this.chrome = chrome;
  }

  public nsIDOMWindow getContentDOMWindow() {
    return window;
  }

  public void addWebBrowserListener(nsISupports listener, String iid) {
    listeners.add((nsIWebProgressListener) listener.queryInterface(iid));
  }

  public void removeWebBrowserListener(nsISupports listener, String iid) {
    listeners.remove(listener);
  }

  public nsISupports getInterface(String iid) {
    return iid.equalsIgnoreCase(nsIDOMWindow.NS_IDOMWINDOW_IID) ? window : queryInterface(iid);
  }

  /**
   * Content and chrome browsers show pages alike here.
   */
  public void setItemType(int itemType) {
  }

  public void setProperty(long id, long value) {
    boolean imagesChanged = id == SETUP_ALLOW_IMAGES && properties[(int) id] != value;
    properties[(int) id] = value;
    if (imagesChanged) {
      renderer.show(document);
    }
  }

  // Navigation and session history

  public void loadURI(String uri, long loadFlags, nsIURI referrer, nsIInputStream postData, nsIInputStream headers) {
    // loadFlags, referrer, postData and headers are ignored here, so a bypass-cache flag, a
    // referrer or a posted body has no effect, whereas Mozilla's nsIWebNavigation honours them.
    if (uri.startsWith("javascript:")) {
      if (isAllowed(SETUP_ALLOW_JAVASCRIPT)) {
        ScriptHost.evaluate(this, uri.substring("javascript:".length()));
      }
      return;
    }
    load(resolve(uri), null, true);
  }

  /**
   * The absolute URL of a link or address; the schemes the engine loads are checked here.
   */
  String resolve(String uri) {
    String spec = uri.startsWith("view-source:") || uri.startsWith("data:") || uri.startsWith("about:")
        ? uri : new IOService().newURI(uri, null, null).getSpec();
    String scheme = spec.substring(0, spec.indexOf(':'));
    // Only these six schemes load in this stub, and any other (ftp, for one) throws. The Mozilla
    // engine also loads ftp: and further schemes.
    if (!scheme.matches("http|https|file|data|about|view-source")) {
      throw new XPCOMException("Unknown protocol: " + scheme, NS_ERROR_UNKNOWN_PROTOCOL);
    }
    return spec;
  }

  /**
   * Starts a load, stopping the one that runs; a POST body makes it a form submission.
   */
  void load(String spec, String postBody, boolean newEntry) {
    stop(STOP_ALL);
    final Channel channel = new Channel(spec, this);
    if (postBody != null) {
      channel.setPost(postBody);
    }
    loading = channel;
    addToHistory = newEntry;
    fireState(channel, nsIWebProgressListener.STATE_START | DOCUMENT_STATE, 0);
    channel.open(new Channel.Listener() {
      public void onData(Channel channel, long current, long total) {
        if (channel == loading) {
          fireStatus(channel, "Transferring data from " + host(channel.getSpec()) + "...");
          for (nsIWebProgressListener listener : listeners) {
            try {
              listener.onProgressChange(WebBrowser.this, channel, (int) current, (int) total, (int) current, (int) total);
            } catch (RuntimeException e) {
              LOG.error("A progress listener failed", e);
            }
          }
        }
      }

      public void onStop(Channel channel, byte[] body, long status) {
        if (channel == loading) {
          finishLoad(channel, body, status);
        }
      }
    });
    fireStatus(channel, "Waiting for " + host(spec) + "...");
  }

  private static String host(String spec) {
    try {
      String host = URI.create(spec).getHost();
      return host != null ? host : spec;
    } catch (IllegalArgumentException e) {
      return spec;
    }
  }

  private void finishLoad(Channel channel, byte[] body, long status) {
    String type = channel.getContentType();
    boolean source = channel.getSpec().startsWith("view-source:");
    if (status == 0 && !source && !type.startsWith("text/html") && !type.equals("text/plain") && !type.startsWith("image/")) {
      loading = null;
      fireState(channel, nsIWebProgressListener.STATE_STOP | DOCUMENT_STATE, 0);
      handOnContent(channel, body);
      return;
    }
    String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
    if (status != 0) {
      document = Dom.parse(channel.getSpec(), "<html><head><title>Problem loading page</title></head><body><h2>"
          + "Problem loading page</h2><p>" + Dom.escape(channel.getSpec()) + " could not be loaded (error 0x"
          + Long.toHexString(status) + ").</p></body></html>", this);
    } else if (source || type.equals("text/plain")) {
      document = Dom.parse(channel.getSpec(), "<html><body><pre>" + Dom.escape(text) + "</pre></body></html>", this);
    } else if (type.startsWith("image/")) {
      document = Dom.parse(channel.getSpec(), "<html><body><img src=\"" + Dom.escape(channel.getSpec()) + "\"></body></html>", this);
    } else {
      document = Dom.parse(channel.getSpec(), text, this);
    }
    if (status == 0) {
      if (addToHistory) {
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(channel.getSpec());
        historyIndex++;
      }
      for (nsIWebProgressListener listener : listeners) {
        try {
          listener.onLocationChange(this, channel, channel.getURI());
          // Every successful load reports STATE_IS_INSECURE, https pages included, where Mozilla
          // reports a secure state for a page loaded over TLS.
          listener.onSecurityChange(this, channel, nsIWebProgressListener.STATE_IS_INSECURE);
        } catch (RuntimeException e) {
          LOG.error("A progress listener failed", e);
        }
      }
    }
    renderer.show(document);
    ((nsIEmbeddingSiteWindow) chrome.queryInterface(Mozilla.getInterfaceIID(nsIEmbeddingSiteWindow.class)))
        .setTitle(document.getTitle());
    loading = null;
    fireState(channel, nsIWebProgressListener.STATE_STOP | DOCUMENT_STATE, status);
    if (status == 0) {
      scheduleRefresh(document);
    }
  }

  /**
   * Content the engine does not display goes to the helper-app dialog.
   */
  private void handOnContent(Channel channel, byte[] body) {
    String name = channel.getSpec().replaceFirst("[?#].*", "");
    nsIHelperAppLauncherDialog dialog = (nsIHelperAppLauncherDialog) Mozilla.getInstance().getComponentManager()
        .createInstanceByContractID("@mozilla.org/helperapplauncherdialog;1", null,
            Mozilla.getInterfaceIID(nsIHelperAppLauncherDialog.class));
    dialog.show(new HelperAppLauncher(channel.getSpec(), channel.getContentType(),
        name.substring(name.lastIndexOf('/') + 1), body), this, nsIHelperAppLauncherDialog.REASON_CANTHANDLE);
  }

  private void scheduleRefresh(final Dom.Document refreshed) {
    final String[] refresh = refreshed.getMetaRefresh();
    if (refresh != null && isAllowed(SETUP_ALLOW_META_REDIRECTS)) {
      refreshTimer.schedule(new TimerTask() {
        public void run() {
          MainThread.getInstance().post(new Runnable() {
            public void run() {
              if (document == refreshed && chrome != null) {
                load(resolve(refreshed.url(refresh[1])), null, true);
              }
            }
          });
        }
      }, 1000L * Integer.parseInt(refresh[0]));
    }
  }

  public void goBack() {
    if (getCanGoBack()) {
      historyIndex--;
      load(history.get(historyIndex), null, false);
    }
  }

  public void goForward() {
    if (getCanGoForward()) {
      historyIndex++;
      load(history.get(historyIndex), null, false);
    }
  }

  /**
   * reloadFlags is ignored, so every reload is a plain load of the current URL, with no cache
   * bypass as in Mozilla.
   */
  public void reload(long reloadFlags) {
    load(document.getURL(), null, false);
  }

  /**
   * stopFlags is ignored, so any call stops the whole load, where Mozilla can stop the network
   * part or the content part alone.
   */
  public void stop(long stopFlags) {
    Channel stopped = loading;
    if (stopped != null) {
      loading = null;
      stopped.cancel();
      fireState(stopped, nsIWebProgressListener.STATE_STOP | DOCUMENT_STATE, Channel.NS_BINDING_ABORTED);
    }
  }

  public boolean getCanGoBack() {
    return historyIndex > 0;
  }

  public boolean getCanGoForward() {
    return historyIndex < history.size() - 1;
  }

  public nsIURI getCurrentURI() {
    return new IOService.SimpleURI(document.getURL());
  }

  public boolean getIsLoadingDocument() {
    return loading != null;
  }

  private void fireState(nsIRequest request, long flags, long status) {
    for (nsIWebProgressListener listener : listeners) {
      try {
        listener.onStateChange(this, request, flags, status);
      } catch (RuntimeException e) {
        LOG.error("A progress listener failed", e);
      }
    }
  }

  private void fireStatus(nsIRequest request, String message) {
    for (nsIWebProgressListener listener : listeners) {
      try {
        listener.onStatusChange(this, request, 0, message);
      } catch (RuntimeException e) {
        LOG.error("A progress listener failed", e);
      }
    }
  }

  /**
   * Follows a link; one with target _blank opens in a window the window creator makes. A
   * javascript: link runs its script as a typed javascript: address does.
   */
  void openLink(Dom.Element link) {
    if (link.getAttribute("href").trim().startsWith("javascript:")) {
      loadURI(link.getAttribute("href").trim(), 0, null, null, null);
      return;
    }
    String spec = resolve(link.url("href"));
    nsIWindowCreator creator = WindowWatcher.getCreator();
    if ("_blank".equals(link.getAttribute("target")) && creator != null) {
      nsIWebBrowserChrome child = creator.createChromeWindow(chrome, nsIWebBrowserChrome.CHROME_ALL);
      ((WebBrowser) child.getWebBrowser()).load(spec, null, true);
    } else {
      load(spec, null, true);
    }
  }

  void showContextMenu(long flags, Dom.Node target, String link, DomWindow.MouseEvent event) {
    try {
      ((nsIContextMenuListener2) chrome.queryInterface(Mozilla.getInterfaceIID(nsIContextMenuListener2.class)))
          .onShowContextMenu(flags, new DomWindow.ContextMenuInfo(event, target, link));
    } catch (XPCOMException e) {
      LOG.debug("The chrome shows no context menus", e);
    }
  }

  void setStatus(String status) {
    chrome.setStatus(nsIWebBrowserChrome.STATUS_LINK, status);
  }

  // The native window

  public void initWindow(long parentNativeWindow, nsISupports parentWidget, int x, int y, int cx, int cy) {
    // parentWidget, x and y are ignored here; only the native window and the size cx by cy are
    // used.
    AWT_X11.NativeWindow surface = AWT_X11.getWindow(parentNativeWindow);
    surface.setInputListener(new AWTEventListener() {
      public void eventDispatched(final AWTEvent e) {
        MainThread.getInstance().post(new Runnable() {
          public void run() {
            if (chrome != null) {
              renderer.handleInput(e);
            }
          }
        });
      }
    });
    renderer.setSurface(surface, cx, cy);
  }

  public void create() {
    renderer.show(document);
  }

  public void destroy() {
    stop(STOP_ALL);
    renderer.setSurface(null, 1, 1);
    listeners.clear();
    chrome = null;
  }

  /**
   * Only the size is applied; x, y and repaint are ignored, unlike Mozilla, which also moves the
   * browser's window.
   */
  public void setPositionAndSize(int x, int y, int cx, int cy, boolean repaint) {
    renderer.setSize(cx, cy);
  }

  /**
   * The body is empty in this stub, so the view stays shown, where Mozilla's nsIBaseWindow hides
   * or shows the browser's window.
   */
  public void setVisibility(boolean visibility) {
  }

  public void setFocus() {
    activate();
  }

  public void activate() {
    renderer.setSelectionShown(true);
  }

  public void deactivate() {
    renderer.setSelectionShown(false);
  }

  public void setDisplaySelection(short toggle) {
    renderer.setSelectionShown(toggle != SELECTION_OFF);
  }

  // Edit commands

  public boolean isCommandEnabled(String command, nsIDOMWindow target) {
    return renderer.isCommandEnabled(command);
  }

  public void doCommand(String command, nsISupports params, nsIDOMWindow target) {
    renderer.doCommand(command);
  }

  // Printing

  public nsIPrintSettings getGlobalPrintSettings() {
    return printSettings;
  }

  /**
   * The progress listener is ignored, so it gets none of the print notifications it would get from
   * Mozilla.
   */
  public void print(nsIPrintSettings settings, nsIWebProgressListener listener) {
    renderer.print((PrintSettings) settings);
  }

  public void printPreview(nsIPrintSettings settings, nsIDOMWindow window, nsIWebProgressListener listener) {
    renderer.setPreview((PrintSettings) settings);
  }

  public int getPrintPreviewNumPages() {
    return renderer.getPageCount();
  }

  /**
   * navType is ignored, so every navigation type goes to pageNum, where Mozilla moves to the
   * previous, next, first or last page for those types.
   */
  public void printPreviewNavigate(short navType, int pageNum) {
    renderer.showPage(pageNum);
  }

  public void exitPrintPreview() {
    renderer.setPreview(null);
  }
}
