/*
 * Gives a browser one content window that is its own top window and root, and keeps DOM event
 * listeners in plain per-type lists with no capture or bubbling phase.
 */
package org.mozilla.xpcom.browser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mozilla.interfaces.nsIContextMenuInfo;
import org.mozilla.interfaces.nsIDOMDocument;
import org.mozilla.interfaces.nsIDOMEvent;
import org.mozilla.interfaces.nsIDOMEventListener;
import org.mozilla.interfaces.nsIDOMEventTarget;
import org.mozilla.interfaces.nsIDOMMouseEvent;
import org.mozilla.interfaces.nsIDOMNode;
import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIDOMWindow2;
import org.mozilla.xpcom.runtime.Supports;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: a browser's content window, which is
 * its own top window and window root, and the DOM events it dispatches to its listeners.
 */
final class DomWindow extends Supports implements nsIDOMWindow2, nsIDOMEventTarget {
  private static final Logger LOG = LoggerFactory.getLogger(DomWindow.class);

  private final WebBrowser browser;
  private final Map<String, List<nsIDOMEventListener>> listeners =
      new ConcurrentHashMap<String, List<nsIDOMEventListener>>();

  DomWindow(WebBrowser browser) {
    this.browser = browser;
  }

  public nsIDOMDocument getDocument() {
    return browser.getDocument();
  }

  public nsIDOMWindow getTop() {
    return this;
  }

  public void scrollByPages(int numPages) {
    browser.getRenderer().scrollByPages(numPages);
  }

  public nsIDOMEventTarget getWindowRoot() {
    return this;
  }

  /**
   * The useCapture flag is ignored, and a listener added twice for the same type is kept twice and
   * called twice, unlike the DOM, which ignores a repeated registration of the same listener, type
   * and capture flag.
   */
  public synchronized void addEventListener(String type, nsIDOMEventListener listener, boolean useCapture) {
    if (!listeners.containsKey(type)) {
      listeners.put(type, new CopyOnWriteArrayList<nsIDOMEventListener>());
    }
    listeners.get(type).add(listener);
  }

  /**
   * Removes the very object that was added, as the runtime compares objects, not their equals.
   */
  public synchronized void removeEventListener(String type, nsIDOMEventListener listener, boolean useCapture) {
    List<nsIDOMEventListener> registered = listeners.get(type);
    for (int i = 0; registered != null && i < registered.size(); i++) {
      if (registered.get(i) == listener) {
        registered.remove(i);
        break;
      }
    }
  }

  void dispatch(nsIDOMEvent event) {
    List<nsIDOMEventListener> registered = listeners.get(event.getType());
    if (registered != null) {
      for (nsIDOMEventListener listener : registered) {
        try {
          listener.handleEvent(event);
        } catch (RuntimeException e) {
          LOG.error("A DOM event listener failed", e);
        }
      }
    }
  }

  /**
   * A mouse event at a point of the page.
   */
  static final class MouseEvent extends Supports implements nsIDOMMouseEvent {
    private final String type;
    private final int x;
    private final int y;

    MouseEvent(String type, int x, int y) {
      this.type = type;
      this.x = x;
      this.y = y;
    }

    public String getType() {
      return type;
    }

    public int getClientX() {
      return x;
    }

    public int getClientY() {
      return y;
    }
  }

  /**
   * What a context menu is asked for.
   */
  static final class ContextMenuInfo extends Supports implements nsIContextMenuInfo {
    private final nsIDOMEvent event;
    private final nsIDOMNode node;
    private final String link;

    ContextMenuInfo(nsIDOMEvent event, nsIDOMNode node, String link) {
      this.event = event;
      this.node = node;
      this.link = link;
    }

    public nsIDOMEvent getMouseEvent() {
      return event;
    }

    public nsIDOMNode getTargetNode() {
      return node;
    }

    public String getAssociatedLink() {
      return link;
    }
  }
}
