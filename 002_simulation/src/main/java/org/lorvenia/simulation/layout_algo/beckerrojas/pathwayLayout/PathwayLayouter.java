package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import org.lorvenia.simulation.GraphicalEdge;
import org.lorvenia.simulation.GraphicalNode;
import org.lorvenia.simulation.GraphicalReaction;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.OrientationLayouter;
import y.layout.circular.SingleCycleLayouter;
import y.layout.hierarchic.HierarchicLayouter;
import y.layout.organic.OrganicLayouter;
import y.view.Graph2D;

/**
 * Lays out a pathway graph: classifies nodes as main, reaction or side nodes, lays out cycles and
 * hierarchic parts, then joins double nodes and places lonely nodes near the cycles they attach
 * to.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

	/*
	 * Temporary auxiliary vectors, reused by doHierarchicLayout.
	 */
    private Vector  nodes = new Vector();
	/**
	 * These vectors are cleared and refilled by each call, so two calls must not overlap.
	 */
	private Vector subgraphEdges = new Vector();
	private Vector nodesWithOutEdges = new Vector();

    HashMap nodeToHiers;

    static int s = 1;
    SingleCycleLayouter circLayouter;
    HierarchicLayouter hierLayouter;

  // keep track of which supernode is which subgraph
/**
 * Looked up here to find the subgraph a super node stands for. A missing entry makes a node count
 * as neither connected nor disconnected.
 */
    Hashtable superMap;

    // maximum number of allowed edge crossings
    /**
     * With 2, an edge that crosses 3 others counts as too long.
     */
    private int maxAllowedInts = 2;

    private int style = 0;

    /**
     * Maps a copy edge to the hidden edge it replaces.
     */
    private Hashtable doubleedges = null;
    /**
     * Maps a double node to its original node.
     */
    private Hashtable doublenodes = null;

    /** Key=copy node   Object=set of double nodes */
    public Hashtable copyToDoubleNode = null;

    /** Key=copy edge   Object=double edge */
    public Hashtable copyToDoubleEdge = null;

    private Hashtable reactionKey = null;

  /** holds at least nodes which represent second matrices*/
    private HashSet compoundKey = null;

  /** holds at least nodes which represent second matrices including its substances*/
    private HashSet compoundKeyText = null;

    private Hashtable copyToOrigEdge = null;

    private Hashtable origToCopyNode = null;

    /**
     * contain all subgraphs (cycles, hierarchies and lonely nodes)
     * of the current layout state
     */
    private HashSet foundCycles = null;
  /** holds all found hierarchical subgraphs */
    private HashSet foundHiers = null;
  /** holds all found biggest lonely nodes which can be arranged around the rim (leafs within the graph) */
    private HashSet foundLonelyNodes = null;
    private HashSet usedNodesInSubgraphs = null;

    /**
     * contains several tools for the layout
     */
    private LayoutTools layoutTools = null;
  /** holds all substances per reaction which can be arranged around the rim */
    private ListOfSideCompounds sideCompounds = null;
    private Vector allOutEdges = null;

  /** maps a reaction to all of its neighbores (substances)*/
    private HashMap reactionNodes = null;

    /**
     * NodeMap that contains predcessor nodes that are already joined to
     * their successor nodes
     */
	/**
	 * True for nodes already moved into a newly built cycle. Pairs touching such nodes are
	 * skipped.
	 */
    private NodeMap joinedNodes;

    private HashMap joinedCycles;

	/**
	 * Marks the main nodes; split nodes inherit the mark of their origin.
	 */	 
    private NodeMap isMainNodeMap = null;

    private LayoutOptions options = new LayoutOptions();

    private int countSplittedSides = 0;

    /**
     * contain all nodes of inner/outer components
     * for the current parent component
     */
    private Vector innerRestV = new Vector();
    /**
     * outerRest holds the subgraphs collapsed in the current round. outerSuperV holds the nodes
     * handed to the layout in that round, that is their super nodes plus lonely nodes. Each method
     * that fills them clears them first.
     */
    private HashSet outerRest = new HashSet();
    private Vector outerSuperV = new Vector();

    private ArrayList allGraphEdges = null;

/**
 * Distance to a double mapped to that double. A double at exactly the same distance as an earlier
 * one replaces it here.
 */
TreeMap doublesWithShortEdgeLength = new TreeMap();

