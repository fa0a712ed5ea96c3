/*
 * Keeps a drawable graph as a list of nodes, re-sorted after every node insertion, and a list of
 * connections, and applies whole-graph operations to both: scaling, moving, centering, bounds,
 * drawing into a BufferedImage, and bulk updates of node size, color and visibility. Name lookups
 * depend on that sorting. They binary-search the node list and then widen the hit to the whole run
 * of equal names. A node is rendered with renderObject before it is drawn. The draw methods either
 * render first or reuse shapes from an earlier render, such as the one done by modifyNode or
 * updateNodeShapesInQueue.
 */
package org.lorvenia.simulation;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Vector;

public class Graph 
{
    /**
     * Sorted by Node's natural order after each addNode or addNodes call. The name searches below
     * assume this order, so nodes must not enter this list any other way.
     */
    private LinkedList nodes ;
    /**
     * Kept in insertion order; nothing in this class searches it.
     */
    private LinkedList connections ;
    public static double zoomFactor = 1 ;
    /**
     * Passed to Node.updateNode by modifyNode; no method in this class assigns it after
     * initialization.
     */
    private int nodeMode = 0 ;

	
    /**
     * Constructor for the Graph object
     */
    public Graph() 
    {
        nodes = new LinkedList() ;
        connections = new LinkedList() ;
    }
    
	public void addNode( Node node ) 
	{
		nodes.add( node ) ;
		// Sorting on every single add costs one full sort per node; addNodes sorts once for a
		// whole batch.
		Collections.sort( nodes ) ;
	}
	
	public void addConnection( Connection connection ) 
	{
		connections.add( connection ) ;
	}

    public void addNodes( Vector vector ) 
    {
        nodes.addAll( vector ) ;
        Collections.sort( nodes ) ;
    }

    public void addConnections( Vector vector ) 
    {
        connections.addAll( vector ) ;
    }
    /**
     * Scales the static font size once, then every node and every connection by the same factor,
     * so labels, shapes and lines stay in proportion.
     */
    public void rescaleGraph( double factor )
    {
        Node.rescaleFontSize( factor ) ;
        for ( int i = 0 ; i < nodes.size() ; i++ )
            ( ( Node )( nodes.get( i ) ) ).rescaleNode( factor ) ;
        for ( int i = 0 ; i < connections.size() ; i++ )
            ( ( Connection ) connections.get( i ) ).rescaleConnection( factor ) ;
    }
    public void rescaleGraph( double factor_x, double factor_y )
    {
        Node.rescaleFontSize( factor_x, factor_y ) ;
        for ( int i = 0 ; i < nodes.size() ; i++ )
            ( ( Node )( nodes.get( i ) ) ).rescaleNode( factor_x, factor_y ) ;
        for ( int i = 0 ; i < connections.size() ; i++ )
            ( ( Connection ) connections.get( i ) ).rescaleConnection( factor_x, factor_y ) ;
    }
    /**
     * Duplicates are found with Vector.contains, so through Node.equals. A node listed at indices
     * 3 and 4 is rescaled at index 3 only. The linear contains makes this quadratic in the node
     * count.
     */
    public void rescaleGraphWithMinMax( double factor )
    {
        // Each node is rescaled only once, even if it appears more than once in the list.
        Vector processedNodes = new Vector( nodes.size() ) ;
        for ( int i = 0 ; i < nodes.size() ; i++ )
        {
            Node actualNode = ( Node ) nodes.get( i ) ;
            if ( !processedNodes.contains( actualNode ) )
                actualNode.rescaleNodeWithMinMax( factor ) ;
            // Added even when already present; contains still finds it, so the extra entries only
            // lengthen the search.
            processedNodes.add( actualNode ) ;
            
        }
        for ( int i = 0 ; i < connections.size() ; i++ )
            ( ( Connection ) connections.get( i ) ).rescaleConnection( factor ) ;
    }
    /**
     * Unlike the one-factor variant, this one rescales a node once per occurrence in the list and
     * leaves the font size unchanged.
     */
    public void rescaleGraphWithMinMax( double factor_x, double factor_y )
    {
        for ( int i = 0 ; i < nodes.size() ; i++ )
            ( ( Node ) nodes.get( i ) ).rescaleNodeWithMinMax( factor_x, factor_y ) ;
        for ( int i = 0 ; i < connections.size() ; i++ )
            ( ( Connection ) connections.get( i ) ).rescaleConnection( factor_x, factor_y ) ;
    }
    /**
     * Nodes and connections are shifted by the same offset, so the connections keep meeting their
     * nodes.
     */
    public void moveGraph( double x, double y )
    {
        for ( int i = 0 ; i < nodes.size() ; i++ )
            ( ( Node ) nodes.get( i ) ).moveNodeBy( x, y ) ;
        for ( int i = 0 ; i < connections.size() ; i++ )
            ( ( Connection ) connections.get( i ) ).moveConnection( x, y ) ;
    }
	
