package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMWindow2: only the members this project calls.
 */
public interface nsIDOMWindow2 extends nsIDOMWindow {
  nsIDOMEventTarget getWindowRoot();
}
