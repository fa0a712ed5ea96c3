package org.lorvenia.simulation.events;

import java.util.Vector;

/**
 * Keeps the registered TimePointEventListeners and passes each
 * event on to all of them, in order of registration, on the firing thread.
 * Listeners may be added from another thread while events are fired.
 */
public class TimePointEventProcessor implements TimePointEventListener {
    private Vector listeners = new Vector();

    /**
     * A listener that is already registered is not added twice.
     */
    public synchronized void add(TimePointEventListener l) {
	if(!listeners.contains(l))
	    listeners.add(l);
    }

    public void remove(TimePointEventListener l) {
	listeners.remove(l);
    }

    public void moveTimeSignalReceived(TimePointEvent e) {
	// works on a copy, so listeners added meanwhile do not disturb the loop
	Object[] l = listeners.toArray();
	for(int i=0; i<l.length; i++)
	    ((TimePointEventListener)l[i]).moveTimeSignalReceived(e);
    }
}
