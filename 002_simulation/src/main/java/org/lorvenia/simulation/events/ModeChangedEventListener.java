package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when a display mode has been changed in the parameter panel.
 */
public interface ModeChangedEventListener extends EventListener {
    void modeChanged(ModeChangedEvent e);
}