//the centers of mass of the super nodes, by index in the outer rest
private Vector centerOfMassV = new Vector(20,10); //so we dont have to make a new Vector each time

	// nodes of the new cycle built from the shortest paths in cycle and hierarchy
	ArrayList cycleNodes = new ArrayList();

    /**
     * The given tables are stored as they are, so later changes by the caller are seen here.
     */
    public PathwayLayouter(Hashtable reactionKey,
                           HashSet compoundKey,
                           HashSet compoundKeyText,
                           Hashtable copyToOrigEdge,
                           Hashtable origToCopyNode,
                           ListOfSideCompounds sideCompounds,
                           HashMap reactionNodes) {
        System.err.println("PathwayLayouter() started");

        circLayouter = new SingleCycleLayouter();
        hierLayouter = new HierarchicLayouter();

        superMap = new Hashtable();

        doublenodes = new Hashtable();
        doubleedges = new Hashtable();
        foundCycles = new HashSet();
        foundHiers = new HashSet();
        foundLonelyNodes = new HashSet();
        usedNodesInSubgraphs = new HashSet();

        layoutTools = new LayoutTools();
        allOutEdges = new Vector();
        joinedCycles = new HashMap();

        this.sideCompounds = sideCompounds;
        this.reactionNodes = reactionNodes;
        this.countSplittedSides = 0;

        this.reactionKey = reactionKey;
        this.compoundKey = compoundKey;
        this.compoundKeyText = compoundKeyText;
        this.copyToOrigEdge = copyToOrigEdge;
        this.origToCopyNode = origToCopyNode;

        System.err.println("PathwayLayouter() finished");
    }

    public void setLayoutOptions(LayoutOptions options) {
        this.options = options;

        // Replaces the default limit of 2 crossings used in doLayout.
        this.maxAllowedInts = options.allowedEdgeCrossings;
        System.err.println("PL: options=" + options);
    }

    public int getCountSplittedSides() {
        return countSplittedSides;
    }


    /**
     *  isNew(Node node) - determines whether the node is a new double object
     */
    public boolean isNew(Node node) {
        // Tests the keys of doublenodes, which are the double nodes; their copy nodes are the
        // values.
        return (doublenodes.containsKey(node));
    }

    public boolean isSideCompound(Node v) {
        // Only valid after doLayout, which creates isMainNodeMap; a side compound is neither a
        // main node nor a node whose label is a key in reactionNodes.
        if (!isMainNodeMap.getBool(v) && !reactionNodes.containsKey(((Graph2D) v.getGraph()).getLabelText(v))) return true;
        else return false;
    }

    /**
     *  isNew(Edge) - determines whether the edge is a new double object
     */
    public boolean isNew(Edge edge) {
        System.err.println("PL: isNew: copyEdge=" + edge);
        System.err.println(" doubleedges.size=" + doubleedges.size());
        // Hashtable.contains searches values, not keys, so this is true when the edge is stored as
        // a value of doubleedges, i.e. a copy edge.
        return (doubleedges.contains(edge));
    }

    /**
     *  isSplitted(Node) - determines whether the node is a splitted object
     */
    public boolean isSplitted(Node node) {
        System.err.println("PL: doublenodes=" + doublenodes);
        // Tests the values of doublenodes, so this is true for a copy node that has at least one
        // double node, not for the double nodes themselves.
        return doublenodes.contains(node);
    }


    /**
     *  getDoublenodes - returns splitted nodes
     */
    public Enumeration getDoublenodes() {
        return doublenodes.keys();
    }

    public int getDoublenodesSize() {
        return doublenodes.size();
    }

    /**
     *  getDoubleNodesFrom - returns the double nodes of a copy node
     */
    public Iterator getDoubleNodesFrom(Node copyNode) {
        // Only valid after doLayout has built copyToDoubleNode, and only for a copy node that has
        // double nodes; otherwise get returns null and this throws.
        return ((HashSet) copyToDoubleNode.get(copyNode)).iterator();
    }

    /**
     *  getDoubleEdge - returns the double edge of a copy edge
     */
    public Edge getDoubleEdge(Edge edge) {
        // Returns null for an edge without a double edge, and the table is null until doLayout
        // builds it.
        return (Edge) copyToDoubleEdge.get(edge);
    }

    public boolean canLayout(Graph2D graph) {
        return true;
    }


    /**
     * Joins two nodes into one node
     *
     * @param stay The node to stay in graph
     * @param delete The node which should be deleted
     */
    public Node joinTwoNodes(Graph2D sGraph, Node stay, Node delete) {

        // 3 possibilities: both or none are copynodes OR one of the nodes is a copynode

        System.err.println("joinTwoNodes started: stay=" + stay + " x=" + sGraph.getCenterX(stay) + " y=" + sGraph.getCenterY(stay));
        System.err.println(" delete=" + delete + " x=" + sGraph.getCenterX(delete) + " y=" + sGraph.getCenterY(delete));

        String labelDel = sGraph.getLabelText(delete);
        String labelStay = sGraph.getLabelText(stay);

        // Equal labels mean both nodes are copies or neither is; either way edges are moved to
        // stay and delete is removed.
        if (labelDel.equals(labelStay)) {
            // both are copy double nodes (or none - then you cannot see the difference [1st == 2nd], but this doesn't matter)

            System.err.println("PL: both double nodes: " + " edges=" + delete.edges());

            // 1st replace all edges from nodeToDelete to nodeToStay
            EdgeCursor ec = delete.edges();
            ec.toFirst();
            while (ec.ok()) {
                Edge oldE = ec.edge();
                Edge newE = null;
                if (oldE.source() == delete) newE = sGraph.createEdge(stay, oldE.target());
                else newE = sGraph.createEdge(oldE.source(), stay);

                System.err.println("PL: ec.size=" + ec.size() + " newEdge=" + newE);

                // Hashtable rejects null values, so every edge at delete must already be a key in
                // doubleedges, or this put throws.
                doubleedges.put(newE, doubleedges.get(oldE));
                // Re-points the copy edge to the new double edge so copyToDoubleEdge stays the
                // inverse of doubleedges; in this class the table exists only after
                // setCopyToDoubleEdge has run.
                copyToDoubleEdge.put(doubleedges.get(oldE), newE);
                // remove old edge
                doubleedges.remove(oldE);
                sGraph.removeEdge(oldE);
                ec.next();
            }

            // 2nd: change coordinates if necessary
            System.err.println("PL: nodeToStay.degree()=" + stay.degree());
            // With exactly two neighbours the node moves to their midpoint; neighbours at (0,0)
            // and (10,4) put it at (5,2).
            if (stay.degree() == 2) {
                double x = 0, y = 0;
                NodeCursor nc = stay.neighbors();
                while (nc.ok()) {
                    x += sGraph.getCenterX(nc.node());
                    y += sGraph.getCenterY(nc.node());
                    nc.next();
                }
                System.err.println("PL: changeCenter to x=" + x / 2 + " y=" + y / 2);
                // new coordinates of nodeToStay
                sGraph.setCenter(stay, x / 2, y / 2);
                // but do not consider link edgebends as the Layout is OUT OF DATE !!!
                EdgeCursor ecStay = stay.edges();
                while (ecStay.ok()) {
                    // Bends are cleared because they were routed to the old position.
                    sGraph.setPoints(ecStay.edge(), new YList());
                    ecStay.next();
                }
            }
            System.err.println("PL: return nodeToDelete=" + delete);

            // 3rd: remove nodeToDelete
            doublenodes.remove(delete);
            sGraph.removeNode(delete);


            // Returns the node that was removed, so the caller can drop it from its own
            // collections.
            return delete;
        }
        else
        {
            // one is copy node and the other node is original node

            if (labelDel.indexOf("!double!") > -1)
            {
                doubleedges = layoutTools.joinCopyDoubleNode(delete,
                                                             stay,
                                                             sGraph,
                                                             doubleedges,
                                                             true);
                System.err.println("PL: stay is copy node --> join");
                doublenodes.remove(delete);
                return delete;
            }
            else
            {
                doubleedges = layoutTools.joinCopyDoubleNode(stay,
                                                             delete,
                                                             sGraph,
                                                             doubleedges,
                                                             true);
                System.err.println("PL: delete is copy node --> join");
                doublenodes.remove(stay);
                return stay;
            }
        }
    }

    public void doLayout(Graph2D g) {
        System.err.println("PL: doLayout(LayoutGraph g) started");
        joinedNodes = g.createNodeMap();

        isMainNodeMap = g.createNodeMap();
        NodeMap isNearReactionNode = g.createNodeMap();
        // With main and side nodes enabled, side compounds are also marked not main; otherwise
        // only reaction nodes are.
        if (options.useMainAndSides) {
            // define MainNodes
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                Node node = nc.node();
                isNearReactionNode.setBool(node, false);

                String label = g.getLabelText(node);
                System.err.println("PL: label=" + label + "\tindex=" + node.index());

                if (sideCompounds.contains(label) || reactionNodes.containsKey(g.getLabelText(node)))
                    isMainNodeMap.setBool(node, false);
                else isMainNodeMap.setBool(node, true);
            }
        }
        else {
            // all compounds are main nodes
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                Node node = nc.node();
                isNearReactionNode.setBool(node, false);

                String label = g.getLabelText(node);
                System.err.println("PL: label=" + label + "\tindex=" + node.index());

                if (reactionNodes.containsKey(g.getLabelText(node)))
                    isMainNodeMap.setBool(node, false);
                else isMainNodeMap.setBool(node, true);
            }
        }

        System.err.println("PL: isMainNodeMap:");
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            System.err.println("\t" + node + " bool=" + isMainNodeMap.getBool(node));
        }

        Subgraph subgraph = new Subgraph(g);

        // to be sure: clear all old points
        EdgeCursor sgEdges = subgraph.edges();
        // Old bends are cleared so the layout starts from straight edges.
        for (sgEdges.toFirst(); sgEdges.ok(); sgEdges.next()) {
            g.getEdgeLayout(sgEdges.edge()).clearPoints();
        }

        doComplexLayout(g, subgraph, true, true);

        // DEBUG
        int i = 1;
        Iterator iter = foundCycles.iterator();
        while (iter.hasNext()) {
            System.err.println("PL: cycle " + i + ": " + iter.next());
            i++;
        }
        iter = foundHiers.iterator();
        while (iter.hasNext()) {
            System.err.println("PL: hiers " + i + ": " + iter.next());
            i++;
        }

        // Inner nodes, hierarchic parts and double nodes are only post-processed when at least one
        // cycle was found; double nodes are joined only with more than one cycle.
        if (foundCycles.size() > 0) {
            // place all cycle inner nodes
            placeInnerCycleNodes(g, false);
            // lastly do hierarchical layout
            if (foundHiers.size() > 0) {
                findNewCycles(g, foundCycles, foundHiers);
                // Iterates over a clone because successful hierarchic subgraphs are removed from
                // foundHiers inside the loop; removing from the set being iterated would throw
                // ConcurrentModificationException.
                iter = ((HashSet) foundHiers.clone()).iterator();
                while (iter.hasNext()) {
                    Subgraph hierSG = (Subgraph) iter.next();
                    if (doHierLayoutAndSplitSides(g, hierSG)){
                        foundHiers.remove(hierSG);

                        checkConnectivityOfHierSG(g,hierSG);
                    }
                }
            }

            if (foundCycles.size() > 1) {
                if (doublenodes.size() > 0) joinDoubleNodes(g);
            }
        }

        innerRestV.clear();
        // delete all edges to copy double nodes (till now everything is much faster)
        // because here we need coordinates which are now set (didn't before adding edges)
        Enumeration iterDoublenodes = doublenodes.keys();
        // Keys are double nodes and values their copy nodes; only the first edge from the copy to
        // each double node is removed.
        while (iterDoublenodes.hasMoreElements()) {
            Node doubleNode = (Node) iterDoublenodes.nextElement();
            EdgeCursor ec = ((Node) doublenodes.get(doubleNode)).outEdges();
            while (ec.ok()) {
                if (ec.edge().target() == doubleNode) {
                    g.removeEdge(ec.edge());
                    break;  // for all doublenodes only 1 edge returns to main graph
                }
                ec.next();
            }
        }

        // Both maps are rebuilt after the joins and edge removals above, since the public getters
        // read them.
        setCopyToDoubleNode();
        setCopyToDoubleEdge();

        /* 3. Problem: place lonely nodes near parent component ==== */
        /* only if there are 2 or more subgraphs or 1 subgraph + lonely nodes*/
        if ( (foundCycles.size() > 0 && foundHiers.size() > 0) ||
            (foundCycles.size() > 1) ||
            (foundCycles.size() > 0 && foundLonelyNodes.size() > 0)) {
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                System.err.println("PL: node: " + n + " coord: x=" + g.getCenterX(n) + " y=" + g.getCenterY(n));
            }
            // do forcedirected
            startForceDirectedAll(g);

            // 1st: test whether there are lonely nodes which are part of cycles
            HashSet othersThatWereLonely = new HashSet();
            iter = foundLonelyNodes.iterator();

            // Built once before the loop and not updated in it, so a lonely node attached only to
            // another lonely node moved into a cycle here still finds no subgraph.
            HashMap nodeToGraphComponent = layoutTools.setNodeToGraphComponent(foundCycles);

            while (iter.hasNext()) {
                othersThatWereLonely.add(iter.next());
            }

            System.err.println("PL: no of lonely nodes=" + foundLonelyNodes.size() + " set=" + othersThatWereLonely.size());

            Iterator iterNode = othersThatWereLonely.iterator();

            while (iterNode.hasNext()) {
                Node lonelyNode = (Node) iterNode.next();
                EdgeCursor ec = lonelyNode.edges();
                ec.toFirst();

                System.err.println("lonely node=" + lonelyNode + " ec.size()=" + ec.size());
                System.err.println("lonely nodes size=" + othersThatWereLonely.size());

                // At the end of mapping cycles: some lonely nodes were not seen
                // (if they were double) -->  new(from double) nodes have 2 edges
                if (ec.size() == 1 ||
                    (doublenodes.containsKey(lonelyNode) && ec.size() == 2)) {

                    if (doublenodes.containsKey(lonelyNode)) {
                        // we should move if it's a new object
                        if (!doubleedges.containsKey(ec.edge())) ec.next();
                    }
                    Node oppositeNode = ec.edge().opposite(lonelyNode);
                    System.err.println("PL: opposite=" + oppositeNode);
                    // is oppositeNode part of one cycle yes --> move
                    Subgraph sg = (Subgraph) nodeToGraphComponent.get(oppositeNode);
                    System.err.println("PL: sg=" + sg);
                    if (sg != null) {
                        Node joinableNode = layoutTools.checkCycleForFamilyNode(g,
                                                                                sg,
                                                                                lonelyNode,
                                                                                doublenodes);
                        System.err.println("PL: found=" + joinableNode);
                        if (joinableNode != null) {
                            // The removed node also leaves nodes and the lonely set.
                            Node deletedNode = joinTwoNodes(g, joinableNode, lonelyNode);
                            nodes.remove(deletedNode);
                            foundLonelyNodes.remove(deletedNode);
                        }
                        else {
                            layoutTools.moveLonelyNodeNew2(g,
                                                           sg,
                                                           lonelyNode,
                                                           oppositeNode,
                                                           ec.edge());

                            System.err.println("PL: centerX=" + g.getCenter(lonelyNode) + " y=" + g.getCenterY(lonelyNode));
                            // The subgraph leaves the set before it changes and goes back
                            // afterwards, so the HashSet stays consistent if its hash depends on
                            // its nodes.
                            foundCycles.remove(sg);
                            sg.addNode(lonelyNode);
                            foundCycles.add(sg);
                            foundLonelyNodes.remove(lonelyNode);
                        }
                    }
                }
            }

            // DEBUG
            i = 1;
            iter = foundCycles.iterator();
            while (iter.hasNext()) {
                System.err.println("PL: cycle " + i + ": " + iter.next());
                i++;
            }

            // last: some edge crossings? try edge length
            int k = 0;
            for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
                k += layoutTools.countEdgeIntersections(g,
                                                        ec.edge(),
                                                        g.edges(),
                                                        maxAllowedInts);

                // k sums over all edges, so counting stops as soon as the total exceeds the limit.
                if (k > this.maxAllowedInts) break;
            }
            // With a limit of 2 and per-edge counts 1, 0, 2 the sum reaches 3 and edge lengths are
            // checked.
            if (k > this.maxAllowedInts) {
                checkEdgeLength(g);

                // Rebuilt so the maps match the graph after checkEdgeLength.
                setCopyToDoubleNode();
                setCopyToDoubleEdge();
            }

            // finally try to join double nodes or connect lonely nodes
            if (foundLonelyNodes.size() > 0) placeInnerCycleNodes(g, true);

            System.err.println("PL: after all");
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                String ecstr = n.toString();
                if (ecstr.indexOf("/") > -1)
                    ecstr = ecstr.substring(0, ecstr.indexOf("/"));

                System.err.println("PL: set label \"" + ecstr + "\" at " + g.getX(n) + "," + g.getY(n));
            }
        }

        // FINALLY: DEBUG OUTPUT ONLY
        i = 1;
        System.err.println("PL: last result:\nPL: allSubgraphs=");
        iter = foundCycles.iterator();
        while (iter.hasNext()) {
            System.err.println("PL: cycle " + i + ": " + iter.next());
            i++;
        }
        iter = foundHiers.iterator();
        while (iter.hasNext()) {
            System.err.println("PL: hierarchic " + i + ": " + iter.next());
            i++;
        }
        iter = foundLonelyNodes.iterator();
        while (iter.hasNext()) {
            System.err.println("PL: lonelyNodes " + i + ": " + iter.next());
            i++;
        }
        // last:print out block structure
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            System.err.println("PL: node: " + n + " coord: x=" + g.getCenterX(n) + " y=" + g.getCenterY(n));
            for (EdgeCursor ec2 = n.outEdges(); ec2.ok(); ec2.next()) {
                g.getEdgeLayout(ec2.edge());
                System.err.println("PL: \tout: " + ec2.edge().target() + " x=" + g.getX(ec2.edge().target()) + " y=" + g.getY(ec2.edge().target()));
            }
        }
    }


    /**
     * With b false, only nodes with more than one edge are handled; with b true, single-edge nodes
     * attached to a cycle are also joined or moved. Nodes with no edges are never handled.
     */
    private void placeInnerCycleNodes(Graph2D g, boolean b) {
        System.err.println("PL: placeInnerCycleNodes started");
        HashMap nodeToGraphComponent = layoutTools.setNodeToGraphComponent(foundCycles);
        System.err.println("PL: nodeToGraphComponent=" + nodeToGraphComponent);
        System.err.println("PL: foundLonelyNodes=" + foundLonelyNodes);
        // 1st: test whether there are lonely nodes which are part of cycles
        HashSet othersThatWereLonely = new HashSet();
        Iterator iter = foundLonelyNodes.iterator();
        while (iter.hasNext()) {
            othersThatWereLonely.add(iter.next());
        }

        Iterator iterNode = othersThatWereLonely.iterator();
        while (iterNode.hasNext()) {
            Node lonelyNode = (Node) iterNode.next();
            System.err.println("PL: lonely node=" + lonelyNode + " degree=" + lonelyNode.degree());
            EdgeCursor ec = lonelyNode.edges();

            // 3 cases:  ec.size=1 --> normal case
            //           ec.size>1 --> double object
            //           ec.size=0 --> inner node

            if (ec.size() > 1) { // inner child nodes
                ec.toFirst();
                boolean normalCase = true;

                System.err.println("PL:  more than one edge");

                // The component of the first neighbour is the reference all other neighbours are
                // compared with.
                Subgraph sg = (Subgraph) nodeToGraphComponent.get(ec.edge().opposite(lonelyNode));
                while (ec.ok()){

                Node opposite = ec.edge().opposite(lonelyNode);

                System.err.println("PL:  edge="+ec.edge()+" sg="+(Subgraph)nodeToGraphComponent.get(opposite));

                // The node counts as an inner node only if every neighbour lies in the first
                // neighbour's component, or differs just through the node's own double-to-copy
                // link.
                if (sg != (Subgraph)nodeToGraphComponent.get(opposite)) {
                    if (doublenodes.containsKey(lonelyNode)) {
                    if (opposite != doublenodes.get(lonelyNode)) {
                        normalCase = false;
                        break;
                    }
                    }
                    else if (doublenodes.containsKey(opposite)) {
                    if (lonelyNode != doublenodes.get(opposite)) {
                       normalCase = false;
                       break;
                    }
                }
                else {
                    normalCase = false;
                    break;
                }
                }
                ec.next();
                }

                if (normalCase && sg != null) {
                System.err.println("PL:  innerRest="+lonelyNode+"\nPL: sg="+sg);

                innerRestV.clear();
                innerRestV.add(lonelyNode);
                joinedNodes.setBool(lonelyNode,true);
                doForceDirectedLayout(g, sg, innerRestV, new Vector());
                // add new node to subgraph
                    HashSet nodes = new HashSet();
                    NodeCursor nc = sg.nodes();
                    for (nc.toFirst(); nc.ok(); nc.next())
                        nodes.add(nc.node());
                    nodes.add(lonelyNode);
                    // The subgraph is rebuilt from its old nodes plus the placed node.
                    sg.setSubgraph(new NodeCursorImplementation(nodes));

                System.err.println("PL:  newSG = "+sg+"\n");

                foundLonelyNodes.remove(lonelyNode);
            }
            }
            else {

                if(b) {

            if (ec.size()==1) {
                ec.toFirst();
                Node opposite = ec.edge().opposite(lonelyNode);

                System.err.println("PL:  oppositeNode="+opposite);

                Subgraph sg = (Subgraph) nodeToGraphComponent.get(opposite);
                // only nodes attached to a cycle can be joined or moved
                if (sg != null) {
                Node joinableNode = layoutTools.checkCycleForFamilyNode(g,
                                                                        sg,
                                                                        lonelyNode,
                                                                        doublenodes);
                if (joinableNode != null) {
                    Node deletedNode = joinTwoNodes(g, joinableNode, lonelyNode);
                    foundLonelyNodes.remove(deletedNode);
                }
                else {
                    // move node to a place inside the subgraph
                    layoutTools.moveLonelyNodeNew2(g,
                                                   sg,
                                                   lonelyNode,
                                                   opposite,
                                                   ec.edge());

                    System.err.println("PL: centerX=" + g.getCenter(lonelyNode) + " y=" + g.getCenterY(lonelyNode));
                    foundCycles.remove(sg);
                    sg.addNode(lonelyNode);
                    foundCycles.add(sg);
                    foundLonelyNodes.remove(lonelyNode);
                    // Registers the moved node so later lonely nodes attached to it can find this
                    // subgraph in the same pass.
                    nodeToGraphComponent.put(lonelyNode, sg);
                }
                }
                }
                }
            }
        }

        System.err.println("PL: placeInnerCycleNodes finished");
    }


    /**
     *  setCopyToDoubleNode -  sets a HashMap between copy nodes and double nodes (maybe more than 1)
     */
    private void setCopyToDoubleNode() {
        copyToDoubleNode = new Hashtable();
        HashSet oldDouble = null;
        System.err.println("PL: doublenodes:");
        for (Enumeration iter = doublenodes.keys(); iter.hasMoreElements(); ) {
            Object dbNode = iter.nextElement();
            if (copyToDoubleNode.containsKey(doublenodes.get(dbNode))) {
                oldDouble = (HashSet) copyToDoubleNode.get(doublenodes.get(dbNode));
            }
            else
                oldDouble = new HashSet();
            oldDouble.add(dbNode);
            copyToDoubleNode.put(doublenodes.get(dbNode), oldDouble);
            System.err.println("PL: doubleNode="+dbNode+" copyNode="+doublenodes.get(dbNode));
        }
    }

    /**
     *  setCopyToDoubleEdge -  sets a HashMap between copy edges and double edges
     */
    private void setCopyToDoubleEdge() {
        copyToDoubleEdge = new Hashtable();
        for (Enumeration iter = doubleedges.keys(); iter.hasMoreElements(); ) {
            Object dbEdge = iter.nextElement();
            copyToDoubleEdge.put(doubleedges.get(dbEdge), dbEdge);
        }
    }

    /**
     *  adds the edges of the cursor to the map, grouped by their length
     */
    protected TreeMap addEdgesByLength(Graph2D g, TreeMap t, EdgeCursor ec) {
        for (ec.toFirst(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            System.err.println("PL:  in="+e);

            Node source = e.target();
            Node target = e.source();
            // Source and target are swapped, but the distance is symmetric; nodes at (0,0) and
            // (3,4) give 5.0.
            double length = Math.sqrt(((g.getX(source) - g.getX(target)) * (g.getX(source) - g.getX(target)) +
                                       (g.getY(source) - g.getY(target)) * (g.getY(source) - g.getY(target))));
            Double dIn = new Double(length);
            // Edges with exactly the same length share one set; the TreeMap keeps lengths in
            // ascending order. The map passed in is changed and returned.
            HashSet edgesWithLength = t.containsKey(dIn) ? (HashSet) t.get(dIn) : new HashSet();
            edgesWithLength.add(e);
            t.put(dIn, edgesWithLength);
        }
        return t;
    }

/*
 * A multi-stage layouter step that shortens long edges crossing too many others. It does this by
 * giving an end node a double placed near the other end. Nodes whose label contains "!double!" are
 * treated as such doubles.
 */

/**
 * Gathers the incoming edges of cycles, hierarchies and lonely nodes by length. For each edge, the
 * end that may be doubled is either a compound-key node or a double. If such a node has several
 * edges and its edge crosses more than maxAllowedInts others, the edge is moved to an existing or
 * new double of the node. A node with one edge is moved next to the opposite node instead. All the
 * collections and layoutTools start as null and must be set before this runs.
 */
protected void checkEdgeLength(Graph2D graph) {

        System.err.println("PCL: checkEdgeLength started");

        graph.nodes();
        new HashMap();

        Subgraph subgraph = null;
        Subgraph graphSubgraph = new Subgraph(graph);

        HashSet subgraphNodes = new HashSet();

        Iterator iterator;
        TreeMap localEdgeMapByLength = new TreeMap();

        for (iterator = foundCycles.iterator(); iterator.hasNext();) {
            subgraph = (Subgraph) iterator.next();
            subgraphNodes.add(subgraph);
            System.err.println("PL: cycle sg=" + subgraph);
            localEdgeMapByLength = addEdgesByLength(graph, localEdgeMapByLength,
                                                      subgraph.incomingEdges());
        }

        for (iterator = foundHiers.iterator(); iterator.hasNext();) {
            subgraph = (Subgraph) iterator.next();
            subgraphNodes.add(subgraph);
            System.err.println("PL: hiers sg=" + subgraph);
            localEdgeMapByLength = addEdgesByLength(graph, localEdgeMapByLength,
                                                     subgraph.incomingEdges());
        }

        for (iterator = foundLonelyNodes.iterator(); iterator.hasNext();) {
            Node lonelyNode = (Node) iterator.next();
            System.err.println("PL: lonely node=" + lonelyNode + " degree=" +
                               lonelyNode.degree());
            localEdgeMapByLength = addEdgesByLength(graph, localEdgeMapByLength,
                                                      lonelyNode.inEdges());
        }

        System.err.println("\nPL: connectEdges:");

        // This loop only logs the buckets and does not change the map.
        Double double1;
        for (Iterator iterator2 = localEdgeMapByLength.keySet().iterator();
                     iterator2.hasNext();
                   System.err.println("   length=" + double1.doubleValue())) {
            double1 = (Double) iterator2.next();
            for (Iterator iterator3 =
                    ((HashSet) localEdgeMapByLength.get(double1)).iterator();
                     iterator3.hasNext();
                 System.err.print("PL:" +
                                  iterator3.next())) {
            }

        }

        // This mapping of nodes to subgraphs is updated below whenever a node or double is moved
        // into a subgraph.
        HashMap nodeToSubgraph = layoutTools.setNodeToGraphComponent(subgraphNodes);
        allGraphEdges = new ArrayList();
        System.err.println("\nPL: allGraphEdges:");
        // These are the edges that intersections are counted against. The list is kept in step
        // with the graph as edges are created, hidden, removed or restored.
        for (EdgeCursor allEdgesCursor = graph.edges(); allEdgesCursor.ok(); allEdgesCursor.next()) {
            allGraphEdges.add(allEdgesCursor.edge());
            System.err.println("PL: \t" + allEdgesCursor.edge());
        }

        // Buckets are handled from the longest length down. With keys 30.0, 80.5 and 120.0, the
        // 120.0 edges go first, and each key is removed only after its whole set is done. New
        // edges created in the loop are never added to this map, so the loop always ends.
        while (localEdgeMapByLength.size() > 0) {
            Double lengthKey = (Double) localEdgeMapByLength.lastKey();
            double length = lengthKey.doubleValue();
            Edge oldEdge;
            Edge currentEdge;
            for (Iterator iter = ((HashSet) localEdgeMapByLength.get(lengthKey)).iterator(); iter.hasNext();) {
                int noOfIntersections = 0;
                int noOfEdges = 0;
                boolean areDoubleNodes = false;
                boolean isSource = false;
                double distanceToDoubleNode = 0.0d;
                Node nodeWithTooLongEdge1 = null;
                currentEdge = (Edge) iter.next();
                Node target = currentEdge.target();
                Node source = currentEdge.source();
                System.err.println("\nPCL: next currentEdge=" + currentEdge + " \n\t length=" + length);

                System.err.println("PL: \t  target=" + target + " x=" +
                                   graph.getX(target) + " y=" +
                                   graph.getY(target));
                System.err.println("PL: \t  source=" + source + " x=" +
                                   graph.getX(source) + " y=" +
                                   graph.getY(source));
                
                Node oppositeNode;
                // The target is checked before the source, so when both ends qualify, the target
                // is the one that gets doubled.
                if (compoundKey.contains(target)) {
                    isSource = false;
                    nodeWithTooLongEdge1 = target;
                    noOfEdges = nodeWithTooLongEdge1.edges().size();
                    oppositeNode = source;
                    System.err.println(
                            "PCL: \t target: opposite no of edges=" +
                            oppositeNode.edges().size());
                } else if (graph.getLabelText(target).indexOf("!double!") >= 0) {
                    isSource = false;
                    areDoubleNodes = true;
                    noOfEdges = target.edges().size();
                    nodeWithTooLongEdge1 = (Node) doublenodes.get(target);
                    if (nodeWithTooLongEdge1 == source) {
                        // The edge joins a node to one of its own doubles, so it is left as is.
                        continue;
                    }
                    oppositeNode = source;
                    System.err.println("PL: \t target double: opposite no of edges=" +
                                       oppositeNode.edges().size());
                } else if (compoundKey.contains(source)) {
                    isSource = true;
                    nodeWithTooLongEdge1 = source;
                    noOfEdges = nodeWithTooLongEdge1.edges().size();
                    oppositeNode = target;
                    System.err.println(
                            "PL: \t source: opposite no of edges=" +
                            oppositeNode.edges().size());
                } else if (graph.getLabelText(source).indexOf("!double!") >= 0) {
                    isSource = true;
                    areDoubleNodes = true;
                    noOfEdges = source.edges().size();
                    System.err.println("PL: doublenodes=" + doublenodes);
                    nodeWithTooLongEdge1 = (Node) doublenodes.get(source);
                    oppositeNode = target;
                    System.err.println(
                            "PL: \t source double: opposite no of edges=" +
                            oppositeNode.edges().size());
                } else {
                    // Neither end is a compound-key node or a double, so neither end may be
                    // doubled.
                    System.err.println(
                        "edge between two pseudo nodes cannot be changed.");
                    continue;
                }
                System.err.println("PL: \t node=" + nodeWithTooLongEdge1);
                System.err.println("PL: \t oppositeNode=" + oppositeNode + " x=" +
                                   graph.getX(oppositeNode) + " y=" +
                                   graph.getY(oppositeNode));

                System.err.println("PL: \t oppositeNode edges:");
                EdgeCursor edgeCursor = oppositeNode.edges();
                while (edgeCursor.ok()) {
                    System.err.println("PCL: \t   " +
                                       edgeCursor.edge());
                    edgeCursor.next();
                }

                System.err.println("PL: \t no of node edges=" + noOfEdges);
                // Crossings are counted only for nodes with several edges. A node with exactly one
                // edge is moved in the branch below, and a node with no edges is left alone.
                if (noOfEdges > 1) {
                    noOfIntersections = layoutTools.countEdgeIntersections(
                            graph, currentEdge, allGraphEdges, 0,
                            maxAllowedInts);
                    System.err.println("PL: \t no of intersections=" + noOfIntersections);
                }
                if (noOfEdges > 1 && noOfIntersections > maxAllowedInts) {
                    System.err.println("PL: \t length too long");

                    // If the node already has doubles, reusing one of them is tried first.
                    if (copyToDoubleNode.containsKey(nodeWithTooLongEdge1)) {
                        if (areDoubleNodes) {
                            double x0 = 0.0D;
                            double y0 = 0.0D;

                            x0 = graph.getCenterX(nodeWithTooLongEdge1);
                            y0 = graph.getCenterY(nodeWithTooLongEdge1);
                            double x1 = graph.getCenterX(oppositeNode);
                            double y1 = graph.getCenterY(oppositeNode);
                            double pix1x = x0 - x1;
                            pix1x *= pix1x;
                            double pix1y = y0 - y1;
                            pix1y *= pix1y;
                            distanceToDoubleNode = Math.sqrt(pix1x + pix1y);
                            // For a double endpoint, the bucket length is replaced by the distance
                            // between the centers of the original node and the opposite node. For
                            // example, centers (0,0) and (30,40) give 50.0, which is what
                            // checkDoubleNodes receives.
                            length = distanceToDoubleNode;
                        }

                        if (checkDoubleNodes(
                                                        graph,
                                                        nodeWithTooLongEdge1,
                                                        length,
                                                        areDoubleNodes,
                                                        currentEdge,
                                                        oppositeNode,
                                                        isSource,
                                                        nodeToSubgraph)
                                               ) {
                            continue;
                        }
                    }

                    Subgraph oppositeSubgraph = null;

                    if (nodeToSubgraph.containsKey(oppositeNode)) {
                        oppositeSubgraph =
                                (Subgraph) nodeToSubgraph.get(nodeWithTooLongEdge1);
                        int nodeSubgraphEdges = 0;
                        // The node is in no subgraph, so its own edge count is used.
                        if (oppositeSubgraph == null) {
                            nodeSubgraphEdges = nodeWithTooLongEdge1.edges().size();
                        } else {
                            nodeSubgraphEdges += oppositeSubgraph.outgoingEdges().size() +
                                 oppositeSubgraph.incomingEdges().size();
                        }
                        oppositeSubgraph =
                                (Subgraph) nodeToSubgraph.get(oppositeNode);
                        // An edge that is the only link of either subgraph is kept, so that side
                        // does not get cut off from the rest.
                        if (oppositeSubgraph.outgoingEdges().size() +
                            oppositeSubgraph.incomingEdges().size() == 1 || nodeSubgraphEdges == 1) {
                            System.err.println(
                                "last SG outEdge -> don't change anything");
                            continue;
                        }

                    }

                    System.err.println("PCL: \tcreate new:");

                    // create a double of the node and move the edge over to it
                    Node newNode = graphSubgraph.splitNode(nodeWithTooLongEdge1, false);

                    doublenodes.put(newNode,
                                    nodeWithTooLongEdge1);

                    System.err.print(newNode);
                    // Keep the edge direction: the double takes the place of whichever end the
                    // original node had.
                    if (isSource) {
                        oldEdge = graph.createEdge(newNode, oppositeNode);
                    } else {
                        oldEdge = graph.createEdge(oppositeNode, newNode);
                    }

                    // If currentEdge is itself a copy, the new edge is mapped to the first hidden
                    // edge. This keeps doubleedges pointing from every copy to an edge of the
                    // input graph and never to another copy.
                    if (areDoubleNodes) {
                        doubleedges.put(oldEdge,
                                        doubleedges.get(currentEdge));
                        copyToDoubleEdge.put(doubleedges.get(currentEdge),
                                             oldEdge);
                    } else {
                        doubleedges.put(oldEdge, currentEdge);
                        copyToDoubleEdge.put(currentEdge, oldEdge);
                    }

                    System.err.println("PL: change this currentEdge=" +
                           currentEdge);
                    // The edge is hidden rather than removed, so checkDoubleNodes can later
                    // restore it with unhide.
                    graph.hide(currentEdge);

                    if (oppositeSubgraph != null) {
                        Node familyNode = layoutTools.checkCycleForFamilyNode(graph,
                                oppositeSubgraph, newNode,
                                doublenodes);
                        System.err.println("PL:  found=" + familyNode);

                        if (familyNode != null) {
                            Node node2Delete = joinTwoNodes(graph,
                                    familyNode, newNode);
                            System.err.println("PL: node2Delete=" +
                                    node2Delete);
                            System.err.println("PL: graphnodes=" +
                                    graph);

                            // The join removed newNode, so the edge now runs from familyNode. The
                            // first familyNode edge to oppositeNode is added to the intersection
                            // set, and the remaining bookkeeping for newNode is skipped.
                            if (node2Delete == newNode) {
                                for (edgeCursor = familyNode.edges();
                                     edgeCursor.ok(); edgeCursor.next()) {
                                    if (edgeCursor.edge().target() ==
                                        oppositeNode) {
                                        allGraphEdges.add(edgeCursor.edge());
                                        break;
                                    } else if (edgeCursor.edge().source() ==
                                               oppositeNode) {
                                        allGraphEdges.add(edgeCursor.edge());
                                        break;
                                    }
                                }
                                continue;
                            }
                        } else {
                            layoutTools.moveLonelyNodeNew2(graph, oppositeSubgraph, newNode,
                                    oppositeNode, currentEdge);
                            System.err.println("PL: centerX=" +
                                    graph.getCenter(newNode) + " y=" + graph.getCenterY(newNode));
                            oppositeSubgraph.addNode(newNode);

                            // A double of this node has joined a subgraph, so the node is no
                            // longer listed as lonely.
                            foundLonelyNodes.remove(nodeWithTooLongEdge1);

                            nodeToSubgraph.put(newNode, oppositeSubgraph);
                        }

                    } else {
                        System.err.println("edge to lonely node");
                        // The opposite node is in no subgraph. It becomes a new one-node hierarchy
                        // together with the double.
                        HashSet subgraphNodes2 = new HashSet();
                        subgraphNodes2.add(oppositeNode);
                        Subgraph lonelySubgraph = new Subgraph(graph, new NodeCursorImplementation(subgraphNodes2));
                        layoutTools.moveLonelyNodeNew2(graph, lonelySubgraph, newNode,
                                oppositeNode, currentEdge);
                        System.err.println("PL: centerX=" +
                            graph.getCenter(newNode) + " y=" +
                            graph.getCenterY(newNode));
                        lonelySubgraph.addNode(newNode);

                        foundLonelyNodes.remove(oppositeNode);
                        foundHiers.add(lonelySubgraph);

                        nodeToSubgraph.put(oppositeNode, lonelySubgraph);
                        nodeToSubgraph.put(nodeWithTooLongEdge1, lonelySubgraph);

                    }

                    // The doubles set for a node is created on its first double.
                    HashSet doubleNodes = (HashSet) copyToDoubleNode.get(
                            nodeWithTooLongEdge1);
                    if (doubleNodes == null)
                        doubleNodes = new HashSet();

                    doubleNodes.add(newNode);
                    copyToDoubleNode.put(nodeWithTooLongEdge1,
                                         doubleNodes);
                    // The double inherits the main-node flag of its original.
                    isMainNodeMap.setBool(newNode, isMainNodeMap.getBool(nodeWithTooLongEdge1));

                    System.err.println("PCL: \t newNode coordinates X=" +
                                       graph.getX(newNode) + " Y=" +
                                       graph.getY(newNode));

                    // The new edge now counts for later crossing tests, and the hidden one no
                    // longer does.
                    allGraphEdges.add(oldEdge);

                    doubleedges.remove(currentEdge);
                    allGraphEdges.remove(currentEdge);

                    System.err.println("PL: \t newEdge=" + oldEdge);
                    System.err.println("PL: \t  target=" + oldEdge.target() + " x=" +
                                       graph.getX(oldEdge.target()) +
                                       " y=" + graph.getY(oldEdge.target()));
                    System.err.println("PL: \t  source=" + oldEdge.source() + " x=" +
                                       graph.getX(oldEdge.source()) +
                                       " y=" + graph.getY(oldEdge.source()));

                    continue;
                } else if (noOfEdges == 1) {
                    System.err.println("PL: only one edge" +
                                       ", isDouble=" + areDoubleNodes +
                                       " isSource=" + isSource);

                    if (copyToDoubleNode.containsKey(nodeWithTooLongEdge1)) {

                        if (areDoubleNodes) {
                            double x0 = graph.getCenterX(nodeWithTooLongEdge1);
                            double y0 = graph.getCenterY(nodeWithTooLongEdge1);
                            double x1 = graph.getCenterX(oppositeNode);
                            double y1 = graph.getCenterY(oppositeNode);
                            double pix1x = x0 - x1;
                            pix1x *= pix1x;
                            double pix1y = y0 - y1;
                            pix1y *= pix1y;
                            distanceToDoubleNode = Math.sqrt(pix1x +
                                    pix1y);
                            length = distanceToDoubleNode;

                        }

                        if (checkDoubleNodes(
                                                        graph,
                                                        nodeWithTooLongEdge1,
                                                        length,
                                                        areDoubleNodes,
                                                        currentEdge,
                                                    oppositeNode,
                                                    isSource,
                                                        nodeToSubgraph)) {
                            continue;
                        }
                    }
                    if (areDoubleNodes) {
                        // The original was used for lookups. From here on, the double actually
                        // attached to this edge is the one that gets moved.
                        nodeWithTooLongEdge1 = isSource ? currentEdge.source():
                                         currentEdge.target();
                    }

                    foundLonelyNodes.remove(nodeWithTooLongEdge1);
                    if (nodeToSubgraph.containsKey(oppositeNode)) {
                        Subgraph oppositeSubgraph = (Subgraph) nodeToSubgraph.get(oppositeNode);
                        Node familyNode = layoutTools.checkCycleForFamilyNode(graph,
                                oppositeSubgraph, nodeWithTooLongEdge1,
                                doublenodes);
                        System.err.println("PL: found=" + familyNode);

                        if (familyNode != null) {
                            joinTwoNodes(graph,
                                    familyNode, nodeWithTooLongEdge1);
                            // The join replaces adding the node to the subgraph.
                            continue; // else node has to be added to subgraph
                        }
                        layoutTools.moveLonelyNodeNew2(graph, oppositeSubgraph, nodeWithTooLongEdge1,
                                              oppositeNode, currentEdge);
                        System.err.println("PL: centerX=" +
                            graph.getCenter(nodeWithTooLongEdge1)
                                           + " y=" +
                                           graph.getCenterY(nodeWithTooLongEdge1));
                        oppositeSubgraph.addNode(nodeWithTooLongEdge1);
                        nodeToSubgraph.put(nodeWithTooLongEdge1, oppositeSubgraph);
                    } else {
                        System.err.println("edge to lonely node");
                        HashSet subgraphNodes3 = new HashSet();
                        subgraphNodes3.add(oppositeNode);
                        Subgraph lonelySubgraph = new Subgraph(graph, new NodeCursorImplementation(subgraphNodes3));
                        layoutTools.moveLonelyNodeNew2(graph, lonelySubgraph, nodeWithTooLongEdge1,
                                              oppositeNode, currentEdge);
                        System.err.println("PL: centerX=" +
                            graph.getCenter(
                                    nodeWithTooLongEdge1) + " y=" +
                                           graph.getCenterY(nodeWithTooLongEdge1));
                        lonelySubgraph.addNode(nodeWithTooLongEdge1);

                        foundLonelyNodes.remove(oppositeNode);
                        foundHiers.add(lonelySubgraph);

                        nodeToSubgraph.put(oppositeNode, lonelySubgraph);
                        nodeToSubgraph.put(nodeWithTooLongEdge1, lonelySubgraph);
                    }
                }

            }

            localEdgeMapByLength.remove(lengthKey);
        }
        System.err.println("PCL: checkEdgeLength finished");

    }

    
/**
 * Tries to handle currentEdge with the doubles that nodeToCheckIn already has, instead of
 * splitting it again. Returns true when the edge was restored or moved, and false when no double
 * keeps the edge within maxAllowedInts, so the caller goes on to create a new double. Requires a
 * non-empty set for nodeToCheckIn in copyToDoubleNode, because firstKey on an empty TreeMap throws
 * NoSuchElementException.
 */
protected boolean checkDoubleNodes(Graph2D graph, Node nodeToCheckIn,
                                         double length, boolean areDoubleNodes,
                                         Edge currentEdge, Node oppositeNode,
                                         boolean isSource,HashMap subgraph) {
       // The map is a field shared across calls, so it is cleared first. Otherwise leftover
       // doubles from an earlier call would become candidates.
       doublesWithShortEdgeLength.clear();
       Edge nodeEdge;
       double distanceToDoubleNode;
       // collect the double nodes, sorted by their distance to the opposite node
       System.err.println("PL: there are double nodes: currentEdge="+currentEdge);
       HashSet doubleNodes =
               (HashSet) copyToDoubleNode.get(nodeToCheckIn);
       System.err.println("PL:   doubleNodes="+doubleNodes);
       for (Iterator iter2 = doubleNodes.iterator();
            iter2.hasNext(); ) {
           Node doubleNode = (Node) iter2.next();
           System.err.println(
                   "PL: \t " +
                   "doubleNode=" + doubleNode +
                   " x=" +
                   graph.getX(doubleNode) +
                   " y=" +
                   graph.getY(doubleNode));
           System.err.println("PL: \t edges:");
           EdgeCursor edgeCursor =
                   doubleNode.edges();
           while (edgeCursor.ok()) {
               System.err.println("PL: \t   " +
                       edgeCursor.edge());
               edgeCursor.next();
           }
           // The distances are used only to order the candidates.
           double x0 = graph.getX(doubleNode);
           double y0 = graph.getY(doubleNode);
           double x1 = graph.getCenterX(oppositeNode);
           double y1 = graph.getCenterY(oppositeNode);
           double pix1x = x0 - x1;
           pix1x *= pix1x;
           double pix1y = y0 - y1;
           pix1y *= pix1y;
           distanceToDoubleNode = Math.sqrt(pix1x + pix1y);
           double doubleLength = distanceToDoubleNode;
           System.err.println("PL: \t length=" + length + " doublelength=" + doubleLength);
           doublesWithShortEdgeLength.put(new Double(doubleLength),
                                          doubleNode);
       }


       Double minimumDoubleNodeDistance = (Double) doublesWithShortEdgeLength.firstKey();

       // the current edge ends at a double node: try to restore the hidden original edge instead

       if (areDoubleNodes) {
           // edgeToMap is the hidden edge that currentEdge stands for. If restoring it stays
           // within the crossing limit, the copy is dropped and the original is shown again.
           Edge edgeToMap = (Edge) doubleedges.get(currentEdge);

           int noOfIntersections = layoutTools.countEdgeIntersections(graph,
                   edgeToMap, allGraphEdges, 0,
                   maxAllowedInts);
           System.err.println("PL: \t no of intersections=" + noOfIntersections);
           if (noOfIntersections <= maxAllowedInts) {
               System.err.println("PL: \t isDouble: unhide copyEdge=" + edgeToMap);
               System.err.println("PL: \t isDouble: remove currentEdge=" + currentEdge);

               graph.removeEdge(currentEdge);
               allGraphEdges.remove(currentEdge);

               graph.unhide(edgeToMap);
               allGraphEdges.add(edgeToMap);

               copyToDoubleEdge.remove(edgeToMap);
               doubleedges.remove(currentEdge);

               // This is the double end of the removed copy.
               Node doubleNodeToBeRemovedIfNoMoreEdges = isSource ?
                                          currentEdge.source() :
                                          currentEdge.target();

               // Once the copy is gone, a double left with a single edge is removed from the graph
               // and from doublenodes.
               if (doubleNodeToBeRemovedIfNoMoreEdges.edges().size() == 1) {
                   System.err.println("PL: \t isDouble: remove");
                   graph.removeNode(doubleNodeToBeRemovedIfNoMoreEdges);
                   System.err.println("PL: double removeNode=" +
                                      doubleNodeToBeRemovedIfNoMoreEdges);
                   doublenodes.remove(doubleNodeToBeRemovedIfNoMoreEdges);
                   System.err.println("PL: \t isDouble: remove=" + doubleNodeToBeRemovedIfNoMoreEdges);
               }
               return true;
           }
       }

       //STEP3: connect short edges to doublednodes (start from shortest edge==distance)
       //       as long as new node does not contain too many intersections

       int doubleNodeDegree = nodeToCheckIn.degree();
       //transfer longer/ too long / too intersecting edges to double nodes
              while (doublesWithShortEdgeLength.size() > 0) {
                  Double minimumDistanceKey = (Double)
                                  doublesWithShortEdgeLength.firstKey();

                  Node doubleToConnect = (Node)
                                         doublesWithShortEdgeLength.get(minimumDistanceKey);
                  System.err.println("PCL: \tupdate to double: x=" +
                                     graph.getX(doubleToConnect) + " y=" +
                                     graph.getY(doubleToConnect));
                  if (isSource) {
                      nodeEdge = graph.createEdge(doubleToConnect,
                              oppositeNode);
                  } else {
                      nodeEdge = graph.createEdge(oppositeNode,
                              doubleToConnect);
                  }
                  int noOfIntersections = layoutTools.countEdgeIntersections(graph,
                          nodeEdge,
                          allGraphEdges,
                          0, maxAllowedInts);
                  System.err.println("PCL: \t newEdge=" + nodeEdge +
                                     " no of intersections="+noOfIntersections);
                  if (noOfIntersections <= maxAllowedInts) {
                      //change mapping
                      if (areDoubleNodes) {
                          // The hidden edge is now represented by the new edge rather than by
                          // currentEdge.
                          Edge oldEdge = (Edge)
                                         doubleedges.get(currentEdge);
                          copyToDoubleEdge.remove(doubleedges.get(currentEdge));
                          doubleedges.put(nodeEdge, oldEdge);
                          copyToDoubleEdge.put(oldEdge, nodeEdge);

                          doubleedges.remove(currentEdge);
                          System.err.println("PL: changed currentEdge=" +
                                             currentEdge);
                          allGraphEdges.remove(currentEdge);
                          allGraphEdges.add(nodeEdge);
                          graph.removeEdge(currentEdge);
                          System.err.println("PL: \t add newEdge=" +
                                             nodeEdge);

                          System.err.println("PL: doubleNodeDegree=" + doubleToConnect.degree());
                          // The double now has two neighbors. It is centered between them only
                          // when both map to the same subgraph. Two neighbors with no subgraph
                          // entry also compare equal, since both are null.
                          if (doubleToConnect.degree() == 2) {
                              double sumX = 0.0d;
                              double sumY = 0.0d;
                              int neighborIndex = 0;
                              boolean sameSG = false;
                              Subgraph firstSG = null;
                              NodeCursor nc_opposite = doubleToConnect.neighbors();
                              while (nc_opposite.ok()) {
                                  Node nodeChangeCenter = nc_opposite.node();
                                  System.err.println("PL: opposite="+nodeChangeCenter+
                                                     " nodeToGraphComponent="+
                                                     subgraph.get(nodeChangeCenter));
                                  if (neighborIndex == 0) {
                                      firstSG = (Subgraph)subgraph.get(nodeChangeCenter);
                                  }
                                  else {
                                      Subgraph oppositeSG = (Subgraph)subgraph.get(nodeChangeCenter);
                                      if (oppositeSG == firstSG) { sameSG = true; }
                                  }
                                  sumX += graph.getCenterX(nodeChangeCenter);
                                  sumY += graph.getCenterY(nodeChangeCenter);
                                  System.err.println("PL: x="+sumX+ " y="+sumY);
                                  neighborIndex++;
                                  nc_opposite.next();
                              }
                              System.err.println("PL: changeCenter="+sameSG);
                              if (sameSG)
                                  graph.setCenter(doubleToConnect,
                                                  (sumX / 2.0d),
                                                  (sumY / 2.0d));
                          }
                      } else {

                          // The original node has a single edge, so the double is dissolved
                          // instead. The trial edge is dropped, every edge on the double is
                          // swapped back for its hidden original, and the original node takes the
                          // double's place.
                          if (doubleNodeDegree == 1) {
                              System.err.println("PL: \t remove double "+doubleToConnect);
                              graph.removeEdge(nodeEdge);
                              // remove the double node and restore the original edges it replaced
                              EdgeCursor edgeCursor = doubleToConnect.edges();
                              while (edgeCursor.ok()) {
                                  Edge currentEdgeOnNode =
                                          edgeCursor.edge();
                                  Edge representEdge = (Edge)
                                          doubleedges.get(currentEdgeOnNode);
                                  System.err.println("PL: \t  unhide copyEdge=" + representEdge);

                                  graph.removeEdge(currentEdgeOnNode);
                                  allGraphEdges.remove(currentEdgeOnNode);


                                  graph.unhide(representEdge);
                                  allGraphEdges.add(representEdge);

                                  copyToDoubleEdge.remove(representEdge);
                                  doubleedges.remove(currentEdgeOnNode);


                                  edgeCursor.next();

                              }
                              if (doubleToConnect.degree() == 2) {
                                  double sumX = 0.0d;
                                  double sumY = 0.0d;
                                  NodeCursor neighborCursor = doubleToConnect.neighbors();
                                  while (neighborCursor.ok()) {
                                      sumX += graph.getCenterX(neighborCursor.node());
                                      sumY += graph.getCenterY(neighborCursor.node());
                                      neighborCursor.next();
                                  }
                                  System.err.println("PL: changeCenter to x="+sumX/2+" y="+sumY/2);
                                  graph.setCenter(nodeToCheckIn,
                                               (sumX / 2.0d),
                                               (sumY / 2.0d));
                              }
                              else {
                                  graph.setCenter(nodeToCheckIn,
                                               graph.getCenterX(doubleToConnect),
                                               graph.getCenterY(doubleToConnect));
                              }
                              graph.removeNode(doubleToConnect);
                              System.err.println("PL: double removeNode=" + doubleToConnect);
                              doublenodes.remove(doubleToConnect);
                              // The set is dropped together with its last double, so containsKey
                              // on copyToDoubleNode keeps meaning "has doubles".
                              if (doubleNodes.size() == 1)
                                  copyToDoubleNode.remove(nodeToCheckIn);
                              else {
                                  doubleNodes.remove(doubleToConnect);
                                  copyToDoubleNode.put(nodeToCheckIn, doubleNodes);
                              }

                          } else { // double node for nodeToCheckIn is reused for oppositeNode (second node)
                              doubleedges.put(nodeEdge,
                                              currentEdge);
                              copyToDoubleEdge.put(currentEdge,
                                                   nodeEdge);
                              System.err.println("PL: changed currentEdge=" +
                                             currentEdge);
                              allGraphEdges.remove(currentEdge);
                              allGraphEdges.add(nodeEdge);
                              graph.removeEdge(currentEdge);
                              System.err.println("PCL: \t add newEdge=" +
                                                 nodeEdge);
                          }

                      }

                      return true;
                  } else {
                      // This double would give too many crossings, so the trial edge is removed
                      // and the double is no longer a candidate.
                      graph.removeEdge(nodeEdge);
                      doublesWithShortEdgeLength.remove(minimumDistanceKey);

                  }
              } // while

       // No existing double could take the edge.
       return false;
   }


/*
 * Arranges the cycles, hierarchies and lonely nodes held in foundCycles, foundHiers and
 * foundLonelyNodes.
 */

    /**
    * looks for double nodes with the same label in two distinct connected
    * components and joins the first such pair found
    */
    protected void connectLonelySubgraphs(Graph2D d, HashSet cmplxCyc) {
        System.err.println("PL: moveAllLonelySubgraphs started");
        Subgraph allGraphSG = new Subgraph(d, d.nodes());
        NodeCursor[] allConnectedComps = allGraphSG.getConnectedComponents();
        HashMap entryMap = new HashMap();
        HashSet entrySG = new HashSet();
        TreeMap componentsMap = new TreeMap();

        //a single connected component means there is nothing to connect
        if (allConnectedComps.length == 1) {
            return;
        }

        // allComponentsMaps[i] belongs to the component allConnectedComps[i].
        TreeMap[] allComponentsMaps = new TreeMap[allConnectedComps.length];

        //go through all subgraphs and build a map of the double nodes
        //by degree and label
        //there are entries called !double! and entries without this keyword
        //therefore we have to check later if there is really a same node
        for (int i = (allConnectedComps.length - 1); i >= 0; i--) {
            componentsMap = new TreeMap();
            NodeCursor nc = allConnectedComps[i];
            nc.toFirst();
            while (nc.ok()) {
                Node currentNode = nc.node();
                String currentLabel = d.getLabelText(currentNode);
                System.err.println("PL: currentNode=" + currentNode);

                // Hashtable.contains tests the table's values, not its keys, so a node only counts
                // here if doublenodes holds it as a value. A node qualifies by a "!double!" label,
                // or by being such a value that joinedNodes does not yet mark as joined.
                if (currentLabel.indexOf("!double!") > -1 ||
                    (doublenodes.contains(currentNode) && !joinedNodes.getBool(currentNode))) {

                    Integer degree = new Integer(currentNode.degree());
                    System.err.println("    -> add degree=" + degree);
                    //the label is used to get the same node
                    String name = (currentLabel.indexOf("!double!") > -1)? currentLabel.substring(currentLabel.indexOf("-") + 1): currentLabel;

                    entryMap = new HashMap();
                    entrySG = new HashSet();
                    if (componentsMap.containsKey(degree)) {
                        entryMap = (HashMap)componentsMap.get(degree);
                        entrySG = (entryMap.containsKey(name))? (HashSet)entryMap.get(name): new HashSet();
                    } else {
                        entryMap.clear();
                        entrySG.clear();
                    }

                    //store current node
                    entrySG.add(currentNode);
                    entryMap.put(name, entrySG);
                    componentsMap.put(degree, entryMap);
                }
                nc.next();
            }
            allComponentsMaps[i] = componentsMap;
        }

        //output TreeMaps
        System.err.println("\nPL: TreeMaps:");
        for (int i=(allConnectedComps.length-1); i>= 0; i--) {
            TreeMap currTreeMap = allComponentsMaps[i];
            Set currDegreeSet = currTreeMap.keySet();

            for (Iterator it3 = currDegreeSet.iterator(); it3.hasNext(); ) {
                Integer currDegree = (Integer)it3.next();
                HashMap currMap = (HashMap)currTreeMap.get(currDegree);
                    System.err.println("PL:   degree=" + currDegree.intValue());
                Set currSubgraphSet = currMap.keySet();

                for (Iterator it4 = currSubgraphSet.iterator(); it4.hasNext(); ) {
                    String label = (String)it4.next();
                        System.err.println("PL: \t label=" + label);
                    HashSet currSet = (HashSet)currMap.get(label);

                    for (Iterator it5 = currSet.iterator(); it5.hasNext(); ) {
                        Object n = it5.next();
                        System.err.println("PL:\t\t" + n);
                    }
                }
            }
        }


        //we have to copy all edges in order to use cursors
        java.util.ArrayList edgeL = new java.util.ArrayList();
        for (EdgeCursor ec = d.edges(); ec.ok();) {
          Edge e = ec.edge();
          edgeL.add(e);
          ec.next();
        }

        //minimal degrees, not used further
        int minToCheck = Integer.MAX_VALUE;
        int minDegree  = Integer.MAX_VALUE;

        //go through all subgraphs and check if there is a node with the same label
        //in a distinct subgraph
        for (int i=(allConnectedComps.length-1); i>0; i--) {
            TreeMap currTreeMap1 = allComponentsMaps[i];

            forAllInnerComponents:
            for (int j=i-1; j>=0; j--) {
                TreeMap currTreeMap2 = allComponentsMaps[j];
                Set currDegreeSet2 = currTreeMap2.keySet();

                //if there are no entries in this TreeMap no need to go on
                if (currTreeMap2.size() <= 0) {
                    continue;
                }

                // The degree buckets of component i are searched lowest degree first. Each bucket
                // is removed from its TreeMap once it has been searched, whichever j it was
                // searched against.
                while(currTreeMap1.size() > 0) {

                    Integer keyToRemove = (Integer)currTreeMap1.firstKey();
                    HashMap currDegreeMap1 = (HashMap)currTreeMap1.get(keyToRemove);
                    Set currDegreeSet1 = currDegreeMap1.keySet();

                    for (Iterator it6 = currDegreeSet1.iterator(); it6.hasNext(); ) {
                        String degreeLabel1 = (String)it6.next();

                    forAllOuterKeys:

                    for (Iterator it1 = currDegreeSet2.iterator(); it1.hasNext(); ) {
                        Integer degree2 = (Integer)it1.next();
                        //get equivalent degree in current component
                        HashMap equivDegreeMap2 = (HashMap)currTreeMap2.get(degree2);
                        // Only the label has to match, since every degree bucket of component j is
                        // searched. The two nodes joined may therefore differ in degree.
                        if (equivDegreeMap2.keySet().contains(degreeLabel1)) {

                            HashSet innerEntrySet = (HashSet)currDegreeMap1.get(degreeLabel1);
                            HashSet equivInnerEntrySet2 = (HashSet)equivDegreeMap2.get(degreeLabel1);

                            for (Iterator it7 = innerEntrySet.iterator(); it7.hasNext(); ) {
                                Node n1 = (Node)it7.next();
                                for (Iterator it8 = equivInnerEntrySet2.iterator(); it8.hasNext(); ) {
                                    Node n2 = (Node)it8.next();

                                    System.err.println("PL:  1st=" + n1 + " 2nd=" + n2);

                                //the first node has to be the !double! node
                                if ((d.getLabelText(n1)).indexOf("!double!") == -1) {
                                    Node tmp= n1;
                                    n1 = n2;
                                    n2 = tmp;
                                    System.err.println("PL:  switch 1st=" + n1 + " 2nd=" + n2);
                                }

                                Node nodeToRemove = joinTwoNodes(d, n2, n1);

                                System.err.println("PL:  remove node=" + nodeToRemove);

                                System.err.println("PL:  nextComponent");
                                System.err.println("PL: moveAllLonelySubgraphs finished");
                                // Only the first matching pair is joined and the method returns at
                                // once, so one call merges at most two components.
                                return;
                                }
                            }
                        }
                    }

                    currTreeMap1.remove(keyToRemove);
                    }
                }
             }
        }
        System.err.println("PL: moveAllLonelySubgraphs finished");
    }

    /**
     * Builds a whole graph, that contains partial graphs
     * (cycles and tree like structures) as subgraphs
     * And does afterwards a hierarchic layout for the whole graph
     */
    protected void buildWholeGraphHierarchic(Graph2D d) {
        Subgraph subG;

        System.err.println("PL: before while:\nPL: allSubgraphs=");
        // The counter is not reset, so the numbering runs on through cycles, hierarchies and
        // lonely nodes.
        int i=1;
        for (Iterator it = foundCycles.iterator(); it.hasNext(); i++) {
            subG = (Subgraph)it.next();
            System.err.println("PL: hierarchic " + i + ": " + subG);
        }

        for (Iterator it = foundHiers.iterator(); it.hasNext(); i++) {
            subG = (Subgraph)it.next();
            System.err.println("PL: hierarchic " + i + ": " + subG);
        }

        for (Iterator it = foundLonelyNodes.iterator(); it.hasNext(); i++) {
            Object nn = it.next();
            System.err.println("PL: lonelyNodes " + i + ": " + nn);
        }

        //move all subgraphs into a supernode
        outerSuperV.clear();

        // Each cycle and hierarchy is collapsed into one super node, while lonely nodes go into
        // outerSuperV as they are.
        for (Iterator it = foundCycles.iterator(); it.hasNext();) {
            subG = (Subgraph)it.next();
            System.err.println("PL: make super node out of outer component=" + subG);
            Node n = makeSuperNode(d, subG);
            outerSuperV.add(n);
        }

        for (Iterator it = foundHiers.iterator(); it.hasNext();) {
            subG = (Subgraph)it.next();
            System.err.println("PL: make super node out of outer component=" + subG);
            Node n = makeSuperNode(d, subG);
            outerSuperV.add(n);
        }

        for(Iterator it = foundLonelyNodes.iterator(); it.hasNext();) {
            Object nn = it.next();
            outerSuperV.add(nn);
        }

        //do a hierarchic layout to render subgraphs
        NodeCursor wgNC = new NodeCursorImplementation(outerSuperV);
        Subgraph wholeGraphSG = new Subgraph(d, wgNC);
        // Only the super nodes and lonely nodes are laid out hierarchically. replaceSuperNodes
        // runs afterwards, here with a null map where the force directed methods pass one.
        doHierarchicLayoutOnly(d, wholeGraphSG);
        replaceSuperNodes(d, outerSuperV, null);
    }

    /**
     * this method does all force directed layout to all cycles in the graph
     * the starting cycle is the cycle which has the most edges to other
     * subgraphs. With equal edge counts the bigger one is taken.
     * all nodes that are contained in outer cycles are redistributed
     * to the current all subgraphs Hashset, which contains all cycles
     * and hierarchies
     */
    protected void startForceDirected(Graph2D d) {
        Subgraph subG, //current
                           centerSG = null; //starting
        Iterator it;

        int subGraphToFindDegree = 0;
        //size of the current center subgraph
        int subGraphToFindHierarchicBottomEdges = 0;
        HashSet allSubgraphs = new HashSet(); //contains all cycles except the center and all hierarchies

        /**
         * collect all cycles and calculate the most connected one
         */

        System.err.println("PL: foundCycles=" + foundCycles);
        if (foundCycles.size() > 1) {
            System.err.println("PL: foundCycles.size="+foundCycles.size());
            for (it = foundCycles.iterator(); it.hasNext();) {
                subG = (Subgraph)it.next();
                System.err.println("\nPL: sg=" + subG);

                // Incoming and outgoing edges are added, so the direction of an edge does not
                // matter for choosing the center.
                int sgEdges = subG.incomingEdges().size() + subG.outgoingEdges().size();
                System.err.println("PL:    sgEdges=" + sgEdges + " countOutEdges=" + subGraphToFindDegree);

                // The center is the cycle with the most incoming plus outgoing edges, and on a tie
                // the larger one wins. For example, two cycles with 3 edges each and sizes 4 and 6
                // give the one of size 6. A displaced center goes back into allSubgraphs.
                if (subGraphToFindDegree < sgEdges ||
                   (subGraphToFindDegree == sgEdges && subGraphToFindHierarchicBottomEdges < subG.size())) {
                    if (centerSG != null) {
                        allSubgraphs.add(centerSG);
                    }
                    centerSG = subG;
                    subGraphToFindHierarchicBottomEdges = subG.size();
                    subGraphToFindDegree = sgEdges;
                    System.err.println("PL: centerSG changed to = " + centerSG);
                } else {
                    allSubgraphs.add(subG);
                }
            }
        } else {//only one cycle
            System.err.println("PL: only one cycle");
            it = foundCycles.iterator();
            centerSG = (Subgraph)it.next();
        }

        System.err.println("PL: longest Cycle=" + centerSG);

        for (it = foundHiers.iterator(); it.hasNext();) {
            allSubgraphs.add(it.next());
        }

        //keep only the lonely nodes whose degree is not 1
        Node nn;
        HashSet onlyLNoodes = new HashSet();
        // Lonely nodes of degree 1 never enter onlyLNoodes, so the rounds below neither place them
        // nor wait for them.
        for(it = foundLonelyNodes.iterator(); it.hasNext();) {
            nn = (Node)it.next();
            if (nn.degree() != 1) {
                onlyLNoodes.add(nn);
            }
        }

        //lonely nodes
        Subgraph lSG;

        /**
         * lonely nodes placed in the current run
         */
        HashSet nodesUsedCompletely = (HashSet)foundLonelyNodes.clone();

        /** maps every node to its subgraph, updated after each new center subgraph is set */
        HashMap nodeToGraphComponent = layoutTools.setNodeToGraphComponent(allSubgraphs);

        System.err.println("PL: before while:\nPL: allSubgraphs=");
        int i=1;
        for (it = foundCycles.iterator(); it.hasNext(); i++) {
            subG = (Subgraph)it.next();
            System.err.println("PL: cycle " + i + ": " + subG);
        }

        for (it = foundHiers.iterator(); it.hasNext(); i++) {
            subG = (Subgraph)it.next();
            System.err.println("PL: hierarchic " + i + ": " + subG);
        }

        for (it = foundLonelyNodes.iterator(); it.hasNext(); i++) {
            nn = (Node)it.next();
            System.err.println("PL: lonelyNodes " + i + ": " + nn);
        }

        System.err.println("PL: set only this lonelyNodes=" + onlyLNoodes);
        while (allSubgraphs.size() > 0 || onlyLNoodes.size() > 0) {
            // Emptied at the start of each round, so after a round it holds only the lonely nodes
            // placed in that round.
            nodesUsedCompletely.clear();
            outerSuperV.clear();
            outerRest.clear();

            System.err.println("\nPL: allsubgraphs=" + allSubgraphs.size() + " lonelyNodes=" + onlyLNoodes.size());

            System.err.println("\nPL: allsubgraphs=" + allSubgraphs + "\n  lonelyNodes=" + onlyLNoodes);

            Subgraph sg;

            /**
             * we move along all outgoing and all incoming edges of the current subgraph,
             * every neighbour subgraph that is not yet placed becomes a super node,
             * neighbouring lonely nodes are taken as they are
             */
            EdgeCursor underlyingEC = centerSG.outgoingEdges();
            while (underlyingEC.ok()) {
                Node currentTarget = underlyingEC.edge().target();
                System.err.println("\nPL:  next target=" + currentTarget);

                if (nodeToGraphComponent.containsKey(currentTarget)) {
                    sg = (Subgraph)nodeToGraphComponent.get(currentTarget);
                    if (allSubgraphs.contains(sg)) {
                        System.err.println("PL: make super node out of outer component=" + sg);
                        Node n = makeSuperNode(d, sg);
                        outerSuperV.add(n);
                        outerRest.add(sg);
                        allSubgraphs.remove(sg);
                    }
                } else {
                    if (onlyLNoodes.contains(currentTarget)) {
                        outerSuperV.add(currentTarget);
                        onlyLNoodes.remove(currentTarget);
                        nodesUsedCompletely.add(currentTarget);
                        System.err.println("PL: lonely node");
                    } else {
                        System.err.println("PL: error!!! target could not be found in any subgraph");
                    }
                }
                underlyingEC.next();
            }

            underlyingEC = centerSG.incomingEdges();
            while (underlyingEC.ok()) {
                Node currentSource = underlyingEC.edge().source();
                System.err.println("\nPL: next source=" + currentSource);

                if (nodeToGraphComponent.containsKey(currentSource)) {
                    sg = (Subgraph)nodeToGraphComponent.get(currentSource);
                    if (allSubgraphs.contains(sg)) {
                        System.err.println("PL: make super node out of outer component=" + sg);
                        Node n = makeSuperNode(d, sg);

                        outerSuperV.add(n);
                        outerRest.add(sg);
                        allSubgraphs.remove(sg);
                    } else {
                        System.err.println("PL: subgraph already set.");
                    }
                } else {
                    if (onlyLNoodes.contains(currentSource)) {
                        outerSuperV.add(currentSource);
                        onlyLNoodes.remove(currentSource);
                        nodesUsedCompletely.add(currentSource);
                        System.err.println("PL: lonely node");
                    } else {
                        System.err.println("PL: error!!! source could not be found in any subgraph");
                    }
                }
                underlyingEC.next();
            }

            // The center's geometry is read before this round's layout and super node replacement,
            // and this is what addBends receives below.
            Geometry centerPathBB = centerSG.getGeometry();

            //nothing is connected to the current subgraph, so take all
            //remaining subgraphs and lonely nodes
            if (outerSuperV.size() == 0) {
                // Iterating over clones lets the loops remove from allSubgraphs and onlyLNoodes
                // without a ConcurrentModificationException.
                HashSet remainingSubgraphs = (HashSet)allSubgraphs.clone();
                System.err.println("PL: only not connected components left");
                for (it = remainingSubgraphs.iterator(); it.hasNext();) {
                    sg = (Subgraph)it.next();
                    System.err.println("PL: \t make super node out of outer component=" + sg);
                    Node n = makeSuperNode(d, sg);
                    outerSuperV.add(n);
                    outerRest.add(sg);
                    allSubgraphs.remove(sg);
                }
                for (it = ((HashSet)onlyLNoodes.clone()).iterator(); it.hasNext();) {
                    nn = (Node)it.next();
                    System.err.println("PL: \tlonely node=" + nn + " degree=" + nn.degree());
                    outerSuperV.add(nn);
                    onlyLNoodes.remove(nn);
                    nodesUsedCompletely.add(nn);
                }
            }

            System.err.println("PL: do force directed layout outerSuperV=" + outerSuperV);
            doForceDirectedLayout(d, centerSG, innerRestV, outerSuperV);

            System.err.println("PL: replace supernodes in " + outerSuperV);
            replaceSuperNodes(d, outerSuperV, nodeToGraphComponent);

            //add bends to all edges between a remaining lonely node and the center subgraph
            for (Iterator it2 = onlyLNoodes.iterator(); it2.hasNext(); ) {
                nn = (Node)it2.next();

                HashSet nnSet = new HashSet();
                nnSet.add(nn);
                lSG = new Subgraph(d, new NodeCursorImplementation(nnSet));

                EdgeCursor tmpEC2 = lSG.outgoingEdges(centerSG);
                EdgeCursor tmpEC3 = lSG.incomingEdges(centerSG);

					Node source;
					Node target;

					for (tmpEC2.toFirst(); tmpEC2.ok(); tmpEC2.next()) {
						target = tmpEC2.edge().target();
						source = tmpEC2.edge().source();
                        System.err.println("PL: adding bends for edge " + source + "-" + target);
						addBends(d, tmpEC2.edge(), source, target, centerPathBB);
					}
					for (tmpEC3.toFirst(); tmpEC3.ok(); tmpEC3.next()) {
						source = tmpEC3.edge().source();
						target = tmpEC3.edge().target();
                        System.err.println("PL: adding bends for edge " + target + "-" + source);
						addBends(d, tmpEC3.edge(), target, source, centerPathBB);
					}
            }

            //the center subgraph, the outer subgraphs and the lonely nodes placed
            //in this run form the new center subgraph
            HashSet newSubgraphSet = new HashSet();

            NodeCursor currNC = centerSG.nodes();
            currNC.toFirst();
            while (currNC.ok()) {
                newSubgraphSet.add(currNC.node());
                currNC.next();
            }

            //add all nodes of the placed outer subgraphs
            for( it = outerRest.iterator(); it.hasNext(); ) {
                subG = (Subgraph)it.next();
                currNC = subG.nodes();
                currNC.toFirst();
                while (currNC.ok()) {
                    newSubgraphSet.add(currNC.node());
                    currNC.next();
                }
            }

            //put all placed lonely nodes into the new subgraph
            for( it = nodesUsedCompletely.iterator(); it.hasNext(); ) {
                newSubgraphSet.add(it.next());
            }

            // The merged node set becomes the next center, and each of its nodes is remapped to
            // it. Later rounds therefore see these nodes as part of the center rather than of
            // their former subgraphs.
            centerSG = new Subgraph(d, new NodeCursorImplementation(newSubgraphSet));

            //rebuild nodeToGraphComponent with the new graph
            for( it = newSubgraphSet.iterator(); it.hasNext(); ) {
                nodeToGraphComponent.put(it.next(), centerSG);
            }
            System.err.println("PL: new centerSG=" + centerSG);
        }
    }

    /**
     * FD-ONLY version:
     * force directed layout of the whole graph in one run.
     * the biggest cycle is the center, all other cycles and all
     * hierarchies are turned into super nodes and placed around it
     * together with the lonely nodes
     */
    protected void startForceDirectedAll(Graph2D d) {

        Node subNode;

        /**
         * collect all cycles and find the biggest one
         */

        Subgraph subG, //current
        		 centerSG = null; //starting

        //size of the biggest cycle found so far
        int subGraphToFindHierarchicBottomEdges = 0;
        HashSet allSubgraphs = new HashSet(); //contains all cycles and hierarchies

        System.err.println("PL: startForceDirectedAll started.");
        outerSuperV.clear();
        outerRest.clear();
        System.err.println("PL: before force directed:\nPL: allSubgraphs=");
        for (Iterator it = foundCycles.iterator(); it.hasNext();) {
            subG = (Subgraph)it.next();

            // Here the center is simply the largest cycle, and the first one is kept on equal
            // size. A displaced center is collapsed into a super node like every other cycle.
            // Unlike startForceDirected, the center also goes into allSubgraphs.
            if (subGraphToFindHierarchicBottomEdges < subG.size()) {
                if (centerSG != null) {
                    Node n = makeSuperNode(d, centerSG);
                    outerSuperV.add(n);
                    outerRest.add(centerSG);
                }
                subGraphToFindHierarchicBottomEdges = subG.size();
                centerSG = subG;
            } else {
                Node n = makeSuperNode(d, subG);
                outerSuperV.add(n);
                outerRest.add(subG);
            }
            allSubgraphs.add(subG);
        }

        for (Iterator it = foundHiers.iterator(); it.hasNext();) {
            subG = (Subgraph)it.next();
            Node n = makeSuperNode(d, subG);
            outerSuperV.add(n);
            outerRest.add(subG);

            allSubgraphs.add(subG);
        }

        // All lonely nodes join the run, including those of degree 1 that startForceDirected
        // leaves out.
        for (Iterator it = foundLonelyNodes.iterator(); it.hasNext();) {
            subNode = (Node)it.next();
            outerSuperV.add(subNode);
        }

        /**
         * innerRestV contain all layouted nodes
         * outerRest contain all subgraphs that will be rearranged
         * outerSuperV contain all nodes for the current layout run (supernodes and lonely nodes)
         * centerSG contains the biggest cycle
         */

        System.err.println("PL: do force directed layout outerSuperV=" + outerSuperV);
        System.err.println("PL: \t centerCycle=" + centerSG);
        doForceDirectedLayout(d, centerSG, innerRestV, outerSuperV);

        System.err.println("PL: replace supernodes in " + outerSuperV);
        // The node-to-subgraph map is built only after the layout, from every cycle and hierarchy,
        // and then passed to replaceSuperNodes.
        HashMap nodeToGraphComponent = layoutTools.setNodeToGraphComponent(allSubgraphs);
        replaceSuperNodes(d, outerSuperV, nodeToGraphComponent);
        System.err.println("PL: startForceDirectedAll finished.");
    }

/*
 * Main layouter class.
 */

/**
 * This is the method that puts together and starts the pathway layout.
 */

protected void startForceDirected2(Graph2D graph) {

        //choose the start cycle and nodes in cycle/hier
        Subgraph longestCycle = null;
        int longestCycleEdges = 0;
        int longestCycleSize = 0;

        // put all subgraphs, nodes and bordernodes of subgraphs together, so we only have one set to search through
        HashSet allsubgraphs = new HashSet();
        // foundCycles, foundHiers, foundLonelyNodes and layoutTools must be set before this runs.
        // They are used without null checks. Working copies are taken so the removals below leave
        // the found sets unchanged.
        HashSet allsubgraphsCycleVersion = (HashSet) foundCycles.clone();
        for (Iterator iter = foundCycles.iterator(); iter.hasNext();) {
                Object element = iter.next();
                allsubgraphs.add(element);
        }
        for (Iterator iter = foundHiers.iterator(); iter.hasNext();) {
                Object element = iter.next();
                allsubgraphs.add(element);
        }

        HashSet lonelyNodes = (HashSet) foundLonelyNodes.clone();
        // lonelyNodes shrinks as nodes are absorbed. lonelyNodesCopy collects the ones absorbed in
        // the current round only and is cleared at the start of each round.
        HashSet lonelyNodesCopy = (HashSet) foundLonelyNodes.clone();

        //map nodes in subgraphs to one of its subgraphs
        HashMap node2SubgraphMap = layoutTools.setNodeToGraphComponent(allsubgraphs);

        System.err.println("PL: before while:\nPL: allSubgraphs=");

        Subgraph centerSubgraph = null;

        // set the longest cycle as the center subgraph
        // and if no more cycles left set a bigger subgraph to center
        while (allsubgraphs.size() > 1 || lonelyNodes.size() > 0) {
                lonelyNodesCopy.clear();
                outerSuperV.clear();
                outerRest.clear();
                longestCycle = null;

                System.err.println("\nPL: allsubgraphs="+allsubgraphs.size()+" lonelyNodes="+lonelyNodes.size());
                System.err.println("\nPL: allsubgraphs="+allsubgraphs+"\n  lonelyNodes="+lonelyNodes);
                System.err.println("PL: cycles="+allsubgraphsCycleVersion);

                if (allsubgraphsCycleVersion.size() > 1) {
                        System.err.println("PL: cycles.size="+allsubgraphsCycleVersion.size());
                        for (Iterator iter = allsubgraphsCycleVersion.iterator(); iter.hasNext();) {
                                Subgraph sg = (Subgraph) iter.next();
                                System.err.println("\nPL: sg="+sg);

                                // Cycles are ranked by the number of edges crossing their border,
                                // not by node count.
                                int sgEdges = sg.incomingEdges().size()+sg.outgoingEdges().size();
                                System.err.println("PL:    sgEdges="+sgEdges+" countOutEdges="+longestCycleEdges);

                                // longestCycle == null forces the first cycle to be taken even
                                // with zero boundary edges. After that, more boundary edges win
                                // and ties go to the larger subgraph. The two counters are
                                // declared outside the loop and are not reset here.
                                if (longestCycleEdges < sgEdges || (longestCycleEdges == sgEdges && longestCycleSize < sg.size())
                                                || longestCycle == null) {
                                        longestCycle = sg;
                                        longestCycleSize = sg.size();
                                        longestCycleEdges = sgEdges;
                                        System.err.println("PL: centerSG changed to = "+longestCycle);
                                }
                        }
                } else if (allsubgraphsCycleVersion.size() == 1) { // this has to be the longest cycle
                        System.err.println("PL: only one cycle");
                        longestCycle = (Subgraph) allsubgraphsCycleVersion.iterator().next();
                } else  { // no cycle left, so lets break up hierarchies into their bigger subgraphs
                        System.err.println("PL: no cycle left");
                        int smallestSubgraphSize=Integer.MAX_VALUE;
                        Subgraph smallestSubgraph=null;
                        // handle the disconnected subgraphs (hierachies) just as if they were lonely nodes
                        if (allsubgraphs.size() > 0) {
                                // The center subgraph from the previous round is skipped. Every
                                // other subgraph except the smallest becomes a super node.
                                for (Iterator iter = allsubgraphs.iterator(); iter.hasNext();) { //place the smallest subgraph in center, the others become super nodes
                                        Subgraph hier = (Subgraph) iter.next();
                                        if (hier == centerSubgraph) {
                                                continue;
                                        }
                                        if (hier.nodes().size() < smallestSubgraphSize) { //smallest yet
                                                if (smallestSubgraph != null) {
                                                        Node superPrev = makeSuperNode(graph,smallestSubgraph);
                                                        outerSuperV.add(superPrev);
                                                        outerRest.add(smallestSubgraph);
                                                }
                                                smallestSubgraph = hier;
                                                smallestSubgraphSize = hier.nodes().size();

                                        } else {
                                                Node superHier = makeSuperNode(graph,hier);
                                                outerSuperV.add(superHier);
                                                outerRest.add(hier);
                                        }
                                }
                        } else {
                                // With no subgraphs left, the previous round's merged center is
                                // used as the center.
                                smallestSubgraph=centerSubgraph;
                        }
                        //add the lonely nodes
                        for (Iterator iter = lonelyNodes.iterator(); iter.hasNext();) {
                                Node lNode = (Node) iter.next();
                                System.err.println("PL: \tlonely node="+lNode+" degree="+lNode.degree());
                                outerSuperV.add(lNode);
                                lonelyNodesCopy.add(lNode);
                        }

                        lonelyNodes.clear();
                        allsubgraphs.clear();

                        System.err.println("PL: do force directed layout outerSuperV="+outerSuperV);
                        System.err.println("PL: \t centerCycle="+smallestSubgraph);

                        doForceDirectedLayout(graph, smallestSubgraph, innerRestV, outerSuperV);

                        System.err.println("PL: replace supernodes in "+outerSuperV);

                        replaceSuperNodes(graph, outerSuperV, node2SubgraphMap);

                        // The final pass has absorbed every subgraph and lonely node, so the loop
                        // ends here.
                        return;

                }
                //do stuff that is the same for cycle or hierarchy structure

                System.err.println("PL: longest Cycle="+longestCycle);
                //the chosen cycle is not looked at again
                allsubgraphsCycleVersion.remove(longestCycle);
                allsubgraphs.remove(longestCycle);

                EdgeCursor edges = longestCycle.outgoingEdges();
                Node target = null;

                while (edges.ok()) {
                        target = edges.edge().target();
                        System.err.println("\nPL:  next target="+target);
                        Node superNode = null;
                        if (node2SubgraphMap.containsKey(target)) {
                                Subgraph outerCycle = (Subgraph) node2SubgraphMap.get(target);
                                // Several boundary edges can reach the same subgraph. Removing it
                                // from both sets below makes it collapse into one super node only
                                // once.
                                if (allsubgraphs.contains(outerCycle)) {
                                        System.err.println("PL: make super node out of outer component="+outerCycle);
                                        //generate super node playing the representative for the whole subgraph
                                        superNode = makeSuperNode(graph, outerCycle);

                                        outerSuperV.add(superNode);
                                        outerRest.add(outerCycle);
                                        allsubgraphs.remove(outerCycle);
                                        // Also removed from the cycle set so a collapsed cycle is
                                        // never picked as a center later.
                                        allsubgraphsCycleVersion.remove(outerCycle);
                                }
                        } else if (lonelyNodes.contains(target)) {
                                outerSuperV.add(target);
                                lonelyNodes.remove(target);
                                lonelyNodesCopy.add(target);
                                System.err.println("PL: lonely node");
                        } else {
                                System.err.println("PL: error!!! target could not be found in any subgraph");
                        }
                        edges.next();
                }
                // view all incoming edges
                edges = longestCycle.incomingEdges();
                Node source = null;

                while (edges.ok()) {
                        source = edges.edge().source();
                        System.err.println("\nPL: next source="+source);
                        Node superNode;
                        if (node2SubgraphMap.containsKey(source)) {
                                Subgraph outerCycle = (Subgraph) node2SubgraphMap.get(source);
                                if (allsubgraphs.contains(outerCycle)) {
                                        System.err.println("PL: make super node out of outer component="+outerCycle);
                                        //generate super node playing the representative for the whole subgraph
                                        superNode = makeSuperNode(graph, outerCycle);

                                        outerSuperV.add(superNode);
                                        outerRest.add(outerCycle);
                                        allsubgraphs.remove(outerCycle);
                                        allsubgraphsCycleVersion.remove(outerCycle);
                                } else {
                                        System.err.println("PL: subgraph already set.");
                                }
                        } else if (lonelyNodes.contains(source)) {
                                outerSuperV.add(source);
                                lonelyNodes.remove(source);
                                lonelyNodesCopy.add(source);
                                System.err.println("PL: lonely node");
                        } else {
                                System.err.println("PL: error!!! source could not be found in any subgraph");
                        }
                        edges.next();
                }

                //if outerSuperV.size() == 0 then there are no superNodes yet and the rest of the graph is not connected to the center
                if (outerSuperV.size() == 0) {
                        System.err.println("PL: only not connected components left");
                        for (Iterator iter = allsubgraphs.iterator(); iter.hasNext();) {
                                Subgraph sg = (Subgraph) iter.next();
                                System.err.println("PL: \t make super node out of outer component="+sg);
                                Node superNode = makeSuperNode(graph, sg);

                                outerSuperV.add(superNode);
                                outerRest.add(sg);
                        }
                        allsubgraphs.clear();
                        for (Iterator iter = lonelyNodes.iterator(); iter.hasNext();) {
                                Node lNode = (Node) iter.next();
                                System.err.println("PL: \tlonely node="+lNode+" degree="+lNode.degree());
                                outerSuperV.add(lNode);
                                lonelyNodesCopy.add(lNode);
                        }
                        lonelyNodes.clear();
                }

                System.err.println("PL: allsubgraphs before force-directed="+allsubgraphs.size()+" "+allsubgraphs);
                System.err.println("PL: do force directed layout outerSuperV="+outerSuperV);

                doForceDirectedLayout(graph, longestCycle, innerRestV, outerSuperV);

                System.err.println("PL: replace supernodes in "+outerSuperV);

                // Runs before the merged subgraph is built, which is made from the real nodes of
                // the collapsed subgraphs.
                replaceSuperNodes(graph, outerSuperV, node2SubgraphMap);

                //deal with lonely nodes
                Geometry cycleGeom = longestCycle.getGeometry();
                for (Iterator iter = lonelyNodes.iterator(); iter.hasNext();) {
                        Node lNode = (Node) iter.next();
                        HashSet temp = new HashSet();
                        temp.add(lNode);
                        Subgraph lonelyNode = new Subgraph(graph, new NodeCursorImplementation(temp));
                        EdgeCursor lonelyOutgoing = lonelyNode.outgoingEdges(longestCycle);
                        EdgeCursor lonelyIncoming = lonelyNode.incomingEdges(longestCycle);
                        lonelyOutgoing.toFirst();
                        while (lonelyOutgoing.ok()) {
                                Node tar = lonelyOutgoing.edge().target();
                                Node sour = lonelyOutgoing.edge().source();
                                System.err.println("PL: adding bends for edge "+sour+"-"+tar);
                                addBends(graph, lonelyOutgoing.edge(), sour, tar, cycleGeom);
                                lonelyOutgoing.next();
                        }
                        lonelyIncoming.toFirst();
                        while (lonelyIncoming.ok()) {
                                // Source and target are swapped for incoming edges. sour is always
                                // the lonely node and tar the cycle node, whatever the edge
                                // direction.
                                Node tar = lonelyIncoming.edge().source();
                                Node sour = lonelyIncoming.edge().target();
                                System.err.println("PL: adding bends for edge "+sour+"-"+tar);
                                addBends(graph, lonelyIncoming.edge(), sour, tar, cycleGeom);
                                lonelyIncoming.next();
                        }
                }



                //produce a new subgraph for the next round
                //we have all the nodes for the new subgraph in centerCycle, outerRest
                HashSet newSubgraph = new HashSet();
                NodeCursor cycleNodes = longestCycle.nodes();
                for (cycleNodes.toFirst(); cycleNodes.ok(); cycleNodes.next()) {
                        newSubgraph.add(cycleNodes.node());
                }

                for (Iterator iter = outerRest.iterator(); iter.hasNext();) {
                        Subgraph sg = (Subgraph) iter.next();
                        NodeCursor nc = sg.nodes();
                        for (nc.toFirst(); nc.ok(); nc.next()) {
                                newSubgraph.add(nc.node());
                        }
                }
                //just deal as if we have seen the lonely nodes already
                for (Iterator iter = lonelyNodesCopy.iterator(); iter.hasNext();) {
                        newSubgraph.add(iter.next());
                }

                // The merged subgraph holds the center, the real nodes of every collapsed subgraph
                // and the lonely nodes absorbed this round. It replaces them in allsubgraphs, so
                // the set shrinks each round that absorbs something.
                centerSubgraph = new Subgraph(graph, new NodeCursorImplementation(newSubgraph));
                allsubgraphs.add(centerSubgraph);

                // Re-points every merged node, so later edge lookups find the merged subgraph.
                // Nodes of the collapsed subgraphs would otherwise still map to subgraphs no
                // longer in allsubgraphs.
                for (Iterator iter = newSubgraph.iterator(); iter.hasNext();) {
                        Object essence = iter.next();
                        node2SubgraphMap.put(essence, centerSubgraph);
                }

                System.err.println("PL: new centerSG="+longestCycle);
        }
}

/**
 * Places the super node of an outer subgraph around the center subgraph,
 * far enough away from it, in the direction its edges point to.
 * Returns false if no placement could be calculated.
 */

protected boolean placeSuperNode(Graph2D graph, Node superNode, Subgraph centerCycle, Geometry cycleGeom,int superNodeindex) {

        System.err.println("PL: placeSuperNode started");

        //use centeroid to place the supernode far away from the map and let it point
        //at the center
        double resultAngle = layoutTools.calcAngle(graph, centerCycle, cycleGeom, superNode);
        System.err.println("PL: resultAngle="+resultAngle);

        // calcAngle signals failure with positive infinity. The caller then either ignores the
        // result or places the node by hand.
        if (resultAngle == Double.POSITIVE_INFINITY) {
                System.err.println("PL: placeSuperNode= false");
                return false;
        }
        // calc the center of mass with regard to the old map (superMap has the old map subgraph-nodes)
        Point2D.Double point = layoutTools.getCenterOfMass(graph,centerCycle,superNode,superMap);

        if (point == null) {
                System.err.println("PL: placeSuperNode= false");
                return false; // signal that the calculations for the point making the placement of the super node failed
        }

        System.err.println("PL: point=" + point + " index="+superNodeindex);


        // Requires centerOfMassV to already hold an entry at superNodeindex; set() does not grow
        // the vector. doForceDirectedLayout adds one entry per outer node before any placement.
        centerOfMassV.set(superNodeindex, point);

        // Worked example: a 400x200 center and a 100x60 super node give halfSize 200, radiusInner
        // 350 and radiusOuter 200+160+150 = 510. The node then steps inward from 510 toward 350.
        double borderRadius = 150;
        double halfSize = (cycleGeom.width > cycleGeom.height) ? cycleGeom.width/2 :cycleGeom.height/2;
        double radiusInner = halfSize+borderRadius;
        // The outer radius grows with the super node's width plus height, so larger super nodes
        // start farther out.
        double radiusOuter = halfSize+(graph.getWidth(superNode)+graph.getHeight(superNode)+borderRadius);

        // The offset point is subtracted so that the offset point, not the node center, lands on
        // the ray at radiusOuter. cycleGeom.x/y is used as the center of the circle here and
        // below.
        graph.setCenter(superNode,
                        cycleGeom.x+radiusOuter*Math.cos(resultAngle)-point.x,
                        cycleGeom.y+radiusOuter*Math.sin(resultAngle)-point.y);
        //now the Point lies on outer radius

        double distance = layoutTools.distance(graph, superNode, cycleGeom.x, cycleGeom.y);
        double preDistance = Double.POSITIVE_INFINITY;
        System.err.println("PL stop distance="+radiusInner+" distance="+distance+" preDistance="+preDistance);
        // Moves inward 20 units per step. It stops once inside radiusInner, or as soon as a step
        // no longer reduces the distance, which bounds the loop when the node passes the center.
        // The last step can go up to 20 units past radiusInner.
        while (distance > radiusInner && preDistance > distance) {
                radiusOuter-=20;
                double newX = cycleGeom.x+radiusOuter*Math.cos(resultAngle)-point.x;
                double newY = cycleGeom.y+radiusOuter*Math.sin(resultAngle)-point.y;
                graph.setCenter(superNode,
                                newX,
                                newY);
                preDistance = distance;
                distance = layoutTools.distance(graph, superNode, cycleGeom.x, cycleGeom.y);
                System.err.println("PL: moved "+superNode+" to "+newX+", "+newY+". Distance="+distance+" preDistance="+preDistance+" Radius="+radiusOuter);
        }

        System.err.println("PL: placeSuperNode= true finished");
        return true;
}

/**
 * Lays out the whole graph with an organic layouter.
 */

public Graph2D doForceDirectedLayoutDirectly(Graph2D graph) {

        OrganicLayouter layouter = new OrganicLayouter();
        layouter.setIterationFactor(1000.0);
        layouter.setPreferredEdgeLength(300);
        // Makes the organic layouter take node sizes into account when spacing nodes.
        layouter.setObeyNodeSize(true);
        layouter.doLayout(graph);

        return graph;
}

protected void doForceDirectedLayout(Graph2D graph, Subgraph centerCycle, Vector innerRest, Vector outerRest) {

        System.err.println("PL: doForceDirectedLayout(..) started");

        System.err.println("PL: entered ForceDirectedLayout, size outer="+outerRest.size()+" inner="+innerRest.size());

        // Nothing to arrange: returns before centerOfMassV is cleared or any layout runs.
        if (outerRest.size() == 0 && innerRest.size() == 0) {
                return;
        }

        Geometry cycleGeom = centerCycle.getGeometry();

        centerOfMassV.clear();

        int mostConnectedDegree = 0;
        Node mostConnectedSuperNode = null;

        HashSet disconnectedNodes = new HashSet();
        HashSet connectedNodes = new HashSet();

        System.err.println("PL: superMap="+superMap);

        // Entries are appended while i runs backwards, but all start at (0,0). Only the count
        // matters, and it gives one slot per outerRest index.
        for (int i=outerRest.size()-1;i>=0;i--) {
                centerOfMassV.add(new Point2D.Double(0.0,0.0)); //one entry per node in outerRest, so the indices match
                Node node = (Node) outerRest.get(i);
                Subgraph sg = (Subgraph) superMap.get(node);

                System.err.println("PL: superNode="+node+" sg="+sg);

                // Outer nodes with no superMap entry are neither connected nor disconnected. They
                // are never placed by placeSuperNode, keep a (0,0) offset, and are skipped by the
                // orientation pass.
                if (sg != null) {

                        //count all connections between center cycle and super nodes
                        int edges = sg.incomingEdges(centerCycle).size() + sg.outgoingEdges(centerCycle).size();
                        if (edges == 0) { //has no edges to center
                                disconnectedNodes.add(node);
                        } else {
                                connectedNodes.add(node);
                                // A strict comparison keeps the first node found with the top
                                // count. Because the scan runs from the end, ties go to the
                                // highest index.
                                if (edges > mostConnectedDegree) { // found a new, more higly connected node
                                        mostConnectedDegree = edges;
                                        mostConnectedSuperNode = node;
                                }
                        }
                }
        }

        if(mostConnectedSuperNode != null) {
                Point2D.Double point = layoutTools.getCenterOfMass(graph,centerCycle,mostConnectedSuperNode,superMap);
                double angle = layoutTools.calcAngle(graph, centerCycle, cycleGeom, mostConnectedSuperNode);

                angle = layoutTools.calculateRotateAngle(point, graph.getWidth(mostConnectedSuperNode), graph.getHeight(mostConnectedSuperNode), angle);

                layoutTools.rotate(graph,centerCycle, cycleGeom, angle);
                // The rotation changes the center's extent. Every placement below must use the
                // refreshed geometry.
                cycleGeom = centerCycle.getGeometry(); //new geometry
        }


        System.err.println("PL: cycle:x/y/w/h "+cycleGeom.x+", "+cycleGeom.y+", "+cycleGeom.width+", "+cycleGeom.height);

        HashSet placedNodes = new HashSet();
        //first place the nodes connected to the center
        Subgraph connectedPick = null;
        for (Iterator iter = connectedNodes.iterator(); iter.hasNext();) {
                Node superNode = (Node) iter.next();
                System.err.println("PL: superNode="+superNode+" is connected");
                // The result is ignored here: a connected node whose placement fails stays where
                // it was.
                placeSuperNode(graph, superNode, centerCycle, cycleGeom, outerRest.indexOf(superNode));
                placedNodes.add(superNode);
        }
        //then place the disconnected ones around the placed nodes
        System.err.println("PL: connectedToCenter="+connectedNodes+"\nPL: notConnectedToCenter="+disconnectedNodes);
        if (disconnectedNodes.size() > 0) {
                // Disconnected super nodes are placed around the group of already placed connected
                // ones rather than around the center. connPickGeom is taken once, so successful
                // placements do not widen it.
                connectedPick = new Subgraph(graph,new NodeCursorImplementation (placedNodes));
                Geometry connPickGeom = connectedPick.getGeometry();
                for (Iterator iter = disconnectedNodes.iterator(); iter.hasNext();) {
                        Node superNode = (Node) iter.next();
                        System.err.println("PL: superNode="+superNode+" not connected");
                        if (!placeSuperNode(graph, superNode, connectedPick, connPickGeom,outerRest.indexOf(superNode))) {
                                Subgraph disSubgraph = (Subgraph)superMap.get(superNode);
                                System.err.println("PL: sg="+disSubgraph+" not connected place by hand ");
                                // The fallback re-reads the geometry and then adds the node to
                                // connectedPick. A later fallback therefore accounts for nodes
                                // placed by hand earlier.
                                Geometry pickGeom = connectedPick.getGeometry();
                                // The y offset is built from the group's width plus 100.
                                graph.setLocation(superNode, pickGeom.x, pickGeom.y+pickGeom.width+100);
                                connectedPick.addNode(superNode);
                        }
                }
        }

        for (int i = 0; i < innerRest.size(); i++) {
                Node in = (Node) innerRest.get(i);
                // Inner nodes start on the center point and are then pulled outward by their short
                // edges during the force pass.
                graph.setCenter(in, cycleGeom.x, cycleGeom.y);
                System.err.println("PL: moved "+in+" into center");
        }

        // merge the cycle,innerRest and outerRests into one subgraph which is then
        // to be processed by the force-directed layout
        Vector merge = new Vector();
        // The cycle, inner and outer nodes are merged into one subgraph, so a single
        // force-directed pass moves them together.
        merge.addAll(layoutTools.nodeCursor2Vector(centerCycle.nodes()));
        System.err.println("PathwayLayouter: longestCycle nodes="+centerCycle.nodes());

        centerCycle.getGeometry();


        merge.addAll(innerRest);
        System.err.println("PathwayLayouter: innerRest="+innerRest);
        merge.addAll(outerRest);
        System.err.println("PathwayLayouter: outerSuperV="+outerRest);

        System.err.println("PathwayLayouter: allnodesV="+merge);

        Subgraph merger = new Subgraph(graph,new NodeCursorImplementation (merge));

        ForceDirectedLayout forcer = new ForceDirectedLayout(graph, merger);

        System.err.println("PL: outerrest: "+outerRest);
        System.err.println("PL: centerOfMassV: "+centerOfMassV);

        for (int i = 0; i < outerRest.size(); i++) {
                Point2D.Double point = (Point2D.Double) centerOfMassV.get(i);
                Node node2add = (Node)outerRest.get(i);
                forcer.setCenterOfMass(node2add, point.x, point.y);
                System.err.println(node2add+": CoM = "+point.x+","+point.y);
        // optimize the length of all edges from the supernode to the center cycle

                EdgeCursor outgoingEdges = node2add.edges();
                // The offset is added to the node's current center, giving the point that
                // placeSuperNode put on the ray. Each edge to the center gets its present length
                // as its preferred length, so the force pass tends to keep that distance.
                double superNodeX = graph.getCenterX(node2add)+point.x;
                double superNodeY = graph.getCenterY(node2add)+point.y;
                double edgeLength;
                for (outgoingEdges.toFirst(); outgoingEdges.ok(); outgoingEdges.next()) {
                        if (centerCycle.contains(outgoingEdges.edge().opposite(node2add))) {
                                Node centerNode = outgoingEdges.edge().opposite(node2add);

                                double centerNodeX = graph.getCenterX(centerNode);
                                double centerNodeY = graph.getCenterY(centerNode);

                                edgeLength = Math.sqrt((superNodeX - centerNodeX)*(superNodeX - centerNodeX)+(superNodeY - centerNodeY)*(superNodeY - centerNodeY));
                                System.err.println("PL: edgelength="+edgeLength);
                                System.err.println("PL: edge "+centerNode+"-"+node2add+" set to "+edgeLength);
                                System.err.println("PL: edges.edge() ="+outgoingEdges.edge());
                                forcer.setPreferredEdgeLength(outgoingEdges.edge(), edgeLength);
                        }
                }
        }

        //infinite inertia for the nodes of the center cycle
        NodeCursor nc = centerCycle.nodes();
        for (nc.toFirst(); nc.ok(); nc.next()) {
                forcer.setInertia(nc.node(), Double.POSITIVE_INFINITY);
        }
        System.err.println("PL: innerrest: "+innerRest);
        for (int i = 0; i < innerRest.size(); i++) {

                Node inNode = (Node) innerRest.get(i);
                EdgeCursor outgoingInnerR = inNode.edges();
                outgoingInnerR.toFirst();
                while (outgoingInnerR.ok()) {
                        if (centerCycle.contains(outgoingInnerR.edge().opposite(inNode))) {
                                System.err.println("PathwayLayouter: set length to edge="+outgoingInnerR.edge());
                                // A short preferred length of 10 pulls inner nodes tightly toward
                                // the center nodes they touch. All other edges default to 60.
                                forcer.setPreferredEdgeLength(outgoingInnerR.edge(),10);
                        }
                        outgoingInnerR.next();
                }
        }

        forcer.setIterations(1500);
        forcer.setDefaultPreferredEdgeLength(60);

        forcer.doLayout(graph);


        //set preferred orientation

        for (int i=0;i<outerRest.size();i++) {
                System.err.println("PL: setting preferred orientation for "+outerRest.get(i));
                Subgraph sg = (Subgraph) superMap.get(outerRest.get(i));
                if (sg != null) {
                        Point2D.Double point = (Point2D.Double) centerOfMassV.get(i);
                        double centerPosX = graph.getCenterX((Node)outerRest.get(i));
                        double centerPosY= graph.getCenterY((Node)outerRest.get(i));

                        double centerX = centerPosX+point.x;
                        double centerY = centerPosY+point.y;
                        // cycleGeom is the geometry taken after the rotation but before
                        // forcer.doLayout, so directions are measured from that point.
                        double diffX = centerX - cycleGeom.x;
                        double diffY = centerY - cycleGeom.y;
                        // The y difference is negated because screen y grows downward. This makes
                        // theta counterclockwise-positive: "quadrant 1" is the right sector (-45°,
                        // 45°], 2 is the top, 3 the left and 4 the bottom.
                        double theta = Math.atan2(-diffY,diffX);

                        // In every sector, mirror is called only when the stored offset points
                        // away from the center: positive x on the right, negative y on top,
                        // negative x on the left, positive y at the bottom. The first flag is used
                        // for left/right sectors and the second for top/bottom.
                        if (-Math.PI/4 < theta && theta <= Math.PI/4) {
                                System.err.println(outerRest.get(i)+" is in quadrant 1");
                                if (point.x > 0) {
                                        layoutTools.mirror(graph,sg,true,false);
                                }
                        } else if (Math.PI/4 < theta && theta <= 3*Math.PI/4) {
                                System.err.println(outerRest.get(i)+" is in quadrant 2");
                                if (point.y < 0) {
                                        layoutTools.mirror(graph,sg,false,true);
                                }
                        } else if ((3*Math.PI)/4 < theta || theta <= (-3*Math.PI)/4) {
                                System.err.println(outerRest.get(i)+" is in quadrant 3");
                                if (point.x < 0) {
                                        layoutTools.mirror(graph,sg,true,false);
                                }
                        } else { //-3*Math.PI/4 < angle <= -Math.PI/4 ==> 4th quadrant
                                System.err.println(outerRest.get(i)+" is in quadrant 4");
                                if (point.y > 0) {
                                        layoutTools.mirror(graph,sg,false,true);
                                }
                        }
                }

        }

        System.err.println("PL: doForceDirectedLayout(..) finshed");
}

/*
 * Layouter for a reaction network.
 */

    protected double doCircularLayout( Graph2D mainGraph, Subgraph subGraph, double preferredRadius ) {
      System.err.println("PL: doCircularLayout(..) started");
      System.err.println("PL: entered CircLayout on "+subGraph);
      System.err.println("PL: before layout subgraph size="+subGraph.size());
      NodeCursor nc1 = mainGraph.nodes();
      while(nc1.ok()) {
        Node currentNode = nc1.node();
        System.err.println("PL: node: "+currentNode+" coord: center x="+mainGraph.getCenterX(currentNode)+" y="+mainGraph.getCenterY(currentNode));
        EdgeCursor ec = currentNode.outEdges();
        while(ec.ok()) {
          System.err.println("\tPL: out: "+ec.edge().target()+" points="+mainGraph.getPoints(ec.edge()));
          ec.next();
        }
        nc1.next();
      }
      System.err.println("");	

      //create subgraph twin, perform layout on twin, and synchronize twin
      //with original subgraph
      Graph2D twin = subGraph.createTwin();
      
      //Calculate the radius with respect to the user's preference
    
      if (preferredRadius > 0) {
          // A positive preferred radius is used as a fixed radius; zero or a negative value lets
          // the layouter choose one.
          circLayouter.setAutomaticRadius(false);
          circLayouter.setFixedRadius(preferredRadius);
      }
      else
          circLayouter.setAutomaticRadius(true);

      //Layout twin independent of the main graph
      circLayouter.setMinimalNodeDistance( 100 );
      // The layout runs on the twin, and only the synchronization afterwards moves the subgraph's
      // nodes in the main graph.
      circLayouter.doLayout( twin );
      subGraph.synchronizeWithTwin( twin );
        
      System.err.println("PL: after layout subgraph size="+subGraph.size());
      NodeCursor nc2 = mainGraph.nodes();
      while(nc2.ok()) {
        Node currentNode = nc2.node();
        System.err.println("PL: node: "+currentNode+" coord: center x="+mainGraph.getCenterX(currentNode)+" y="+mainGraph.getCenterY(currentNode));
        EdgeCursor ec = currentNode.outEdges();
        while(ec.ok()) {
          System.err.println("\tPL: out: "+ec.edge().target()+" points="+mainGraph.getPoints(ec.edge()));
          ec.next();
        }
        nc2.next();
      }
      System.err.println("");	      
      
      System.err.println("PL: doCircularLayout(..) finshed radius = "+circLayouter.getLastAppliedRadius());
      // Returns the radius actually applied, whether fixed or automatic.
      return circLayouter.getLastAppliedRadius();
    }

    /**
	 * Gets all out- and in-Edges of a node <code>node</code> that are in 
	 * the subgraph <code>sg</code>
	 * @param node
	 * @param sg
	 * @return HashSet where the Edges are stored
	 */
	private HashSet getEdgesInSG(Node node, Subgraph sg){
		System.err.println("PL:  getEdgesInSG started for sg="+sg);
		HashSet edges = new HashSet();
		
		//search for Ingoing Edges
		EdgeCursor inEdges = node.inEdges();
		while(inEdges.ok()){
			// Only edges whose other end lies in sg are kept; the set stores a self-loop just
			// once.
			if ( sg.contains(inEdges.edge().source()) ) edges.add(inEdges.edge());
			inEdges.next();
		}
		//search for Outgoing Edges
		EdgeCursor outEdges = node.outEdges();
		while(outEdges.ok()){
			if ( sg.contains(outEdges.edge().target())) edges.add(outEdges.edge());
			outEdges.next();
		}
		System.err.println("PL: node="+node+" edges in SG="+edges);
		return edges;
	}
	
	protected boolean doHierarchicLayout (Graph2D mainGraph, Subgraph subGraph ) { 
            System.err.println("PL: doHierarchicLayout(..) started");
        	System.err.println("PL: Entered HierLayout #"+subGraph.size()+" on "+subGraph);

		boolean checkConn = false;
		
		//add all the nodes of the subgraph to a vector
		nodes.clear();
		NodeCursor nc = subGraph.nodes();   
        System.err.println("PL: nodeCursor size="+nc.size()+" nodes="+nc);
		nc.toFirst();        
		while (nc.ok()) {
			nodes.addElement(nc.node());
			nc.next();
		}

      System.err.println("PL: size="+nodes.size());
	  boolean checkDoubleOnly = false;
                            
        System.err.println("PL: doublenodes="+doublenodes );
        // doublenodes must be set before this method is called, since size() is read here without
        // a null check.
        if ( doublenodes.size() > 0) {
            //join split nodes with their origin again
            System.err.println("PL: remove double nodes");
        	// Walks backwards because matching nodes are removed from the vector inside the loop,
        	// and removing at index i leaves the lower indices unchanged.
        	for (int i=(nodes.size()-1);i>=0;i--) {
        		Node node = (Node) nodes.elementAt(i);
                System.err.println("PL: subgraph node="+node);
        		if (doublenodes.containsKey(node)) {
        			// The table returned by joinCopyDoubleNode replaces doubleedges, so the field
        			// must take the result.
        			doubleedges = layoutTools.joinCopyDoubleNode(node, (Node) doublenodes.get(node), mainGraph, doubleedges, !checkDoubleOnly );
        			nodes.remove(node);
                    // Dropping the entry from doublenodes too ensures a joined node is never
                    // joined a second time on a later call.
                    doublenodes.remove(node);
        		}
        	}
			subGraph.setSubgraph(new NodeCursorImplementation(nodes));        
        }            
        System.err.println("PL: nach remove: "+subGraph);
            
        //Just do a layout for more then 1 nodes.
		if (nodes.size() > 1 ){
            
			// Splitting is skipped when the subgraph holds all nodes of the main graph, since then
			// nothing connects it to the rest.
			if (!(nodes.size() >= mainGraph.nodes().size())){		
		
				subgraphEdges.clear();
				nodesWithOutEdges.clear();
		
				//create new set of compounds with outgoing edges
				EdgeCursor ec = subGraph.outgoingEdges();
				Node node;
				ec.toFirst();
				while (ec.ok()) {
					node = ec.edge().source();
					if (!nodesWithOutEdges.contains(node)) {
						//TODO consider other nodes, too.
						if ( compoundKey.contains(node) ) {
							nodesWithOutEdges.add (node);
						}	
					}
					ec.next();
				}
		
				//add incoming edges 
				EdgeCursor ec4 = subGraph.incomingEdges();
				Node node4;
				ec4.toFirst();
				while (ec4.ok()) {	
					node4 = ec4.edge().target();
                    System.err.println("PL: target="+node4);
                    System.err.println("PL: compoundkey="+compoundKey);
                    System.err.println("PL: compound="+compoundKey.contains(node4));
					// Targets of incoming edges are collected into the same vector, so it holds
					// boundary compounds in either direction; the contains check keeps each node
					// once.
					if (!nodesWithOutEdges.contains(node4))	{
						if ( compoundKey.contains(node4) ) {
							nodesWithOutEdges.add (node4);
									
						}	
					}
					ec4.next();
				}
                
                System.err.println("PL: nodesWithOutEdges size="+nodesWithOutEdges.size());
		
					//create new set of subgraph edges
					EdgeCursor ec2 = subGraph.edges();
					ec2.toFirst();
					Edge currentEdge3;
					while (ec2.ok()) {
						currentEdge3 = ec2.edge();
						subgraphEdges.add(currentEdge3);
						ec2.next();
					}
				
					//create auxiliary variabels
					boolean hascopy = false;
					Node mainNode = null;
				
					HashSet reactions = new HashSet();
				
					//split shared compounds only if more than two compounds
					//connect the subgraph with the rest of the graph
					if (nodesWithOutEdges.size() > 2) {
					for (int countout = nodesWithOutEdges.size()-1; countout > -1; countout--) {	
				        Node currentOutNode = (Node) nodesWithOutEdges.elementAt(countout);
                        System.err.println("PL: PathwayLayouter: outNode="+currentOutNode+" size="+nodesWithOutEdges.size());
						EdgeCursor nodeedges = currentOutNode.edges();
						// Edges are copied into a set first, because the loop below creates and
						// hides edges on the main graph while they are walked.
						HashSet allOutEdges = new HashSet();
                        allOutEdges.clear();
                        
						nodeedges.toFirst();
						while (nodeedges.ok()){
							allOutEdges.add(nodeedges.edge());
							nodeedges.next();
						}
						Iterator it = allOutEdges.iterator();
						Edge currentOutEdge= null;
						
						//check if there is already a Reaction with
						//the edge
						while(it.hasNext()) {
					        currentOutEdge = (Edge) it.next();
                            System.err.println("PathwayLayouter: current edge="+currentOutEdge);
					     		
							if (subgraphEdges.contains(currentOutEdge)) {
								GraphicalReaction currentReaction=null;
								// Edges touching a node labelled "!double!" are auxiliary edges;
								// their reaction is found through the copy edge they replace in
								// doubleedges.
								if (!((mainGraph.getLabelText( currentOutEdge.target() ).indexOf("!double!") > -1) || (mainGraph.getLabelText( currentOutEdge.source() ).indexOf("!double!") > -1))){		
									currentReaction = (GraphicalReaction)reactionKey.get((GraphicalEdge) copyToOrigEdge.get(currentOutEdge));
								}
								else {
									Edge edge = (Edge) doubleedges.get(currentOutEdge);
									currentReaction = (GraphicalReaction)reactionKey.get((GraphicalEdge) copyToOrigEdge.get(edge));
								}
								System.err.println("PathwayLayouter: currentReaction="+currentReaction+"\n");
								// Each reaction is handled at most once per call, and edges
								// without a reaction are skipped.
								if(!reactions.contains(currentReaction)&&(currentReaction!=null)) {
									Object[] products = currentReaction.getProducts().toArray();
									Object[] substrates = currentReaction.getSubstrates().toArray();
                                    // The set merges a compound that is both substrate and
                                    // product, so it is checked only once.
                                    HashSet substratesAndProducts = new HashSet();
                                    for ( int m = products.length-1; m > -1; m-- ) 
                                        substratesAndProducts.add(products[m]);
                                    for ( int m = substrates.length-1; m > -1; m-- ) 
                                        substratesAndProducts.add(substrates[m]);
                                    
									Edge [] reactionEdges = new Edge[1];
									GraphicalNode compound = null;
                                    Iterator it2 = substratesAndProducts.iterator();
									while(it2.hasNext()) {
                                        compound = (GraphicalNode) it2.next();
                                        reactionEdges[0] = null;
                                        System.err.println("PathwayLayouter: compoundNode="+compound);
										 // origToCopyNode is keyed by the compound's ID, not by
										 // the node itself.
										 mainNode = (Node) origToCopyNode.get(compound.getID());
										 //count the edges of the node in the subgraph
				         				   EdgeCursor inSG = mainNode.edges();
									  	   int mainNodeDegree = inSG.size();
                                       System.err.println("PathwayLayouter: no. of copy edges="+mainNodeDegree);
										   int nodeInSGCount= 0;
										   
										   inSG.toFirst();
										   while(inSG.ok()){
                                            System.err.println("PathwayLayouter: edge="+copyToOrigEdge.get(inSG.edge())+" copy="+inSG.edge() );
											if(subgraphEdges.contains(inSG.edge())){
												nodeInSGCount++;
                                                System.err.println("PL:  subgraph contains edge");
												// Compares reactions by reference, so only the
												// identical reaction object matches.
												if(currentReaction==(GraphicalReaction)reactionKey.get(copyToOrigEdge.get(inSG.edge()))) {
													reactionEdges[0] = inSG.edge();
												}
											}
												   inSG.next();
											   }
									  	   
									  	   //split the node if it has more than one edge in the subgraph
                                       System.err.println("PathwayLayouter: count="+nodeInSGCount);
									  	   // Splits only when the compound has more than one edge
									  	   // in the subgraph and one of them belongs to the
									  	   // current reaction. For example, a compound with three
									  	   // subgraph edges gets a split node that takes over this
									  	   // reaction's edge, leaving two on the original.
									  	   if(nodeInSGCount > 1 && reactionEdges[0] != null ) {
									  			Node doubleNode = subGraph.splitNode(mainNode, false);
									  			doublenodes.put(doubleNode, mainNode);
									  			// The split node inherits the main-node mark of the
									  			// node it was split from.
									  			isMainNodeMap.setBool(doubleNode,isMainNodeMap.getBool(mainNode));
                                      System.err.println("PathwayLayouter: reactionEdge="+reactionEdges[0]);
									  			
									  			Edge edge = reactionEdges[0];
									  			Edge newDoubleEdge;
                                      
									  			//connect the split node in place of the reaction edge
									  			if(edge.source() == mainNode){
									  				newDoubleEdge = mainGraph.createEdge(doubleNode,edge.target());
									  			}
									  			else {
									  				newDoubleEdge = mainGraph.createEdge(edge.source(),doubleNode);
									  			}
                                      
									  			//hide the replaced copy edge
                                      System.err.println("PathwayLayouter: product copyedge="+edge);
                                      System.err.println("PathwayLayouter: doubledge="+newDoubleEdge);
									  			// The new edge is mapped to the copy edge it
									  			// replaces, so the lookup through doubleedges above
									  			// can reach the reaction again and the join can
									  			// restore the copy edge.
									  			doubleedges.put(newDoubleEdge,reactionEdges[0]);
									  			// Hidden rather than removed, so the replaced copy
									  			// edge can be brought back when the split node is
									  			// joined.
									  			mainGraph.hide(reactionEdges[0]);
									  		}
									    }
										reactions.add(currentReaction);
									}
								}
								System.err.println("PathwayLayouter: edge finished\n");
							}
							System.err.println("PathwayLayouter: currentOutNode finished\n");
				
						}
					}
            
			}
		
			// The subgraph is reset to the node vector before layout, so it matches the nodes left
			// after joining.
			subGraph.setSubgraph(new NodeCursorImplementation(nodes));
			
			//run basic Layout
            doHierarchicLayoutOnly( mainGraph, subGraph );
			
            // Set only after a layout has run.
            checkConn = true;
            System.err.println("PL: setCheckConn="+checkConn);
		}
        
        System.err.println("PL: sg size="+subGraph.size()+" nodes="+subGraph.nodesSet());
    System.err.println("PL: doHierarchicLayout(..) finshed size="+mainGraph.nodes().size()+" graph="+mainGraph);
		return checkConn;
	}

/*
 * Lays out pathway subgraphs: main and reaction nodes get a hierarchic layout, then side nodes are
 * placed above, below or beside them. A side is split into copies when its edges call for more
 * than one layer.
 */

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

  /**
   * This method is the core implementation of this layouting algorithm. Here split methanet's graph into its substructures.
   * The general approach of this method is to select distinctive subgraphs which are then typically either cycles or hierarchical structures.
   * @param subGraph the part of the graph currently under consideration.
   * @param firstCall pass <tt>true</tt> on first call of doComplexLayout, pass <tt>false</tt> on every recursive call of doComplexLayout.
   * @param sideCheck pass <tt>true</tt> if sides should be considered, pass <tt>false</tt> if not.
   */
  protected void doComplexLayout(final Graph2D graph, Subgraph subGraph, boolean firstCall,boolean sideCheck){
    System.err.println("\n\nPL: doComplexLayout started");
    Subgraph currSubgraph = subGraph;
    Node node;
    EdgeCursor ec;
    NodeCursor nc;

    System.err.println("PL: Entered complex layout on "+currSubgraph);
    System.err.println("PL: subgraph size="+currSubgraph.size());

    for(nc = graph.nodes(); nc.ok(); nc.next() ){
      node = nc.node();
      System.err.println("PL: node: "+node+" coord: center x="+graph.getCenterX(node)+" y="+graph.getCenterY(node));

      for (ec = node.outEdges(); ec.ok(); ec.next() ){
        graph.getEdgeLayout(ec.edge());
        System.err.println("\tPL: out: "+ec.edge().target());
      }

    }

    System.err.println();

    Subgraph cycleSG;
    NodeCursor cycleNC;
    // try to find a set of 3 nodes
    if(currSubgraph.nodes().size() < 3){
      // (sub)graph was already found to be a hierarchic
      cycleNC = currSubgraph.nodes();
      // Fewer than three nodes cannot form a cycle, so the size check below always takes the
      // hierarchic branch for this subgraph.
      cycleSG = currSubgraph;
    }
    else {
      // (sub)graph must be examined to find cycles
      NodeCursor ncMains = currSubgraph.nodes();;
      // are there any reaction with MORE than 1 main substance connected (or main substances)
      // if so, it is essential to try to find a cycle containing a reaction with two main substances.
      // if so, hierarchies have to be tolerated in the layouting of that cycle
      // TODO: improve this approach (so far only a test)

      // check if only mains nodes are available
      HashSet mains = new HashSet();
      int countMainCompounds = 0;
      for(ncMains.toFirst(); ncMains.ok(); ncMains.next()){
        Node main = ncMains.node();
        System.err.println("\nPL: test of main node="+main);
        String label = graph.getLabelText(main);
        if( label.indexOf("!double!") > -1){
          // A node whose label holds "!double!" is tested through its doublenodes entry, but the
          // node from the cursor itself is what goes into mains.
          main = (Node)doublenodes.get(main);
        }
        System.err.print("PL: nach if label="+label);

        if(isMainNodeMap.getBool(main)){
          System.err.println("	: true");
          mains.add(ncMains.node());
          countMainCompounds++;
        }
        else if(reactionNodes.containsKey(label)){
          System.err.println("	: true");
          // reactions are also main nodes
          mains.add(ncMains.node());
        }
      }

      System.err.println("PL: mains="+mains+"\nPL: firstCall="+firstCall);

      /*
      if some main nodes are in graph (at least two reactions or reactions with 2 main substances)
      try to find a cycle containing the reaction with 2 neighbors.
      That cycle might be broken to open up hierarchies at that "weak point".
      */
      //TODO was ist mit einem cycle, der keine 2 main nodes enthält?
      System.err.println("nc.size="+ncMains.size()+" countMainCompounds="+countMainCompounds);
      if( countMainCompounds > 1 && ncMains.size()>=mains.size()) {
        System.err.println("PL: only mains");
        // The first cycle search runs on a twin graph built only from main compounds and
        // reactions, so side compounds cannot be part of this cycle.
        Graph2D mainsG2D = layoutTools.createTwinGraph2D(graph, mains);
        Subgraph mainsSG = new Subgraph(mainsG2D);

        // just test
        NodeCursor test;
        test = graph.nodes();
        while(test.ok()){
          Node mainTest = test.node();
          System.err.println("	"+mainTest+" bool="+isMainNodeMap.getBool(mainTest));
          test.next();
        }

        // Only the smallest-cycle search takes the compound filters and the minimum number of
        // compounds. The longest-cycle search uses none of them.
        if(options.useSmallestCycle){
          cycleNC = mainsSG.getSmallestCycle(
              compoundKeyText,
              reactionNodes, sideCompounds, sideCheck,
              options.minNumberOfCompoundsInCycles,
              options.useConnectedComponents);	/*only cycle*/
        }else{
          cycleNC = mainsSG.getLongestCycle();
        }

        System.err.println("PL: longestCycleNC="+cycleNC+" foundCycles.size()"+foundCycles.size());
        if(cycleNC.size() >= 3){
          System.err.println("PL: cycle found");
          // Nodes found on the twin graph are mapped back to nodes of the original graph before a
          // Subgraph is built from them.
          cycleNC = layoutTools.getOrigCycle(cycleNC);
        }
        else if(foundCycles.size() > 0 & !firstCall)	{
          System.err.println("PL: use mains and sides");
          // This fallback searches the whole current subgraph, side compounds included. It is
          // reached only on recursive calls, after at least one cycle has been recorded.
          if(options.useSmallestCycle){
            cycleNC = currSubgraph.getSmallestCycle(
                compoundKeyText,
                reactionNodes, sideCompounds, sideCheck,
                options.minNumberOfCompoundsInCycles,
                options.useConnectedComponents);
          }else{
            cycleNC = currSubgraph.getLongestCycle();
          }
        }
        else {
          System.err.println("PL: no cycle -> hierarchical");
          // An empty cursor has size 0, which forces the hierarchic branch below.
          cycleNC = new NodeCursorImplementation(new HashSet());
          System.err.println("PL: after getCycle: ");
        }
      }
      else if(foundCycles.size() > 0 && !firstCall)	{
        System.err.println("PL: mains and sides");
        if(options.useSmallestCycle){
          cycleNC = currSubgraph.getSmallestCycle(
              compoundKeyText,
              reactionNodes, sideCompounds, sideCheck,
              options.minNumberOfCompoundsInCycles,
              options.useConnectedComponents);
        }else{
          cycleNC = currSubgraph.getLongestCycle();
        }
        System.err.println("PL: after getCycle");
      }
      else{
        System.err.println("do not start bfs");
        cycleNC = new NodeCursorImplementation(new HashSet());
      }
      cycleSG = new Subgraph(graph,cycleNC);
    }

    if( cycleNC.size() < 3 /* i.e. no cycle found*/){
      System.err.println("PL: no cycle found.");

      // =====================================
      // perform layout for hierarchic subgraph currSG
      boolean layoutDone = true;
      // A subgraph as large as the whole graph marks the root call, and only there are sides split
      // off during the hierarchic layout.
      if( currSubgraph.size() == graph.nodes().size() ){
        // root
        layoutDone = doHierLayoutAndSplitSides(graph,currSubgraph);
      }
      else {
        layoutDone = doHierarchicLayout(graph,currSubgraph);
      }

      if(layoutDone){
        checkConnectivityOfHierSG(graph, currSubgraph);
      }
      else{
        // When the hierarchic layout reports false, a single node is kept as a lonely node and
        // larger subgraphs are kept as hierarchies for later passes.
        if( currSubgraph.size() == 1 ){
          NodeCursor ncTest = currSubgraph.nodes();
          ncTest.toFirst();
          foundLonelyNodes.add(ncTest.node());
        }
        else {
          foundHiers.add(currSubgraph);
        }
      }
      System.err.println("PL: after doHier sg="+currSubgraph);

    }
    // perform layout for void subgraph currSG
    else if(cycleNC.size() == currSubgraph.getSubgraph().size()){
      /*** base case ***/
      System.err.println("PL: cycle base case");
      // The cycle spans the whole subgraph, so nothing is left over and there is no recursion.
      doCircularLayout(graph,cycleSG,0);
      foundCycles.add(currSubgraph);
    }
    else {
      // first: calculate not subgraph
      NodeCursor restNC = subGraph.invertNodeCursor(
          cycleNC,
          doublenodes,
          doubleedges,
          cycleSG.outgoingEdges(),
          cycleSG.incomingEdges(),
          compoundKey,
          isMainNodeMap);
      System.err.println("PL: restNC="+restNC);

      // invertNodeCursor may replace the duplicate maps and the main-node map held by the
      // subgraph, so the fields are read back here; later main-node tests and "!double!" lookups
      // then use the updated maps. currSubgraph and subGraph are the same object.
      doublenodes = currSubgraph.getDoublenodes();
      doubleedges = currSubgraph.getDoubleedges();
      isMainNodeMap = currSubgraph.getIsMainNodeMap();

      System.err.println("PL: after invertNC: isMainNodeMap:");
      NodeCursor test = graph.nodes();
      while(test.ok()){
        Node mainTest = test.node();
        System.err.println("	"+mainTest+" bool="+isMainNodeMap.getBool(mainTest));
        test.next();
      }

      Subgraph restSG = new Subgraph(graph,restNC);
      System.err.println("PL: restSG="+restSG);

      // do layout
      NodeCursor[] components = restSG.getConnectedComponents();

      doCircularLayout(graph,cycleSG,0);
      System.err.println("save longest cycle subgraph="+cycleSG);
      // The cycle is stored in foundCycles before the components recurse. Those calls pass
      // firstCall as false, so each of them may fall back to searching cycles among mains and
      // sides.
      foundCycles.add(cycleSG);

      // call layout for other components
      int count = components.length;
      for(int i=0; i<count; i++){
        Subgraph currCompSG  = new Subgraph(graph,components[i]);
        NodeCursor currCompNC = currCompSG.nodes();
        // Single-node components are not laid out here. They are collected for placement around
        // the rim.
        if(currCompNC.size() == 1){
          currCompNC.toFirst();
          System.err.println("PL: only one node -> next component="+currCompNC.node());
          this.foundLonelyNodes.add(currCompNC.node());
        }
        else {
          doComplexLayout(graph, currCompSG,false,false);
        }
      }

    }

    System.err.println("PL: doComplexLayout finished");
  }

  /**
   * In prevision to newer findCycles, the most top hierarchic structure
   * has to change its layout (from bottom to top)
   */
  protected void afterForceDirected(final Graph2D graph, Subgraph subGraph, HashSet foundEl){
    System.err.println("\nPL: afterForceDirected started\n" +
    		"PL: #graph coordinates:\n" +
    "# node: \t  x \t y");
    NodeCursor nc;
    Node n;

    for(nc = graph.nodes(); nc.ok(); nc.next()){
      n = nc.node();
      System.err.println(n+"\t"+graph.getCenterX(n)+"\t"+graph.getCenterY(n));
    }

    ArrayList<Integer> usefulHiers = new ArrayList();
    ArrayList allEdges = new ArrayList();

    // relatively easy, detect only those hierarchical orientations
    // which have to be switched
    // i.e. at each subgraph count intersections at every edge
    // of higher cycle and switch the hierarchic orientation
    // here call countIntersection with stack of all edges (of that cycle)
    // also consider the incoming edge of the cycle!!
    System.err.println("PL: \nIntersections:\ncycle="+subGraph);
    EdgeCursor ecTest = subGraph.outgoingEdges();
    while(ecTest.ok()){
      allEdges.add(ecTest.edge());
      ecTest.next();
    }


    // Each hierarchy starts from a fresh clone of the cycle's outgoing edges, so edges of one
    // hierarchy never carry over into the count for the next.
    for(Iterator it = foundHiers.iterator(); it.hasNext();){
      // holds all outgoing edges of subGraph
      ArrayList stack = (ArrayList)allEdges.clone();
      Subgraph foundSG = (Subgraph)it.next();
      // at this point it should be sufficient to consider only hierarchic (sub)graphs which are proper, i.e.
      // whose root node is not just one reaction node
      // if one node is moved, that would cause changes at highest cycle!
      if(!foundHiers.contains(foundSG) || foundSG.nodes().size() <= 1){
        continue;
      }
      System.err.println("PL: subgraph="+foundSG);
      EdgeCursor ec = foundSG.outgoingEdges();
      while(ec.ok()){
        stack.add(ec.edge());
        ec.next();
      }
      // count all intersections
      int cInt = layoutTools.countAllIntersections(graph,stack);

      System.err.println("PL: edges = "+stack.size()+" intersection = "+cInt);
      // Only exactly one crossing flips the hierarchy vertically. Zero crossings, or two and more,
      // leave it unchanged.
      if(cInt == 1){
        // switch one edge !
        System.err.println("PL: bottom to top="+foundSG);
        layoutTools.switchYCoordinates(graph,foundSG);
      }
    }
  }

  /**
   * This method looks at the found cycle until nothing changes.
   * It tries to find partial components which might belong to the cycle such
   * as to constitute a (big) cycle encompassing nodes outside the cycle.
   */
  protected void findNewCycles(final Graph2D graph,HashSet cyclesEl, HashSet foundEl){
    System.err.println("PL: findNewCycles started");

    Subgraph cycleSG;
    Subgraph hierSG;

    // just test; the numbering continues in the listings printed further below
    int count=1;
    {
      for(Iterator i = cyclesEl.iterator();i.hasNext();count++){
        System.err.println("PL: cycle "+count+": "+i.next());
      }
      for(Iterator i = foundEl.iterator();i.hasNext();count++){
        System.err.println("PL: hierarchic "+count+": "+i.next());
      }
    }

    EdgeCursor ec;
    ArrayList cycles= new ArrayList();
    // The sets are copied into lists. The cycle loop re-reads cycles.size() on every pass, so a
    // cycle appended by makeCycle is visited later in the same call, and hiers can shrink without
    // changing foundEl.
    for(Iterator i = cyclesEl.iterator();i.hasNext();)
      cycles.add(i.next());

    // moveHier: hier, cycles, moveEdge, multiple edges are between cycle and hier
    ArrayList hiers = new ArrayList();
    for(Iterator i = foundEl.iterator(); i.hasNext();)
      hiers.add(i.next());
    Subgraph newCycle;
    HashMap moveHierHM=new HashMap();

    // iterate over all cycle
    for(int c=0; c<cycles.size(); c++){
      cycleSG = (Subgraph)cycles.get(c);
      System.err.println("PL: next cycle="+cycleSG);

      boolean newFound=false;

      for(int i=0; i<hiers.size(); i++){
        // if one new cycle has been made (for this cycle)
        // do not open new cycles from this on (in that call) (it is too difficult to decide where)

        // hopefully an updated v.
        hierSG = (Subgraph)hiers.get(i);
        System.err.println("PL:   hierSG="+hierSG);

        ec = hierSG.edges(cycleSG);

        System.err.println("PL:  commonEdges="+ec.size());

        // edges: of root and leaf for one subgraph for one margin
        // detect only if two substances can be combined
        if(ec.size() > 1){
          // This point is reached only with at least two shared edges. A two-node hierarchy whose
          // nodes are both reactions, with exactly two edges to the cycle, is queued for moving
          // inside the cycle and is not merged into a new cycle.
          if(hierSG.nodes().size() == 2 && ec.size() == 2){
            // are these two-valent main compounds?
            NodeCursor hierNC = hierSG.nodes();
            hierNC.toFirst();
            Node firstNode = hierNC.node();
            if(reactionNodes.containsKey(graph.getLabelText(firstNode))){
              hierNC.next();
              Node secondNode = hierNC.node();
              String label = graph.getLabelText(secondNode);
              if(reactionNodes.containsKey(label)){
                // put hier into moveHierIn and then edges!
                moveHierHM.put(hierSG, ec);
                System.err.println("PL:  add to moveHierInCycle");
                // hierachical subgraph must be moved as well!
                hiers.remove(hierSG);
                i--;
                continue;
              }
            }
          }

          // At most one new cycle is built from each cycle per call. newFound is reset for every
          // cycle.
          if(!newFound){
            System.err.println("PL:   before hiers.size()="+hiers.size()+" found="+foundEl.size());
            // compute resulting cycles
            newCycle = makeCycle(graph,cycleSG, hierSG, ec, hiers);
            System.err.println("PL:   after hiers.size()="+hiers.size()+" found="+foundEl.size());
            if(newCycle != null){
              // new cycle has been produced
              System.err.println("PL: cycles="+cycles);
              cycles.add(newCycle);
              for(Iterator iter = cyclesEl.iterator();iter.hasNext();count++){
                System.err.println("PL: cycle "+count+": "+iter.next());
              }
              for(Iterator iter = foundEl.iterator();iter.hasNext();count++){
                System.err.println("PL: hierarchic "+count+": "+iter.next());
              }
              newFound = true;
            }
          }

        }
        // if cycle could not be merged with hier (considering edge tuple)
        // merge with edge independent
        // TODO

      }

    }

    // consider moveHierIn (via multiple edge)
    if(moveHierHM.size() > 0){
      // Queued hierarchies are moved only after every cycle has been scanned.
      moveHierInsideCycles(graph,moveHierHM);
    }

    System.err.println("PL: findNewCycles finshed");
  }

/*
 * A <em>Layouter</em> that resolves conflicts between Layers and circular organized Subgraphs.
 */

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

/*
 * Joins cycles (Subgraph) that share duplicated nodes. doublenodes maps each double node to the
 * node it duplicates, doubleedges maps a replacement edge to the edge it stands in for, and
 * joinedNodes marks nodes that already absorbed a double.
 */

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
		// y is negated, so alpha is taken with the y axis flipped. PI4 is π/4, so the four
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
		
		
		double PI4 = Math.PI / 4;
		double valueOffNodeSize = 45;
		double valueOfEdgeLength = 40;

		if ((-PI4 < alpha) && (alpha <= PI4)) {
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
		} else if ((PI4 < alpha) && (alpha <= 3 * PI4)) {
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
				if (edge.source() == neighbor) {
					el.addPoint(xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
				} else {
					YPoint lastOne = el.getPoint(el.pointCount() - 1);
					el.setPoint(el.pointCount() - 1, xe + layoutTools.sign(x2 - x) * valueOffNodeSize ,ye);
					el.addPoint(lastOne.getX(), lastOne.getY());
				}
			}
		} else if (((3 * PI4 < alpha) || (alpha <= -3 * PI4))) {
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

/* PathwayLayouter is a layout algorithm for pathway graphs.
  * It extends CanonicMultiStageLayouter (core stub of the layout algorithm).
  * Cycles and hierarchies are represented by supernodes which stand for
  * their subgraphs; the supernodes are later replaced by the subgraphs again.
  */

  /**
   * This method replaces any super node by the subgraph it represents.
   * The nodes are visited in the order given by uorder.
   * A replaced cycle is rotated if one of its edges to a neighbouring
   * cycle or hierarchy crosses the cycle's own edges.
   * @param graph is the diagram whose nodes are replaced if they are supernodes
   *         this method works only for one level,
   *         this means, that this method shall be called as many times as
   *         there are supergraphs
   * @param uorder nodes of the original graph order
   * @param subgraphMap maps nodes to the subgraphs they belong to
   */
  void replaceSuperNodes(Graph2D graph, Vector uorder,HashMap subgraphMap){
    System.err.println("PL: replaceSuperNodes(..) started");
    System.err.println("PL: entered replaceSuperNodes for "+uorder);
    for(int i=0;i<uorder.size();i++){
      Node orig= (Node) uorder.get(i);
      // foundCycles, foundHiers, layoutTools and superMap have to be set before this runs; only
      // nodes stored as keys in superMap, as makeSuperNode stores them, are replaced.
      if(superMap.containsKey(orig)){
        System.err.println(orig+" is a supernode!");
        Subgraph subgraph=(Subgraph)superMap.get(orig);
        // The supernode's center has to be read here, before removeNode below deletes the node
        // from the graph.
        subgraph.moveTo(graph.getCenterX(orig), graph.getCenterY(orig));

        System.err.println("PL: replace it by "+subgraph);


        // Once the entry is gone, a later call with the same order passes over this node, because
        // it is no longer found in superMap.
        superMap.remove(orig);
        graph.removeNode(orig);

        System.err.println("PL: supernode replaced");
        System.err.println("PL: is cycle="+foundCycles.contains(subgraph));
        System.err.println("PL: is hiers="+foundHiers.contains(subgraph));
        // Only cycles are rotated, and only when a subgraphMap is given; hierarchies stay
        // unrotated at the supernode's former center.
        if (foundCycles.contains(subgraph)) {
          if (subgraphMap!=null) {
            int linesCross=0;
            double preferredLine1=0,preferredLine2=0,preferredLine3=0,preferredLine4=0;
            EdgeCursor ee=subgraph.incomingEdges();
            for (;ee.ok();ee.next()) {
              Node m=ee.edge().target();
              Subgraph s=(Subgraph)subgraphMap.get(ee.edge().source());
              // Edges whose other end lies outside any mapped cycle or hierarchy are skipped; a
              // node absent from subgraphMap yields null, which neither set contains.
              if (foundHiers.contains(s)||foundCycles.contains(s)) {
              linesCross=
                                                     layoutTools.
                                                            countEdgeIntersections(
                                                            graph, ee.edge(),
                                                            subgraph.edgesList(),
                                                            0,
                                                            0);
                if (linesCross>0) {


                                      Point2D.Double centerSubgraphIntersectionPoint=
                                      layoutTools.calculateCenterOfMass(graph,subgraph,s);
                                      Geometry geoCurrent=subgraph.getGeometry();
                                      double angle=layoutTools.calcAngle(graph,subgraph,geoCurrent,s);
                                      Geometry geoLast=s.getGeometry();

                                      double newAngle=layoutTools.calculateRotateAngle(centerSubgraphIntersectionPoint
                                                                                  ,geoLast.width,geoLast.height,angle);

                                      layoutTools.rotate(graph, subgraph, geoCurrent, newAngle);

                  // Only the first crossing incoming edge leads to a rotation; the outgoing loop
                  // below may still rotate the same cycle once more.
                  break;
                }
                // once an intersection has been found and handled,
                // no more searching is needed.
              } else {
                continue;
              }
            }
            ee=subgraph.outgoingEdges();
            for (;ee.ok();ee.next()) {
              Node n=ee.edge().source();
              // This loop repeats the incoming case with the edge's target as the neighbouring
              // subgraph, again with at most one rotation.
              Subgraph s=(Subgraph) subgraphMap.get(ee.edge().target());
              if(foundHiers.contains(s) || foundCycles.contains(s)){
              linesCross=
                                                     layoutTools.
                                                            countEdgeIntersections(
                                                            graph,
                                                            ee.edge(),
                                                            subgraph.edgesList(),
                                                            0,
                                                            0);
                  if (linesCross>0) {

                                      Point2D.Double CD=layoutTools.calculateCenterOfMass(graph,subgraph,s);
                                      Geometry geoCurrent=subgraph.getGeometry();
                                      double angle=layoutTools.calcAngle(graph,subgraph,geoCurrent,s);
                                      Geometry geoLast=s.getGeometry();
                                      double newAngle=layoutTools.calculateRotateAngle(CD,geoLast.width,geoLast.height,angle);
                                      layoutTools.rotate(graph, subgraph, geoCurrent, newAngle);



                  break;

                }
                // once an intersection has been found and handled,
                // no more searching is needed.
              } else {
                continue;
              }
            }
          }


        }

      }
      System.err.println("PL: replaceSuperNodes(..) finshed");
    }
  }


  /** method rotates the subgraph represented by the supernode cNode about its
   *  center by the angle between cNode and the intersection point, printing
   *  gnuplot debug output before and after the rotation.
   */
  protected void rotateSubgraph(Graph2D graph, Node cNode, Subgraph subgraph,Point2D.Double intersectionPoint){
    System.err.println("PL: rotateSubgraph started");
    Geometry geometry=subgraph.getGeometry();
    // This output and the similar lines below form gnuplot labels, plot commands and data, printed
    // once before and once after the rotation.
    System.err.println("\n rotate subgraph:");
                NodeCursor nc=subgraph.nodes();
                for(nc.toFirst();nc.ok();nc.next()){
                      System.err.println("set label \""+nc.node()+"v\" at "+
                      graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
                }
                      System.err.println("set label \"M\" at "+
                      geometry.x+","+geometry.y);

    // geometry.x and geometry.y serve as the subgraph's center, the same point makeSuperNode uses
    // as the supernode's center.
    double angle_node=Math.atan2(graph.getCenterY(cNode)-geometry.y,
                                 graph.getCenterX(cNode)-geometry.x);

    // When no point is passed, the last intersection point held by layoutTools is used instead.
    if(intersectionPoint==null)intersectionPoint=layoutTools.getLastIntersectionPoint();

    System.err.println("set label \"IntP\" at "+
                      intersectionPoint.getX()+","+intersectionPoint.getY());
    System.err.println("plot \"nodes.dat\" using 2:3\n");
    System.err.println("# subgraph node: \tx: \ty:");
    for(nc=subgraph.nodes(),nc.toFirst();nc.ok();nc.next()){
          System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+
                  graph.getCenterY(nc.node()));
    }
    System.err.println("M \t"+geometry.x+"\t"+geometry.y);
     System.err.println("IntP\t"+intersectionPoint.getX()+"\t"+
                      intersectionPoint.getY()+"\n");

    double angle_IPoint=Math.atan2(intersectionPoint.getY()
                                   -geometry.y,intersectionPoint.getX()
                                   -geometry.x);

    System.err.println("PL:  cycleNode="+cNode+
                      " x="+graph.getCenterX(cNode)+
                      " y="+graph.getCenterY(cNode)+
                      " angleNode="+Math.toDegrees(angle_node)+"");
    System.err.println("PL:  intPoint="+intersectionPoint+
                      " angle="+Math.toDegrees(angle_IPoint));
    // Rotating by the difference of the two angles turns the direction from the center towards
    // cNode onto the direction towards the intersection point; e.g. cNode at 0 degrees and the
    // point at 90 degrees give a quarter turn.
    layoutTools.rotate(graph,subgraph, geometry, angle_IPoint-angle_node);
    System.err.println("\n# subgraph:");
                for(nc=subgraph.nodes(),nc.toFirst();nc.ok();nc.next()){
                      System.err.println("set label \""+nc.node()+"\" at "+
                      graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
                }
                      System.err.println("set label \"M\" at "+
                      geometry.x+","+geometry.y);

    System.err.println("plot \"nodes.dat\" using 2:3\n");
    System.err.println("# subgraph node: \tx: \ty:");
    for(nc=subgraph.nodes(),nc.toFirst();nc.ok();nc.next()){
          System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+
          graph.getCenterY(nc.node()));
      }
    System.err.println("M \t"+geometry.x+"\t"+geometry.y);
    System.err.println("PL: rotateSubgraph finished");
    return;
  }


 /**
  * creates a super node for the specified subgraph and returns its node.
  * The rest of the information about the subgraph is stored in a hashmap
  * in which the node
  * is the key and the whole prior information of the subgraph is object.
  */
  public  Node makeSuperNode(Graph2D graph, Subgraph sGraph) {
    System.err.println("PL: makeSuperNode(..) started");
    System.err.println("PL: entered makeSuperNode of "+sGraph);

    EdgeCursor edges = sGraph.outgoingEdges();
    EdgeCursor incomingEdges = sGraph.incomingEdges();
    Node node = graph.createNode();



    Geometry box=sGraph.getGeometry();

    System.err.println("PL: subgraph w="+box.width+" h="+box.height+" x="+box.x+" y="+box.y);
    // The condition reduces to "a hierarchy that is not a cycle": such a node keeps the subgraph's
    // width and height, while cycles and all other subgraphs get a square with the longer side,
    // e.g. a 40 by 20 box gives a 40 by 40 node.
    if(!foundCycles.contains(sGraph) && (foundCycles.contains(sGraph) || foundHiers.contains(sGraph))){
         graph.setSize(node, box.width,box.height);
    } else if(box.width>=box.height){
         graph.setSize(node, box.width,box.width);
    } else {
         graph.setSize(node, box.height,box.height);
    }

    graph.setCenter(node,box.x,box.y);


   superMap.put(node,sGraph);//stack subgraph sGraph with node as key
   // The counter is static, so the numbering continues across all layouter instances and graphs.
   graph.setLabelText(node,"s"+(s++));//label node with "s"+consecutive number

    // Every edge leaving or entering the subgraph gets its own new edge at the supernode, so
    // several edges to the same outside node become parallel edges.
    edges.toFirst();
    while(edges.ok()){
      graph.createEdge(node,edges.edge().target());
      edges.next();
    }
    incomingEdges.toFirst();
    while(incomingEdges.ok()) {
      graph.createEdge(incomingEdges.edge().source(),node);
      incomingEdges.next();
    }
    System.err.println(node+"-->"+sGraph);
    System.err.println("PL: makeSuperNode(..) finshed");
    return node;
  }




 /** returns true if (this) EdgeLayouter has a core that actually performs
  * calculations during the {@link #doLayout} stage.
  * @return  true if there is a core that performs calculations during the
  * {@link #doLayout} stage.
  */
  public boolean canLayoutCore (LayoutGraph graph) {
    // With false here, the core stage does no layout work, which matches the empty doLayoutCore
    // below.
    return false;
  }

  /** This is an empty implementation.
  */
  public void doLayoutCore (LayoutGraph graph) {

  }
}
