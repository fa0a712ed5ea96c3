package org.lorvenia.simulation.events;

import java.util.EventObject;

/**
 * Fired by the parameter panel when a display mode is changed.
 */
public class ModeChangedEvent extends EventObject {
    /**
     * 0: size/colour mapping, 1: global/individual node scaling,
     * 2: diameter/area scaling.
     */
    private int modeChange;
    /**
     * The minor scaling mode before the change (only set for modeChange 2).
     */
    private int oldMinorMode;

    public ModeChangedEvent(Object source, int modeChange) {
	super(source);
	this.modeChange = modeChange;
    }

    public ModeChangedEvent(Object source, int modeChange, int oldMinorMode) {
	this(source, modeChange);
	this.oldMinorMode = oldMinorMode;
    }

    public int getModeChange() {
	return modeChange;
    }

    public int getOldMinorMode() {
	return oldMinorMode;
    }
}