	/**
	 * renders all Nodes and draws them into the image buffer
	 *
	 * @param  image  the image buffer to draw into
	 */
	public void drawNodesIntoBuffer( BufferedImage image )
	{
        // Font metrics are taken from the target image before any node is rendered.
        Node.setFontMetrics( image ) ;
        // In overlap mode every fill is painted before any outline, so no later fill covers an
        // outline and overlaps stay visible. Otherwise each node is drawn whole in list order, and
        // later nodes may hide earlier ones.
        if ( SimParameters.SHOW_OVERLAP )
        {
            for ( int i = 0 ; i < nodes.size() ; i++ )
            {
                ( (Node)nodes.get( i ) ).renderObject( ) ;
                ( (Node)nodes.get( i ) ).fillObject( image ) ;
            }
            for ( int i = 0 ; i < nodes.size() ; i++ )
                ( (Node)nodes.get( i ) ).outlineObject( image ) ;                
        }
        else
        {
            for ( int i = 0 ; i < nodes.size() ; i++ )
            {
                ( (Node)nodes.get( i ) ).renderObject( ) ;
                ( (Node)nodes.get( i ) ).drawObject( image ) ;
            }
        }
	}
    /**
     * Skips renderObject and the font metrics, so it draws the shapes from the last render; call
     * it only after the nodes have been rendered.
     */
    public void drawRenderedNodesIntoBuffer( BufferedImage image )
    {        
        if ( SimParameters.SHOW_OVERLAP )
        {
            for ( int i = 0 ; i < nodes.size() ; i++ )
                ( (Node)nodes.get( i ) ).fillObject( image ) ;
            for ( int i = 0 ; i < nodes.size() ; i++ )
                ( (Node)nodes.get( i ) ).outlineObject( image ) ;                
        }
        else
        {
            for ( int i = 0 ; i < nodes.size() ; i++ )
                ( (Node)nodes.get( i ) ).drawObject( image ) ;
        }
    }
    public void drawConnectionsIntoBuffer( BufferedImage image )
    {
        // The node font metrics are set from this image here as well, before the connections are
        // drawn.
        Node.setFontMetrics( image ) ;
        for ( int i = 0; i < connections.size() ; i++ )
            ( (Connection)connections.get(i) ).drawObject( image ) ;
    }
	
	/**
	 * Centers the graph within the area given by xMax and yMax.
	 * @param xMax
	 * @param yMax
	 */
	public void centerGraph( double xMax, double yMax ) 
	{
		double[] minMax = this.getMinMax( xMax, yMax ) ;
		// The shift puts the midpoint of the padded bounds at the middle of the area. With xMax
		// 500, a padded min of 50 and a padded max of 250, the shift is (500 - 250 - 50) / 2 =
		// 100, leaving 150 free on each side.
		moveGraph( ( xMax - minMax[1] - minMax[0] ) / 2, ( yMax - minMax[3] - minMax[2] ) / 2 ) ;
	}
	
