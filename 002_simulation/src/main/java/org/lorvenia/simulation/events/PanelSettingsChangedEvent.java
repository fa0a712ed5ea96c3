package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Signals that the panel settings have changed, so node sizes must be recalculated.
 */
public class PanelSettingsChangedEvent extends EventObject {
    public PanelSettingsChangedEvent(Object source) {
	super(source);
    }
}
