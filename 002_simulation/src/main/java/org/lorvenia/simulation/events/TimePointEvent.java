package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the SimSlider when the user has released it at a new point of time.
 */
public class TimePointEvent extends EventObject {
    /**
     * The simulation time chosen on the slider.
     */
    private double time;

    public TimePointEvent(Object source, double time) {
	super(source);
	this.time = time;
    }

    public double getTime() {
	return time;
    }
}