	/**
	 * debugging output
	 */
	public void printConnections() 
	{
		for ( int i = 0; i < connections.size() ; i++ )
			( (Connection)connections.get(i) ).printConnection() ;
	}
    /**
     * Returns one extent for the larger side: the largest x plus 30, or the largest y, whichever
     * is bigger. With x 400 and y 420 it returns max(430, 420) = 430. Both maxima start at 0, so
     * the result is never below 30.
     */
    public double getMaxXYCoordinate( ) 
    { 
        double x_max = 0 ;
        double y_max = 0 ;
        for ( int i = 0 ; i < nodes.size() ; i++ )
        {
            Node actNode = ( (Node)nodes.get(i) );
            x_max = Math.max( actNode.getX(), x_max ) ;
            y_max = Math.max( actNode.getY(), y_max ) ;
        }
        for ( int i = 0 ; i < connections.size() ; i++ )
        {
            Connection actConnection = ( (Connection)connections.get(i) ) ;
            x_max = Math.max( actConnection.getMaxX(), x_max ) ;
            y_max = Math.max( actConnection.getMaxY(), y_max ) ;
        }
        return Math.max( x_max + 30.0, y_max ) ;
    }
    /**
     * Same scan as getMaxXYCoordinate but returns {maxX, maxY} unpadded; both are at least 0
     * because the scan starts from 0.
     */
    public double[] getMaxXYCoordinates( ) 
    { 
        double x_max = 0 ;
        double y_max = 0 ;
        for ( int i = 0 ; i < nodes.size() ; i++ )
        {
            Node actNode = ( (Node)nodes.get(i) );
            x_max = Math.max( actNode.getX(), x_max ) ;
            y_max = Math.max( actNode.getY(), y_max ) ;
        }
        for ( int i = 0 ; i < connections.size() ; i++ )
        {
            Connection actConnection = ( (Connection)connections.get(i) ) ;
            x_max = Math.max( actConnection.getMaxX(), x_max ) ;
            y_max = Math.max( actConnection.getMaxY(), y_max ) ;
        }
        double[] returnval = new double[2] ;
        returnval[0] = x_max ;
        returnval[1] = y_max ;
        return returnval ;
    }
	
