package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIScriptableInputStream: only the members this project calls.
 */
public interface nsIScriptableInputStream extends nsISupports {
  String NS_ISCRIPTABLEINPUTSTREAM_IID = "{a2a32f90-9b90-11d3-a189-0050041caf44}";

  void init(nsIInputStream stream);
  String read(long count);
}
