package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified by the SimDataReader when a concentration exceeded a known maximum.
 */
public interface RescaleRequestEventListener extends EventListener {
    void rescaleRequest(RescaleRequestEvent e);
}
