package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified by a SimTimerTask after it has shown its image and updated the parameter panel.
 */
public interface SimPanelRepaintEventListener extends EventListener {
    void doneSimPanelRepaint(SimPanelRepaintEvent e);
}
