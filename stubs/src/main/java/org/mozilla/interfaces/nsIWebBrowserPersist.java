package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIWebBrowserPersist: only the members this project calls.
 */
public interface nsIWebBrowserPersist extends nsISupports {
  void setProgressListener(nsIWebProgressListener listener);
  void saveURI(nsIURI uri, nsISupports cacheKey, nsIURI referrer, nsIInputStream postData, String extraHeaders, nsISupports file);
  void saveDocument(nsIDOMDocument document, nsISupports file, nsISupports dataPath, String outputContentType, long encodingFlags, long wrapColumn);
}
