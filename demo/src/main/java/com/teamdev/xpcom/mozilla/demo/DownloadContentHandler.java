package com.teamdev.xpcom.mozilla.demo;

import com.teamdev.jxbrowser.ContentHandler;
import com.teamdev.jxbrowser.DownloadManager;
import com.teamdev.jxbrowser.DownloadManagerFactory;
import com.teamdev.jxbrowser.WebBrowser;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * DownloadContentHandler is a ContentHandler implementation that determines if the MIMETYPE of
 * the resource is a pre-defined MIMETYPE and if not, hands that resource to the browser's
 * download manager.
 */
public class DownloadContentHandler implements ContentHandler {
    private WebBrowser browser;
    /**
     * Content types left to the browser itself. Matching is exact and case-sensitive, so
     * "text/HTML" or "text/html; charset=utf-8" is not found.
     */
    private Set<String> contents;

    /**
     * Creates a new download handler for the given <code>WebBrowser</code> instance.
     * @param browser The instance of the <code>WebBrowser</code> to which this handler applies.
     */
    public DownloadContentHandler(WebBrowser browser) {
        this.contents = new HashSet<String>();
        this.browser = browser;
        // Content types that are not passed to the download manager
        this.contents.add("text/html");
        this.contents.add("text/plain");
        this.contents.add("text/richtext");
        this.contents.add("text/x-setext");
        this.contents.add("text/enriched");
        this.contents.add("text/tab-separated-values");
        this.contents.add("text/sgml");
        this.contents.add("text/x-speech");
        this.contents.add("text/css");
        this.contents.add("text/xml");
        this.contents.add("application/dsssl (proposed)");
    }

    
    /**
     * Returns true for every type not in the set, including null. This handler therefore claims
     * everything except the listed types.
     */
    public synchronized boolean canHandleContent(String contentType) {
        return !contents.contains(contentType);
    }

    /**
     * Hands the URL to the download manager bound to this handler's browser.
     */
    public synchronized void handleContent(URL url) {
        DownloadManager dlManager =
            DownloadManagerFactory.getInstance().getDownloadManager(browser);
        dlManager.addDownload(url);
    }

    public synchronized boolean isPreferred(String contentType) {
        return (!contents.contains(contentType));
    }
}
