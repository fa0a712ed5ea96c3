package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the SimDataReader when the first data set has been put into an empty ControllerDataQueue.
 */
public class StartedSimQueueFillingEvent extends EventObject {
    public StartedSimQueueFillingEvent(Object source) {
	super(source);
    }
}
