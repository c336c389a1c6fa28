package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMCharacterData: only the members this project calls.
 */
public interface nsIDOMCharacterData extends nsIDOMNode {
  String getData();
  void setData(String data);
  int getLength();
}
