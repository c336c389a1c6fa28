/*
 * saveURI ignores the cache key, referrer, post data and extra headers that Gecko uses.
 * saveDocument ignores the data path, content type, encoding flags and wrap column, so linked
 * files are never saved and the file always holds the serializer's markup as UTF-8.
 */
package org.mozilla.xpcom.browser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.mozilla.interfaces.nsIDOMDocument;
import org.mozilla.interfaces.nsIFile;
import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsIRequest;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.interfaces.nsIWebBrowserPersist;
import org.mozilla.interfaces.nsIWebProgress;
import org.mozilla.interfaces.nsIWebProgressListener;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: saves a URL (fetched like any load,
 * with progress) or a document into a file, telling its progress listener on the XPCOM thread.
 */
public final class Persist extends Supports implements nsIWebBrowserPersist, nsIWebProgress {
  private static final long NS_ERROR_FILE_ACCESS_DENIED = 0x80520015L;
  private static final long REQUEST_STATE =
      nsIWebProgressListener.STATE_IS_REQUEST | nsIWebProgressListener.STATE_IS_NETWORK;

  private nsIWebProgressListener listener;

  public void setProgressListener(nsIWebProgressListener listener) {
    this.listener = listener;
  }

  public boolean getIsLoadingDocument() {
    return false;
  }

  private static File file(nsISupports file) {
    return new File(((nsIFile) file.queryInterface(Mozilla.getInterfaceIID(nsIFile.class))).getPath());
  }

  public void saveURI(nsIURI uri, nsISupports cacheKey, nsIURI referrer, nsIInputStream postData,
                      String extraHeaders, nsISupports file) {
    final File target = file(file);
    Channel channel = new Channel(uri.getSpec(), null);
    state(channel, nsIWebProgressListener.STATE_START, 0);
    channel.open(new Channel.Listener() {
      public void onData(Channel channel, long current, long total) {
        if (listener != null) {
          listener.onProgressChange(Persist.this, channel, (int) current, (int) total, (int) current, (int) total);
        }
      }

      public void onStop(Channel channel, byte[] body, long status) {
        state(channel, nsIWebProgressListener.STATE_STOP, status == 0 ? write(target, body) : status);
      }
    });
  }

  public void saveDocument(nsIDOMDocument document, nsISupports file, nsISupports dataPath,
                           String outputContentType, long encodingFlags, long wrapColumn) {
    Channel request = new Channel(((Dom.Document) document).getURL(), null);
    state(request, nsIWebProgressListener.STATE_START, 0);
    String html = new Serializer().serializeToString(document);
    state(request, nsIWebProgressListener.STATE_STOP, write(file(file), html.getBytes(StandardCharsets.UTF_8)));
  }

  private static long write(File target, byte[] content) {
    try {
      Files.write(target.toPath(), content);
      return 0;
    } catch (IOException e) {
      return NS_ERROR_FILE_ACCESS_DENIED;
    }
  }

  private void state(nsIRequest request, long state, long status) {
    if (listener != null) {
      listener.onStateChange(this, request, state | REQUEST_STATE, status);
    }
  }
}
