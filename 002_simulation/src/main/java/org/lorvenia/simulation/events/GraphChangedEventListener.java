package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the settings of the drawn graph have changed.
 */
public interface GraphChangedEventListener extends EventListener {
    void graphChanged(GraphChangedEvent e);
}
