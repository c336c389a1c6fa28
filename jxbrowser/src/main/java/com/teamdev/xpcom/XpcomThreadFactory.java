/*
 * Builds the XpcomThread for the current platform: on macOS one that uses the AppKit thread,
 * elsewhere one with its own message-loop thread. Both receive the remote path read from a freshly
 * loaded XpcomThreadConfig.
 */
package com.teamdev.xpcom;

import com.jniwrapper.PlatformContext;
import com.teamdev.xpcom.internal.config.XpcomThreadConfig;

import org.mozilla.xpcom.IAppFileLocProvider;

public class XpcomThreadFactory {

  public XpcomThread newXpcomThread(IAppFileLocProvider provider) {
    XpcomThreadConfig xpcomThreadConfig = new XpcomThreadConfig();
    xpcomThreadConfig.load();
    String linuxRemotePath = xpcomThreadConfig.getRemotePath();
    if (PlatformContext.isMacOS()) {
      return new MacXPCOMMessageLoopThread(provider, linuxRemotePath);
    } else {
      return new XpcMessageLoopThread(provider, linuxRemotePath);
    }
  }
}
