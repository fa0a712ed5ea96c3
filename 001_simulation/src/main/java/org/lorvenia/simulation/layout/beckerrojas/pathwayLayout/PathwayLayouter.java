package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.lorvenia.simulation.GraphicalEdge;
import org.lorvenia.simulation.GraphicalNode;
import org.lorvenia.simulation.GraphicalReaction;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.OrientationLayouter;
import y.layout.circular.SingleCycleLayouter;
import y.layout.hierarchic.HierarchicLayouter;
import y.view.Graph2D;



/**
 * The multi-stage core hooks are stubs; the real work starts in doLayout(Graph2D), which fills the
 * split tables that the query methods read.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

	/**
	 * Shared by every circular pass, so each call must set the radius mode again, as
	 * doCircularLayout does.
	 */
	SingleCycleLayouter circLayouter;
	HierarchicLayouter hierLayouter;
	/**
	 * Maps each super node made by makeSuperNode to the Subgraph it stands for; replaceSuperNodes
	 * removes the entry when it expands the node.
	 */
	Hashtable superMap;

	private int style = 0;
    /**
     * Maps each replacement edge to the copy edge it replaced; the copy edge is hidden while the
     * replacement is in use.
     */
    private Hashtable doubleedges = null;
    /**
     * Maps each node split off by splitNode to the copy node it came from; several doubles may
     * share one copy node.
     */
    private Hashtable doublenodes = null;
    /**
     * Inverse of doubleedges (copy edge to replacement edge), rebuilt only at the end of doLayout,
     * so it is null before the first layout.
     */
    public Hashtable copyToDoubleEdge = null;
    /**
     * Copy node to HashSet of its double nodes, rebuilt by setCopyToDoubleNode; null until
     * doComplexLayout or doLayout builds it.
     */
    public Hashtable copyToDoubleNode = null;
    /**
     * Looked up with the original GraphicalEdge of a copy edge to find the GraphicalReaction that
     * edge belongs to.
     */
    private Hashtable reactionKey = null;
    /**
     * Layout nodes counted as compounds; only these are candidates for splitting and for the
     * main-compound count.
     */
    private HashSet compoundKey = null;
    /**
     * Handed unchanged to getSmallestCycle when searching for the cycle.
     */
    private HashSet compoundKeyText = null;
    /**
     * Copy edge to original GraphicalEdge, used together with reactionKey.
     */
    private Hashtable copyToOrigEdge = null;
    /**
     * Keyed by a compound's getID() and giving its copy node in the layout graph.
     */
    private Hashtable origToCopyNode = null;
    /**
     * Components expanded from super nodes in the current complex layout; cleared before each
     * expansion pass.
     */
    private HashSet graphComponents = null;
    /**
     * Node to the expanded component holding it, used when deciding whether a double node may be
     * rejoined.
     */
    private Hashtable nodeToGraphComponent = null;
    /**
     * Components produced by splitting a hierarchic result into connected parts; only these are
     * candidates for the vertical flip.
     */
    private HashSet hierarchComponents = null;
    private LayoutTools layoutTools = null;
    /**
     * Label texts of side compounds; a node whose label is listed here is not a main node when the
     * cycle is chosen.
     */
    private ListOfSideCompounds sideCompounds = null;

	/**
	 * Keeps the given tables and sets by reference, so entries the caller adds later are still
	 * seen here. The split tables always start empty.
	 */
	public PathwayLayouter(Hashtable _reactionKey, HashSet _compoundKey,
			HashSet _compoundKeyText, Hashtable edges, Hashtable orignodes, ListOfSideCompounds sides) {
		System.out.println("PathwayLayouter() started");
		circLayouter = new SingleCycleLayouter();
		hierLayouter = new HierarchicLayouter();
		superMap = new Hashtable();
		this.doublenodes = new Hashtable();
		this.doubleedges = new Hashtable();
		this.graphComponents = new HashSet();
		this.nodeToGraphComponent = new Hashtable();
		this.hierarchComponents = new HashSet();
		this.layoutTools = new LayoutTools();
		this.sideCompounds = sides;
		this.reactionKey = _reactionKey;
		this.compoundKey = _compoundKey;
		this.compoundKeyText = _compoundKeyText;
		this.copyToOrigEdge = edges;
		this.origToCopyNode = orignodes;
		System.out.println("PathwayLayouter() finished");
	}

  /**
   * True when the node is a double node created by splitting, which is a key of doublenodes.
   */
  public boolean isNew(Node node) {
  	return doublenodes.containsKey(node);
  }

	/**
	 * Checks the values of doubleedges, so it is true for a copy edge that has been replaced by a
	 * double edge, not for the double edge itself.
	 */
	public boolean isNew(Edge copyEdge) {
		return doubleedges.contains(copyEdge);
    }

	/**
	 * True when the node is a copy node that has at least one double, which is a value of
	 * doublenodes.
	 */
	public boolean isSplitted(Node node) {
	  	return doublenodes.contains(node);
	}

	/**
	 * Only valid after a layout and for a node that was split; for any other node the get returns
	 * null and the iterator call throws.
	 */
	public Iterator getDoubleNodes(Node origNode) {
        HashSet hs = ((HashSet)this.copyToDoubleNode.get(origNode));
        return hs.iterator();
	}

	/**
	 * Returns the replacement edge for a replaced copy edge, or null if it was not replaced; needs
	 * doLayout to have run first.
	 */
	public Edge getDoubleEdges(Edge copyEdge) {
        return (Edge) this.copyToDoubleEdge.get(copyEdge);
    }

	/**
	 * Accepts any Graph2D; only this overload and doLayout(Graph2D) take part in this layouter's
	 * work.
	 */
	public boolean canLayout(Graph2D g) {
		return true;
	}

	/**
	 * Clears every edge's bend points so the new layout starts with straight edges. It then lays
	 * out the whole graph as one subgraph and logs the final positions and bends. Finally it
	 * rebuilds the inverse split tables that the public lookups read.
	 */
	public void doLayout(Graph2D graph2D) {
		System.out.println("doLayout(LayoutGraph g) started");
		NodeMap componentinfo = graph2D.createNodeMap();
		NodeCursor nodes = graph2D.nodes();
		while (nodes.ok()) {
			componentinfo.setBool(nodes.node(), false);
			nodes.next();
		}

		// A Subgraph built from the whole graph covers every node, so its edges are all edges of
		// the graph.
		Subgraph subgraph = new Subgraph(graph2D);
		EdgeCursor edges = subgraph.edges();
		edges.toFirst();
		EdgeLayout el;
		while (edges.ok()) {
			el = graph2D.getEdgeLayout(edges.edge());
			el.clearPoints();
			edges.next();
		}
		doComplexLayout(graph2D, subgraph);

		System.out.println("last result:");
		NodeCursor nc = graph2D.nodes();
		while (nc.ok()) {
			Node node = nc.node();
			System.out.println("node: " + node + " coord: x=" + graph2D.getCenterX(node) + " y=" + graph2D.getCenterY(node));
			EdgeCursor ec = node.outEdges();
			while (ec.ok()) {
				el = graph2D.getEdgeLayout(ec.edge());
				System.out.println("\tout: " + ec.edge().target());
				for (int i = 0; i < el.pointCount(); i++) {
					System.out.println("x=" + el.getPoint(i).getX() + " y=" + el.getPoint(i).getY());
				}
				ec.next();
			}
			nc.next();
		}

		// Inverts doubleedges; each replacement edge maps to exactly one copy edge, so there are
		// no key clashes here.
		copyToDoubleEdge = new Hashtable();
        Enumeration keys = doubleedges.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            copyToDoubleEdge.put(this.doubleedges.get(key),key);
        }

        setCopyToDoubleNode();

        System.out.println("doLayout(LayoutGraph g) finished");
	}

    /**
     * Groups double nodes by their copy node. For example, doublenodes {d1→c, d2→c} becomes
     * {c→{d1, d2}}. The table is rebuilt from scratch on each call, so it always matches
     * doublenodes at that moment.
     */
    private void setCopyToDoubleNode() {
        copyToDoubleNode = new Hashtable();
        Enumeration keys = doublenodes.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            HashSet nodes;
            if(copyToDoubleNode.containsKey(this.doublenodes.get(key))) nodes = (HashSet) copyToDoubleNode.get(this.doublenodes.get(key));
            else nodes = new HashSet();
            nodes.add(key);
            copyToDoubleNode.put(this.doublenodes.get(key),nodes);
        }
    }

	/**
	 * Expects the cycle to be laid out already and each outer node to be a super node or a single
	 * node. First it turns the cycle toward the largest outer node. Next it pulls each outer node
	 * inward along its angle and drops inner nodes at the center. Then it runs a force-directed
	 * pass with the cycle pinned in place. Last, it mirrors super-node contents whose center of
	 * mass points the wrong way.
	 */
	protected void doForceDirectedLayout(Graph2D g, Subgraph longestCycleSG, Vector innerRestV, Vector outerSuperV) {
		System.out.println("doForceDirectedLayout(..) started");
		System.out.println("entered ForceDirectedLayout, size outer=" + outerSuperV.size() + " inner=" + innerRestV.size());
		Geometry geom = longestCycleSG.getGeometry();
		Vector centerOfMassV = new Vector();

		if (outerSuperV.size() > 0) {
			// rotate the cycle so that it faces the largest outer component
			Node largest = layoutTools.findLargestNode(g, outerSuperV);
			Point2D.Double point1 = layoutTools.getCenterOfMass(g, longestCycleSG, largest, superMap);

			// relX and relY give the component's center-of-mass offset as a fraction of its super
			// node's size; the dominant axis picks the side the cycle should turn to.
			double angle = layoutTools.calcAngle(g, longestCycleSG, geom, largest);
			double relX = point1.x / g.getWidth(largest);
			double relY = point1.y / g.getHeight(largest);

            double rotAngle = 0;
			System.out.println("relX, relY: " + relX + "," + relY);

			// Vertical wins only when it dominates and exceeds half the height. For example,
			// relX=0.2 and relY=0.8 pick NORTH with rotAngle = -π/2 - angle; relX=-0.3 and
			// relY=0.1 fall through to EAST with rotAngle = -angle.
			if (Math.abs(relY) > Math.abs(relX) && Math.abs(relY) > 0.5)
				if (relY < 0) {
					System.out.println("SOUTH");
					rotAngle = Math.PI / 2 - angle;
				} else {
					System.out.println("NORTH");
					rotAngle = -Math.PI / 2 - angle;
				}
			else if (relX <= 0) {
				System.out.println("EAST");
				rotAngle = -angle;
			} else {
				System.out.println("WEST");
				rotAngle = Math.PI - angle;
			}
			layoutTools.rotate(g, longestCycleSG, geom, rotAngle);
		}

        System.out.println("cycle:x/y/w/h " + geom.x + ", " + geom.y + ", " + geom.width + ", " + geom.height);

		for (int i = 0; i < outerSuperV.size(); i++) {
			Node superNode = (Node) outerSuperV.get(i);

			double resultAngle = layoutTools.calcAngle(g, longestCycleSG, geom, superNode);


			// The offsets are saved in order, so centerOfMassV.get(i) always matches
			// outerSuperV.get(i) in the later loops.
			Point2D.Double point = layoutTools.getCenterOfMass(g, longestCycleSG, (Node) outerSuperV.get(i), superMap);
			centerOfMassV.add(point);

			// pull the super node towards the cycle until it is close enough
			double distance = Double.POSITIVE_INFINITY;
			// Worked: a cycle 400 wide and a super node 100 by 60 start the radius at 460; each
			// pass shrinks it by 20 and re-places the node until its center lies within 300 of the
			// cycle center or no longer gets closer.
			double radius = geom.width / 2.0 + g.getWidth(superNode) + g.getHeight(superNode) + 100;
			double lastDistance = Double.POSITIVE_INFINITY;
			// distance starts at infinity, so the loop always runs at least once. If a step moves
			// the node farther away the loop stops, but the node stays at that last position.
			while (distance > 300 && distance <= lastDistance) {
				lastDistance = distance;
				radius -= 20;
				double newX = geom.x + radius * Math.cos(resultAngle) - point.x;
				double newY = geom.y + radius * Math.sin(resultAngle) - point.y;
				g.setCenter(superNode, newX, newY);
				distance = layoutTools.distance(g, superNode, geom.x, geom.y);
				System.out.println("moved " + superNode + " to " + newX + ", " + newY + ". Distance=" + distance + ". Radius=" + radius);
			}
		}

		// All inner nodes start at the exact cycle center; the force pass below pushes them apart.
		for (int i = 0; i < innerRestV.size(); i++) {
			Node innerNode = (Node) innerRestV.get(i);
			g.setCenter(innerNode, geom.x, geom.y);
			System.out.println("moved " + innerNode + " into center");
		}



		Vector allNodesV = new Vector();
		allNodesV.addAll(layoutTools.nodeCursor2Vector(longestCycleSG.nodes()));
		System.out.println("PathwayLayouter: longestCycle nodes="+longestCycleSG.nodes());
		allNodesV.addAll(innerRestV);
		System.out.println("PathwayLayouter: innerRest="+innerRestV);
		allNodesV.addAll(outerSuperV);
		System.out.println("PathwayLayouter: outerSuperV="+outerSuperV);
		System.out.println("PathwayLayouter: allnodesV="+allNodesV);
        // The force pass sees only the cycle, the inner nodes and the outer nodes; the contents of
        // super nodes are left out.
        Subgraph subgraph = new Subgraph(g, new NodeCursorImplementation(allNodesV));


        ForceDirectedLayout layouter = new ForceDirectedLayout(g, subgraph);


        System.out.println("outerrest: "+outerSuperV);
        for (int i = 0; i < outerSuperV.size(); i++) {
            Point2D.Double point = (Point2D.Double) centerOfMassV.get(i);
            Node node = (Node) outerSuperV.get(i);
            layouter.setCenterOfMass(node, point.x, point.y);
            System.out.println(node + ": CoM = " + point.x + "," + point.y);

            EdgeCursor edges = node.edges();
            // Measures from the component's center of mass, not the super node center, so each
            // cycle edge prefers the length it would have if it reached the component's mass.
            double x = g.getCenterX(node) + point.x;
            double y = g.getCenterY(node) + point.y;
            double dist = Math.sqrt((x - geom.x) * (x - geom.x) + (y - geom.y) * (y - geom.y));
            edges.toFirst();
            while (edges.ok()) {
                if (longestCycleSG.contains(edges.edge().opposite(node))) {
                    Node circleNode = edges.edge().opposite(node);
                    double cx = g.getCenterX(circleNode);
                    double cy = g.getCenterY(circleNode);

                    double edgeLength = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
                    layouter.setPreferredEdgeLength(edges.edge(), edgeLength);
                System.out.println("edge " + circleNode + "-" + node + " set to " + edgeLength);
                  // Logs the cycle node's name and the edge length relative
                  // to dist, scaled by 60.
                  System.out.println(circleNode+"/"+(edgeLength/dist)*60);

                }
                edges.next();
            }
        }

        // nodes of the cycle stay where they are
        NodeCursor cycleNodes = longestCycleSG.nodes();
        cycleNodes.toFirst();

        while (cycleNodes.ok()) {
            // Infinite inertia pins the cycle nodes so the circular layout survives the force
            // pass.
            layouter.setInertia(cycleNodes.node(), Double.POSITIVE_INFINITY);
            cycleNodes.next();
        }

        System.out.println("innerrest: "+innerRestV);
        // Inner edges prefer length 30 only when the other end takes part in this pass; any other
        // edge of an inner node keeps the default of 60.
        for (int i = 0; i < innerRestV.size(); i++) {
            Node innerNode = (Node) innerRestV.get(i);
            EdgeCursor edges = innerNode.outEdges();
            edges.toFirst();
            while (edges.ok()) {
              if(allNodesV.contains(edges.edge().target()))
                layouter.setPreferredEdgeLength(edges.edge(), 30);
                edges.next();
            }

            edges = innerNode.inEdges();
            edges.toFirst();
            while (edges.ok()) {
              if(allNodesV.contains(edges.edge().source()))
                layouter.setPreferredEdgeLength(edges.edge(), 30);
                edges.next();
            }
        }



        // These settings apply to every edge not given its own length above.
        layouter.setIterations(1500);

        layouter.setDefaultPreferredEdgeLength(60);
        layouter.doLayout(g);


		for (int i = 0; i < outerSuperV.size(); i++) {
			System.out.println("setting preferred orientation for " + outerSuperV.get(i));
			Point2D.Double point = (Point2D.Double) centerOfMassV.get(i);
			double x = g.getCenterX((Node) outerSuperV.get(i));
			double y = g.getCenterY((Node) outerSuperV.get(i));
			// The y difference is negated because screen y grows downward, so the angle is
			// counterclockwise from east. For example, a center 100 below the cycle center with
			// zero offset gives atan2(-100, 0) = -π/2, which is quadrant 4.
			double angle = Math.atan2(-(y + point.y - geom.y), x + point.x - geom.x);

            double PI4 = Math.PI / 4;
			// In the left and right quadrants the x sign of the center-of-mass offset decides
			// mirroring, and mirror is called with its first flag set; in the top and bottom
			// quadrants the y sign decides, and the second flag is set.
			if ((-PI4 < angle) && (angle <= PI4)) {
				System.out.println(outerSuperV.get(i) + " is in quadrant 1");
				if (point.x > 0) {
					Subgraph sg = (Subgraph) superMap.get(outerSuperV.get(i));
					layoutTools.mirror(g, sg, true, false);
				}
			} else if ((PI4 < angle) && (angle <= (3 * PI4))) {
				System.out.println(outerSuperV.get(i) + " is in quadrant 2");
                if (point.y < 0) {
                    Subgraph sg = (Subgraph) superMap.get(outerSuperV.get(i));
                    layoutTools.mirror(g, sg, false, true);
                }
            } else if (!((3 * PI4) < angle) && !(angle <= (-3 * PI4))) {
				// The earlier branches already took (-π/4, 3π/4], so this test leaves (-3π/4,
				// -π/4], the region below the cycle.
				System.out.println(outerSuperV.get(i) + " is in quadrant 4");
                if (point.y > 0) {
                    Subgraph sg = (Subgraph) superMap.get(outerSuperV.get(i));
                    layoutTools.mirror(g, sg, false, true);
                }
            } else {
				System.out.println(outerSuperV.get(i) + " is in quadrant 3");
                if (point.x < 0) {
                    Subgraph sg = (Subgraph) superMap.get(outerSuperV.get(i));
                    layoutTools.mirror(g, sg, true, false);
                }
            }

		}
		System.out.println("doForceDirectedLayout(..) finshed");
	}

    /**
     * Lays the subgraph out on a twin graph and copies the positions back. A positive radius fixes
     * the circle size; zero or less lets the layouter choose it. Returns the radius actually used.
     */
    protected double doCircularLayout(Graph2D g, Subgraph subgraph,double radius) {
          System.out.println("doCircularLayout(..) started");
          System.out.println("entered CircLayout on " + subgraph);
          Graph2D subgraphtwin = subgraph.createTwin();
          if(radius > 0) {
              circLayouter.setAutomaticRadius(false);
              circLayouter.setFixedRadius(radius);
          }
          else circLayouter.setAutomaticRadius(true);
          // Keeps at least 100 between neighbouring cycle nodes whichever radius mode is active.
          circLayouter.setMinimalNodeDistance(100);
          circLayouter.doLayout(subgraphtwin);
          subgraph.synchronizeWithTwin(subgraphtwin);


          System.out.println("doCircularLayout(..) finshed radius = "+circLayouter.getLastAppliedRadius());
          return circLayouter.getLastAppliedRadius();
        }

	/**
	 * Work buffers for doHierarchicLayout. They are cleared at the start of each call, and that
	 * method calls no other layout, so recursion elsewhere does not clobber them.
	 */
	private Vector nodes = new Vector();
	private Vector subgraphEdges = new Vector();
	private Vector nodesWithOutEdges = new Vector();

	/**
	 * First rejoins doubles split by earlier passes. Then, if more than two compounds sit on the
	 * subgraph's boundary edges, it splits compounds used by several reactions, giving each
	 * reaction's edge its own copy. Finally it runs the hierarchic layouter on a twin. Afterwards
	 * it sets checkConnectivity so doComplexLayout re-splits the result into connected components.
	 */
	protected void doHierarchicLayout(Graph2D g, Subgraph subgraph) {
		System.out.println("doHierarchicLayout(..) started");
		System.out.println("Entered HierLayout on " + subgraph);

        nodes.clear();
		Node currentNode;
		NodeCursor helpcursor = subgraph.nodes();
		helpcursor.toFirst();
		while(helpcursor.ok()) {
            nodes.addElement(helpcursor.node());
            helpcursor.next();
	    }
		// join previously split nodes back into their originals
		if (doublenodes.size() > 0) {
			// Each joined double is removed from the list, so i is decremented to revisit the
			// element that slid into its slot; the subgraph is reset each time to the shrinking
			// list.
			for (int i = 0; i < nodes.size(); i++) {
				if (doublenodes.containsKey(nodes.elementAt(i))) {
					Node doublenode = (Node) nodes.elementAt(i);
					layoutTools.joinCopyDoubleNode(doublenode, (Node)
							doublenodes.get(doublenode), g, doubleedges);
					nodes.remove(doublenode);
					doublenodes.remove(doublenode);
					i--;
				}
				subgraph.setSubgraph(new NodeCursorImplementation(nodes));
			}
		}

		System.out.println("nach remove: " + subgraph);

		// A single remaining node needs no layout and keeps checkConnectivity unset.
		if (nodes.size() > 1) {
			subgraphEdges.clear();
			nodesWithOutEdges.clear();
			// Collects compound nodes at the ends of the subgraph's outgoingEdges and
			// incomingEdges, without duplicates.
			EdgeCursor edges = subgraph.outgoingEdges();
			edges.toFirst();
			while (edges.ok()) {
				if (!nodesWithOutEdges.contains(edges.edge().source()) && compoundKey.contains(edges.edge().source())) {
					nodesWithOutEdges.add(edges.edge().source());
				}
				edges.next();
			}
			edges = subgraph.incomingEdges();
			edges.toFirst();
			while (edges.ok()) {
				System.out.println("target=" + edges.edge().target());
				if (!nodesWithOutEdges.contains(edges.edge().target()) && compoundKey.contains(edges.edge().target())) {
					nodesWithOutEdges.add(edges.edge().target());
				}
				edges.next();
			}
			System.out.println("nodesWithOutEdges size=" + nodesWithOutEdges.size());

			edges = subgraph.edges();
			edges.toFirst();
			while(edges.ok()) {
                subgraphEdges.add(edges.edge());
				edges.next();
			}

			Edge originaledge;
			// Each reaction is handled once, even when several boundary compounds reach it.
			HashSet visitedReactions = new HashSet();
			Node doublenode;
			GraphicalReaction currentReaction;
			Edge[] reactionEdge;
			Edge copyEdge,doubleedge;
			Object[] products,substrates;
			Iterator it, it2;
			GraphicalNode compound;
			Node copyNode;
			int count=0;
			// split compounds that take part in several reactions of this subgraph
			if(nodesWithOutEdges.size()>2) {
				HashSet nodeEdges = new HashSet();
				for (int i = this.nodesWithOutEdges.size()-1; i >= 0; i--) {
					currentNode = (Node) this.nodesWithOutEdges.elementAt(i);
					System.out.println("PathwayLayouter: outNode="+currentNode+" size="+this.nodesWithOutEdges.size());
					edges = currentNode.edges();
					nodeEdges.clear();
					while(edges.ok()) {
                        nodeEdges.add(edges.edge());
						edges.next();
					}
					it = nodeEdges.iterator();
					while(it.hasNext()) {
	                    originaledge = (Edge) it.next();
	                    System.out.println("PathwayLayouter: current edge="+originaledge);
	                    if(subgraphEdges.contains(originaledge)) {
	    					currentReaction = (GraphicalReaction) reactionKey.get((GraphicalEdge) copyToOrigEdge.get(originaledge));
	    					System.out.println("PathwayLayouter: currentReaction="+currentReaction+"\n");
	    					if(!visitedReactions.contains(currentReaction) && currentReaction!=null) {
								products = currentReaction.getProducts().toArray();
								substrates = currentReaction.getSubstrates().toArray();
								// Products and substrates are merged into a set, so a compound on
								// both sides of a reaction is examined only once.
								HashSet compounds = new HashSet();
								for (int x=products.length-1; x>=0; x--)	{
									compounds.add(products[x]);
								}
								for(int y=substrates.length-1; y>=0; y--) {
									compounds.add(substrates[y]);
								}
	    						reactionEdge = new Edge[1];
								it2 = compounds.iterator();
								while(it2.hasNext()) {
									compound = (GraphicalNode) it2.next();
									System.out.println("PathwayLayouter: compoundNode="+compound);
									copyNode = (Node)origToCopyNode.get(compound.getID());
	                                edges = copyNode.edges();
	                                System.out.println("PathwayLayouter: no. of copy edges="+edges.size());
	                                count = 0;
	                                reactionEdge[0] = null;
	                                edges.toFirst();
	        						while(edges.ok()) {
	                                	System.out.println("PathwayLayouter: edge="+
	                                			copyToOrigEdge.get(edges.edge())+" copy="+edges.edge());
	                                	if(subgraphEdges.contains(edges.edge())) {
	                                		count++;
	                                		System.out.println(" subgraph contains edge");
	                                		// count holds the compound's edges inside the
	                                		// subgraph. reactionEdge keeps the last of those that
	                                		// belongs to the current reaction.
	                                		if(currentReaction ==
	                                			(GraphicalReaction) reactionKey.get(copyToOrigEdge.get(edges.edge())))
	        							reactionEdge[0] = edges.edge();
	        						}
	        						edges.next();
	        					}
								System.out.println("PathwayLayouter: count="+count);
	        					// A compound is split only when it has more than one subgraph edge
	        					// and one of them belongs to this reaction. For example, a
	        					// compound with three subgraph edges, one from reaction R, gets a
	        					// double node, and R's edge moves to the double.
	        					if (count > 1 && reactionEdge[0] != null) {
	        						doublenode = subgraph.splitNode(copyNode);
	        						this.doublenodes.put(doublenode,copyNode);
	        						System.out.println("PathwayLayouter: reactionEdge="+reactionEdge[0]);
	        						copyEdge = reactionEdge[0];
	        						// The new edge keeps the direction of the edge it replaces,
	        						// with the double node taking the copy node's end.
	        						if(copyEdge.source()==copyNode) {
	            						doubleedge = g.createEdge(doublenode,copyEdge.target());
	        						}
	        						else {
	            						doubleedge = g.createEdge(copyEdge.source(),doublenode);
	        						}
	        						System.out.println("PathwayLayouter: product copyedge="+copyEdge);
	        						System.out.println("PathwayLayouter: doubledge="+doubleedge);
	        						this.doubleedges.put(doubleedge,copyEdge);
	        						// The replaced copy edge is hidden rather than removed, so it
	        						// can be shown again when the double is joined back.
	        						g.hide(copyEdge);
	        						nodes.add(doublenode);
	        					}
	                        }
	    					visitedReactions.add(currentReaction);
							}
	                    }
	                    System.out.println("PathwayLayouter: edge finished\n");
	                }
					System.out.println("PathwayLayouter: currentOutNode finished\n");
				}
			}
			// Adds the new double nodes to the subgraph before the layout runs, so they are placed
			// like any other node.
			subgraph.setSubgraph(new NodeCursorImplementation(nodes));
			System.out.println("subgraph=" + subgraph +
    			"\nprepareHierarchicalLayout(Graph2D g, Subgraph subgraph) finished");



			// Gives the hierarchic layouter's orientation stage a fresh OrientationLayouter set to
			// orientation 0 as its core.
			LayoutStage laystage = hierLayouter.getOrientationLayouter();
			OrientationLayouter orientlayouter = new OrientationLayouter();
			orientlayouter.setOrientation((byte) 0);
			laystage.setCoreLayouter(orientlayouter);

			hierLayouter.setLayoutStyle((byte) 0);

			hierLayouter.setMinimalLayerDistance(40);
			hierLayouter.setMinimalNodeDistance(40);
			hierLayouter.setBendReductionThreshold(2);
			hierLayouter.setMaximalDuration(10000);


			// Layout runs on a twin, and synchronizeWithTwin writes the positions back into g.
			Graph2D subgraph2D = subgraph.createTwin();

			hierLayouter.doLayout(subgraph2D);
			subgraph.synchronizeWithTwin(subgraph2D);
			// Read by doComplexLayout after a recursive call, because splitting can leave the
			// laid-out component in several unconnected pieces.
			subgraph.checkConnectivity = true;
		}
		System.out.println("doHierarchicLayout(..) finshed");
	}

	/**
	 * Recursive driver. It picks a cycle, then chooses a hierarchic layout, a plain circle, or a
	 * circle with surrounding components. Each outer component goes through this method again
	 * before being shrunk to a super node. In the last case it also expands super nodes, flips and
	 * rejoins split nodes, and adds bends. Those steps change doublenodes, doubleedges, superMap
	 * and the component tables shared with the other methods.
	 */
	protected void doComplexLayout(Graph2D g, Subgraph subgraph) {
		System.out.println("\n\ndoComplexLayout started");
		System.out.println("Entered complex layout on " + subgraph);


        System.out.println("subgraph size="+subgraph.size());
		   NodeCursor nc = g.nodes();
		   while (nc.ok()) {
		     Node node = nc.node();
		     System.out.println("node: " + node + " coord: x=" + g.getCenterX(node) + " y=" + g.getCenterY(node));
		     EdgeCursor ec = node.outEdges();
		     while (ec.ok()) {
		       EdgeLayout el = g.getEdgeLayout(ec.edge());
		       System.out.println("out: " + ec.edge().target());
		       for (int i = 0; i < el.pointCount(); i++) {
		         System.out.println("x=" + el.getPoint(i).getX() + " y=" + el.getPoint(i).getY());
		       }
		       ec.next();
		     }
		     nc.next();
		   }

		NodeCursor longestCycleNC;
		Subgraph longestCycleSG;
    	// With fewer than three nodes the whole subgraph stands in as the cycle; its size is below
    	// 3, so the hierarchic branch below is taken.
    	if (subgraph.nodes().size() < 3) {
    		longestCycleNC = subgraph.nodes();
    		longestCycleSG = subgraph;
    	} else {
			NodeCursor nc1 = subgraph.nodes();



			HashSet mainNodes = new HashSet();
			int countMainCompounds = 0;
			nc1.toFirst();
			while (nc1.ok()) {
				// A node is a main node when its label is not listed as a side compound.
				if (! sideCompounds.contains(g.getLabelText(nc1.node()))) {
					mainNodes.add(nc1.node());
					if (compoundKey.contains(nc1.node())) {
						countMainCompounds ++;
					}
				}
				nc1.next();
			}
			// prefer a cycle made of main compounds only
			if (countMainCompounds > 2) {
				System.out.println("only mains");
				// More than two main compounds: the cycle is sought in a twin graph holding only
				// main nodes, then mapped back to nodes of g by getOrigCycle.
				Graph2D helpGraph = layoutTools.createTwinGraph2D(g, mainNodes);
				Subgraph helpSubgraph = new Subgraph(helpGraph);
				longestCycleNC = helpSubgraph.getSmallestCycle(compoundKeyText);
				longestCycleNC = layoutTools.getOrigCycle(longestCycleNC);
				} else {
					System.out.println("only sides");
					// Otherwise the cycle search runs on the full subgraph, side compounds
					// included.
					longestCycleNC = subgraph.getSmallestCycle(compoundKeyText);
				}
    		longestCycleSG = new Subgraph(g, longestCycleNC);
		}
    // Fewer than three cycle nodes means no usable cycle, so the subgraph gets a hierarchic
    // layout.
    if (longestCycleNC.size() < 3) {
			System.out.println("no cycle found.");
			doHierarchicLayout(g, subgraph);
		} else if (longestCycleNC.size() == subgraph.getSubgraph().size()) {
			System.out.println("cycle base case");
			doCircularLayout(g, longestCycleSG, 0);

		} else {
			// Builds the node set outside the cycle. The call may split nodes, so the split tables
			// are then taken back from the subgraph.
			NodeCursor restNC = subgraph.invertNodeCursor(longestCycleNC,
					doublenodes, doubleedges, longestCycleSG.outgoingEdges(),
					longestCycleSG.incomingEdges(), compoundKey);
			this.doublenodes = subgraph.getDoublenodes();
			this.doubleedges = subgraph.getDoubleedges();
			Subgraph restSG = new Subgraph(g, restNC);
			System.out.println("restSG=" + restSG);

			NodeCursor[] restConCompNCs = restSG.getConnectedComponents();
			Vector innerRestV = new Vector();
			Vector outerRestV = new Vector();
			for (int i = 0; i < restConCompNCs.length; i++) {
				Subgraph component = new Subgraph(g, restConCompNCs[i]);
				System.out.println("Analysing component " + component);

				// Counts edges between the component and the cycle in both directions.
				int connections = component.incomingEdges(longestCycleSG).size()
						+ component.outgoingEdges(longestCycleSG).size();
				System.out.println("connections=" + connections);
				if (connections >= 2) {

					NodeCursor innerNodesNC = component.nodes();
					int nonDummy = 0;
					innerNodesNC.toFirst();

					while (innerNodesNC.ok()) {
						if (!layoutTools.isDummyNode(g, innerNodesNC.node()))
							nonDummy ++;
						innerNodesNC.next();
					}

					// A component with two or more links to the cycle and at most one non-dummy
					// node goes inside the circle, one node at a time; anything else is an outer
					// component.
					if (nonDummy <= 1) {
						System.out.println("inner component");
						innerNodesNC.toFirst();
						while (innerNodesNC.ok()) {
							System.out.println("PathwayLayouter: innernode="+innerNodesNC.node());
							innerRestV.add(innerNodesNC.node());
							innerNodesNC.next();
						}
					} else {
						System.out.println("outer component");
						outerRestV.add(component);
					}
				} else {
					System.out.println("outer component");
					outerRestV.add(component);
				}
			}

			// Small cycles are sized to their inner nodes. For example, 4 inner nodes give a fixed
			// radius of √4·70 = 140. With no inner nodes, or more than five cycle nodes, the
			// radius stays 0 and is chosen automatically.
			double radius = 0;
			if (longestCycleSG.size() <= 5)
				radius = Math.sqrt(innerRestV.size()) * 70;
			doCircularLayout(g, longestCycleSG,radius);

			Vector outerSuperV = new Vector();



			System.out.println("layout outer components size=" + outerRestV.size());
			NodeCursor nodes;
			int size = outerRestV.size();
			// The bound is read once, so components appended inside the loop are not laid out
			// again.
			for (int i = 0; i < size; i++) {

				nodes = ((Subgraph) outerRestV.get(i)).nodes();
				doComplexLayout(g, (Subgraph) outerRestV.get(i));
				Subgraph currentSG = (Subgraph) outerRestV.get(i);
				nodes = currentSG.nodes();
				// A component whose recursion ended in a hierarchic layout is split into its
				// connected parts. The first part replaces the list entry and the others are
				// appended. Each part becomes its own super node.
				if(currentSG.checkConnectivity && nodes.size()>1) {
						NodeCursor[] components = currentSG.getConnectedComponents();
						for (int j = 0; j < components.length; j++) {
							nodes = components[j];
							Subgraph sg = new Subgraph(g, nodes);
							System.out.println("PathwayLayouter: component nodes="+nodes);
							System.out.println("make super node out of outer component");
							Node oNode = makeSuperNode(g, sg);
							if(j==0) outerRestV.setElementAt(sg,i);
							else outerRestV.add(sg);
							outerSuperV.add(oNode);

							this.hierarchComponents.add(sg);
						}
					} else if(nodes.size()==1) {
						// A lone node is placed directly and needs no super node.
						nodes.toFirst();
						outerSuperV.add(nodes.node());
					} else {
					System.out.println("make super node out of outer component");
					Node oNode = makeSuperNode(g, currentSG);
					outerSuperV.add(oNode);
				}
			}

			System.out.println("do force directed layout outerSuperV=" +
				outerSuperV);
			doForceDirectedLayout(g, longestCycleSG, innerRestV, outerSuperV);

			// Cleared so that replaceSuperNodes records only the components expanded in this pass.
			this.graphComponents.clear();
			replaceSuperNodes(g, outerSuperV);

			Geometry circGeom = longestCycleSG.getGeometry();

			// Ports are set after expansion, once every node has its final position near the
			// cycle.
			layoutTools.setPorts(g, longestCycleSG, circGeom);

			this.setNodeToGraphComponent(this.graphComponents);
			// Starts from the cycle's outgoing edges. Each hierarchic component then adds its own
			// outgoing edges, and this list keeps growing across components rather than being
			// reset.
			ArrayList outerEdges = new ArrayList();
			EdgeCursor edges = longestCycleSG.outgoingEdges();
			while(edges.ok()) {
				outerEdges.add(edges.edge());
                edges.next();
			}
			// flip hierarchic components whose edges cross exactly once
			System.out.println("\nIntersections:\ncycle=" + longestCycleSG);
			for (Iterator it = this.graphComponents.iterator(); it.hasNext();) {
				Subgraph subGraph = (Subgraph) it.next();
				if (this.hierarchComponents.contains(subGraph)) {
	      		   System.out.println("subgraph="+subGraph);

					edges = subGraph.outgoingEdges();
					while(edges.ok()) {
						if(!outerEdges.contains(edges.edge()))
							outerEdges.add(edges.edge());
	                    edges.next();
					}
					int countIntersect = layoutTools.countIntersections(g,outerEdges);
					System.out.println("edges = "+outerEdges.size()+" intersection = "+countIntersect);
					// Exactly one crossing among the collected edges makes the component's y
					// coordinates switch.
					if(countIntersect==1) {
						System.out.println("bottom to top=" + subGraph);
						layoutTools.switchYCoordinates(g,subGraph);
					}
				}
			}

			// Rebuilt because invertNodeCursor and the hierarchic passes may have changed
			// doublenodes since the last build.
			this.setCopyToDoubleNode();

			// join split nodes again where this does not add edge crossings
			System.out.println("try to join these doublenodes="+this.doublenodes);
			// For each split cycle node, tries to merge each double that sits in an expanded
			// component back into it. The merge is kept only when the crossing count among
			// component and cycle edges does not grow; otherwise the double and its edges are
			// restored.
			if(this.doublenodes.size()>0) {
				HashSet subGraphNodes = new HashSet();
				for(Enumeration enumeration = this.nodeToGraphComponent.keys();enumeration.hasMoreElements(); )
					subGraphNodes.add(enumeration.nextElement());
				System.out.println("subGraphNodes="+subGraphNodes+"\nlongestCycle="+longestCycleSG.nodes());
				HashSet doubleSet;
	  			Node doubleNode;
	  			ArrayList allNodes = new ArrayList();
	  			HashSet cycleNodes = new HashSet();
	  			NodeCursor nc1 = longestCycleSG.nodes();
	  			nc1.toFirst();
	  			while(nc1.ok()) {
	  				cycleNodes.add(nc1.node());
	  				nc1.next();
	  			}
        		nc1.toFirst();
        		while (nc1.ok()) {
            		Node copyNode = nc1.node();
            		System.out.println("\njoin copyNode="+copyNode+" contains="+
            				this.doublenodes.contains(copyNode));
                	if (this.doublenodes.contains(copyNode)) {
                		doubleSet = (HashSet) this.copyToDoubleNode.get(copyNode);
                    	Iterator it1 = doubleSet.iterator();
                    	while(it1.hasNext()) {
                    		doubleNode = (Node) it1.next();
    	          			System.out.println("\tjoin doubleNode="+doubleNode+" subgraph.contains="+
    	          					subGraphNodes.contains(doubleNode));
							if(subGraphNodes.contains(doubleNode)) {

	          					allNodes.clear();
	          					allNodes.addAll(subGraphNodes);
	          					allNodes.addAll(cycleNodes);

	          					Subgraph wholeGraph = new Subgraph(g,new NodeCursorImplementation(allNodes));
	          					ArrayList edges1 = wholeGraph.edgesList();
	          					int praeIntersect = layoutTools.countIntersections(g,edges1);
          						layoutTools.joinCopyDoubleNode(doubleNode,copyNode,g,doubleedges);
          						g.hide(doubleNode);
          						allNodes.remove(doubleNode);
          						wholeGraph = new Subgraph(g, new NodeCursorImplementation(allNodes));
	          					edges1 = wholeGraph.edgesList();
	          					int postIntersect = layoutTools.countIntersections(g,edges1);
	          					System.out.println("post="+postIntersect+" praeintersect="+praeIntersect);
	        					// Equal counts also keep the join. The double's component is
	        					// shifted by (copy − double) so its attachment point lands on the
	        					// cycle node. Its nodes then count as cycle nodes for later
	        					// comparisons.
	        					if(praeIntersect >= postIntersect) {
	        		       	    	double dx = g.getX(copyNode)-g.getX(doubleNode);
	        		       	    	double dy = g.getY(copyNode)-g.getY(doubleNode);
		    	          			Subgraph subOfDouble = (Subgraph) this.nodeToGraphComponent.get(doubleNode);
			                		subOfDouble.remove(doubleNode);
	        			            this.nodeToGraphComponent.remove(doubleNode);
		        		       	    subOfDouble.moveSubgraph(dx,dy);
		        		       	    NodeCursor subNodes = subOfDouble.nodes();
		                			subNodes.toFirst();
		                			while(subNodes.ok()) {
		                				cycleNodes.add(subNodes.node());
		                				this.nodeToGraphComponent.remove(subNodes.node());
		                				subNodes.next();
		                			}
		                			this.graphComponents.remove(subOfDouble);
	        						g.removeNode(doubleNode);
	        						this.doublenodes.remove(doubleNode);
	        					}
	        					else {
	        						// Undoes the trial join: the double comes back, and every edge
	        						// of the copy node that is a key of doubleedges is hidden
	        						// while its mapped edge is shown again.
	        						g.unhide(doubleNode);
	        						EdgeCursor copyEdges = copyNode.edges();
	        						copyEdges.toFirst();
	        						while(copyEdges.ok()) {
	        							if(this.doubleedges.containsKey(copyEdges.edge())) {
	        								g.unhide((Edge) this.doubleedges.get(copyEdges.edge()));
	        								g.hide(copyEdges.edge());
	        							}
	        							copyEdges.next();
	        						}
	        					}
    	          			}
                    	}
                	}
            		nc1.next();
            	}
			}

			// Routes each edge between an outer component and the cycle with orthogonal bends at
			// the cycle end.
			for (int i = 0; i < outerRestV.size(); i++) {
		       Subgraph outerCom = (Subgraph) outerRestV.get(i);
		       EdgeCursor outEdges = outerCom.outgoingEdges(longestCycleSG);
		       EdgeCursor inEdges = outerCom.incomingEdges(longestCycleSG);
		       Node circNode,node;

		       outEdges.toFirst();
		       while (outEdges.ok()) {
		         circNode = outEdges.edge().target();
		         node = outEdges.edge().source();
		         System.out.println("adding bends for edge " + node + "-" +
			   circNode);
		         addBends(g, outEdges.edge(), node, circNode, circGeom);
		         outEdges.next();
		       }

		       inEdges.toFirst();
		       while (inEdges.ok()) {
		         circNode = inEdges.edge().source();
		         node = inEdges.edge().target();
		         System.out.println("adding bends for edge " + node + "-" +
			   circNode);
		         addBends(g, inEdges.edge(), node, circNode, circGeom);
		         inEdges.next();
		       }
		     }

		}

    // Logs every node's final center as tab-separated columns.
    System.out.println("#graph coordinates:"+"\n"+"# node: \t  x \t y");
    NodeCursor nc1 = g.nodes();
    while (nc1.ok()) {
      Node node = nc1.node();
      System.out.println(node+"\t"+g.getCenterX(node)+"\t"+g.getCenterY(node));
      nc1.next();
    }

		System.out.println("doComplexLayout finished");
	}

	/**
	 * A node found in several components ends up mapped to whichever of them the HashSet yields
	 * last.
	 */
	private void setNodeToGraphComponent(HashSet graphComponents) {
		if (graphComponents.size() > 0) {
			Subgraph subGraph;
			NodeCursor nc;
			for (Iterator it = graphComponents.iterator(); it.hasNext();) {
				subGraph = (Subgraph) it.next();
	            nc = subGraph.nodes();
	            nc.toFirst();
	            while (nc.ok()) {
		            this.nodeToGraphComponent.put(nc.node(),subGraph);
					nc.next();
	            }
			}
		}
	}


	/**
	 * Adds one or two bends next to the cycle node's port, heading away from the cycle center in
	 * the direction of the port's quadrant. The bends are inserted in source-to-target order, so
	 * the bend nearest the cycle node sits next to it on the edge.
	 */
	void addBends(Graph2D g, Edge edge, Node node, Node circNode, Geometry geom) {
		System.out.println(" addBends(..) started");
		// Dummy cycle nodes get no bends.
		if (layoutTools.isDummyNode(g, circNode))
			return;
		double nX = g.getCenterX(node);
		double nY = g.getCenterY(node);
		double cX = g.getCenterX(circNode);
		double cY = g.getCenterY(circNode);

		double angle = Math.atan2(-(cY - geom.y), cX - geom.x);

		EdgeLayout edgelayout = g.getEdgeLayout(edge);

		// start the bends at the port on the cycle node
		if (circNode == edge.source()) {
      // Moves the start point from the cycle node's center to its port on this edge.
      cX += g.getSourcePointRel(edge).getX();
      cY += g.getSourcePointRel(edge).getY();

		} else {
      cX += g.getTargetPointRel(edge).getX();
      cY += g.getTargetPointRel(edge).getY();
		}

    // The first leg is as long as the gap to the node, capped at LENGTH. A leg shorter than
    // MINLENGTH is raised to LENGTH, so the bend is never too close to the port.
    double  PI4    = Math.PI/4,
    		LENGTH = 45,
    		MINLENGTH = 40;
    double bX,bY,length;

		if (( -PI4 < angle) && (angle <= PI4)) {
      System.out.println(node + " is in quadrant 1");
      // Right side, for example: a node 30 right of the port gives min(30, 45) = 30, which is
      // below 40 and so becomes 45. The bend then overshoots the node (bX > nX), so a second bend
      // 45 up or down toward the node is added.
      length = Math.min(nX-cX,LENGTH);
    	  if(length<MINLENGTH) length = LENGTH;
	      bX = cX+length;
	      bY = cY;
	      edgelayout.addPoint(bX, bY);
	      System.out.println("bend inserted at "+bX+","+bY);
	      if(bX > nX) {
		      	  // When the cycle node is the source, the new bends are simply appended. When it
		      	  // is the target, the last point is replaced by the turn and then appended again,
		      	  // so the port-side bend stays last.
		      	  if(edge.source()==circNode) {
		      		  edgelayout.addPoint(bX,bY+layoutTools.sign(nY-cY)*LENGTH);
		      	  }
		      	  else {
			      	  YPoint lastpoint = edgelayout.getPoint(edgelayout.pointCount()-1);
			      	  edgelayout.setPoint(edgelayout.pointCount()-1,bX,bY+layoutTools.sign(nY-cY)*LENGTH);
			      	  edgelayout.addPoint(lastpoint.getX(),lastpoint.getY());
			      }
	      }
      } else if((PI4 < angle) && (angle <= (3 * PI4))) {
      System.out.println(node + " is in quadrant 2");
      // Screen y grows downward, so the top quadrant bends toward smaller y.
      length = Math.min(cY-nY,LENGTH);
      if(length<MINLENGTH) length = LENGTH;
      bX = cX;
      bY = cY-length;
      edgelayout.addPoint(bX, bY);
      System.out.println("bend inserted at "+bX+","+bY);
      if(bY < nY) {
      	  if(edge.source()==circNode) {
      		  edgelayout.addPoint(bX+layoutTools.sign(nX-cX)*LENGTH,bY);
      	  }
      	  else {
	      	  YPoint lastpoint = edgelayout.getPoint(edgelayout.pointCount()-1);
	      	  edgelayout.setPoint(edgelayout.pointCount()-1,
					bX+layoutTools.sign(nX-cX)*LENGTH, bY);
	      	  edgelayout.addPoint(lastpoint.getX(), lastpoint.getY());
	      }
      }
      } else if(!(3 * PI4 < angle) && !(angle <= (-3 * PI4))) {

      // Bottom quadrant: the first leg goes down, and a sideways turn is added if it passes below
      // the node.
      System.out.println(node + " is in quadrant 4");
      length = Math.min(nY-cY,LENGTH);
      if(length<MINLENGTH) length = LENGTH;
      bX = cX;
      bY = cY+length;
      edgelayout.addPoint(bX, bY);
      System.out.println("bend inserted at "+bX+","+bY);
      if(bY > nY) {
    	  if(edge.source()==circNode) {
      		  edgelayout.addPoint(bX+layoutTools.sign(nX-cX)*LENGTH,bY);
      	  }
      	  else {
	      	  YPoint lastpoint = edgelayout.getPoint(edgelayout.pointCount()-1);
	      	  edgelayout.setPoint(edgelayout.pointCount()-1,
					bX+layoutTools.sign(nX-cX)*LENGTH, bY);
	      	  edgelayout.addPoint(lastpoint.getX(), lastpoint.getY());
        }
      }
    } else {
    	    // Left quadrant: it mirrors the right-side case, and a vertical turn is added when the
    	    // bend lies left of the node.
    	    System.out.println(node + " is in quadrant 3");
	      length = Math.min(cX-nX,LENGTH);
	      if(length<MINLENGTH) length = LENGTH;
	      bX = cX-length;
	      bY = cY;
        System.out.println("bend inserted at "+bX+","+bY);

        edgelayout.addPoint(bX, bY);
        if(bX < nX) {
	      	  if(edge.source()==circNode) {
	      		  edgelayout.addPoint(bX,bY+layoutTools.sign(nY-cY)*LENGTH);
	      	   }
	      	   else {
		      	  YPoint lastpoint = edgelayout.getPoint(edgelayout.pointCount()-1);
		      	  edgelayout.setPoint(edgelayout.pointCount()-1,
					bX, bY+layoutTools.sign(nY-cY)*LENGTH);
		      	  edgelayout.addPoint(lastpoint.getX(), lastpoint.getY());
	      }
      }
    }
		System.out.println(" addBends(..) finshed");
	}

	/**
	 * Each super node's subgraph is moved onto its center and recorded in graphComponents. The
	 * method then recurses into that subgraph's own nodes before deleting the super node. This
	 * order means super nodes nested from deeper recursion follow the moved position. Nodes that
	 * are not super nodes are skipped.
	 */
	void replaceSuperNodes(Graph2D g, Vector superNodeV) {
		System.out.println("replaceSuperNodes(..) started");
		System.out.println("entered replaceSuperNodes for " + superNodeV);

		for (int i = 0; i < superNodeV.size(); i++) {
			Node node = (Node) superNodeV.get(i);
			if (superMap.containsKey(node)) {
				System.out.println(node + " is a supernode!");
				Subgraph superNodeSubgraph = (Subgraph) superMap.get(node);
				this.graphComponents.add(superNodeSubgraph);

				double x = g.getCenterX(node);
				double y = g.getCenterY(node);
				superNodeSubgraph.moveTo(x, y);


				System.out.println("replace it by " + superNodeSubgraph);

				Vector svec = layoutTools.nodeCursor2Vector(superNodeSubgraph
						.nodes());
				this.replaceSuperNodes(g, svec);
				this.superMap.remove(node);
				g.removeNode(node);

				System.out.println("supernode replaced");
			}
		
		}
		System.out.println("replaceSuperNodes(..) finshed");
	}

	/**
	 * Shared by every instance and only ever incremented, so labels keep counting up across
	 * layouts.
	 */
	static int s = 1;

	/**
	 * Adds a new node with one edge per outgoing and incoming subgraph edge, in the same
	 * direction, so several edges to one target give parallel edges. It takes the subgraph's
	 * bounding size and center, and records itself in superMap. The first super node is labelled
	 * s1.
	 */
	public Node makeSuperNode(Graph2D g, Subgraph subgraph) {
		System.out.println("makeSuperNode(..) started");
		System.out.println("entered makeSuperNode of " + subgraph);
		EdgeCursor outEdges = subgraph.outgoingEdges();
		EdgeCursor inEdges = subgraph.incomingEdges();
		Node superNode = g.createNode();
		Node target, source;
		outEdges.toFirst();
		while (outEdges.ok()) {
			target = outEdges.edge().target();
			g.createEdge(superNode, target);
			System.out.println("target " + target);
			outEdges.next();
		}
		inEdges.toFirst();
		while (inEdges.ok()) {
			source = inEdges.edge().source();
			g.createEdge(source, superNode);
			System.out.println("source " + source);
			inEdges.next();
		}

		Geometry geom = subgraph.getGeometry();
		System.out.println("subgraph w=" + geom.width + " h=" + geom.height
				+ " x=" + geom.x + " y=" + geom.y);
		g.setSize(superNode, geom.width, geom.height);
		g.setCenter(superNode, geom.x, geom.y);
		superMap.put(superNode, subgraph);
		g.setLabelText(superNode, "s" + s++);
		System.out.println(superNode + "-->" + subgraph);
		System.out.println("makeSuperNode(..) finshed");
		return superNode;
	}

	/**
	 * The canonical multi-stage core is switched off here; layout is done through
	 * doLayout(Graph2D).
	 */
	public boolean canLayoutCore(LayoutGraph graph) {
		return false;
	}

	/**
	 * Left empty because canLayoutCore always reports false.
	 */
	public void doLayoutCore(LayoutGraph graph) {

	}

}
