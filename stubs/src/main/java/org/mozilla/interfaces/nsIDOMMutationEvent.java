package org.mozilla.interfaces;

/**
 * Stand-in for the Mozilla runtime interface nsIDOMMutationEvent: only the members this project calls.
 */
public interface nsIDOMMutationEvent extends nsIDOMEvent {
}
