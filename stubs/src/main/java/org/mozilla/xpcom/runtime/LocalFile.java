package org.mozilla.xpcom.runtime;

import org.mozilla.interfaces.nsILocalFile;

/**
 * Part of the Mozilla runtime stand-in: a file of the local file system, by path.
 */
public final class LocalFile extends Supports implements nsILocalFile {
  private String path;

  public void initWithPath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
