/*
 * Registers two observers with Mozilla's observer service, one for outgoing HTTP requests and one
 * for incoming responses, and routes each notification to the HttpObserver registered for the
 * browser that issued the channel. Callers register one listener per browser with addHttpObserver.
 * When a notification arrives, findHttpObserver resolves the channel to its top-level DOM window
 * and compares it with each registered browser's top content window. The shared instance is
 * created lazily by getInstance, and its constructor subscribes to the service on the XPCOM thread
 * before returning. Channels that match no registered browser are dropped without a callback.
 */
package com.teamdev.jxbrowser1;

import com.teamdev.jxbrowser1.event.HttpObserver;
import com.teamdev.jxbrowser1.event.impl.HttpRequestImpl;
import com.teamdev.jxbrowser1.event.impl.HttpResponseImpl;
import com.teamdev.xpcom.Xpcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIHttpChannel;
import org.mozilla.interfaces.nsIInterfaceRequestor;
import org.mozilla.interfaces.nsIObserver;
import org.mozilla.interfaces.nsIObserverService;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;

public final class MozillaHttpObserver {

  /**
   * A single instance of MozillaHttpObserver.
   */
  private static MozillaHttpObserver instance;

  /**
   * Mozilla's observer-service topic names: the response topic fires once response headers are
   * available, and the request topic fires before a request is sent.
   */
  private static final String EXAMINE_RESPONSE_TOPIC = "http-on-examine-response";
  private static final String MODIFY_REQUEST_TOPIC = "http-on-modify-request";

  private final nsIObserver requestObserver;
  private final nsIObserver responseObserver;
  
  /**
   * Holds one listener per browser; a second addHttpObserver call for the same browser replaces
   * the earlier listener, because HashMap.put overwrites the value.
   */
  private final Map<nsIWebBrowser, HttpObserver> observers =
      new HashMap<nsIWebBrowser, HttpObserver>();

  private MozillaHttpObserver() {

    requestObserver = new RequestObserver();
    responseObserver = new ResponseObserver();

    // Subscription runs through invokeAndWait, so both observers are registered before the
    // constructor returns; the false argument asks the service to hold strong references to them.
    Xpcom.invokeAndWait(new Runnable() {
      public void run() {
        final nsIObserverService observerService = (nsIObserverService) Mozilla.getInstance().
            getServiceManager().getServiceByContractID(
            "@mozilla.org/observer-service;1", "{d07f5192-e3d1-11d2-8acd-00105a1b8860}");

        observerService.addObserver(responseObserver, EXAMINE_RESPONSE_TOPIC, false);
        observerService.addObserver(requestObserver, MODIFY_REQUEST_TOPIC, false);
      }
    });

  }

  public void dispose() {
    // Iterates over a copy of the keys because removeHttpObserver mutates the map, and removing
    // entries while walking the live keySet would throw ConcurrentModificationException.
    for (nsIWebBrowser webBrowser : new ArrayList<nsIWebBrowser>(observers.keySet())) {
      removeHttpObserver(webBrowser);
    }
  }

  /**
   * @return a single instance of the MozillaHttpObserver.
   */
  public static MozillaHttpObserver getInstance() {
    if (instance == null) {
      instance = new MozillaHttpObserver();
    }
    return instance;
  }

  public void addHttpObserver(nsIWebBrowser browser, HttpObserver observer) {
    observers.put(browser, observer);
  }

  public void removeHttpObserver(nsIWebBrowser browser) {
    observers.remove(browser);
  }
  
  public HttpObserver getHttpObserver(nsIWebBrowser browser) {
    return observers.get(browser);
  }

  /**
   * Returns null when no window can be found or when no registered browser shows that window; if
   * several browsers match, the first one met in the map wins.
   */
  private HttpObserver findHttpObserver(nsIHttpChannel channel) {
    // Looks for a window in the channel's own callbacks first, then falls back to its load group's
    // callbacks. A background request may have neither.
    nsIDOMWindow requestWindow = getDomWindow(channel.getNotificationCallbacks());
    if (requestWindow == null && channel.getLoadGroup() != null) {
      requestWindow = getDomWindow(channel.getLoadGroup().getNotificationCallbacks());
    }

    if (requestWindow != null) {
      // Comparing top-level windows lets a request from a frame or iframe resolve to the browser
      // that hosts the page.
      requestWindow = requestWindow.getTop();
      for (nsIWebBrowser browser : observers.keySet()) {
        final nsIDOMWindow browserWindow = browser.getContentDOMWindow().getTop();
        if (requestWindow.equals(browserWindow)) {
          return observers.get(browser);
        }
      }
    }
    return null;
  }

  /**
   * Returns null for a null requestor, or when the requestor raises XPCOMException because it
   * cannot supply a DOM window, so findHttpObserver moves to its fallback or gives up.
   */
  private nsIDOMWindow getDomWindow(nsIInterfaceRequestor requestor) {
    try {
      return requestor == null ? null
          : (nsIDOMWindow) requestor.getInterface("{a6cf906b-15b3-11d2-932e-00805f8add32}");
    } catch (XPCOMException e) {
      return null;
    }
  }

  /**
   * Casts each request notification's subject to an HTTP channel, wraps it in HttpRequestImpl, and
   * hands it to the owning browser's listener through onRequest.
   */
  private class RequestObserver implements nsIObserver {
    public void observe(nsISupports subject, String topic, String data) {
      final nsIHttpChannel httpRequest = (nsIHttpChannel) subject.
          queryInterface("{9277fe09-f0cc-4cd9-bbce-581dd94b0260}");
      final HttpObserver observer = findHttpObserver(httpRequest);
      if (observer != null) {
        observer.onRequest(new HttpRequestImpl(httpRequest));
      }
    }

    /**
     * Delegates to Mozilla's helper so that XPCOM can obtain the observer interface from this Java
     * object.
     */
    public nsISupports queryInterface(String uuid) {
      return Mozilla.queryInterface(this, uuid);
    }
  }

  /**
   * Mirrors RequestObserver for the response topic: it wraps the channel in HttpResponseImpl and
   * calls onResponse.
   */
  private class ResponseObserver implements nsIObserver {
    public void observe(nsISupports subject, String topic, String data) {
      final nsIHttpChannel channel = (nsIHttpChannel) subject.
          queryInterface("{9277fe09-f0cc-4cd9-bbce-581dd94b0260}");
      final HttpObserver observer = findHttpObserver(channel);
      if (observer != null) {
        observer.onResponse(new HttpResponseImpl(channel));
      }
    }

    public nsISupports queryInterface(String uuid) {
      return Mozilla.queryInterface(this, uuid);
    }
  }
}
