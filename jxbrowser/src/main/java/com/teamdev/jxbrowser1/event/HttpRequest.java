package com.teamdev.jxbrowser1.event;

import java.util.Map;

/**
 * Defines the basic HTTP request methods.
 */
public interface HttpRequest {

    /**
     * The HTTP method. Usual methods are GET, POST or HEAD.
     * @return HTTP method.
     */
    String getMethod();

    /**
     * Gets the value of a request header.
     *
     * @param aName Name of request header.
     * @return The value of the request header.
     */
    String getHeader(String aName);

    /**
     * Returns map of request headers.
     *
     * @return Map<String,String> of request headers.
     */
    Map<String, String> getHeaders();

    /**
     * Sets the value for an HTTP request header.
     *
     * @param aName  The name of the request header.
     * @param aValue The values for the request header.
     */
    void setHeader(String aName, String aValue);

    /**
     * The HTTP POST data.
     * @return POST data.
     */
    String getPOSTData();

    /**
     * Sets HTTP POST data.
     * @param aUploadString POST data to set.
     */
    void setPOSTData(String aUploadString);

    /**
     * Gets the URI.
     *
     * @return URI
     */
    String getURI();

}
