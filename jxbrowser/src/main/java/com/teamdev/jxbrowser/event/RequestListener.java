/*
 * Gives one callback per kind of load event; implementers must define all five or extend
 * RequestAdapter to skip some.
 */
package com.teamdev.jxbrowser.event;

import java.util.EventListener;

/**
 * Follows the loads of a browser.
 */
public interface RequestListener extends EventListener {
  void locationChanged(LocationEvent event);

  void progressChanged(ProgressEvent event);

  void securityChanged(SecurityEvent event);

  void stateChanged(StateEvent event);

  void statusChanged(StatusEvent event);
}
