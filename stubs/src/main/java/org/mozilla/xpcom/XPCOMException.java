package org.mozilla.xpcom;

/**
 * Stand-in for the Java bridge's XPCOMException: a failure of an XPCOM call with its result code.
 */
public class XPCOMException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public long errorcode;

  public XPCOMException(String message, long errorcode) {
    super(message + " (0x" + Long.toHexString(errorcode) + ")");
    this.errorcode = errorcode;
  }
}
