/*
 * Adapts a Mozilla HTTP channel to the HttpRequest interface, so listeners can read and change an
 * outgoing request. Every method delegates to the channel given at construction. getHeaders copies
 * the request headers into a HashMap on first use and keeps it, and getHeader looks names up in
 * that map. getPOSTData reads the upload body without consuming it, and setPOSTData replaces the
 * body and turns the request into a POST.
 */
package com.teamdev.jxbrowser1.event.impl;

import com.teamdev.jxbrowser1.event.HttpRequest;
import com.teamdev.xpcom.util.io.StringStreamFactory;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.interfaces.nsIHttpChannel;
import org.mozilla.interfaces.nsIHttpHeaderVisitor;
import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsIScriptableInputStream;
import org.mozilla.interfaces.nsISeekableStream;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIUploadChannel;
import org.mozilla.xpcom.Mozilla;

public class HttpRequestImpl implements HttpRequest {

    private final nsIHttpChannel channel;
    private Map<String, String> headers;

    public HttpRequestImpl(nsIHttpChannel aChannel) {
        channel = aChannel;
    }

    public String getMethod() {
        return channel.getRequestMethod();
    }

    public String getHeader(String aName) {
        return getHeaders().get(aName);
    }

    public Map<String, String> getHeaders() {
        // The map is built once, from the headers present at the first call, and later calls
        // (getHeader included) return that same map; lookups are case-sensitive on the names
        // exactly as the channel reported them.
        if (headers == null) {
            headers = new HashMap<String, String>();
            channel.visitRequestHeaders(new nsIHttpHeaderVisitor() {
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
        channel.setRequestHeader(aName, aValue, false);
    }


    public String getPOSTData() {
        nsIUploadChannel upLoadChannel = (nsIUploadChannel) channel.queryInterface("{ddf633d8-e9a4-439d-ad88-de636fd9bb75}");
        nsIInputStream stream = upLoadChannel.getUploadStream();
        nsISeekableStream streamSeekableStream = (nsISeekableStream) stream.queryInterface("{8429d350-1040-4661-8b71-f2a6ba455980}");

        nsIScriptableInputStream streamScriptableStream = (nsIScriptableInputStream) Mozilla.getInstance()
                .getServiceManager().getServiceByContractID("@mozilla.org/scriptableinputstream;1",
                        "{a2a32f90-9b90-11d3-a189-0050041caf44}");
        streamScriptableStream.init(stream);
        // The whole body is read in one call, sized by what the stream reports as available.
        String data = streamScriptableStream.read(stream.available());
        // Rewinding to offset 0 leaves the upload stream at its start, so whatever reads the body
        // after this call still sees all of it.
        streamSeekableStream.seek(nsISeekableStream.NS_SEEK_SET, 0);

        return data;
    }


    public void setPOSTData(String aUploadString) {
        nsIUploadChannel upLoadChannel = (nsIUploadChannel) channel.queryInterface("{ddf633d8-e9a4-439d-ad88-de636fd9bb75}");
        // The new body is sent as form-encoded data, and the method is set to POST afterwards, so
        // the request goes out as POST whatever method it had.
        upLoadChannel.setUploadStream(new StringStreamFactory().createInputStream(aUploadString),"application/x-www-form-urlencoded",  -1);
        channel.setRequestMethod("POST");
    }

    public String getURI() {
        return channel.getURI().getSpec();
    }
}