	/**
	 * Finds out the minimal and maximal x and y values of the graph, widened by a border
	 * that depends on the node sizes.
	 *
	 * @return    { xMin, xMax, yMin, yMax }
	 */
	public double[] getMinMax(double xMax, double yMax) 
	{
		// Seeded with the area size as the minimum and 0 as the maximum, so xMin never exceeds
		// xMax and the maxima never fall below 0. With no nodes and no connections the result is
		// {xMax - b, b, yMax - b, b} for border b.
		double[] minMax = { xMax, 0, yMax, 0 } ;
		double maxNodeDimension = 0.0 ;
		for ( int i = 0; i < nodes.size(); i++ ) 
		{
			double actX = ( ( Node ) nodes.get( i ) ).getX() ;
			double actY = ( ( Node ) nodes.get( i ) ).getY() ;
			if ( actX < minMax[0] ) 
				minMax[0] = actX ;
			if ( actX > minMax[1] ) 
				minMax[1] = actX ;
			if ( actY < minMax[2] ) 
				minMax[2] = actY ;
			if ( actY > minMax[3] ) 
				minMax[3] = actY ;
            if ( ( ( Node ) nodes.get( i ) ).getSize() > maxNodeDimension )
                maxNodeDimension = ( ( Node ) nodes.get( i ) ).getSize() ;
		}
        // The border is the larger of half the global maximum node size and the biggest node
        // present, plus 30. For example, a maxNodeSize of 60 and a largest node of 20 give max(30,
        // 20) + 30 = 60.
        double borderSpaces = Math.max( Node.maxNodeSize / 2.0, maxNodeDimension ) + 30.0 ;
        minMax[0] -= borderSpaces ;
        minMax[1] += borderSpaces ;        
        minMax[2] -= borderSpaces ;
        minMax[3] += borderSpaces ;        
		// Connections are counted after the border, unpadded. Only their maximum x and y are used,
		// for the lower bounds as well as the upper ones.
		for ( int i = 0; i < connections.size(); i++ )
		{
			double actX = ( ( Connection ) connections.get( i ) ).getMaxX() ;
			double actY = ( ( Connection ) connections.get( i ) ).getMaxY() ;
			if ( actX < minMax[0] ) 
				minMax[0] = actX ;
			if ( actX > minMax[1] ) 
				minMax[1] = actX ;
			if ( actY < minMax[2] ) 
				minMax[2] = actY ;
			if ( actY > minMax[3] ) 
				minMax[3] = actY ;
		}
        return minMax ;
	}
	/**
	 * looks for all nodes containing the name [nodeName] and returns all
	 * these Node objects in an ordered Node[] -Array
	 * 
	 * @param nodeName
	 * @return the found nodes, or null if there is none
	 */
	public Node[] getAllNodesWithGivenName( String nodeName )
	{
        Node[] nVec = null;
        // A probe Node built from the name is compared against the sorted list. binarySearch may
        // land on any one of several equal entries, so the loops below walk outward to the first
        // and last match.
        int nPos = Collections.binarySearch( nodes, new Node( nodeName ) );
        int nPos1;
        if ( nPos >= 0 ) // If the entry was found...
        {
            nPos1 = nPos - 1 ;
            while( nPos1 >= 0 && ( ( Node ) nodes.get( nPos1 ) ).getName().equals( nodeName ) ) 
                nPos1-- ;
            int nPos2 = nPos + 1 ;
            while( nPos2 < nodes.size() && ( ( Node ) nodes.get( nPos2 ) ).getName().equals( nodeName ) ) 
            	nPos2++ ;
            // nPos1 and nPos2 end one step outside the run. With names A, B, B, B, C and a hit at
            // 2, nPos1 ends at 0 and nPos2 at 4, so 4 - 0 - 1 = 3 nodes are copied, from indices 1
            // to 3.
            nVec = new Node[ nPos2 - nPos1 - 1] ;
            for ( int i = nPos1 + 1 ; i < nPos2 ; i++ )
            	nVec[i - nPos1 -1] = ( Node ) nodes.get( i ) ;
        }
        return nVec;
	}
	public Node getOneNodeWithGivenName( String nodeName )
	{
		Node nodeToReturn = null ;
        // Returns whichever equal entry binarySearch hits, which is not necessarily the first one
        // in the list.
        int nPos = Collections.binarySearch( nodes, new Node( nodeName ) );
        if ( nPos >= 0 ) // If the entry was found...
        	nodeToReturn = ( Node ) nodes.get( nPos ) ;	
		return nodeToReturn ;
	}
    public Node[] getAllNodesWithGivenName( Node node )
    {
        return getAllNodesWithGivenName( node.getName() ) ;
    }
	/**
	 * modifies all nodes which can be found by looking for the given name
	 * @param nodeName
	 */
	public void modifyNode( String nodeName, double speciesConc )  
	{
		int nPos = Collections.binarySearch( nodes, nodeName ) ;
		int nPos1, nPos2 ;
		if ( nPos >= 0 ) 
		{
			nPos1 = nPos - 1 ;
			while( nPos1 >= 0 && ( ( Node ) nodes.get( nPos1 ) ).getName().equals( nodeName ) ) 
				nPos1-- ;
			nPos2 = nPos + 1 ;
			while( nPos2 < nodes.size() && ( ( Node ) nodes.get( nPos2 ) ).getName().equals( nodeName ) ) 
				nPos2++ ;
			Node actNode ;
			// Each node in the matching run gets the concentration and nodeMode and is then
			// re-rendered, so drawRenderedNodesIntoBuffer shows the new state.
			for ( int i = nPos1 + 1 ; i < nPos2 ; i++ ) 
			{
				actNode = ( Node ) nodes.get( i ) ;
				actNode.updateNode( speciesConc, nodeMode );
				actNode.renderObject() ;
			}
		}
	}
    public double getNodeSize( String nodeName )
    {
        int nPos = Collections.binarySearch( nodes, new Node( nodeName ) ) ;
        // A name with no node yields Node.initialNodeSize instead of failing.
        if ( nPos >= 0 )
            return ( ( Node ) nodes.get( nPos ) ).getSize() ;
        else
            return Node.initialNodeSize ;
    }
	public Vector getNodeVector()
	{
		// The new Vector holds the same Node objects. Adding to it or removing from it leaves this
		// graph's list unchanged, but changes to the nodes themselves are shared.
		return new Vector( nodes ) ;
	}
    public Vector getNodeNames( )
    {
        // Names come in sorted node order, and a name repeats when several nodes share it.
        Vector approvedNodeNames = new Vector( nodes.size() ) ;
        for ( int i = 0 ; i < nodes.size() ; i++ )
            approvedNodeNames.add( ( ( Node ) nodes.get( i ) ).getName() ) ;
        return approvedNodeNames ;
    }
	public Node[] getNodeArray()
	{
		Node[] returnArray = new Node[nodes.size()] ;
		for ( int i = 0 ; i < nodes.size() ; i++ )
			returnArray[i] = ( Node )nodes.get( i ) ;
		return returnArray ;
	}
	public Connection[] getConnectionArray()
	{
		Connection[] returnArray = new Connection[connections.size()] ;
		for ( int i = 0 ; i < connections.size() ; i++ )
			returnArray[i] = ( Connection )connections.get( i ) ;
		return returnArray ;
	}
	public Vector getConnectionVector()
	{
		return new Vector( connections ) ;
	}

	public void updateNodeShapes( int mode ) {
        String[] approvedNodeNames = SimSummaryInfo.reactantNames ;
        Node[] nArr ;
        for ( int i = 0; i < approvedNodeNames.length ; i++ ) 
            if ( ( nArr = getAllNodesWithGivenName( approvedNodeNames[i] ) ) != null )
                for ( int j = 0 ; j < nArr.length ; j++ );

	}
    
