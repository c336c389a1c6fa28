package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMHTMLImageElement: only the members this project calls.
 */
public interface nsIDOMHTMLImageElement extends nsIDOMHTMLElement {
  String getSrc();
  String getAlt();
  int getWidth();
  int getHeight();
}
