package org.lorvenia.simulation.events;

import java.util.EventListener;

/**
 * Notified when the panel settings (e.g. the node size range) have changed.
 */
public interface PanelSettingsChangedEventListener extends EventListener {
    void panelSettingsChanged(PanelSettingsChangedEvent e);
}
