package com.teamdev.xpcom;

/**
 * Gives the handler for each call that does not wait; it is asked when the call is made.
 */
public interface AsyncHandlerFactory {
  AsyncHandler createHandler();
}
