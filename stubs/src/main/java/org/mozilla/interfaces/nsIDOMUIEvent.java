package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMUIEvent: only the members this project calls.
 */
public interface nsIDOMUIEvent extends nsIDOMEvent {
}
