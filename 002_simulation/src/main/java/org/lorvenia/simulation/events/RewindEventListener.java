package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the user rewinds the animation to its beginning.
 */
public interface RewindEventListener extends EventListener {
    void rewindSignalReceived(RewindEvent e);
}
