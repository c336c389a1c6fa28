package com.teamdev.jxbrowser1.impl.c;

import com.teamdev.jxbrowser.ContentHandler;

/**
 * Holds the content handler that browsers registered last, which the helper-app dialog asks
 * about content the engine does not display.
 */
public final class d {
  private static final d instance = new d();

  private volatile ContentHandler handler;

  private d() {
  }

  public static d a() {
    return instance;
  }

  public ContentHandler getHandler() {
    return handler;
  }

  public void setHandler(ContentHandler handler) {
    this.handler = handler;
  }
}
