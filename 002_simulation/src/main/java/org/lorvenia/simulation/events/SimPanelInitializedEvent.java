package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Signals that the panel showing the graph has been set up.
 */
public class SimPanelInitializedEvent extends EventObject {
    public SimPanelInitializedEvent(Object source) {
	super(source);
    }
}
