package com.teamdev.xpcom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the failures of calls that did not wait. It is its own factory, so it can be given where a
 * factory is asked for.
 */
public class DefaultAsyncHandler implements AsyncHandler, AsyncHandlerFactory {
  private static final Logger LOG = LoggerFactory.getLogger(DefaultAsyncHandler.class);

  public void after(Throwable t) {
    if (t != null) {
      LOG.error("Asynchronous XPCOM call failed", t);
    }
  }

  public AsyncHandler createHandler() {
    return this;
  }
}
