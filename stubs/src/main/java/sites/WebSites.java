/*
 * Answers every proxied request through one handler, which picks a page by host and path. The host
 * comes from the absolute request URI or else the Host header, with any port removed and
 * lower-cased. Any path ending in /favicon.ico gets a drawn PNG icon, the named hosts get fixed
 * search and map pages, and all other requests get 404. Pages are HTML strings with user text
 * escaped, sent as UTF-8 with their length known; requests are answered only after start.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the web sites the demo programs name (www.google.com, maps.google.com,
 * www.home.example, and /favicon.ico on any host): a small web server on 127.0.0.1 that the
 * programs reach as their HTTP proxy. Every page is computed from the request.
 */
public final class WebSites implements HttpHandler {
  private final HttpServer server;

  public WebSites(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
  }

  public static void main(String[] args) throws IOException {
    WebSites sites = new WebSites(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    sites.start();
    System.out.println("Web stand-in on 127.0.0.1:" + sites.getPort()
        + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + sites.getPort() + ")");
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
    host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
    String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
    Map<String, String> query = query(uri.getRawQuery());
    if (path.endsWith("/favicon.ico")) {
      send(exchange, 200, "image/png", favicon(host));
    } else if (host.equals("www.google.com")) {
      send(exchange, 200, google(path, query));
    } else if (host.equals("maps.google.com") && path.startsWith("/maps")) {
      send(exchange, 200, maps(query));
    } else if (host.equals("www.home.example")) {
      send(exchange, 200, page("Home", "<h1>Home</h1><p>The start page of " + host + ".</p>"
          + "<ul><li><a href=\"http://www.google.com/\">Search</a></li>"
          + "<li><a href=\"http://maps.google.com/maps?f=l\">Maps</a></li></ul>"));
    } else {
      send(exchange, 404, page("Not Found", "<h1>Not Found</h1><p>No site at " + escape(host + path) + ".</p>"));
    }
  }

  private static String google(String path, Map<String, String> query) {
    if (path.startsWith("/search") && query.containsKey("q")) {
      String what = escape(query.get("q"));
      // Unlike the real search site, the results are two fixed lines built from the query text
      // itself rather than looked up anywhere.
      return page(what + " - Search", "<h1>Results for " + what + "</h1><ol><li>" + what + " at home</li><li>"
          + what + " in the news</li></ol>");
    }
    return page("Google", "<h1>Search</h1><form action=\"/search\"><input type=\"text\" name=\"q\" size=\"40\">"
        + " <input type=\"submit\" name=\"btnG\" value=\"Search\"></form>");
  }

  /**
   * The map page has two forms, the search being the second; a search answers with what was asked
   * for and where, and the search for Acme answers with its location page.
   */
  private static String maps(Map<String, String> query) {
    String what = query.get("q");
    String where = query.containsKey("near") ? query.get("near") : "";
    if ("Acme".equals(what)) {
      return page("Acme ltd. - Maps", "<h1>Acme ltd.</h1><p>" + escape(where) + "</p><p>Map of the office at "
          + escape(query.containsKey("ll") ? query.get("ll") : "") + ".</p>");
    } else if (what != null) {
      StringBuilder results = new StringBuilder();
      for (int i = 1; i <= 3; i++) {
        results.append("<li>").append(escape(what)).append(' ').append(i).append(", ").append(escape(where)).append("</li>");
      }
      return page(escape(what) + " near " + escape(where) + " - Maps", "<h1>" + escape(what) + " near "
          + escape(where) + "</h1><ol>" + results + "</ol>" + searchForms(what, where));
    }
    return page("Maps", "<h1>Maps</h1>" + searchForms("", ""));
  }

  private static String searchForms(String what, String where) {
    return "<form action=\"/maps\"><input type=\"hidden\" name=\"f\" value=\"d\"> Directions <input type=\"text\""
        + " name=\"daddr\"></form><form action=\"/maps\">What <input type=\"text\" name=\"q\" value=\"" + escape(what)
        + "\"> Where <input type=\"text\" name=\"near\" value=\"" + escape(where)
        + "\"> <input type=\"submit\" name=\"btnG\" value=\"Search Maps\"></form>";
  }

  private static byte[] favicon(String host) throws IOException {
    BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = icon.createGraphics();
    g.setColor(new Color(Color.HSBtoRGB((host.hashCode() & 0xff) / 255f, 0.7f, 0.8f)));
    g.fillOval(0, 0, 16, 16);
    g.setColor(Color.WHITE);
    g.drawString(host.length() > 0 ? host.substring(host.startsWith("www.") ? 4 : 0).substring(0, 1).toUpperCase() : "?", 4, 13);
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(icon, "png", png);
    return png.toByteArray();
  }

  private static String page(String title, String body) {
    return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
    Map<String, String> values = new HashMap<String, String>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int equals = pair.indexOf('=');
        if (equals > 0) {
          values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
      }
    }
    return values;
  }

  private static void send(HttpExchange exchange, int status, String html) throws IOException {
    send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }
}
