package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * Used to represent edges in order to make detection of clicks easy.
 */

public class LineBox implements SimColors
{
	/** edge that is represented by this click area */
	Edge line;

	/** nodes that are involved into the edge */
	Node[] node;
	
	
	/**
	 * n1 becomes the first node and n2 the second. replaceNewNode relies on this order.
	 */
	public LineBox( Node n1, Node n2, Edge l )
	{
		line = l;
		node = new Node[2];
		node[0] = n1;
		node[1] = n2;
	}

	public void drawObject(BufferedImage bi)
	{
		drawObject( bi, false);
	}

	/**
	 * Drawing is done by the edge; alignLeft is passed through unchanged.
	 */
	public void drawObject(BufferedImage bi, boolean alignLeft )
	{
		/* this is encapsuled by the edges its just a forwarding*/
		
		line.drawObject( bi, alignLeft);
	}

	public void drawOutline(BufferedImage bi)
	{
		// The outline is drawn in the edge's current colour, following its click box.
		Graphics2D ig =   (Graphics2D) bi.getGraphics();
		ig.setColor( line.getColor() );
		ig.draw( line.getClickBox() );
		ig.dispose();
	}

  	public boolean contains(double x, double y)
	{
		// Hit testing uses the edge's click box, not the drawn line.
		return line.getClickBox().contains( x, y); 
	}

	public Node getFirstNode()
	{
		return 	node[0] ;
	}

	
	public Node getSecondNode()
	{
		return 	node[1];
	}
	
	/**
	 * replaces the first or the second node of this edge with another node.
	 */
	public void replaceNode(Node n, boolean first)
	{
		// true replaces the first node, false the second.
		if ( first )
			node[0] = n;
		else 
			node[1] = n;
	}

	/**
	 * allows to replace a node in an edge lines definition. In case the first node equals 
	 * <tt>n</tt> then the second node will be replaced by <tt>np</tt>, 
	 * otherwise the first
	 */
	public void replaceNewNode(Node n, Node np )
	{
		// this depends on the internal aligning of nodes in the nodearray
    	if ( node[0] == n )
            node[1] = np ; 
        else 
            node[0] = np ;
	}

	public Edge getLine()
	{
		return line;
	}
	
	
    // delegate methods to the edge
  	public GeneralPath getClickBox()
	{
        return line.getClickBox();
	}

  	
	public Color getColor()
	{
		return line.getColor();
	}

	public void setColor( Color color)
	{
		line.setColor(color);
	}
}
