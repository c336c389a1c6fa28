package org.mozilla.xpcom.runtime;

import java.nio.charset.StandardCharsets;

import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsIScriptableInputStream;

/**
 * Part of the Mozilla runtime stand-in: reads a stream of this runtime as text.
 */
public final class ScriptableInputStream extends Supports implements nsIScriptableInputStream {
  private StringInputStream stream;

  public void init(nsIInputStream stream) {
    this.stream = (StringInputStream) stream;
  }

  public String read(long count) {
    return new String(stream.read((int) count), StandardCharsets.ISO_8859_1);
  }
}
