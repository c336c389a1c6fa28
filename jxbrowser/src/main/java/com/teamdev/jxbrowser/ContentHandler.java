package com.teamdev.jxbrowser;

import java.net.URL;

/**
 * Takes content that a browser does not display.
 */
public interface ContentHandler {
  boolean canHandleContent(String contentType);

  void handleContent(URL url);

  boolean isPreferred(String contentType);
}
