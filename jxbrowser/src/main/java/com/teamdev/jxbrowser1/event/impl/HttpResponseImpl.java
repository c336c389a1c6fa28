/*
 * Adapts a Mozilla HTTP channel to the HttpResponse interface, reading status, headers and URI
 * from the channel and writing headers back to it. Response headers are copied into a HashMap on
 * the first getHeaders call, and that map is returned by every later call and used by getHeader.
 */
package com.teamdev.jxbrowser1.event.impl;

import com.teamdev.jxbrowser1.event.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.interfaces.nsIHttpChannel;
import org.mozilla.interfaces.nsIHttpHeaderVisitor;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Mozilla;

public class HttpResponseImpl implements HttpResponse {


    private final nsIHttpChannel channel;
    private Map<String, String> headers;

    public HttpResponseImpl(nsIHttpChannel aChannel) {
        channel = aChannel;
    }

    public long getStatus() {
        return channel.getResponseStatus();
    }

    public String getStatusText() {
        return channel.getResponseStatusText();
    }

    public String getHeader(String aName) {
        return getHeaders().get(aName);
    }

    public Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
            channel.visitResponseHeaders(new nsIHttpHeaderVisitor() {
                public void visitHeader(String key, String value) {
                    headers.put(key, value);
                }

                public nsISupports queryInterface(String uuid) {
                    return Mozilla.queryInterface(this, uuid);
                }
            });
        }
        return headers;
    }


    public void setHeader(String aName, String aValue) {
        // The false argument is the merge flag, so the channel replaces any existing value of this
        // header instead of adding to it.
        channel.setResponseHeader(aName, aValue, false);
    }

    public String getURI() {
        return channel.getURI().getSpec();
    }

}
