package org.lorvenia.simulation;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Names of the reactants whose maximum concentration rose while the
 * data was read (SimParameters.continuousUpdate), so that their queued
 * node sizes are recalculated, and for each of them a countdown of the
 * steps still to be displayed until the data set that raised the
 * maximum is on screen.
 * @see SimDataReader
 * @see ControllerDataQueue#recalculateDataSets()
 */
public class SimCache{

    private static HashSet names = new HashSet();
    private static HashMap countDowns = new HashMap();

    /**
     * Adds a name whose maximum rose in the data set that will be
     * displayed after the given number of steps.
     */
    public static synchronized void addName(String name, int steps){
	names.add(name);
	countDowns.put(name, new Integer(steps));
    }

    /**
     * @return true if the displayed step of this name counts down
     * towards the data set that raised its maximum
     */
    public static synchronized boolean markNameNecessary(String name){
	return countDowns.containsKey(name);
    }

    /**
     * One step of the name has been displayed; the countdown is dropped
     * when it reaches 0.
     */
    public static synchronized void countDown(String name){
	Integer steps = (Integer)countDowns.get(name);
	if(steps == null) return;
	if(steps.intValue() <= 1)
	    countDowns.remove(name);
	else
	    countDowns.put(name, new Integer(steps.intValue() - 1));
    }

    public static synchronized boolean containsName(String name){
	return names.contains(name);
    }

    public static synchronized int numberOfNames(){
	return names.size();
    }

    /**
     * empties the names once their sizes have been recalculated
     */
    public static synchronized void clearNames(){
	names.clear();
    }

    public static synchronized void clearAll(){
	names.clear();
	countDowns.clear();
    }
}
