package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIHttpChannel: only the members this project calls.
 */
public interface nsIHttpChannel extends nsIChannel {
  String NS_IHTTPCHANNEL_IID = "{9277fe09-f0cc-4cd9-bbce-581dd94b0260}";

  String getRequestMethod();
  void setRequestMethod(String method);
  void visitRequestHeaders(nsIHttpHeaderVisitor visitor);
  void setRequestHeader(String header, String value, boolean merge);
  long getResponseStatus();
  String getResponseStatusText();
  void visitResponseHeaders(nsIHttpHeaderVisitor visitor);
  void setResponseHeader(String header, String value, boolean merge);
}
