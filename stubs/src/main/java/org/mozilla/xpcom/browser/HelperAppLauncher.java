package org.mozilla.xpcom.browser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.mozilla.interfaces.nsIFile;
import org.mozilla.interfaces.nsIHelperAppLauncher;
import org.mozilla.interfaces.nsIMIMEInfo;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.xpcom.XPCOMException;
import org.mozilla.xpcom.runtime.IOService;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: content the browser does not
 * display, fetched already, which the helper-app dialog may save to disk.
 */
final class HelperAppLauncher extends Supports implements nsIHelperAppLauncher, nsIMIMEInfo {
  private final String spec;
  private final String type;
  private final String fileName;
  private final byte[] content;

  HelperAppLauncher(String spec, String type, String fileName, byte[] content) {
    this.spec = spec;
    this.type = type;
    this.fileName = fileName;
    this.content = content;
  }

  public nsIURI getSource() {
    return new IOService.SimpleURI(spec);
  }

  public nsIMIMEInfo getMIMEInfo() {
    return this;
  }

  public String getType() {
    return type;
  }

  public String getSuggestedFileName() {
    return fileName;
  }

  /**
   * Writes the content into the file; no file means the user cancelled.
   */
  public void saveToDisk(nsIFile file, boolean rememberThisPreference) {
    if (file != null) {
      try {
        Files.write(new File(file.getPath()).toPath(), content);
      } catch (IOException e) {
        throw new XPCOMException("Cannot save " + spec + ": " + e.getMessage(), 0x80520015L);
      }
    }
  }

  /**
   * The content is fetched already, so no transfer is left to stop.
   */
  public void cancel(long reason) {
  }
}
