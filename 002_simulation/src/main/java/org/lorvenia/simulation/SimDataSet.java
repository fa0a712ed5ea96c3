package org.lorvenia.simulation;

import java.util.HashMap;

/**
 * One data line of a simulation data file: the time of the line and
 * the concentration (a Double) of each reactant, keyed by its name.
 * @see SimDataQueue
 */
public class SimDataSet extends HashMap{

    private final double time;

    public SimDataSet(double time){
	this.time = time;
    }

    public double getTime(){
	return time;
    }
}
