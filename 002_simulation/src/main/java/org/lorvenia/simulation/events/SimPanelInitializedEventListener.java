package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the panel showing the graph has been set up, so data reading can begin.
 */
public interface SimPanelInitializedEventListener extends EventListener {
    void simPanelInitialized(SimPanelInitializedEvent e);
}
