package com.teamdev.jxbrowser.event;

/**
 * A request listener that ignores every event; subclasses take the ones they need.
 */
public class RequestAdapter implements RequestListener {
  public void locationChanged(LocationEvent event) {
  }

  public void progressChanged(ProgressEvent event) {
  }

  public void securityChanged(SecurityEvent event) {
  }

  public void stateChanged(StateEvent event) {
  }

  public void statusChanged(StatusEvent event) {
  }
}
