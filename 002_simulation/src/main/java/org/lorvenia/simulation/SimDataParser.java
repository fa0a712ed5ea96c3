package org.lorvenia.simulation;

import org.lorvenia.simulation.events.MainDataReadEventListener;

/**
 * Base of the parsers that read a simulation data file on their own
 * thread: the header goes into SimSummaryInfo (announced by a
 * MainDataReadEvent), every data line becomes a SimDataSet in
 * SimDataQueue.
 * Subclasses override start() to run themselves on a new thread kept
 * in a field, so they can be stopped and started again.
 * @see STODEDataParser
 * @see CopasiDataParser
 */
public abstract class SimDataParser extends Thread{

    /**
     * Makes the reading thread end before its next data line.
     */
    public abstract void stopThread();

    /**
     * Starts reading the data lines at the first one whose time
     * is not below the given time.
     */
    public abstract void restartParserAtTime(double time);

    public abstract void addMainDataReadEventListener(MainDataReadEventListener mdrel);
}
