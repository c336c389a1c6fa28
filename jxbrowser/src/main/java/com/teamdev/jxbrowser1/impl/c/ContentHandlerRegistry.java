package com.teamdev.jxbrowser1.impl.c;

import com.teamdev.jxbrowser.ContentHandler;

/**
 * Holds the content handler that browsers registered last, which the helper-app dialog asks
 * about content the engine does not display.
 */
public final class ContentHandlerRegistry {
  private static final ContentHandlerRegistry instance = new ContentHandlerRegistry();

  private volatile ContentHandler handler;

  private ContentHandlerRegistry() {
  }

  public static ContentHandlerRegistry getInstance() {
    return instance;
  }

  public ContentHandler getHandler() {
    return handler;
  }

  public void setHandler(ContentHandler handler) {
    this.handler = handler;
  }
}
