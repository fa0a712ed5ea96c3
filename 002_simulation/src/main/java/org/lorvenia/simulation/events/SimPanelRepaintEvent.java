package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by a SimTimerTask after it has shown its simulation step.
 */
public class SimPanelRepaintEvent extends EventObject {
    /**
     * Number of the timer task that has done the repaint.
     */
    public int eventNumber;

    public SimPanelRepaintEvent(Object source, int taskNumber) {
	super(source);
	this.eventNumber = taskNumber;
    }
}
