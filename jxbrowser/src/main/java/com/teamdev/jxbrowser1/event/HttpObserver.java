package com.teamdev.jxbrowser1.event;

/**
 * Sees the HTTP requests of a browser before they are sent and their responses when they come.
 */
public interface HttpObserver {
  void onRequest(HttpRequest request);

  void onResponse(HttpResponse response);
}
