package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMComment: only the members this project calls.
 */
public interface nsIDOMComment extends nsIDOMCharacterData {
}
