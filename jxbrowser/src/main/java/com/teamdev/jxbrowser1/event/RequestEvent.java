/*
 * Wraps the XPCOM web-progress object and request behind a browser event and exposes them through
 * plain Java getters. isLoadingDocument runs its query on the Mozilla thread, waiting for it when
 * called from another thread. The load-flag, pending and name getters call the request on whatever
 * thread calls them. getRequest and getWebProgress hand back the raw XPCOM objects typed as
 * Object.
 */
package com.teamdev.jxbrowser1.event;

import com.teamdev.jxbrowser.WebBrowser;
import com.teamdev.xpcom.Xpcom;

import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsIWebProgress;

public abstract class RequestEvent extends WebBrowserEvent {

  private final nsIWebProgress webProgress;
  private final nsIRequest request;
  private static final long serialVersionUID = -8689675068231849634L;

  public RequestEvent(final WebBrowser webBrowser,
                      final nsIWebProgress webProgress,
                      final nsIRequest request) {
    super(webBrowser);
    this.webProgress = webProgress;
    this.request = request;
  }

  public boolean isLoadingDocument() {
    // The flag is held in an AtomicBoolean because the anonymous Runnable cannot assign a local
    // variable; it is read only after the Runnable has finished, either run directly or through
    // invokeAndWait.
    final AtomicBoolean loadingDocument = new AtomicBoolean();
    final Runnable runnable = new Runnable() {
      public void run() {
        loadingDocument.set(webProgress.getIsLoadingDocument());
      }
    };
    if (!Xpcom.isMozillaThread()) {
      Xpcom.invokeAndWait(runnable);
    } else {
      runnable.run();
    }
    return loadingDocument.get();
  }

  /**
   * The load-flag getters read the request directly on the calling thread, unlike
   * isLoadingDocument. Each is true only when all bits of its mask are set; isLoadNormal, whose
   * flag is zero, only when no flag is set.
   */
  public boolean isLoadNormal() {
    // For example, with flags LOAD_BACKGROUND | LOAD_FROM_CACHE this returns false, while
    // isLoadBackground and isLoadFromCache both return true.
    return request.getLoadFlags() == nsIRequest.LOAD_NORMAL;
  }

  public boolean isLoadBackground() {
    return (request.getLoadFlags() & nsIRequest.LOAD_BACKGROUND) == nsIRequest.LOAD_BACKGROUND;
  }

  public boolean isLoadInhibitCaching() {
    return (request.getLoadFlags() & nsIRequest.LOAD_INHIBIT_CACHING) == nsIRequest.LOAD_INHIBIT_CACHING;
  }

  public boolean isLoadInhibitPersistenCaching() {
    return (request.getLoadFlags() & nsIRequest.LOAD_INHIBIT_PERSISTENT_CACHING) == nsIRequest.LOAD_INHIBIT_PERSISTENT_CACHING;
  }

  public boolean isLoadByPassCache() {
    return (request.getLoadFlags() & nsIRequest.LOAD_BYPASS_CACHE) == nsIRequest.LOAD_BYPASS_CACHE;
  }

  public boolean isLoadFromCache() {
    return (request.getLoadFlags() & nsIRequest.LOAD_FROM_CACHE) == nsIRequest.LOAD_FROM_CACHE;
  }

  public boolean isRequestPending() {
    return request.isPending();
  }

  public String getRequestUrlName() {
    return request.getName();
  }

  public Object getRequest() {
    return request;
  }

  public Object getWebProgress() {
    return webProgress;
  }
}
