package com.teamdev.xpcom.mozilla.demo;

import java.util.EventListener;

/**
 * Listener notified when a browser navigates to a URL.
 */
public interface LocationListener extends EventListener {
    /**
     * browserNavigate(String)
     * 
     * @param url the URL navigated to
     */
    void browserNavigate(String url);
}
