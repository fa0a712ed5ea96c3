package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the parameter panel when the drawn graph has to be repainted.
 */
public class GraphChangedEvent extends EventObject {
    public GraphChangedEvent(Object source) {
	super(source);
    }
}
