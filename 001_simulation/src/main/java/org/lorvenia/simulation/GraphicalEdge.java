/*
 * Holds one drawn connection between two GraphicalNode objects plus optional intermediate base
 * points along its route; a null base-point array stands for a straight line, as toString reports.
 */
package org.lorvenia.simulation;

import java.awt.geom.Point2D;

public class GraphicalEdge{

	private GraphicalNode startNode;
	private GraphicalNode endNode;
	private Point2D.Double[] basePoints;

	public GraphicalEdge(GraphicalNode s, GraphicalNode e, Point2D.Double[] bp){
		startNode=s;
		endNode=e;
		basePoints=bp;
	}

	public GraphicalEdge(){}

	public GraphicalNode getStartNode(){
		return startNode;
	}
	public void setStartNode(GraphicalNode n){
		startNode=n;
	}

	public GraphicalNode getEndNode(){
		return endNode;
	}
	public void setEndNode(GraphicalNode n){
		endNode=n;
	}
	public Point2D.Double[] getBasePoints(){
		return basePoints;
	}
	public void setBasePoints(Point2D.Double[] bp){
		basePoints=bp;
	}

	/**
	 * Replaces a point only when the array exists and i lies in 0..length-1, returning i on
	 * success and -1 otherwise, e.g. i=3 on a 3-element array gives -1.
	 */
	public int setBasePoint(int i,Point2D.Double p){
		if(basePoints!=null&&i>=0&&i<=basePoints.length-1)
			basePoints[i]=p;
		else
			return -1;

		return i;
	}

	public String toString(){
		// Both end nodes must be set here, since toString is called on each.
		String s=new StringBuffer(startNode.toString()).append("\n").append(endNode.toString()).append("\n").toString();

		if(basePoints!=null){
			for(int i=0;i<basePoints.length;i++){
				if(basePoints[i]!=null){
					s=new StringBuffer(s).append(new StringBuffer(basePoints[i].getX()+"").append("  ").append(basePoints[i].getY()+"").append("   ").toString()).toString();
				}
				else
					s=s+" null ";
			}
		}
		else s=s+"straight line\n";

		return s;
	}
}
