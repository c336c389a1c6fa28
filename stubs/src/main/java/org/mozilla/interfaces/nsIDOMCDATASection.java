package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMCDATASection: only the members this project calls.
 */
public interface nsIDOMCDATASection extends nsIDOMText {
}
