package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsISeekableStream: only the members this project calls.
 */
public interface nsISeekableStream extends nsISupports {
  String NS_ISEEKABLESTREAM_IID = "{8429d350-1040-4661-8b71-f2a6ba455980}";

  int NS_SEEK_SET = 0;

  void seek(int whence, long offset);
}
