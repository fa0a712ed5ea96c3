package org.lorvenia.simulation;

import java.awt.Color;

/**
 * One animation step of a node in the SVG movie: from start time to
 * stop time (in ms) the node takes the given size or colour.
 * @see SimPureDataParser
 * @see SVGMovieWriter
 */
public class NodeDataSet{

    private int startTime;
    private int stopTime;
    private int size;
    private Color color;

    public NodeDataSet(int startTime, int stopTime, int size){
	this.startTime = startTime;
	this.stopTime = stopTime;
	this.size = size;
    }

    public NodeDataSet(int startTime, int stopTime, Color color){
	this.startTime = startTime;
	this.stopTime = stopTime;
	this.color = color;
    }

    public int getStartTime(){
	return startTime;
    }

    public int getStopTime(){
	return stopTime;
    }

    public int getSize(){
	return size;
    }
}
