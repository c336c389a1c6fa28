package org.mozilla.xpcom.runtime;

import java.net.URI;

import org.mozilla.interfaces.nsIIOService;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.xpcom.XPCOMException;

/**
 * Part of the Mozilla runtime stand-in: the IO service, making URIs (resolved against a base).
 */
public final class IOService extends Supports implements nsIIOService {
  public static final long NS_ERROR_MALFORMED_URI = 0x804B000AL;

  public nsIURI newURI(String spec, String charset, nsIURI base) {
    try {
      URI uri = base == null ? new URI(spec) : new URI(base.getSpec()).resolve(new URI(spec));
      if (uri.getScheme() == null) {
        throw new XPCOMException("No scheme in " + spec, NS_ERROR_MALFORMED_URI);
      }
      // A server address without a path names the server's root, as "/".
      if (uri.getRawAuthority() != null && uri.getRawPath().length() == 0) {
        uri = new URI(uri.getScheme() + "://" + uri.getRawAuthority() + "/"
            + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : ""));
      }
      return new SimpleURI(uri.toString());
    } catch (Exception e) {
      if (e instanceof XPCOMException) {
        throw (XPCOMException) e;
      }
      throw new XPCOMException("Malformed URI " + spec, NS_ERROR_MALFORMED_URI);
    }
  }

  /**
   * An nsIURI over its spec.
   */
  public static final class SimpleURI extends Supports implements nsIURI {
    private final String spec;

    public SimpleURI(String spec) {
      this.spec = spec;
    }

    public String getSpec() {
      return spec;
    }

    @Override
    public String toString() {
      return spec;
    }
  }
}
