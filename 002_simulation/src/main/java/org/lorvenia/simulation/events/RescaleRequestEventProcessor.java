package org.lorvenia.simulation.events;

import java.util.Vector;

/**
 * Keeps the registered RescaleRequestEventListeners and passes each
 * event on to all of them, in order of registration, on the firing thread.
 * Listeners may be added from another thread while events are fired.
 */
public class RescaleRequestEventProcessor implements RescaleRequestEventListener {
    private Vector listeners = new Vector();

    /**
     * A listener that is already registered is not added twice.
     */
    public synchronized void add(RescaleRequestEventListener l) {
	if(!listeners.contains(l))
	    listeners.add(l);
    }

    public void rescaleRequest(RescaleRequestEvent e) {
	// works on a copy, so listeners added meanwhile do not disturb the loop
	Object[] l = listeners.toArray();
	for(int i=0; i<l.length; i++)
	    ((RescaleRequestEventListener)l[i]).rescaleRequest(e);
    }
}
