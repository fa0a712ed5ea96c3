package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the SimDataReader when a concentration exceeded the maximum known so far, so the queued node sizes must be rescaled.
 */
public class RescaleRequestEvent extends EventObject {
    public RescaleRequestEvent(Object source) {
	super(source);
    }
}
