package org.mozilla.xpcom.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.interfaces.nsIFile;
import org.mozilla.interfaces.nsIPrefBranch;
import org.mozilla.interfaces.nsIPrefService;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.XPCOMException;

/**
 * Part of the Mozilla runtime stand-in: the preferences service. Default values and user values
 * are kept apart; a user value hides the default, and only user values are saved, as
 * user_pref(...) lines of the user preferences file (PrefF) of the location provider.
 */
public final class Preferences extends Supports implements nsIPrefService {
  private static final Pattern USER_PREF = Pattern.compile("user_pref\\(\"(.*?)\",\\s*(.*)\\);");

  private final Map<String, Object> defaults = new ConcurrentHashMap<String, Object>();
  private final Map<String, Object> user = new ConcurrentHashMap<String, Object>();

  public Preferences() {
    // The runtime's own defaults for what the embedding reads.
    defaults.put("network.proxy.type", 0);
    defaults.put("network.proxy.share_proxy_settings", false);
    defaults.put("network.proxy.no_proxies_on", "localhost, 127.0.0.1");
    defaults.put("network.proxy.autoconfig_url", "");
    defaults.put("network.proxy.socks_version", 5);
    for (String protocol : new String[]{"http", "ssl", "ftp", "gopher", "socks"}) {
      defaults.put("network.proxy." + protocol, "");
      defaults.put("network.proxy." + protocol + "_port", 0);
    }
  }

  public nsIPrefBranch getBranch(String root) {
    return new Branch(root == null ? "" : root, user);
  }

  public nsIPrefBranch getDefaultBranch(String root) {
    return new Branch(root == null ? "" : root, defaults);
  }

  public void savePrefFile(nsIFile file) {
    File target = file != null ? new File(file.getPath()) : Mozilla.getInstance().getFile("PrefF");
    if (target == null) {
      return;
    }
    StringBuilder text = new StringBuilder("# Mozilla User Preferences\n\n");
    for (Map.Entry<String, Object> pref : new TreeMap<String, Object>(user).entrySet()) {
      Object value = pref.getValue();
      text.append("user_pref(").append(quote(pref.getKey())).append(", ")
          .append(value instanceof String ? quote((String) value) : value).append(");\n");
    }
    try {
      Files.write(target.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new XPCOMException("Cannot write " + target + ": " + e.getMessage(), 0x80520015L);
    }
  }

  public void load(File file) {
    if (file == null || !file.isFile()) {
      return;
    }
    try {
      for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
        // Only lines that are one whole user_pref(...) call are read, and all other lines are
        // skipped, where Mozilla's preferences parser also reads pref() and lockPref() lines.
        Matcher matcher = USER_PREF.matcher(line.trim());
        if (matcher.matches()) {
          String value = matcher.group(2).trim();
          if (value.startsWith("\"")) {
            user.put(matcher.group(1), unquote(value));
          } else if (value.equals("true") || value.equals("false")) {
            user.put(matcher.group(1), Boolean.valueOf(value));
          } else {
            user.put(matcher.group(1), Integer.valueOf(value));
          }
        }
      }
    } catch (IOException e) {
      throw new XPCOMException("Cannot read " + file + ": " + e.getMessage(), 0x80520015L);
    }
  }

  private static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static String unquote(String value) {
    return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
  }

  private final class Branch extends Supports implements nsIPrefBranch {
    private final String root;
    private final Map<String, Object> values;

    Branch(String root, Map<String, Object> values) {
      this.root = root;
      this.values = values;
    }

    private Object get(String name) {
      Object value = values.get(root + name);
      if (value == null && values == user) {
        value = defaults.get(root + name);
      }
      if (value == null) {
        throw new XPCOMException("No preference " + root + name, 0x8000FFFFL);
      }
      return value;
    }

    public boolean getBoolPref(String name) {
      // A preference of another type makes this cast throw ClassCastException, where Mozilla
      // answers a type mismatch with an XPCOM error.
      return (Boolean) get(name);
    }

    public void setBoolPref(String name, int value) {
      values.put(root + name, value != 0);
    }

    public int getIntPref(String name) {
      return (Integer) get(name);
    }

    public void setIntPref(String name, int value) {
      values.put(root + name, value);
    }

    public String getCharPref(String name) {
      return (String) get(name);
    }

    public void setCharPref(String name, String value) {
      values.put(root + name, value);
    }
  }
}
