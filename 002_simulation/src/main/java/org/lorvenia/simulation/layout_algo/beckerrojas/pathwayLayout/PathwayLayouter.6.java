package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutStage;
import y.layout.OrientationLayouter;
import y.layout.hierarchic.HierarchicLayouter;
import y.view.Graph2D;

/**
 * Lays out pathway subgraphs: main and reaction nodes get a hierarchic layout, then side nodes are
 * placed above, below or beside them. A side is split into copies when its edges call for more
 * than one layer.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {
	HierarchicLayouter hierLayouter;
	
	/* other tables */
	private Hashtable doubleedges = null;
	/**
	 * doublenodes maps each split copy to the side node it came from. doubleedges maps each copy
	 * edge to the hidden edge it replaced.
	 */
	private Hashtable doublenodes = null;
	private HashSet foundHiers = null; //stores subgraphs with connectedComponents got from the hierarchical layouter
	private HashSet foundLonelyNodes = null; //stores single nodes of the connected components
	private HashMap reactionNodes = null;
	private NodeMap isMainNodeMap = null;
	
	private int countSplittedSides;//counts split side nodes

	static int s = 1;

	/**
	 * split side compound nodes which are not connected to some of their adjacent reaction nodes and layout
	 * main and fixed side nodes
	 * @param g
	 * @param subgraph
	 */
	protected boolean doHierLayoutAndSplitSides(Graph2D g, Subgraph subgraph) { 
		System.err.println("PL: doHierLayoutAndSplitSides(..) started");
		System.err.println("PL: Entered HierLayout sizeSG="+subgraph.size()+" on "+subgraph);
		//divide nodes in side components and other nodes e.g. pw
		HashSet sideNodes = new HashSet();
		HashSet mainNodes = new HashSet();
		//save edges between two nodes and their original edge
		HashMap commonEdges = new HashMap();
		//save edges which are adjacent between two side nodes
		HashSet sideEdges = new HashSet();
		
		//work with nodes
		HashSet allNodes = subgraph.nodesSet();
		for (Iterator it = allNodes.iterator(); it.hasNext(); ) 
		{
			Node node = (Node)it.next();
			System.err.print("PL: node="+node);
			// A node counts as main if it is flagged in isMainNodeMap or if its label is a key of
			// reactionNodes. Both must be set before this runs.
			if(!(isMainNodeMap.getBool(node)) && !reactionNodes.containsKey(g.getLabelText(node)))//!=main node
			{
				sideNodes.add(node);
				System.err.println(" -> side");
			}
			else
			{
				mainNodes.add(node);
				System.err.println(" -> main");
			}
			
			//remove bends
			EdgeCursor ecu = node.outEdges();
			while(ecu.ok())
			{
				// Only out-edges whose target is in the subgraph lose their bends; edges leaving
				// the subgraph keep them.
				if(allNodes.contains(ecu.edge().target())) g.setPoints(ecu.edge(), new YList());
				ecu.next();
			}
		}
		
		// With only main nodes or only side nodes there is nothing to place around, so the whole
		// subgraph gets the plain hierarchic layout and false is returned.
		if(mainNodes.size() <= 0 || sideNodes.size() <= 0) //if only main nodes exist or only side nodes -> hier layout usually
		{
			doHierarchicLayoutOnly(g, subgraph); 
			System.err.println("PL: doHierLayoutAndSplitSides(..) finished #"+subgraph.size()+" sg="+subgraph);
			return false;
		}
			
		//calc new sg containing only main nodes
		Subgraph mainSG = new Subgraph(g, new NodeCursorImplementation(mainNodes));
		System.err.println("PL: subgraph="+mainSG+"\nprepareHierarchicalLayout(Graph2D g, Subgraph subgraph) finished");
		
		//do hier layout on main nodes
		doHierarchicLayoutOnly(g, mainSG);
		
		//find main nodes and build start and end positions of all layers
		HashMap layerToXCoordinates = new HashMap(); //layer (center y) -> x start and end of the layer
		NodeMap layerMap = g.createNodeMap();
		for (Iterator nIt = mainNodes.iterator(); nIt.hasNext(); ) 
		{
			Node layNode = (Node)nIt.next();
			//get bounding box
			double xmin = g.getX(layNode);
			double yLayer = g.getCenterY(layNode);
			// Layers are keyed by exact center y, so main nodes share a layer only when their
			// center y values are equal as doubles.
			Double layer = new Double(yLayer); 
			double[] xCoords = new double[2];
			System.err.println("PL: node="+layNode+" left x="+xmin+" center y="+g.getCenterY(layNode)+" width="+g.getWidth(layNode));
			//mark layer
			layerMap.set(layNode, layer);
			if(layerToXCoordinates.containsKey(layer)) //widen the existing layer
			{
				xCoords = (double[])layerToXCoordinates.get(layer);
				System.err.println("PL: layer exists: von "+xCoords[0]+" bis "+xCoords[1]);
				// Example of widening: a layer at 100..180 plus a node at x 60 with width 40 gives
				// 60..180.
				xCoords[0] = (xmin< xCoords[0]) ? xmin : xCoords[0];
				double xmax = xmin+g.getWidth(layNode);
				xCoords[1] = (xmax > xCoords[1]) ? xmax : xCoords[1];
			}
			else //set init coordinates
			{
				xCoords[0] = xmin;
				xCoords[1] = xmin + g.getWidth(layNode);
			}
			
			System.err.println("PL: layer now saved="+xCoords[0]+" - "+xCoords[1]);
			layerToXCoordinates.put(layer, xCoords);
		}
		//show all layers
		System.err.println("\n\nPL: layerToXCoordinates:");		
		for (Iterator lIt = layerToXCoordinates.keySet().iterator(); lIt.hasNext(); ) {
			Double layer = (Double) lIt.next();
			double[] xCoords = (double[])layerToXCoordinates.get(layer);
			System.err.println("PL: layer="+layer+" von "+xCoords[0]+" bis "+xCoords[1]);	
		}
		
		//place nodes with fixed edges
		int helpPos = 0;
		HashMap otherSideOpp = new HashMap(); //otherSideOpp = map: edge -> side node where edge leads to another side node
		for (Iterator it = sideNodes.iterator(); it.hasNext(); ) 
		{
			Node side = (Node)it.next();
			System.err.println("\nPL: side="+side);
			//check for adjacent edges in subgraph
			HashSet sideEdges1 = getEdgesInSG(side, subgraph);
			// This fallback takes every adjacent edge. Opposites outside the subgraph are neither
			// main nor in allNodes, so they are skipped below.
			if(sideEdges1.size() == 0) //if no adjacent edges in subgraph take all adjacent edges
			{
				EdgeCursor e1 = side.edges();
				while(e1.ok())
				{
					sideEdges1.add(e1.edge());
					e1.next();
				}
			}
			System.err.println("PL: sideEdges="+sideEdges1);
			
			//connect sideEdges to preferred position
			for (Iterator sit = sideEdges1.iterator(); sit.hasNext(); ) {
				Edge sideEdge = (Edge) sit.next();
				Node opposite;
				if(sideEdge.target().index() == side.index()) opposite = sideEdge.source();
				else opposite = sideEdge.target();
				System.err.println("PL: \tcurrentEdge="+sideEdge+" opposite="+opposite);
				
				if(mainNodes.contains(opposite)) //opposite is main node
				{
					double[] xCoords;
					double[] newCoords; //[0] left, [1] right, [2] center x of the side
					//place side at correct position above/below opposite main node
					Double oppLayer = (Double)layerMap.get(opposite); //get layer on which currentEdge's opposite is positioned
					boolean isSource = sideEdge.source().index() == side.index();
					// When the side is the source, this searches the opposite's in-edges, and
					// otherwise its out-edges, for a node already on a layer. The side then lands
					// on the layer of the opposite's other neighbour on the same side of the flow.
					Node next = getNeighbour(g, opposite, !isSource, layerMap, g.getLabelText(side)); //search for default previous or subsequent node
					//get right coordinates for the side
					Double layerDouble;
					if(next != null)//neighbour has already a layer
					{
						layerDouble = (Double)layerMap.get(next);
						System.err.println("PL: neighbour="+next+" layer="+layerDouble);
						xCoords = (double[])layerToXCoordinates.get(layerDouble);
						newCoords = getNewCoords(xCoords, g.getWidth(side)/2.0, g.getCenterX(opposite));
					}
					else
					{ //calc new yCoord
						double yCoord;
						// With no placed neighbour, a new layer is made above the opposite when
						// the side is the edge source, or below it when the side is the target.
						// Example: an opposite center y of 200 with heights 30 and 20 gives 150 or
						// 250.
						if(isSource) yCoord = oppLayer.doubleValue()-g.getHeight(opposite)-g.getHeight(side)-20;
						else yCoord = oppLayer.doubleValue()+g.getHeight(opposite)+g.getHeight(side)+20;
						//calc free xCoord above or below opposite node
						xCoords = new double[2];
						newCoords = new double[3];
						newCoords[2] = g.getCenterX(opposite);
						newCoords[0] = newCoords[2] - g.getWidth(side)/2.0;
						newCoords[1] = newCoords[2] + g.getWidth(side)/2.0;
						layerDouble = new Double(yCoord);
						System.err.println("PL: new layer="+yCoord+" von "+newCoords[0]+" bis "+newCoords[1]);	
					}
					
					//mark new layer		
					xCoords[0] = newCoords[0];
					xCoords[1] = newCoords[1];
					System.err.println("PL: new xCoords="+newCoords[0]+", "+newCoords[1]);
		
					//check if another side is placed above/below opposite
					Double layerOfSide = (Double)layerMap.get(side);
					System.err.println("PL: layerSide="+layerOfSide+" new x="+newCoords[2]);
					// The first edge to a main node places the side. A later edge that wants
					// another layer splits off a copy instead, and one that wants the same layer
					// leaves the side where it is.
					if(layerOfSide == null) //side not placed yet
					{ //place side node
						g.setCenter(side, newCoords[2], layerDouble.doubleValue());
						layerToXCoordinates.put(layerDouble, xCoords); //mark new layer		
						layerMap.set(side, layerDouble); //tag side with layer
					}
					else if(!layerDouble.equals(layerOfSide)) //side is already placed, split side on current layer
					{ System.err.println("PL: != splitSide");
						Node newsplitSide = splitSideCompound(g, sideEdge, side, isSource, subgraph);
						
						//place new side
						g.setCenter(newsplitSide, newCoords[2], layerDouble.doubleValue()); System.err.println("PL: new x="+g.getCenterX(newsplitSide)+" y="+g.getCenterY(newsplitSide));
						allNodes.add(newsplitSide); //add new side to all nodes
						layerToXCoordinates.put(layerDouble, xCoords);
						layerMap.set(newsplitSide, layerDouble);
					}
				}//end opposite is main node
				else if(allNodes.contains(opposite))//opposite is side node too
				{
					System.err.println("PL: edge to other side="+sideEdge);
					// This map is keyed by edge, so an edge joining two side nodes of this
					// subgraph is put once from each end and the later put wins. Each such edge is
					// therefore handled once, from the side that was iterated last.
					otherSideOpp.put(sideEdge, side); //save side and edge to the other side
				}
			}
		}
		//place sides which have an edge to another side
		System.err.println("\n\nPL: place sides with edges to other sides");
		Node freeNode=null, otherNode=null;
		// HashMap iteration order is unspecified, so which side is placed first, and which one
		// gets split, may vary between runs.
		for (Iterator it = otherSideOpp.keySet().iterator(); it.hasNext(); ) {
			Edge sideToSide = (Edge)it.next();
			Node side = (Node)otherSideOpp.get(sideToSide);
			Double layerOfSide = (Double)layerMap.get(side);
			boolean isSource = sideToSide.source().index() == side.index();
			Node opposite = sideToSide.opposite(side);
			System.err.println("PL: side="+side+" edge="+sideToSide+" isSource="+isSource+" opposite="+opposite);
			Double layerOfOpposite = (Double)layerMap.get(opposite);
			double[] xCoords;
			double[] newCoords;
			if(layerOfOpposite == null) //opposite not placed yet
			{
				if(layerOfSide == null)
				{
					//both sides not connected to main nodes
					System.err.println("PL: both sides not connected");
					// Neither end is on a layer. Both are put at x 50 from y 50, with a vertical
					// gap of both widths plus 100; widths 40 and 60 put the second node at y 250.
					// Neither is entered in layerMap, so later edges still treat them as unplaced.
					freeNode = side; 
					otherNode = opposite;
					//place first side
					double distFreeLength = 100;
					double xCoord = 50;
					double yCoord = 50;
					double dist = g.getWidth(freeNode)+g.getWidth(otherNode)+distFreeLength;
					if(isSource)//place other below free
					{
						g.setCenter(freeNode, xCoord, yCoord);
						g.setCenter(otherNode, xCoord, yCoord+dist);
					}
					else
					{
						g.setCenter(otherNode, xCoord, yCoord);
						g.setCenter(freeNode, xCoord, yCoord+dist);
					}	
				}
				else //side is placed, opposite is not
				{
					// The opposite itself is not moved. A copy split from it takes this edge and
					// is placed.
					Node newOpposite = getNeighbour(g, side, isSource, layerMap, g.getLabelText(opposite));
					if(newOpposite != null) //take the layer of the neighbour
					{ 
						layerOfOpposite = (Double)layerMap.get(newOpposite); 
						xCoords = (double[])layerToXCoordinates.get(layerOfOpposite);
						//calc new xcoords
						newCoords = getNewCoords(xCoords, g.getWidth(opposite)/2.0, g.getCenterX(side));
					}
					else //opposite gets same xCoord above or below the side
					{
						//get yCoord of opposite
						double yCoord;
						if(!isSource) yCoord = layerOfSide.doubleValue()-g.getHeight(opposite)-g.getHeight(side)-20;
						else yCoord = layerOfSide.doubleValue()+g.getHeight(opposite)+g.getHeight(side)+20;
						//get free xCoords
						xCoords = new double[2];
						newCoords = new double[3];
						newCoords[2] = g.getCenterX(side);
						newCoords[0] = newCoords[2] - g.getWidth(opposite)/2.0;
						newCoords[1] = newCoords[2] + g.getWidth(opposite)/2.0;
						layerOfOpposite = new Double(yCoord);
						System.err.println("PL: new layer="+yCoord+" von "+newCoords[0]+" bis "+newCoords[1]);
					}
								
					//mark new layer		
					xCoords[0] = newCoords[0];
					xCoords[1] = newCoords[1];
					//split opposite
					System.err.println("PL: splitSideOpposite="+opposite);
					// The opposite's end of the edge is the reverse of the side's, hence
					// !isSource.
					Node newsplitSide = splitSideCompound(g, sideToSide, opposite, !isSource, subgraph);
					//place new side
					g.setCenter(newsplitSide, newCoords[2], layerOfOpposite.doubleValue()); System.err.println("PL: new x="+g.getCenterX(newsplitSide)+" y="+g.getCenterY(newsplitSide));
					allNodes.add(newsplitSide); //add new side to all nodes
					layerToXCoordinates.put(layerOfOpposite, xCoords);
					layerMap.set(newsplitSide, layerOfOpposite);
				}
				continue;
			}
			//opposite is placed: get new xCoords for the side
			Node neighbour = getNeighbour(g, opposite, !isSource, layerMap, g.getLabelText(side));
			if(neighbour != null) //take the layer of the neighbour
			{
				layerOfOpposite = (Double)layerMap.get(neighbour); 
				xCoords = (double[])layerToXCoordinates.get(layerOfOpposite);
				//calc new xcoords
				newCoords = getNewCoords(xCoords, g.getWidth(side)/2.0, g.getCenterX(opposite));
			}
			else //free side node gets same xCoord above or below the opposite
			{
				//get yCoord of side
				double yCoord;
				// Here the gap uses half heights plus 50. Example: an opposite layer at 200 with
				// heights 30 and 20 gives 125 above or 275 below.
				if(isSource) yCoord = layerOfOpposite.doubleValue()-g.getHeight(opposite)/2.0-g.getHeight(side)/2.0-50;
				else yCoord = layerOfOpposite.doubleValue()+g.getHeight(opposite)/2.0+g.getHeight(side)/2.0+50;
				//get free xCoords
				xCoords = new double[2];
				newCoords = new double[3];
				newCoords[2] = g.getCenterX(opposite);
				newCoords[0] = newCoords[2] - g.getWidth(side)/2.0;
				newCoords[1] = newCoords[2] + g.getWidth(side)/2.0;
				layerOfOpposite = new Double(yCoord);	
				System.err.println("PL: new layer="+yCoord+" von "+newCoords[0]+" bis "+newCoords[1]);
			}
			xCoords[0] = newCoords[0];
			xCoords[1] = newCoords[1];
			//place side
			if(layerOfSide == null)
			{
				g.setCenter(side, newCoords[2], layerOfOpposite.doubleValue());
				layerToXCoordinates.put(layerOfOpposite, xCoords);
				layerMap.set(side, layerOfOpposite);
				System.err.println("PL: set Side");
			}
			//split side
			else
			{
				System.err.println("PL: splitSide="+side);
				Node newsplitSide = splitSideCompound(g, sideToSide, side, isSource, subgraph);
				//place new side
				g.setCenter(newsplitSide, newCoords[2], layerOfOpposite.doubleValue()); System.err.println("PL: new x="+g.getCenterX(newsplitSide)+" y="+g.getCenterY(newsplitSide));
				allNodes.add(newsplitSide); //add new side to all nodes
				layerToXCoordinates.put(layerOfOpposite, xCoords);
				layerMap.set(newsplitSide, layerOfOpposite);
			}
		}//end places sides with edge to other sides
		
		//set subgraph to all nodes
		subgraph.setSubgraph(new NodeCursorImplementation(allNodes));
		
		//work with graph after placing all nodes
		g.disposeNodeMap(layerMap);
		System.err.println("PL: subgraph nach layout:\ncursor size = "+subgraph.nodes().size());
		NodeCursor cu = subgraph.nodes();
		cu.toFirst();
		while(cu.ok())
		{
			Node printNode = cu.node();
			String text = printNode.toString(); 
			if(text.indexOf("/")>-1) text = text.substring(0, text.indexOf("/"));
			System.err.println("set label \""+text+"\" at "+g.getCenterX(printNode)+","+g.getCenterY(printNode));
			cu.next();
		}
		System.err.println("plot \"data.txt\" using 2:3\n\n\n#hierarchical:\n#graph coordinates:\n#x \t y");
		cu.toFirst();
		while(cu.ok())
		{
			Node printNode = cu.node();
			System.err.println(printNode+"\t"+g.getCenterX(printNode)+"\t"+g.getCenterY(printNode));
			cu.next();
		}
		System.err.println("PL: doHierLayoutAndSplitSides(..) finished #"+subgraph.size()+" sg="+subgraph);
		return true;
	}
	/**
	 * calc x start and end position for a side node depending on the opposite main node
	 * @param layerStart
	 * @param xWidth
	 * @param centerOppX
	 * @return
	 */
	protected double[] getNewCoords(double[] layerStart, double xWidth, double centerOppX)
	{
		// The returned [0] and [1] are the widened layer extent, not the side's own bounds. [2] is
		// the side's center x, and xWidth is half the side's width.
		double[] xCoords = new double[3];//calced x coordinates of the side node at xCoords[2]; [0] is left, [1] is right
		
		//check if opposite is on right or left
		double layerMidCoord = (layerStart[0]+layerStart[1])/2;
		System.err.println("PL: middle="+layerMidCoord+" before xCoords="+layerStart[0]+", "+layerStart[1]);
		System.err.println("PL:  centerXOpposite="+centerOppX);
		
		if(centerOppX > layerMidCoord)
		{
			// The side goes right of the layer with a gap of 75. Example: for a layer at 100..300,
			// an opposite center of 250 is greater than the midpoint 200. With a half width of 20
			// this gives center 395, and the layer now spans 100..415.
			xCoords[2] = layerStart[1] + 75 + xWidth;
			xCoords[1] = xCoords[2]+xWidth;
			xCoords[0] = layerStart[0];
			System.err.println("PL:  opposite on right");
		}
		else
		{
			// This is the mirror case. For a layer at 100..300, an opposite center of 150 with a
			// half width of 20 gives center 5, and the layer spans -15..300.
			xCoords[2] = layerStart[0] - 75 - xWidth;
			xCoords[0] = xCoords[2] - xWidth;
			xCoords[1] = layerStart[1];
			System.err.println("PL:  opposite on left");
		}
		
		System.err.println("PL: new xCoords="+xCoords[0]+", "+xCoords[1]+" x="+xCoords[2]);
		
		return xCoords;
	}
	/**
	 * split side contains edgeToOpposite
	 * @param g
	 * @param edgeToOpposite
	 * @param side
	 * @param isSource
	 * @param subgraph
	 * @return
	 */
	protected Node splitSideCompound(Graph2D g, Edge edgeToOpposite, Node side, boolean isSource, Subgraph subgraph)
	{
		System.err.println("PL: splitSide");
		// The copy is recorded against its original and takes over the original's main flag. Both
		// tables and isMainNodeMap must be set before this runs.
		Node newsplitSide = subgraph.splitNode(side, false);
		//save side node in table
		doublenodes.put(newsplitSide, side);
		countSplittedSides += 1;
		isMainNodeMap.setBool(newsplitSide, isMainNodeMap.getBool(side));
		
		Edge copyEdge;
		// The copy edge keeps the original direction, with the copy at the side's end, and it
		// replaces the original edge, which is then hidden.
		if(isSource) copyEdge = g.createEdge(newsplitSide, edgeToOpposite.target());
		else copyEdge = g.createEdge(edgeToOpposite.source(), newsplitSide);

		//save copyEdge in table
		doubleedges.put(copyEdge, edgeToOpposite);
		System.err.println("PL: copyEdge="+edgeToOpposite+"\n  newEdge = "+copyEdge);
		
		//hide old edge
		g.hide(edgeToOpposite);

		return newsplitSide;
	}
	/**
	 * search for in/out edges of the node depending on isSource where the target/source node has a value in the edgemap.
	 * return the first such adjacent node whose label differs from sidelabel
	 * @param g
	 * @param node
	 * @param isSource
	 * @param edgemap
	 * @param sidelabel
	 * @return
	 */
	protected Node getNeighbour(Graph2D g, Node node, boolean isSource, NodeMap edgemap, String sidelabel)
	{
		System.err.println("PL: getNeighbour() node="+node+" isSource="+isSource);
		Node neighbour = null;
		
		//test if the label is changed to compound pos label
		String sideLabel = (sidelabel.indexOf("!double!")>-1) ? sidelabel.substring(sidelabel.indexOf("-")+1) : sidelabel;
		System.err.println("PL:   sideLabel="+sideLabel);
		
		if(isSource)
		{
			EdgeCursor ecu = node.outEdges();
			while(ecu.ok())
			{
				//edge.opp(node) has a layer coord != null && compound labels are not equal
				Node newTarget = ecu.edge().target();
				String labelNeighbour = g.getLabelText(newTarget);
				String labelSide = (labelNeighbour.indexOf("!double!")>-1) ? labelNeighbour.substring(labelNeighbour.indexOf("-")+1) : labelNeighbour;
				System.err.println("PL: \ttarget="+newTarget+" label="+labelSide);
				// The first placed node in cursor order wins. Null is returned when none
				// qualifies.
				if(edgemap.get(newTarget) != null && !sideLabel.equals(labelSide)) return newTarget; //node is placed on a layer
				ecu.next();
			}
		}
		else
		{
			EdgeCursor ecu = node.inEdges();
			while(ecu.ok())
			{
				//edge.opp(node) has a layer coord != null
				Node newSource = ecu.edge().source();
				String labelNeighbour = g.getLabelText(newSource);
				String labelSide = (labelNeighbour.indexOf("!double!")>-1) ? labelNeighbour.substring(labelNeighbour.indexOf("-")+1) : labelNeighbour;
				System.err.println("PL: \tsource="+newSource+" label="+labelSide);
				if(edgemap.get(newSource) != null && !sideLabel.equals(labelSide)) return newSource; //node is placed on a layer
				ecu.next();
			}
		}
		
		System.err.println("PL: no neighbour found");
		return neighbour;
	}
	
	protected void doHierarchicLayoutOnly(Graph2D g, Subgraph mainSG)
	{
		System.err.println("PL: sg="+mainSG);
		if(mainSG.size() == 0){ // no node to layout
			return;
		}
		
		// Each call installs a fresh OrientationLayouter with orientation 0 as the core of the
		// orientation stage.
		LayoutStage stage = hierLayouter.getOrientationLayouter();
		OrientationLayouter oriLay = new OrientationLayouter();
		oriLay.setOrientation((byte)0);
		stage.setCoreLayouter(oriLay);
		hierLayouter.setLayoutStyle((byte) 0);
		hierLayouter.setMinimalLayerDistance(40);
		hierLayouter.setMinimalNodeDistance(40);
		hierLayouter.setBendReductionThreshold(2);
		hierLayouter.setMaximalDuration(10000);
		
		//do layout on a twin graph
		Graph2D graph2 = mainSG.createTwin();
		System.err.println("PL: subgraph vor layout:\ncurso size = "+mainSG.nodes().size());
		NodeCursor cu = mainSG.nodes();
		cu.toFirst();
		while(cu.ok())
		{
			Node printNode = cu.node();
			String text = printNode.toString(); 
			if(text.indexOf("/")>-1) text = text.substring(0, text.indexOf("/"));
			System.err.println("set label \""+text+"\" at "+g.getCenterX(printNode)+","+g.getCenterY(printNode));
			cu.next();
		}
		System.err.println("plot \"data.txt\" using 2:3\n\n\n#hierarchical:\n#graph coordinates:\n#x \t y");
		cu.toFirst();
		while(cu.ok())
		{
			Node printNode = cu.node();
			System.err.println(printNode+"\t"+g.getCenterX(printNode)+"\t"+g.getCenterY(printNode));
			cu.next();
		}
		System.err.println("PL: \t edges: ");
		EdgeCursor ecu = mainSG.edges();
		while(ecu.ok())
		{
			System.err.println(ecu.edge());
			ecu.next();
		}
		
		hierLayouter.doLayout(graph2);
		
		mainSG.synchronizeWithTwin(graph2);
		System.err.println("PL: subgraph nach layout:\ncursor size = "+mainSG.nodes().size());
		cu = mainSG.nodes();
		cu.toFirst();
		while(cu.ok())
		{
			Node printNode = cu.node();
			String text = printNode.toString(); 
			if(text.indexOf("/")>-1) text = text.substring(0, text.indexOf("/"));
			System.err.println("set label \""+text+"\" at "+g.getCenterX(printNode)+","+g.getCenterY(printNode));
			cu.next();
		}
		System.err.println("plot \"data.txt\" using 2:3\n\n\n#hierarchical:\n#graph coordinates:\n#x \t y");
		cu.toFirst();
		while(cu.ok())
		{
			Node printNode = cu.node();
			System.err.println(printNode+"\t"+g.getCenterX(printNode)+"\t"+g.getCenterY(printNode));
			cu.next();
		}
	}
	
	/**
	 * get subgraph as component and store this in a subgraph
	 */
	protected void checkConnectivityOfHierSG(Graph2D g, Subgraph subgraph)
	{
		NodeCursor unconnNodes[] = subgraph.getConnectedComponents();
		System.err.println("PL: check connectivity after hier. layout #"+subgraph.size()+" sg="+subgraph);
		for (int i = 0; i < unconnNodes.length; i++) 
		{
			NodeCursor resultHier = unconnNodes[i];
			Subgraph subgrOfHier = new Subgraph(g, resultHier);
			System.err.println("PL: component nodes="+resultHier);
			NodeCursor nodesOfSG = subgrOfHier.nodes();
			nodesOfSG.toFirst();
			// Single-node components go to foundLonelyNodes, and larger ones go to foundHiers as
			// new subgraphs. Both sets must exist before this runs.
			if(nodesOfSG.size() == 1) //single node component
			{
				System.err.println("PL: only one node in subgraph");
				foundLonelyNodes.add(nodesOfSG.node());
			}
			else 
			{ //store subgrOfHier to rebuild subgraphs
				foundHiers.add(subgrOfHier);
				System.err.println("check save hier subgraph="+subgrOfHier);
			}
		}
	}
	
}
