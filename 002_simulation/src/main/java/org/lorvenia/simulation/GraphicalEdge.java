package org.lorvenia.simulation;

import java.awt.geom.Point2D;

/**
 * A null basePoints array stands for a straight line from the start node to the end node.
 */
public class GraphicalEdge 
{
	private GraphicalNode startNode ;
	private GraphicalNode endNode ;
	private Point2D.Double[] basePoints ;
	
	public GraphicalEdge( GraphicalNode startNode, 
						  GraphicalNode endNode,
						  Point2D.Double[] basePoints ) 
	{
		this.startNode = startNode ;
		this.endNode = endNode ;
		// The array is stored without copying, so setBasePoint also changes the caller's array.
		this.basePoints = basePoints ;
	}
	/**
	 * Leaves both nodes and the base points null. Set both nodes before calling toString.
	 */
	public GraphicalEdge()
	{
		
	}
	public GraphicalNode getStartNode()
	{
		return startNode ;
	}
	public void setStartNode( GraphicalNode node )
	{
		startNode = node ;
	}
	public GraphicalNode getEndNode()
	{
		return endNode ;
	}
	public void setEndNode( GraphicalNode node )
	{
		endNode = node ;
	}
	public Point2D.Double[] getBasePoints()
	{
		return basePoints ;
	}
	public void setBasePoints( Point2D.Double[] basePoints )
	{
		this.basePoints = basePoints ;
	}
	/**
	 * replaces the base point at the given index
	 * 
	 * @param col index of the base point
	 * @param newBasePoint the new base point
	 * @return the index, or -1 if there are no base points or the index is out of range
	 */
	public int setBasePoint( int col, Point2D.Double newBasePoint  )
	{
		if ( basePoints == null  || col < 0 || col > basePoints.length - 1 )
			return -1 ;
        else
			basePoints[col] = newBasePoint ;
        return col ;
	}
	public String toString()
	{
		String toReturn = startNode.toString() + "\n" + endNode.toString() + "\n" ;
		if ( basePoints != null )
			for ( int i = 0 ; i < basePoints.length ; i++ )
			{
				if ( basePoints[i] != null )
					toReturn += basePoints[i].getX() + "  " + basePoints[i].getY() + "   " ;
				else
					toReturn += " null " ;
			}
		else
			toReturn += "straight line\n" ;
		return toReturn ;
	}
}
