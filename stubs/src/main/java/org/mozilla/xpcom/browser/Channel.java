/*
 * The whole body is read into memory on a daemon thread, which posts one progress report per
 * buffer read and then one stop carrying either the bytes with status 0 or null with an error
 * code; each post is dropped once pending is false.
 */
package org.mozilla.xpcom.browser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.interfaces.nsIHttpChannel;
import org.mozilla.interfaces.nsIHttpHeaderVisitor;
import org.mozilla.interfaces.nsIInputStream;
import org.mozilla.interfaces.nsIInterfaceRequestor;
import org.mozilla.interfaces.nsILoadGroup;
import org.mozilla.interfaces.nsIObserverService;
import org.mozilla.interfaces.nsIPrefBranch;
import org.mozilla.interfaces.nsIPrefService;
import org.mozilla.interfaces.nsISeekableStream;
import org.mozilla.interfaces.nsISupports;
import org.mozilla.interfaces.nsIURI;
import org.mozilla.interfaces.nsIUploadChannel;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.runtime.IOService;
import org.mozilla.xpcom.runtime.MainThread;
import org.mozilla.xpcom.runtime.StringInputStream;
import org.mozilla.xpcom.runtime.Supports;

/**
 * Part of the browser engine of the Mozilla runtime stand-in: one load of a URL (http(s) through
 * java.net, file, data and about:blank). It is fetched on a thread of its own; what it reports is
 * posted to the XPCOM thread. HTTP loads tell the observers http-on-modify-request before they are
 * sent and http-on-examine-response when the response comes; the manual HTTP proxy of the
 * network.proxy preferences is used when type is 1, else the JVM's default proxy settings.
 */
