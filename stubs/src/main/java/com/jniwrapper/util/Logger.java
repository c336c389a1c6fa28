/*
 * Hands each message to an slf4j logger for the given class, as text.
 */
package com.jniwrapper.util;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the native-call library's logger: hands each message on to slf4j.
 */
public final class Logger {
  private final org.slf4j.Logger logger;

  private Logger(Class<?> type) {
    logger = LoggerFactory.getLogger(type);
  }

  public static Logger getInstance(Class<?> type) {
    return new Logger(type);
  }

  public void info(Object message) {
    logger.info(String.valueOf(message));
  }

  public void warn(Object message) {
    logger.warn(String.valueOf(message));
  }

  public void error(Object message) {
    if (message instanceof Throwable) {
      logger.error("", (Throwable) message);
    } else {
      logger.error(String.valueOf(message));
    }
  }

  public void error(Object message, Throwable t) {
    logger.error(String.valueOf(message), t);
  }
}
