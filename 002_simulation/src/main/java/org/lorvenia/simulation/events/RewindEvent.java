package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the parameter panel's rewind button.
 */
public class RewindEvent extends EventObject {
    public RewindEvent(Object source) {
	super(source);
    }
}
