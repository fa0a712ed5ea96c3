package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified by the SimDataReader when it has put the first data set into an empty ControllerDataQueue.
 */
public interface StartedSimQueueFillingEventListener extends EventListener {
    void startedSimQueueFilling(StartedSimQueueFillingEvent e);
}
