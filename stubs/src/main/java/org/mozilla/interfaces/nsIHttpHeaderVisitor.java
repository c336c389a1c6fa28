package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIHttpHeaderVisitor: only the members this project calls.
 */
public interface nsIHttpHeaderVisitor extends nsISupports {
  void visitHeader(String header, String value);
}
