package com.teamdev.jxbrowser1.event;

import java.util.Map;

/**
 * Defines the basic HTTP response methods.
 */
public interface HttpResponse {

    /**
     * Gets the HTTP status code for this HTTP response. The HTTP/1.0 and
     * HTTP/1.1 specifications define the values and meanings of these
     * status codes.
     *
     * @return HTTP status code
     */
    long getStatus();

    /**
     * Gets the HTTP status text for this HTTP response. The HTTP/1.0 and
     * HTTP/1.1 specifications define the values and meanings of these
     * status codes.
     *
     * @return HTTP status text
     */
    String getStatusText();

    /**
     * Gets the value of a response header.
     *
     * @param aName Name of response header.
     * @return The value of the response header.
     */
    String getHeader(String aName);

    /**
     * Returns map of response headers.
     *
     * @return Map<String,String> of response headers.
     */
    Map<String, String> getHeaders();

    /**
     * Sets the value for an HTTP response header.
     *
     * @param aName  The name of the response header.
     * @param aValue The values for the response header.
     */
    void setHeader(String aName, String aValue);

    /**
     * Gets the URI.
     *
     * @return URI
     */
    String getURI();

}
