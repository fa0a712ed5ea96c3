package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the parameter panel's start and stop buttons.
 */
public class StartStopEvent extends EventObject {
    /**
     * True to start the animation, false to stop it.
     */
    private boolean proceed;

    public StartStopEvent(Object source, boolean proceed) {
	super(source);
	this.proceed = proceed;
    }

    public boolean getProceed() {
	return proceed;
    }
}
