package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIUploadChannel: only the members this project calls.
 */
public interface nsIUploadChannel extends nsISupports {
  String NS_IUPLOADCHANNEL_IID = "{ddf633d8-e9a4-439d-ad88-de636fd9bb75}";

  nsIInputStream getUploadStream();
  void setUploadStream(nsIInputStream stream, String contentType, long contentLength);
}
