/*
 * Wraps a Java string in a new runtime string input stream, which callers then read as a plain
 * nsIInputStream.
 */
package com.teamdev.xpcom.util.io;

import com.teamdev.xpcom.util.XPCOMManager;

import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsIStringInputStream;

/**
 * Makes runtime input streams over strings.
 */
public class StringStreamFactory {
  public nsIInputStream createInputStream(String data) {
    nsIStringInputStream stream = XPCOMManager.getInstance()
        .createInstance("@mozilla.org/io/string-input-stream;1", nsIStringInputStream.class);
    // A length of -1 lets the stream take the whole string.
    stream.setData(data, -1);
    return stream;
  }
}