public final class Channel extends Supports
    implements nsIHttpChannel, nsIUploadChannel, nsILoadGroup, nsIInterfaceRequestor {
  static final long NS_BINDING_ABORTED = 0x804B0002L;
  static final long NS_ERROR_UNKNOWN_HOST = 0x804B001EL;
  static final long NS_ERROR_CONNECTION_REFUSED = 0x804B000DL;
  static final long NS_ERROR_FILE_NOT_FOUND = 0x80520012L;
  static final long NS_ERROR_FAILURE = 0x80004005L;

  /**
   * What a load reports, on the XPCOM thread.
   */
  interface Listener {
    void onData(Channel channel, long current, long total);

    void onStop(Channel channel, byte[] body, long status);
  }

  private final WebBrowser browser;
  private String spec;
  private String method = "GET";
  private final Map<String, String> requestHeaders = new LinkedHashMap<String, String>();
  private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
  private StringInputStream upload;
  private String uploadType;
  private int responseStatus;
  private String responseStatusText = "";
  private String contentType = "text/html";
  private volatile boolean pending;

  /**
   * A load for the browser, or for no browser (a download).
   */
  Channel(String spec, WebBrowser browser) {
    this.spec = spec;
    this.browser = browser;
    requestHeaders.put("User-Agent", "Mozilla/5.0 (X11; Linux) Gecko");
    requestHeaders.put("Accept", "text/html,*/*");
  }

  String getSpec() {
    return spec;
  }

  String getContentType() {
    return contentType;
  }

  void setPost(String body) {
    method = "POST";
    upload = new StringInputStream();
    upload.setData(body, -1);
    uploadType = "application/x-www-form-urlencoded";
  }

  private boolean isHttp() {
    return spec.startsWith("http:") || spec.startsWith("https:");
  }

  void open(final Listener listener) {
    pending = true;
    final Proxy proxy = isHttp() ? proxy() : null;
    if (isHttp()) {
      observers().notifyObservers(this, "http-on-modify-request", null);
    }
    Thread fetch = new Thread(new Runnable() {
      public void run() {
        fetch(listener, proxy);
      }
    }, "Load " + spec);
    fetch.setDaemon(true);
    fetch.start();
  }

  /**
   * Only clears pending, so the reading loop ends and the queued reports, the stop included, are
   * dropped; a canceled Mozilla channel instead still reports its stop, with the cancel status.
   */
  void cancel() {
    pending = false;
  }

  private static nsIObserverService observers() {
    return (nsIObserverService) Mozilla.getInstance().getServiceManager().getServiceByContractID(
        "@mozilla.org/observer-service;1", nsIObserverService.NS_IOBSERVERSERVICE_IID);
  }

  private Proxy proxy() {
    nsIPrefBranch prefs = ((nsIPrefService) Mozilla.getInstance().getServiceManager().getServiceByContractID(
        "@mozilla.org/preferences-service;1", Mozilla.getInterfaceIID(nsIPrefService.class))).getBranch("network.proxy.");
    String host = prefs.getCharPref("http");
    String target = URI.create(spec).getHost();
    if (prefs.getIntPref("type") != 1 || host.length() == 0) {
      return null;
    }
    for (String skipped : prefs.getCharPref("no_proxies_on").split("[,\\s]+")) {
      if (skipped.length() > 0 && target != null && target.endsWith(skipped)) {
        return null;
      }
    }
    return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, prefs.getIntPref("http_port")));
  }

  private void post(final Runnable task) {
    MainThread.getInstance().post(new Runnable() {
      public void run() {
        if (pending) {
          task.run();
        }
      }
    });
  }

  private void fetch(final Listener listener, Proxy proxy) {
    try {
      String target = spec.startsWith("view-source:") ? spec.substring("view-source:".length()) : spec;
      InputStream in;
      long total;
      if (target.startsWith("about:")) {
        in = new ByteArrayInputStream(new byte[0]);
        total = 0;
      } else if (target.startsWith("data:")) {
        int comma = target.indexOf(',');
        String header = target.substring(5, comma);
        byte[] data = header.endsWith(";base64")
            ? Base64.getDecoder().decode(target.substring(comma + 1))
            : URLDecoder.decode(target.substring(comma + 1).replace("+", "%2B"), "UTF-8").getBytes(StandardCharsets.UTF_8);
        contentType = header.split(";")[0].length() > 0 ? header.split(";")[0] : "text/plain";
        in = new ByteArrayInputStream(data);
        total = data.length;
      } else if (target.startsWith("file:")) {
        File file = new File(URI.create(target));
        String guessed = URLConnection.guessContentTypeFromName(file.getName());
        contentType = guessed != null ? guessed : "application/octet-stream";
        in = new FileInputStream(file);
        total = file.length();
      } else {
        final HttpURLConnection connection = (HttpURLConnection) (proxy == null
            ? new URL(target).openConnection() : new URL(target).openConnection(proxy));
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (upload != null) {
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", uploadType);
          upload.seek(nsISeekableStream.NS_SEEK_SET, 0);
          OutputStream out = connection.getOutputStream();
          out.write(upload.read((int) upload.available()));
          out.close();
        }
        responseStatus = connection.getResponseCode();
        responseStatusText = connection.getResponseMessage();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
          if (header.getKey() != null) {
            // Only the first value HttpURLConnection lists for a repeated header is kept, whereas
            // Mozilla's channel reports repeated response headers merged into one value.
            responseHeaders.put(header.getKey(), header.getValue().get(0));
          }
        }
        spec = (spec.startsWith("view-source:") ? "view-source:" : "") + connection.getURL();
        String type = connection.getContentType();
        contentType = type == null ? "text/html" : type.split(";")[0].trim();
        in = responseStatus >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
          in = new ByteArrayInputStream(new byte[0]);
        }
        total = connection.getContentLengthLong();
        post(new Runnable() {
          public void run() {
            observers().notifyObservers(Channel.this, "http-on-examine-response", null);
          }
        });
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int read;
      final long expected = total;
      while (pending && (read = in.read(buffer)) > 0) {
        body.write(buffer, 0, read);
        final long current = body.size();
        post(new Runnable() {
          public void run() {
            listener.onData(Channel.this, current, expected);
          }
        });
      }
      in.close();
      stop(listener, body.toByteArray(), 0);
    } catch (UnknownHostException e) {
      stop(listener, null, NS_ERROR_UNKNOWN_HOST);
    } catch (ConnectException e) {
      stop(listener, null, NS_ERROR_CONNECTION_REFUSED);
    } catch (FileNotFoundException e) {
      stop(listener, null, NS_ERROR_FILE_NOT_FOUND);
    } catch (IOException e) {
      stop(listener, null, NS_ERROR_FAILURE);
    } catch (RuntimeException e) {
      stop(listener, null, NS_ERROR_FAILURE);
    }
  }

  private void stop(final Listener listener, final byte[] body, final long result) {
    post(new Runnable() {
      public void run() {
        pending = false;
        listener.onStop(Channel.this, body, result);
      }
    });
  }

  public String getName() {
    return spec;
  }

  public boolean isPending() {
    return pending;
  }

  /**
   * A fixed value: the flags of a Mozilla request reflect how it was loaded, for instance a cache
   * bypass on reload, but here every load answers LOAD_NORMAL.
   */
  public long getLoadFlags() {
    return LOAD_NORMAL;
  }

  public nsIURI getURI() {
    return new IOService.SimpleURI(spec);
  }

  /**
   * A download, made for no browser, has no callbacks and no load group.
   */
  public nsIInterfaceRequestor getNotificationCallbacks() {
    return browser == null ? null : this;
  }

  public nsILoadGroup getLoadGroup() {
    return browser == null ? null : this;
  }

  /**
   * The browser that made the load answers for its window.
   */
  public nsISupports getInterface(String iid) {
    return browser.getInterface(iid);
  }

  public String getRequestMethod() {
    return method;
  }

  public void setRequestMethod(String method) {
    this.method = method;
  }

  public void visitRequestHeaders(nsIHttpHeaderVisitor visitor) {
    visit(requestHeaders, visitor);
  }

  public void setRequestHeader(String header, String value, boolean merge) {
    set(requestHeaders, header, value, merge);
  }

  public long getResponseStatus() {
    return responseStatus;
  }

  public String getResponseStatusText() {
    return responseStatusText;
  }

  public void visitResponseHeaders(nsIHttpHeaderVisitor visitor) {
    visit(responseHeaders, visitor);
  }

  public void setResponseHeader(String header, String value, boolean merge) {
    set(responseHeaders, header, value, merge);
  }

  private static void visit(Map<String, String> headers, nsIHttpHeaderVisitor visitor) {
    for (Map.Entry<String, String> header : headers.entrySet()) {
      visitor.visitHeader(header.getKey(), header.getValue());
    }
  }

  private static void set(Map<String, String> headers, String header, String value, boolean merge) {
    String old = headers.get(header);
    headers.put(header, merge && old != null ? old + ", " + value : value);
  }

  public nsIInputStream getUploadStream() {
    return upload;
  }

  /**
   * The content length is ignored and the stream must be this runtime's StringInputStream, or the
   * cast throws, whereas Mozilla takes any input stream and uses the given length.
   */
  public void setUploadStream(nsIInputStream stream, String contentType, long contentLength) {
    upload = (StringInputStream) stream;
    uploadType = contentType;
  }
}
