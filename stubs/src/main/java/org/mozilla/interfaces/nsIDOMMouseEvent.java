package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMMouseEvent: only the members this project calls.
 */
public interface nsIDOMMouseEvent extends nsIDOMUIEvent {
  int getClientX();
  int getClientY();
}
