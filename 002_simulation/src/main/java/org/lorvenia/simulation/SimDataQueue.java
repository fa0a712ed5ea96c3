package org.lorvenia.simulation;

import java.util.Vector;

/**
 * First in first out queue between the parser thread, which puts one
 * SimDataSet per data line, and the SimDataReader, which takes them
 * out in the same order.
 */
public class SimDataQueue{

    private static Vector queue = new Vector(5000, 1000);
    /**
     * Set by the parser after it has put the last data line of the file.
     */
    public static volatile boolean endOfFileReached = false;

    public static synchronized void put(SimDataSet dataSet){
	queue.add(dataSet);
    }

    /**
     * Removes and returns the oldest data set, or null if the queue is
     * empty.
     */
    public static synchronized SimDataSet get(){
	if(queue.isEmpty()) return null;
	return (SimDataSet)queue.remove(0);
    }

    /**
     * number of data sets in the queue
     */
    public static synchronized int size(){
	return queue.size();
    }

    /**
     * Empties the queue for a new reading process, which has to reach
     * the end of the file again.
     */
    public static synchronized void resetQueue(){
	queue.removeAllElements();
	endOfFileReached = false;
    }
}
