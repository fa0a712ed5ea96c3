package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the user asks for a single step forwards or backwards.
 */
public interface SimulationStepEventListener extends EventListener {
    void performSimulationStep(SimulationStepEvent e);
}
