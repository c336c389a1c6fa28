package org.mozilla.xpcom.runtime;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.mozilla.interfaces.nsISeekableStream;
import org.mozilla.interfaces.nsIStringInputStream;

/**
 * Part of the Mozilla runtime stand-in: an input stream over a string, read from a position that
 * seek moves.
 */
public final class StringInputStream extends Supports implements nsIStringInputStream, nsISeekableStream {
  private byte[] data = new byte[0];
  private int position;

  public void setData(String text, int length) {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    data = length < 0 || length >= bytes.length ? bytes : Arrays.copyOf(bytes, length);
    position = 0;
  }

  public long available() {
    return data.length - position;
  }

  public void seek(int whence, long offset) {
    position = (int) (whence == NS_SEEK_SET ? offset : whence == 1 ? position + offset : data.length + offset);
  }

  /**
   * Reads up to count bytes from the current position.
   */
  public byte[] read(int count) {
    int end = Math.min(data.length, position + Math.max(0, count));
    byte[] chunk = Arrays.copyOfRange(data, position, end);
    position = end;
    return chunk;
  }
}
