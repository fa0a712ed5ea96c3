package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.view.Graph2D;

/**
 * Joins cycles (Subgraph) that share duplicated nodes. doublenodes maps each double node to the
 * node it duplicates, doubleedges maps a replacement edge to the edge it stands in for, and
 * joinedNodes marks nodes that already absorbed a double.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

	private Hashtable doubleedges = null;
	private Hashtable doublenodes = null;
	private HashSet foundCycles = null;
	private LayoutTools layoutTools = null;
	private ListOfSideCompounds sideCompounds = null;
	private HashMap reactionNodes = null;
	private NodeMap joinedNodes;
	private NodeMap isMainNodeMap = null;

	protected void joinDoubleNodes(Graph2D graph) {
		System.err.println("\nPL: joinDoubleNodes started");
		HashMap nodeToCycles = new HashMap();
		HashMap doubleToNodes = new HashMap();
		HashMap cycleMap = new HashMap();
		HashSet actDoubleNodes = new HashSet();
		ArrayList doubleNodeList = new ArrayList();
		int countMains = 0;
		// insert position for copy nodes that are main nodes; not reset per cycle
		int maxDoubleInt = 0;
		Node node;
		for (Iterator iter = foundCycles.iterator(); iter.hasNext();) {
			Subgraph sg = (Subgraph) iter.next();
			countMains = 0;
			NodeCursor nc = sg.nodes();
			actDoubleNodes.clear();
			for (nc.toFirst(); nc.ok(); nc.next()) {
				node = nc.node();
				nodeToCycles.put(node, sg);
				String nodeLabel = graph.getLabelText(node);
				if (doublenodes.containsKey(node)) {
					// The label of a double is cut after the first "-" before classifying; with no
					// "-", indexOf gives -1 and the whole label is kept.
					nodeLabel = nodeLabel.substring(nodeLabel.indexOf("-") + 1);
					actDoubleNodes.add(node);
				}
				// A main node has a label that is neither a side compound nor a reaction node;
				// countMains becomes the TreeMap key below.
				if (!(sideCompounds.contains(nodeLabel))
						&& !(reactionNodes.containsKey(nodeLabel)))
					countMains++;
			}
			System.err.println("PL: cycle=" + sg + " countMains="
					+ countMains);

			for (Iterator it = actDoubleNodes.iterator(); it.hasNext();) {
				Node doubleNode = (Node) it.next();
				Node copyNode = (Node) doublenodes.get(doubleNode);
				System.err.println("PL: copyNode=" + copyNode + " doubleNode="
						+ doubleNode);
				TreeMap allDoubles;
				String labelCopyNode = graph.getLabelText(copyNode);
				if (!doubleNodeList.contains(copyNode)) {
					if (sideCompounds.contains(labelCopyNode)
							|| (reactionNodes.containsKey(labelCopyNode)))
						doubleNodeList.add(copyNode);
					else {
						// Copy nodes that are main nodes are inserted at maxDoubleInt, ahead of
						// side compounds and reaction nodes, which are appended. Mains are joined
						// first and keep their discovery order: main A, side S, main B gives [A,
						// B, S].
						doubleNodeList.add(maxDoubleInt, copyNode);
						maxDoubleInt = maxDoubleInt + 1;
					}
				}
				if (doubleToNodes.containsKey(copyNode)) {
					allDoubles = (TreeMap) doubleToNodes.get(copyNode);
				} else {
					allDoubles = new TreeMap();
				}
				Integer key = new Integer(countMains);
				HashSet attachedDoubles;
				if (allDoubles.containsKey(key)) {
					attachedDoubles = (HashSet) allDoubles.get(key);
				} else {
					attachedDoubles = new HashSet();
				}
				attachedDoubles.add(doubleNode);
				allDoubles.put(key, attachedDoubles);
				System.err.println("PL: allDoubles=" + allDoubles);
				doubleToNodes.put(copyNode, allDoubles);
			}

		}
		System.err.println("PL: try to join these doublenodes="
				+ doublenodes);
		System.err.println("PL: foundCycles=" + foundCycles);


		for (int i = 0; i < doubleNodeList.size(); i++) {
			Node copyNode = (Node) doubleNodeList.get(i);
			System.err.println("PL: join copyNode=" + copyNode);
			TreeMap allDoubles = (TreeMap) doubleToNodes.get(copyNode);
System.err.println("PL: \tnodeToCycles.containsKey(copyNode) ="+nodeToCycles.containsKey(copyNode));
System.err.println("PL: \tcopyNode.degree() > 1 => "+copyNode.degree());
System.err.println("PL: \tjoinedNodes.getBool(copyNode))="+joinedNodes.getBool(copyNode));
			if (nodeToCycles.containsKey(copyNode) && copyNode.degree() > 1
					&& (!joinedNodes.getBool(copyNode))) {
				// allDoubles is keyed by the main-node count of the cycle holding each double, so
				// lastKey takes doubles from the cycle with the most main nodes. It is not empty
				// here: every listed copy node got an entry, and each copy node is listed once.
				Integer maxkey = (Integer) allDoubles.lastKey();
				HashSet maxMainsDoubles = (HashSet) allDoubles.get(maxkey);
				Node doubleNode = (Node) maxMainsDoubles.iterator().next();
System.err.println("PL: join doubleNode="+doubleNode+" joinedNodes.getBool="+joinedNodes.getBool(copyNode));
				// double node which should be joined with the copy node

				Subgraph doubleSG = (Subgraph) nodeToCycles.get(doubleNode);
				// cycle containing the double node

				if ((cycleMap.containsKey(doubleSG)))
					doubleSG = (Subgraph) cycleMap.get(doubleSG);
				// get the correct subgraphs

				if (foundCycles.contains(doubleSG)
						&& (!joinedNodes.getBool(doubleNode))) {

					Subgraph sg = (Subgraph) nodeToCycles.get(copyNode);
					if (cycleMap.containsKey(sg))
						sg = (Subgraph) cycleMap.get(sg);
					// get the correct subgraphs
					System.err.println("PL: copyCycle=" + sg + "\nPL: " + " doubleCycle=" + doubleSG);
					if (foundCycles.contains(sg) && sg != doubleSG) {


						// Both old cycles leave foundCycles before the merged one is added, so
						// later contains checks reject them.
						foundCycles.remove(doubleSG);
						
						foundCycles.remove(sg);
						HashSet g;

						g = layoutTools.joinTwoCycles(graph, doubleSG,
								doubleNode, sg, copyNode);
						
						HashSet nodes = checkInnerEdgesAndSplit(graph, g,
								doubleSG, sg, new HashSet());

						// add all nodes of the second subgraph
						NodeCursor nc = sg.nodes();
						for (nc.toFirst(); nc.ok(); nc.next()) {
							nodes.add(nc.node());
						}

						Subgraph newSG = new Subgraph(graph,
								new NodeCursorImplementation(nodes));
						foundCycles.add(newSG);
						cycleMap.put(doubleSG, newSG);
						cycleMap.put(sg, newSG);

System.err.println("PL: newSG=" + newSG);

						// doubleNode is still in the graph during this call and is removed only
						// afterwards.
						doubleedges = layoutTools.joinCopyDoubleNode(doubleNode,
								copyNode, graph, doubleedges, true);
						// add mapping between edges

						joinedNodes.setBool(copyNode, true);
						graph.removeNode(doubleNode);
System.err.println("PL: double removeNode="+doubleNode);
						doublenodes.remove(doubleNode);

						// With the entry gone, later lookups give null, which the pairing loop
						// treats as unusable.
						nodeToCycles.remove(doubleNode);

						// The joined double leaves allDoubles so the pairing loop cannot pick it
						// again; otherwise its whole key is removed.
						if ((maxMainsDoubles.size() > 1) && allDoubles.size() > 1) {
							maxMainsDoubles.remove(doubleNode);
							allDoubles.put(maxkey, maxMainsDoubles);
						} else {
							allDoubles.remove(maxkey);
						}
						

					}
				}
			}

			Subgraph firstSG = null;
			Subgraph secondSG = null;
			Node firstNode = null;
			Node secondNode = null;
			// Keys are consumed from the highest main count down; within one key, doubles of
			// different cycles are joined pairwise. After a join firstNode stays set, so further
			// doubles of that key pair with the same first node.
			while (allDoubles.size() > 0) {
				Integer maxkey = (Integer) allDoubles.lastKey();
				HashSet maxMainsDoubles = (HashSet) allDoubles.get(maxkey);
System.err.println("PL:  maxMainsDoubles="+maxMainsDoubles);

				allDoubles.remove(maxkey);
				firstNode = null;
				secondNode = null;
				// join pairs of the double nodes which contain most main nodes

				for (Iterator iterator = maxMainsDoubles.iterator(); iterator
						.hasNext();) {

					// The first double must still belong to a cycle, be unjoined and have degree 2
					// or more.
					if (firstNode == null) {
						while (iterator.hasNext()) {
							firstNode = (Node) iterator.next();
							// get double node
							firstSG = (Subgraph) nodeToCycles.get(firstNode);
							// get subgraph
							// containing a double node
							if ((cycleMap.containsKey(firstSG)))
								firstSG = (Subgraph) cycleMap.get(firstSG);
							// get the correct subgraphs
							if (((firstSG == null) || joinedNodes.getBool(firstNode))
									|| (firstNode.degree() < 2)) {
								firstNode = null;
								continue;
							}
							break;
						}
					}

					while (iterator.hasNext()) {
						secondNode = (Node) iterator.next();
						// get next double node
						secondSG = (Subgraph) nodeToCycles.get(secondNode);
						// containing a double node
						if ((cycleMap.containsKey(secondSG)))
							secondSG = (Subgraph) cycleMap.get(secondSG);
						// get the correct subgraphs
						if ((((secondSG == null) || (secondSG == firstSG))
								|| joinedNodes.getBool(secondNode)
								||(secondNode.degree() < 2))) {
							secondNode = null;
							continue;
						}
						break;
					}
					System.err.println("PL: 1st node="+firstNode+" cycle="+firstSG);
					System.err.println("PL: 2nd node="+secondNode+" cycle="+secondSG);
					// Nothing is joined unless both nodes of a pair were found; a key with a
					// single usable double is dropped.
					if ((firstNode != null) && (secondNode != null)) {

						foundCycles.remove(firstSG);
						
						foundCycles.remove(secondSG);
						HashSet g;

						g = layoutTools.joinTwoCycles(graph, secondSG,
								secondNode, firstSG, firstNode);
						
						HashSet nodes = checkInnerEdgesAndSplit(graph, g,
								secondSG, firstSG, new HashSet());

						// add all nodes of the second subgraph
						NodeCursor nc = firstSG.nodes();
						for (nc.toFirst(); nc.ok(); nc.next()) {
							nodes.add(nc.node());
						}

						Subgraph newSG = new Subgraph(graph,
								new NodeCursorImplementation(nodes));
						foundCycles.add(newSG);
						cycleMap.put(firstSG, newSG);
						cycleMap.put(secondSG, newSG);

System.err.println("PL: newSG=" + newSG);

						doubleedges = layoutTools.joinTwoDoubleNodes(graph,
								firstNode, secondNode, doubleedges);
						// add mapping between edges

						joinedNodes.setBool(firstNode, true);
						graph.removeNode(secondNode);
System.err.println("PL: second removeNode="+secondNode);
						doublenodes.remove(secondNode);

						nodeToCycles.remove(secondNode);

						

					}
				}
				
			}
		}
System.err.println("PL: joinDoubleNodes finished \n\t left doubelnodes=+" + doublenodes+"\n");
}


	/**
	 * Redirects the end of actEdge at node to familyNode; sourceNode tells whether node is the
	 * source, so the new edge keeps its direction. A node whose only edge is actEdge is merged
	 * into familyNode as a whole.
	 */
	public void changeSingleEdge(Graph2D graph, Node node, Node familyNode, Edge actEdge,boolean sourceNode){
System.err.println("PL: changeSingleEdge started: node="+node+" familyNode="+familyNode);
		if (node.degree() == 1){
			joinTwoNodes(graph, familyNode, node);
		} else {
			Edge newEdge = null;
			if (sourceNode)
				newEdge = graph.createEdge(familyNode, actEdge.target());
			else
				newEdge = graph.createEdge(actEdge.source(), familyNode);
System.err.println("PL:  newEdge = "+newEdge);
			// For a double, the edge is deleted and actEdge becomes the edge it stood in for, so
			// the mapping below points at that edge.
			if (graph.getLabelText(node).indexOf("!double!")>-1){
				// old edge must be removed
				graph.removeEdge(actEdge);
				actEdge = (Edge) doubleedges.get(actEdge);				
			}
			 
			
System.err.println("PL:  oldEdge="+actEdge);

			if (graph.getLabelText(familyNode).indexOf("!double!")>-1){
				// add connection between the new and the old edge
				doubleedges.put(newEdge, actEdge);				
			}
		}
	}

	

		
	/**
	 * Searches for a family node: node in firstCycle, then, unless opposite is a reaction node,
	 * opposite in secondCycle, then same-main-node doubles of node and of opposite. The first hit
	 * gets the edge redirected and null is returned; with no hit, node is split in firstCycle and
	 * the new node is returned.
	 */
	private Node joinOrSplitNode(Graph2D graph, Subgraph firstCycle,Subgraph secondCycle, Node node, Node opposite, boolean sourceNode, Edge edge) {
System.err.println("PL: joinOrSplitNode started: node="+node+" opposite="+opposite);		
		boolean splitNode= false;
		Node familyNode = layoutTools.checkCycleForFamilyNode( graph, firstCycle, node, doublenodes);
		if (familyNode == null){
			// no node realized in this cycle found
			if (reactionNodes.containsKey(graph.getLabelText(opposite))){
				// try to find a double node which is in the neighbouring cycle and realized as the same main node
				familyNode = layoutTools.containsSGSameNodes(graph, secondCycle, node, doublenodes);
				if (familyNode == null){
					splitNode = true;
				} else {
					// familyNode was found
					// change edge
					changeSingleEdge(graph, node, familyNode, edge, sourceNode);
				}
			} else {
			
				familyNode = layoutTools.checkCycleForFamilyNode( graph, secondCycle, opposite, doublenodes);
				// try to find the double of opposite in the second cycle
				if (familyNode == null){
					// try to find a double node which is in the neighbouring cycle and realized as the same main node
					familyNode = layoutTools.containsSGSameNodes(graph, secondCycle, node, doublenodes);
					if (familyNode == null){
						// try to find the double of opposite which is realized in the first cycle
						familyNode = layoutTools.containsSGSameNodes(graph, firstCycle, opposite, doublenodes);
						if (familyNode == null){
							splitNode = true;
						} else {
							// change edge
							changeSingleEdge(graph, opposite, familyNode, edge, !sourceNode);
						}
					} else {
							// familyNode was found
							// change edge
							changeSingleEdge(graph, node, familyNode, edge, sourceNode);
					}
				} else {
					// change edge
					changeSingleEdge(graph, opposite, familyNode, edge, !sourceNode);
				}
			}
		} else {
			// change edge
			changeSingleEdge(graph, node, familyNode, edge, sourceNode);
		}
		
		if (splitNode){
			Node actNode;
			// A double is not split itself; the node it duplicates is split, so the new
			// doublenodes entry points at that node, and the edge is swapped for the one it stood
			// in for before mapping.
			if (graph.getLabelText(node).indexOf("!double!")>-1){
				// second double node must be separated from the first
				Node doubleNode = (Node) doublenodes.get(node);	
				actNode = firstCycle.splitNode(doubleNode,false);
				doublenodes.put(actNode, doubleNode);
				isMainNodeMap.setBool(actNode, isMainNodeMap.getBool(doubleNode));
				graph.removeEdge(edge);
				edge = (Edge) doubleedges.get(edge);
			} else {
				actNode = firstCycle.splitNode(node,false);
				doublenodes.put(actNode, node);
				isMainNodeMap.setBool(actNode, isMainNodeMap.getBool(node));
				// A plain node's edge is hidden, not removed.
				graph.hide(edge);
			}
			layoutTools.moveLonelyNodeNew2(graph, firstCycle,actNode,opposite,edge);
			Edge newEdge = null;
			// node was the source exactly when sourceNode is true, so direction is kept.
			if (sourceNode)
				newEdge = graph.createEdge(actNode, opposite);
			else
				newEdge = graph.createEdge(opposite, actNode);
			//add mapping between edges
			doubleedges.put(newEdge, edge);
			return actNode;
		} else {
			return null;
		}
	}


	/**
	 * Handles each edge between secondCycle and firstCycleNodes. The node passed on is the target
	 * unless the target is a reaction node, in which case it is the source. The cycle passed first
	 * is always the one on the other side of the edge from that node. Edges between two reaction
	 * nodes are skipped, and nodes in exceptNodes are never taken as first-cycle endpoints.
	 * Returns firstCycleNodes plus any split nodes.
	 */
	protected HashSet checkInnerEdgesAndSplit(Graph2D graph, HashSet firstCycleNodes,Subgraph firstCycle, Subgraph secondCycle, HashSet exceptNodes) {
		System.err.println("PL: checkInnerEdgesAndSplit started");
		System.err.println("PL: exceptNodes="+exceptNodes);
		System.err.println("PL: reactionNodes="+reactionNodes);
		System.err.println("PL: firstCycleNodes="+firstCycleNodes);
		System.err.println("PL: secondCycleNodes="+secondCycle.nodes());
		
		Node newNode = null;
		Node target = null;
		Node source = null;
		Edge edge = null;

		// for all edges incoming to the second subgraph
		EdgeCursor ec = secondCycle.incomingEdges();
		for (; ec.ok(); ec.next()) {
			newNode = null;
			edge = ec.edge();
			System.err.println("PL: current in edge="+edge);
			
			target = edge.target();
			System.err.println("PL:  target="+target+" isPS="+reactionNodes.containsKey(graph.getLabelText(target)));
			source = edge.source();
			System.err.println("PL:  source="+source+" isPS="+reactionNodes.containsKey(graph.getLabelText(source)));
			
			if(firstCycleNodes.contains(source)&& (!exceptNodes.contains(source))) {
				if (reactionNodes.containsKey(graph.getLabelText(target))){
					if (reactionNodes.containsKey(graph.getLabelText(source))){
						// edge between two reaction nodes
						// continue with next edge
						System.err.println("PL: continue next edge (edge between two pseudo nodes)");
						continue;
					} else {
						newNode = joinOrSplitNode(graph, secondCycle, firstCycle, source, target, true, edge );
					}
				} else {
					newNode = joinOrSplitNode(graph, firstCycle, secondCycle, target, source, false, edge );
				}
				if (newNode != null){
					firstCycleNodes.add(newNode);
					firstCycle.addNode(newNode);
					System.err.println("PL: \t add newNode coordinates X=" + graph.getX(newNode)+ " Y=" + graph.getY(newNode));
				}
			}
		}

		// for all edges outgoing from the second subgraph
		ec = secondCycle.outgoingEdges();
		for (; ec.ok(); ec.next()) {
			newNode = null;
			edge = ec.edge();
			System.err.println("PL: current out edge="+edge);

			target = edge.target();
			System.err.println("PL:  target PS="+reactionNodes.containsKey(graph.getLabelText(target)));
			source = edge.source();
			System.err.println("PL:  source PS="+reactionNodes.containsKey(graph.getLabelText(source)));

			if(firstCycleNodes.contains(target)&& (!exceptNodes.contains(target))) {
				if (reactionNodes.containsKey(graph.getLabelText(target))){
					if (reactionNodes.containsKey(graph.getLabelText(source))){
						// edge between two reaction nodes
						// continue with next edge
						System.err.println("PL: continue next edge (edge between two pseudo nodes)");
						continue;
					} else {
						newNode = joinOrSplitNode(graph, firstCycle, secondCycle, source, target, true, edge );
					}
				} else {
					newNode = joinOrSplitNode(graph, secondCycle, firstCycle, target, source, false, edge );
				}

				if (newNode != null){
					firstCycleNodes.add(newNode);
					firstCycle.addNode(newNode);
					System.err.println("PL: \t add newNode coordinates X=" + graph.getX(newNode)+ " Y=" + graph.getY(newNode));
				}
			}
		}
		System.err.println("PL: checkInnerEdgesAndSplit finished: firstCycleNodes="+firstCycleNodes);
		return firstCycleNodes;
	}

	/**
	 * Adds a bend off neighbor's port along the axis chosen by the angle of neighbor around
	 * neighborGeom. If that bend passes actNode's center, a second bend is placed sideways.
	 */
	void addBends(Graph2D graph, Edge edge, Node actNode, Node neighbor,
            Geometry neighborGeom) {

		System.err.println("PL:  addBends(..) started");
		// Edges at dummy nodes get no bends.
		if (layoutTools.isDummyNode(graph, neighbor))
			return;
		double x2 = graph.getCenterX(actNode);
		double y2 = graph.getCenterY(actNode);
		double x1 = graph.getCenterX(neighbor);
		double y1 = graph.getCenterY(neighbor);
		// y is negated, so alpha is taken with the y axis flipped. halfPI holds π/4, so the four
		// branches are 90° sectors centered on the axes.
		double alpha = Math.atan2(-(y1 - neighborGeom.y), x1 - neighborGeom.x);
		EdgeLayout el = graph.getEdgeLayout(edge);
		double x = 0;
		double y = 0;
		if (neighbor == edge.source()) {
			// The port is neighbor's center plus the relative port point of whichever end of edge
			// neighbor is.
			x = x1 + graph.getSourcePointRel(edge).getX();
			y = y1 + graph.getSourcePointRel(edge).getY();
		} else {
			x = x1 + graph.getTargetPointRel(edge).getX();
			y = y1 + graph.getTargetPointRel(edge).getY();
		}
		
		
		double halfPI = Math.PI / 4;
		double valueOffNodeSize = 45;
		double valueOfEdgeLength = 40;

		if ((-halfPI < alpha) && (alpha <= halfPI)) {
			// point dummy is on right side of node
System.err.println(actNode+" is in quadrant 1");
			// The offset is capped at 45 and set to 45 when under 40, negative distances included.
			// An actNode center 100 past the port gives 45, 42 gives 42, and 10 or -20 gives 45.
			double xoffset = Math.min(x2 - x, valueOffNodeSize);
			if (xoffset<valueOfEdgeLength){
				// edge length is too small
				xoffset = valueOffNodeSize;				
			}
			double xe = x + xoffset;
			double ye = y;
			el.addPoint(xe, ye);
System.err.println("PL: bend inserted at "+xe+","+ye);
			// Bend points run from source to target. If neighbor is the target, the extra point is
			// put before the bend just added, which stays next to neighbor.
			if (xe > x2) {
				if (edge.source() == neighbor) {
					el.addPoint(xe, ye
							+ layoutTools.sign(y2 - y)
							* valueOffNodeSize);
				} else {
					YPoint lastOne = el.getPoint(el.pointCount() - 1);
					el.setPoint(el.pointCount() - 1, xe, ye
							+ layoutTools.sign(y2 - y)
							* valueOffNodeSize);
					el.addPoint(lastOne.getX(), lastOne.getY());
				}
			}
		} else if ((halfPI < alpha) && (alpha <= 3 * halfPI)) {
			// point dummy is on low side of node
System.err.println(actNode+" is in quadrant 2");
			double yoffset = Math.min(y - y2, valueOffNodeSize);
			if (yoffset<valueOfEdgeLength){
				// edge length is too small
				yoffset = valueOffNodeSize;				
			}
			double xe = x;
			double ye = y - yoffset;
			el.addPoint(xe, ye);
System.err.println("PL: bend inserted at "+xe+","+ye);
			if (ye < y2) {
				el.addPoint(xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
				if (edge.source() == neighbor) {
					el.addPoint(xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
				} else {
					YPoint lastOne = el.getPoint(el.pointCount() - 1);
					el.setPoint(el.pointCount() - 1, xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
					el.addPoint(lastOne.getX(), lastOne.getY());
				}
			}
		} else if (((3 * halfPI < alpha) || (alpha <= -3 * halfPI))) {
			// point dummy is on left side of node
System.err.println(actNode+" is in quadrant 3");
			double xoffset = Math.min(x - x2, valueOffNodeSize);
			if (xoffset<valueOfEdgeLength){
				// edge length is too small
				xoffset = valueOffNodeSize;				
			}
			double xe = x - xoffset;
			double ye = y;
System.err.println("PL: bend inserted at "+xe+","+ye);
			el.addPoint(xe, ye);
			if (xe < x2) {
				if (edge.source() == neighbor) {
					el.addPoint(xe, ye
							+ layoutTools.sign(y2 - y)
							* valueOffNodeSize);
				} else {
					YPoint lastOne = el.getPoint(el.pointCount() - 1);
					el.setPoint(el.pointCount() - 1, xe, ye
							+ layoutTools.sign(y2 - y)
							* valueOffNodeSize);
					el.addPoint(lastOne.getX(), lastOne.getY());
				}
			}
		} else {
			// point dummy is on upper side of node
System.err.println(actNode+" is in quadrant 4");
			double yoffset = Math.min(y2 - y, valueOffNodeSize);
			if (yoffset<valueOfEdgeLength){
				// edge length is too small
				yoffset = valueOffNodeSize;				
			}
			double xe = x;
			double ye = y + yoffset;
			el.addPoint(xe, ye);
System.err.println("PL: bend inserted at "+xe+","+ye);
			if (ye > y2) {
				if (edge.source() == neighbor) {
					el.addPoint(xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
				} else {
					YPoint lastOne = el.getPoint(el.pointCount() - 1);
					el.setPoint(el.pointCount() - 1, xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
					el.addPoint(lastOne.getX(), lastOne.getY());
				}
			}
		}
System.err.println("PL:  addBends(..) finshed");
	}
	
}
