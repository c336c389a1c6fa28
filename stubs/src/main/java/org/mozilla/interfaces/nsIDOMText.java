package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMText: only the members this project calls.
 */
public interface nsIDOMText extends nsIDOMCharacterData {
}
