package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.CanonicMultiStageLayouter;
import y.view.Graph2D;

/**
 * A <em>Layouter</em> that resolves conflicts between Layers and circular organized Subgraphs.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

	private HashSet foundCycles 						= null;		// cycles that have been already layouted
	private HashSet foundHiers							= null;		// hiers that have been already layouted
	private HashSet foundLonelyNodes					= null;		// isolated nodes

	private LayoutTools layoutTools						= null;		// tools to layout cycles etc.

	private HashMap reactionNodes 						= null;		// reaction nodes

	/**
	 * True for nodes already moved into a newly built cycle. Pairs touching such nodes are
	 * skipped.
	 */
	private NodeMap joinedNodes;

	// nodes of the new cycle built from the shortest paths in cycle and hierarchy
	ArrayList cycleNodes = new ArrayList();

	/**
	 * Finds reversible edges between hierarchical structures and <br>
	 * cycles and joins them when the hierarchy doesnt contain the edge <br>
	 * between the reversible reaction. This merges Subgraphs that interdepend <br>
	 * on the same nodes and subgraphs to a big cycle that consists of <br>
	 * the shortest path (in the CyclicSubgraph and in the HierarchicSubgraph).
	 *
	 * @param graph the graph
	 * @param cycleSG the cyclic subgraph
	 * @param hierSG the hierarchical subgraph
	 * @param commonEdges edges between cycleSG and hierSG
	 * @param restartIndizes list of hierarchical subgraphs to be processed again
	 * @return the new big cycle or null if none was built
	 */
	protected Subgraph makeCycle(Graph2D graph, Subgraph cycleSG, Subgraph hierSG,
								 EdgeCursor commonEdges, ArrayList restartIndizes) {

		System.err.println("PL: makeCycle started");
		System.err.println("PL:  cycle="+cycleSG);
		System.err.println("PL:  hier="+hierSG);
		System.err.println("PL:   commonEdges="+commonEdges);

		ArrayList edges = new ArrayList();
		// The cursor is rewound and run to its end, so a caller reusing it must rewind it again.
		commonEdges.toFirst();
		while (commonEdges.ok()) {
			edges.add(commonEdges.edge());
			commonEdges.next();
		}

		// The pairs are tried from the end of the list. Any failed test breaks out of the inner
		// loop, which drops the remaining partners of edge1 and moves on to the next edge1.
		for (int i=edges.size()-1; i>=1; i--) {
			Edge edge1 = (Edge) edges.get(i);
			for (int j=i-1; j>=0; j--) {
				Edge edge2 = (Edge) edges.get(j);

				System.err.println("\nPL: next edge1="+edge1+" edge2="+edge2);

				Node commonNode1;
				Node commonNode2;
				Node hierNode1;
				Node hierNode2;

				// If the target is in cycleSG it is taken as the common node. Otherwise the source
				// is taken without being checked.
				if (cycleSG.contains(edge1.target())) {
					commonNode1 = edge1.target();
					hierNode1 = edge1.source();
				} else {
					commonNode1 = edge1.source();
					hierNode1 = edge1.target();
				}

				if (cycleSG.contains(edge2.target())) {
					commonNode2 = edge2.target();
					hierNode2 = edge2.source();
				} else {
					commonNode2 = edge2.source();
					hierNode2 = edge2.target();
				}

				// no cycle from common reversible node to common reversible node => unimportant
				if (hierNode1 == hierNode2)
					break;

				// if already connected with a new cycle then doesnt make sence to do another one
				if (joinedNodes.getBool(commonNode1) || joinedNodes.getBool(commonNode2))
					break;

				System.err.println("PL: cycleNode1="+commonNode1+" cycleNode2="+commonNode2+" hierNode1="+hierNode1+" hierNode2="+hierNode2);

				// yes, the hie resturcture is already a cycle
				if (layoutTools.areNodesConnected(hierNode1,hierNode2))
					break;

				HashSet commonPath = new HashSet();

				// same nodes?
				if (commonNode1 == commonNode2) {
					// With a single shared node, the hierarchy path needs at least two nodes to
					// pass the length test.
					commonPath.add(commonNode1);
				}

				// directly successors of each other?
				else if (layoutTools.areNodesConnected(commonNode1,commonNode2)) {
					commonPath.add(commonNode1);
					commonPath.add(commonNode2);
				}

				// no direct edge between commonNode1 and commonNode2 => search path in cycle
				else {
					// The cycle path must be non-empty and at most size/2 with integer division.
					// For a 9-node cycle, paths of 4 pass and paths of 5 are rejected.
					commonPath = cycleSG.getShortestPath(commonNode1, commonNode2, reactionNodes, null, joinedNodes, false);

					// no path between reversible node1 and node2 or cycle path too big => unimportant
					if (commonPath.size()==0 || commonPath.size()>cycleSG.size()/2)
						break;

				}
				System.err.println("PL: cyclePath="+commonPath);

				// get path in hierSG
				HashSet hierPath = hierSG.getShortestPath(hierNode1, hierNode2, reactionNodes, cycleSG.getNodeLabels(), joinedNodes, true);
				// The hierarchy path must be strictly longer than the cycle path, or the pair is
				// dropped.
				System.err.println("PL: hierPath="+hierPath);

				// no path between reversible node1 and node2 or hierPath path smaller than cycle path => unimportant
				if (hierPath.size()==0 || commonPath.size()>= hierPath.size())
					break;

				// return big cycle for later layouting
				System.err.println("PL: build new cycle:");

				// put nodes of the two shortest paths from cycle and hierarchy together
				cycleNodes.clear();
				cycleNodes.addAll(commonPath);
				cycleNodes.addAll(hierPath);

				// remove current connectedComponent and hierSG from list of found cycles and hierarchies
				foundCycles.remove(cycleSG);
				foundHiers.remove(hierSG);
				restartIndizes.remove(hierSG);

				// The geometry is taken before the common path nodes are removed, so the rotation
				// and the offset below use the full original cycle's centre and width.
				Geometry cycleGeo = cycleSG.getGeometry();

				NodeCursor nc = cycleSG.nodes();
				nc.toFirst();
				while (nc.ok()) {
					System.err.println("set label \""+nc.node()+"\" at "+graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
					nc.next();
				}
				System.err.println("set label \"M\" at "+cycleGeo.x+","+cycleGeo.y+"\n\n");

				nc.toFirst();
				while (nc.ok()) {
					System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+graph.getCenterY(nc.node()));
					nc.next();
				}


				// compute the average position of the common path nodes and detach them from the cycle
				double x = 0;
				double y = 0;
				Iterator it = commonPath.iterator();
				while (it.hasNext()) {
					Node node = (Node) it.next();
					x += graph.getCenterX(node);
					y += graph.getCenterY(node);
					cycleSG.remove(node);
					// Marking the nodes makes later pairs that touch them fail the joinedNodes
					// test.
					joinedNodes.setBool(node, true);
				}

				// commonPath has at least one node here, because empty paths were rejected above,
				// so the division is defined.
				double averageX = x/commonPath.size();
				double averageY = y/commonPath.size();

				System.err.println("set label \"average\" at "+averageX+","+averageY);
				System.err.println("average \t"+averageX+"\t"+averageY);

				Subgraph bigPath = new Subgraph(graph, new NodeCursorImplementation(cycleNodes));
				this.doCircularLayout(graph, bigPath, 0);

				nc = bigPath.nodes();
				nc.toFirst();
				while (nc.ok()) {
					System.err.println("set label \""+nc.node()+"\" at "+graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
					nc.next();
				}

				Geometry bigPathGeo = bigPath.getGeometry();
				System.err.println("set label \"M\" at "+bigPathGeo.x+","+bigPathGeo.y);

				nc.toFirst();
				while (nc.ok()) {
					System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+graph.getCenterY(nc.node()));
					nc.next();
				}


				// rotate cycle so that node is direct next to moved node
				// 1. compute angle of average from the center of the cycle
				double angle = Math.atan2(averageY-cycleGeo.y, averageX-cycleGeo.x);
				System.err.println("PL: angle="+Math.toDegrees(angle));
				// 2. rotate cycle about this angle (made negative cause the first step has to be undone)
				layoutTools.rotate(graph, cycleSG, cycleGeo, -angle);

				nc = cycleSG.nodes();
				nc.toFirst();
				while (nc.ok()) {
					System.err.println("set label \""+nc.node()+"2\" at "+graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
					nc.next();
				}


				nc.toFirst();
				while (nc.ok()) {
					System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+graph.getCenterY(nc.node()));
					nc.next();
				}

				// examine the moved nodes and find the edges that connects them with the rest of the cycles
				ArrayList connectedEdges = new ArrayList();
				x=0;
				y=0;
				// These nodes now belong to bigPath, and the cycleSG rotation left them in place.
				// This average is therefore their position in bigPath's circular layout.
				it = commonPath.iterator();
				while (it.hasNext()) {
					Node node = (Node) it.next();
					System.err.println(" add node="+node);
					x += graph.getCenterX(node);
					y += graph.getCenterY(node);
					EdgeCursor ec = node.inEdges();
					while (ec.ok()) {
						System.err.println("PL: in edge="+ec.edge());
						if (cycleSG.contains(ec.edge().source())) {
							System.err.println("PL: add to connectEdges");
							connectedEdges.add(ec.edge());
						}
						ec.next();
					}
					ec = node.outEdges();
					while (ec.ok()) {
						System.err.println("PL: in edge="+ec.edge());
						if (cycleSG.contains(ec.edge().target())) {
							System.err.println("PL: add to connectEdges");
							connectedEdges.add(ec.edge());
						}
						ec.next();
					}
				}

				averageX = x/commonPath.size();
				averageY = y/commonPath.size();
				System.err.println("set label \"averageNew\" at "+averageX+","+averageY);
				System.err.println("averageNew \t"+averageX+"\t"+averageY);

				// The rotation angles send the path nodes' direction to π: angle + (π − angle) = π
				// and angle − (π + angle) = −π, which is the same heading. For example, 90° turns
				// by 90° and −90° turns by −90°.
				angle = Math.atan2(averageY-bigPathGeo.y, averageX-bigPathGeo.x);
				System.err.println("PL: angle="+Math.toDegrees(angle));
				if (angle>=0)
					layoutTools.rotate(graph, bigPath, bigPathGeo, Math.PI-angle);
				else
					layoutTools.rotate(graph, bigPath, bigPathGeo, -(Math.PI+angle));

				nc = bigPath.nodes();
				nc.toFirst();
				while (nc.ok()) {
					System.err.println("set label \""+nc.node()+"\" at "+graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
					nc.next();
				}

				nc.toFirst();
				while (nc.ok()) {
					System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+graph.getCenterY(nc.node()));
					nc.next();
				}

				// offset for the new cycle (old center - new center + half widths of both)
				double newCenterCycleX = cycleGeo.x-bigPathGeo.x+cycleGeo.width/2+bigPathGeo.width/2;
				double newCenterCycleY = cycleGeo.y-bigPathGeo.y;

				System.err.println("PL: newCenterCycleX="+newCenterCycleX+" newCenterCycleY="+newCenterCycleY);
				bigPath.moveSubgraph(newCenterCycleX, newCenterCycleY);

				// align the common path nodes on the smallest x coordinate
				double minX = Double.MAX_VALUE;
				it = commonPath.iterator();
				while (it.hasNext()) {
					Node node = (Node) it.next();
					if (graph.getCenterX(node) < minX)
						minX = graph.getCenterX(node);
				}
				it = commonPath.iterator();
				while (it.hasNext()) {
					Node node = (Node) it.next();
					graph.setCenter(node, minX, graph.getCenterY(node));
				}

				// now there is a line through moved nodes and the conected nodes
				// => test for line crossing egdes and put it below if its necessary
				System.err.println("PL: connectEdges="+connectedEdges);
				// get(0) needs at least one edge from a common path node back into the remaining
				// cycle. An empty list throws IndexOutOfBoundsException.
				int count = layoutTools.countEdgeIntersections(graph, (Edge) connectedEdges.get(0), connectedEdges, 1, 0);

				if (count > 0) {
                	Geometry bigPathGeoNew = bigPath.getGeometry();
					NodeCursor nc2 = bigPath.nodes();
					nc2.toFirst();
					while (nc2.ok()) {
						// This mirrors each y about bigPath's centre using 2·cy − y. For example,
						// cy=100 and y=130 become 70.
						double y2 = graph.getCenterY(nc2.node()) + ( (bigPathGeoNew.y-graph.getCenterY(nc2.node()))*2 );
						graph.setCenter(nc2.node(), graph.getCenterX(nc2.node()), y2);
						nc2.next();
					}
				}

                // is now a cycle itself
                // put nodes of the subgraph bigPath and the rest of cycle together
                NodeCursor ncNew = bigPath.nodes();
                HashSet newCycleNodes = new HashSet();
                ncNew.toFirst();
                while (ncNew.ok()) {
                	newCycleNodes.add(ncNew.node());
                	ncNew.next();
                }

				// Any nodes it returns are merged with the rest of the old cycle into one new
				// cycle.
				HashSet bigCycle = this.checkInnerEdgesAndSplit(graph, newCycleNodes, bigPath, cycleSG, commonPath);

				ncNew = cycleSG.nodes();
				ncNew.toFirst();
				while (ncNew.ok()) {
					bigCycle.add(ncNew.node());
					ncNew.next();
				}

				System.err.println("PL: bigCycle="+bigCycle);

				Subgraph bigCycleGraph = new Subgraph(graph, new NodeCursorImplementation(bigCycle));
				// The old cycleSG was already removed from foundCycles, so the merged cycle
				// replaces it.
				this.foundCycles.add(bigCycleGraph);

	            // patch the hierachically subgraph hierSG and
	            // remove the nodes that were joined to the bigPath Subgraph
	            it = hierPath.iterator();
	            while (it.hasNext()) {
	            	hierSG.remove((Node) it.next());
	            }
	            System.err.println("PL: new hierSG="+hierSG);

	            // If no edges remain, every leftover node is treated as isolated.
	            if (hierSG.edges().size()>0) {
	            	// patch into many sub layer hierachies and layout all
		            NodeCursor[] ncArray = hierSG.getConnectedComponents();
		            for (int i2=0; i2<ncArray.length; i2++) {
		            	nc = ncArray[i2];
		            	System.err.println("PL: component nodes="+nc);
		            	// A single node becomes a lonely node. Its edges lose their bends because
		            	// the node may have moved.
		            	if (nc.size()==1) {
		            		nc.toFirst();
		            		System.err.println("PL: only one node in subgraph");
		            		this.foundLonelyNodes.add(nc.node());
		            		EdgeCursor ec = nc.node().edges();
                    		while (ec.ok()) {
                				graph.setPoints(ec.edge(), new YList());
                    			ec.next();
                    		}
		            		continue;
		            	}
		            	Subgraph sg = new Subgraph(graph, nc);
		            	this.doHierarchicLayoutOnly(graph, sg);
		            	this.foundHiers.add(sg);
		            	// New components are queued in restartIndizes so the caller processes them
		            	// again.
		            	restartIndizes.add(sg);

	                    // Boundary edges get straight lines because both ends may have moved.
	                    EdgeCursor ec = sg.incomingEdges();
	                    while (ec.ok()) {
	                    	graph.setPoints(ec.edge(), new YList());
	                    	ec.next();
	                    }

	                    ec = sg.outgoingEdges();
	                    while (ec.ok()) {
	                    	graph.setPoints(ec.edge(), new YList());
	                    	ec.next();
	                    }

		            	System.err.println("PL: add foundHiers="+sg);
		            }
	            } else {
	            	System.err.println("PL: only lonely nodes left");
	            	nc = hierSG.nodes();
	            	nc.toFirst();
	            	while (nc.ok()) {
	            		this.foundLonelyNodes.add(nc.node());
	            		nc.next();
	            	}
	            }
	            System.err.println("PL: makeCycle finished: newCycle="+bigPath+"\n\n");
	            // bigCycleGraph is always set at this point, so the method returns after the first
	            // merge it builds; later edge pairs are only tried on a later call.
	            if (bigCycleGraph != null)
	            	return bigCycleGraph;
			}
		}
		// Null is returned when no pair qualifies, including when there are fewer than two common
		// edges.
		return null;
	}

	/**
	 * For each hierarchy, this takes the first two common edges of its cursor, so each cursor
	 * needs at least two. It places the two hierarchy end nodes on the line between the two cycle
	 * nodes, adds only those two nodes to the cycle, and drops the hierarchy from foundHiers.
	 */
	private void moveHierInsideCycles(Graph2D graph, HashMap edges) {

		System.err.println("PL: moveHierInsideCycles started");

		// node 2 cycle
    	HashMap n2c = layoutTools.setNodeToGraphComponent(this.foundCycles);

		Iterator it = edges.keySet().iterator();
		while (it.hasNext()) {

			Subgraph hierSG = (Subgraph) it.next();
			EdgeCursor commonEdges = (EdgeCursor) edges.get(hierSG);

			commonEdges.toFirst();
			Edge edge1 = commonEdges.edge();
			commonEdges.next();
			Edge edge2 = commonEdges.edge();

			Node cycleNode1;
			Node cycleNode2;
			Node hierNode1;
			Node hierNode2;

			if (hierSG.contains(edge1.target())) {
				hierNode1 = edge1.target();
				cycleNode1 = edge1.source();
			} else {
				hierNode1 = edge1.source();
				cycleNode1 = edge1.target();
			}

			if (hierSG.contains(edge2.target())) {
				hierNode2 = edge2.target();
				cycleNode2 = edge2.source();
			} else {
				hierNode2 = edge2.source();
				cycleNode2 = edge2.target();
			}

			System.err.println("PL:  cycleNode1="+cycleNode1+" cycleNode2="+cycleNode2+" hierNode1="+hierNode1+" hierNode2"+hierNode2);

			// both edges end at the same cycle node => unimportant
			if (cycleNode1 == cycleNode2)
				continue;

			// get the subgraph that contains the node to connect with
			Subgraph cycleSG = (Subgraph) n2c.get(cycleNode1);

			// Only cycleNode1 selects the cycle. HashMap.get gives null if that node maps to no
			// found cycle.
			System.err.println("PL:  cycle="+cycleSG+"\nPL:  hierSG="+hierSG);

			// get coordinates from both nodes
			double x1 = graph.getCenterX(cycleNode1);
			double x2 = graph.getCenterX(cycleNode2);
			double y1 = graph.getCenterY(cycleNode1);
			double y2 = graph.getCenterY(cycleNode2);

			System.err.println("PL: x1="+x1+" x2="+x2+" y1="+y1+" y2="+y2);

			// on a line from node 1 to node 2 put hierNode 1 at 1/3
			double newX = x1+1f/3f*(x2-x1);
			double newY = y1+1f/3f*(y2-y1);
			graph.setCenter(hierNode1, newX, newY);

			System.err.println("PL: newX="+newX+" newY="+newY);

			// and hierNode 2 on the same line at 2/3
			newX = x1+2f/3f*(x2-x1);
			newY = y1+2f/3f*(y2-y1);
			graph.setCenter(hierNode2, newX, newY);

			System.err.println("PL: newX="+newX+" newY="+newY);

			// and add the layouted hierachical subgraph to the cyclic subgraph
			cycleSG.addNode(hierNode1);
			cycleSG.addNode(hierNode2);

			// reset the cycle subgraph to the list of layouted structures
			// so that possible unconnected components can realize they can merge with it
			this.foundCycles.remove(cycleSG);
			this.foundCycles.add(cycleSG);

			// remove the hierachical subgraph from the list of still unlayouted structures
			this.foundHiers.remove(hierSG);
		}
		System.err.println("PL: moveHierInsideCycles finished");
	}

}
