package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the user has moved the time slider to a new point of time.
 */
public interface TimePointEventListener extends EventListener {
    void moveTimeSignalReceived(TimePointEvent e);
}
