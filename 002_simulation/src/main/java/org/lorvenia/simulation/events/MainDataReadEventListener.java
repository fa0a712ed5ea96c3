package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified by a SimDataParser once the header of a simulation data file has been read.
 */
public interface MainDataReadEventListener extends EventListener {
    void readingOfMainDataFinished(MainDataReadEvent e);
}
