/*
 * Reads and writes keys under the network.proxy. preference branch through objects that
 * ProxyManager wraps, both made when the instance is built. Each getter reads one key; each setter
 * writes one key and then saves the preference file. For example, setHttpPort(3128) stores 3128
 * under network.proxy.http_port and saves, while setHttpHost stores the host separately with its
 * own save.
 */
package com.teamdev.xpcom;

import com.teamdev.xpcom.util.ProxyManager;

import org.mozilla.interfaces.nsIPrefBranch;
import org.mozilla.interfaces.nsIPrefService;

/**
 * The runtime's network.proxy.* preferences. Each change is saved to the profile at once and used
 * by later loads. Types: 0 direct, 1 manual, 2 automatic configuration URL, 4 auto-detect.
 */
public class ProxyConfiguration {
  /**
   * Both fields are built at construction, so ProxyManager and the preferences service must be
   * reachable before an instance is made; Services makes a new instance on each call.
   */
  private final nsIPrefService service =
      ProxyManager.getInstance().proxyForService("@mozilla.org/preferences-service;1", nsIPrefService.class);
  /**
   * The branch returned by getBranch is wrapped again through proxyForObject, so calls on it also
   * go through ProxyManager.
   */
  private final nsIPrefBranch branch = ProxyManager.getInstance()
      .proxyForObject(service.getBranch("network.proxy."), nsIPrefBranch.class, true);

  private void saved() {
    // Writes all preferences, not only proxy ones, after each setter.
    service.savePrefFile(null);
  }

  public int getType() {
    // Returns the stored code as is; it is neither checked against the listed types nor mapped.
    return branch.getIntPref("type");
  }

  public void setType(int type) {
    branch.setIntPref("type", type);
    saved();
  }

  public boolean getShareProxySettings() {
    return branch.getBoolPref("share_proxy_settings");
  }

  public void setShareProxySettings(boolean share) {
    // The boolean is passed as 1 or 0, while getShareProxySettings reads it back as a boolean.
    branch.setBoolPref("share_proxy_settings", share ? 1 : 0);
    saved();
  }

  public String getHttpHost() {
    return branch.getCharPref("http");
  }

  public void setHttpHost(String host) {
    // The host is stored without validation; null or empty values go straight to the branch.
    branch.setCharPref("http", host);
    saved();
  }

  public int getHttpPort() {
    return branch.getIntPref("http_port");
  }

  public void setHttpPort(int port) {
    branch.setIntPref("http_port", port);
    saved();
  }

  public String getSslHost() {
    return branch.getCharPref("ssl");
  }

  public void setSslHost(String host) {
    branch.setCharPref("ssl", host);
    saved();
  }

  public int getSslPort() {
    return branch.getIntPref("ssl_port");
  }

  public void setSslPort(int port) {
    branch.setIntPref("ssl_port", port);
    saved();
  }

  public String getFtpHost() {
    return branch.getCharPref("ftp");
  }

  public void setFtpHost(String host) {
    branch.setCharPref("ftp", host);
    saved();
  }

  public int getFtpPort() {
    return branch.getIntPref("ftp_port");
  }

  public void setFtpPort(int port) {
    branch.setIntPref("ftp_port", port);
    saved();
  }

  public String getGopherHost() {
    return branch.getCharPref("gopher");
  }

  public void setGopherHost(String host) {
    branch.setCharPref("gopher", host);
    saved();
  }

  public int getGopherPort() {
    return branch.getIntPref("gopher_port");
  }

  public void setGopherPort(int port) {
    branch.setIntPref("gopher_port", port);
    saved();
  }

  public String getSocksHost() {
    return branch.getCharPref("socks");
  }

  public void setSocksHost(String host) {
    branch.setCharPref("socks", host);
    saved();
  }

  public int getSocksPort() {
    return branch.getIntPref("socks_port");
  }

  public void setSocksPort(int port) {
    branch.setIntPref("socks_port", port);
    saved();
  }

  public int getSocksVersion() {
    // The version is stored and read as a plain integer, with no check on its value.
    return branch.getIntPref("socks_version");
  }

  public void setSocksVersion(int version) {
    branch.setIntPref("socks_version", version);
    saved();
  }

  public String getSkipProxyFor() {
    // A single string of hosts for which the proxy is skipped, passed through unchanged.
    return branch.getCharPref("no_proxies_on");
  }

  public void setSkipProxyFor(String hosts) {
    branch.setCharPref("no_proxies_on", hosts);
    saved();
  }

  public String getAutoconfigUrl() {
    return branch.getCharPref("autoconfig_url");
  }

  public void setAutoconfigUrl(String url) {
    // The URL is stored as a plain string preference, with no check that it parses.
    branch.setCharPref("autoconfig_url", url);
    saved();
  }
}
