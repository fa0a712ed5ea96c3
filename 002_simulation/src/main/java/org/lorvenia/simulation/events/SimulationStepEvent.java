package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the parameter panel's next and previous buttons.
 */
public class SimulationStepEvent extends EventObject {
    /**
     * True for a step forwards, false for a step back.
     */
    private boolean direction;

    public SimulationStepEvent(Object source, boolean direction) {
	super(source);
	this.direction = direction;
    }

    public boolean getDirection() {
	return direction;
    }
}
