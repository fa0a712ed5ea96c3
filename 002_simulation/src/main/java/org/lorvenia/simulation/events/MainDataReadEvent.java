package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by a SimDataParser when it has read the header of a data file into SimSummaryInfo.
 */
public class MainDataReadEvent extends EventObject {
    /**
     * True if the header was read successfully, false if it held a malformed number.
     */
    private boolean status;

    public MainDataReadEvent(Object source, boolean status) {
	super(source);
	this.status = status;
    }

    public boolean getStatus() {
	return status;
    }
}
