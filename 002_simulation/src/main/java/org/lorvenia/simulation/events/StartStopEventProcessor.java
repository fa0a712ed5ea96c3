package org.lorvenia.simulation.events;

import java.util.Vector;

/**
 * Keeps the registered StartStopEventListeners and passes each
 * event on to all of them, in order of registration, on the firing thread.
 * Listeners may be added from another thread while events are fired.
 */
public class StartStopEventProcessor implements StartStopEventListener {
    private Vector listeners = new Vector();

    /**
     * A listener that is already registered is not added twice.
     */
    public synchronized void add(StartStopEventListener l) {
	if(!listeners.contains(l))
	    listeners.add(l);
    }

    public void remove(StartStopEventListener l) {
	listeners.remove(l);
    }

    public void startStopSignalReceived(StartStopEvent e) {
	// works on a copy, so listeners added meanwhile do not disturb the loop
	Object[] l = listeners.toArray();
	for(int i=0; i<l.length; i++)
	    ((StartStopEventListener)l[i]).startStopSignalReceived(e);
    }
}