    public void updateNodeShapesInQueue( int mode ) 
    {       
        // Slot 1 holds the names and slot 2 the values. nValues[i] belongs to every node named
        // nNames[i], so the two arrays are paired by index.
        String[] nNames = ( String[] )ControllerDataQueue.getCurrent( 1 ) ;        
        double[] nValues = ( double[] )ControllerDataQueue.getCurrent( 2 ) ;
        Node[] nArr ;
        if ( nValues == null )
        {
            // no new content, fall back to the last saved data
            nValues = ( double[] )ControllerDataQueue.getLast( 2 ) ;
            // Both arrays switch to the last stored pair together, so names and values keep
            // matching.
            nNames = ( String[] )ControllerDataQueue.getLast( 1 ) ;
        }
        // When neither current nor last values exist, nothing is rendered. Otherwise nNames must
        // be present and nValues must have an entry for each name.
        if ( nValues != null )
        {
            for ( int i = 0; i < nNames.length ; i++ ) 
                if ( ( nArr = getAllNodesWithGivenName( nNames[i] ) ) != null )
                {
                    for ( int j = 0 ; j < nArr.length ; j++ )
                        if ( nValues != null )
                            nArr[j].renderObject( nValues[i], mode ) ;
                        else
                            nArr[j].renderObject( mode ) ;                        
                }
        }
    }
    /*
	 * sets all nodes to a given size and renders it, so that it can be drawn later
	 */
	public void initNodeShapes( double initNodeSize ) 
	{
        Node actNode ;
		for ( int i = 0 ; i < nodes.size() ; i++ )
		{
			actNode = ( Node ) nodes.get( i ) ;
            // The node is re-rendered after resizing, so the new size reaches the shapes that
            // drawRenderedNodesIntoBuffer uses.
            actNode.setSize( initNodeSize ) ;                
            actNode.renderObject() ;
		}
	}
	/*
	 * sets all nodes to the initial size and the "not simulated" color and renders it, so that it can be drawn later
	 */
	public void initNodeShapes( ) 
	{
        Node actNode ;
		for ( int i = 0 ; i < nodes.size() ; i++ )
		{
			actNode = ( Node ) nodes.get( i ) ;
            actNode.setSize( Node.initialNodeSize ) ;
            // Also resets the color to SimColors.notSimulated, which the sized variant leaves
            // alone.
            actNode.setColor( SimColors.notSimulated ) ;
            actNode.renderObject() ;
		}
	}
	public void updateConnections() 
	{
        Connection actConnect ;
		for ( int i = 0; i < connections.size() ; i++ )
		{
			actConnect = ( Connection ) connections.get( i ) ;
			// For each connection the pseudo nodes are updated first, then the edges of that same
			// connection.
			actConnect.updatePseudoNodes() ;
			actConnect.updateEdges() ;
		}		
	}
	public void showAllNodeNames()
	{
		for ( int i = 0; i < nodes.size() ; i++ )
			( ( Node ) nodes.get( i ) ).setToShow() ; 				
	}
    public void showOnlyNodeNamesCoveredBySimDataFile()
    {
        Node actNode ;
        for ( int i = 0; i < nodes.size() ; i++ )
        {
            actNode = ( Node ) nodes.get( i ) ;
            // Only hides nodes: those without simulation data are unset, while covered nodes keep
            // their current flag. Call showAllNodeNames first to start from a full selection.
            if ( !actNode.coveredBySimData() )
                actNode.unsetToShow() ;
        }
    }
    public Graph copyGraph()
    {
        Graph copiedGraph = new Graph() ;
        for ( int i = 0 ; i < nodes.size(); i++ )
            copiedGraph.addNode( ( ( Node ) nodes.get( i ) ).copyNode() ) ;
        for ( int i = 0 ; i < connections.size(); i++ )
            copiedGraph.addConnection( ( ( Connection ) connections.get( i ) ).copyConnection() ) ;
        return copiedGraph ;
    }
    public void initNodeSizes()
    {
        Node actualNode ;
        for ( int i = 0 ; i < nodes.size(); i++ )
        {
            actualNode = ( Node ) nodes.get( i ) ;
            // Like initNodeShapes(double) with Node.minNodeSize, and like it the color is left
            // unchanged.
            actualNode.setSize( Node.minNodeSize ) ;
            actualNode.renderObject() ;            
        }        
    }
}
