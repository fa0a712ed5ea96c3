package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the user starts or stops the animation.
 */
public interface StartStopEventListener extends EventListener {
    void startStopSignalReceived(StartStopEvent e);
}
