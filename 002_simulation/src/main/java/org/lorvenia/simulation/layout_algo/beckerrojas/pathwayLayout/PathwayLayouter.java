package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.CanonicMultiStageLayouter;
import y.layout.circular.SingleCycleLayouter;
import y.layout.hierarchic.HierarchicLayouter;
import y.view.Graph2D;

/**
 * Lays out a pathway graph: classifies nodes as main, reaction or side nodes, lays out cycles and
 * hierarchic parts, then joins double nodes and places lonely nodes near the cycles they attach
 * to.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

    private Vector  nodes = new Vector();

    static int s = 1;
    SingleCycleLayouter circLayouter;
    HierarchicLayouter hierLayouter;
    Hashtable superMap;

    // maximum number of allowed edge crossings
    private int maxAllowedInts = 2;

    private int style = 0;

    private Hashtable doubleedges = null;
    private Hashtable doublenodes = null;

    /** Key=copy node   Object=set of double nodes */
    public Hashtable copyToDoubleNode = null;

    /** Key=copy edge   Object=double edge */
    public Hashtable copyToDoubleEdge = null;

    private Hashtable reactionKey = null;

    private HashSet compoundKey = null;

    private HashSet compoundKeyText = null;

    private Hashtable copyToOrigEdge = null;

    private Hashtable origToCopyNode = null;

    private HashSet foundCycles = null;
    private HashSet foundHiers = null;
    private HashSet foundLonelyNodes = null;
    private HashSet usedNodesInSubgraphs = null;

    private LayoutTools layoutTools = null;
    private ListOfSideCompounds sideCompounds = null;
    private Vector allOutEdges = null;

    private HashMap reactionNodes = null;

    private NodeMap joinedNodes;

    private HashMap joinedCycles;

    private NodeMap isMainNodeMap = null;

    private LayoutOptions options = new LayoutOptions();

    public void setLayoutOptions(LayoutOptions options) {
        this.options = options;

        // Replaces the default limit of 2 crossings used in doLayout.
        this.maxAllowedInts = options.allowedEdgeCrossings;
        System.err.println("PL: options=" + options);
    }

    private int countSplittedSides = 0;

    public int getCountSplittedSides() {
        return countSplittedSides;
    }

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
        // main node nor a key in reactionNodes.
        if (!isMainNodeMap.getBool(v) && !reactionNodes.containsKey(v)) return true;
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

    private Vector innerRestV = new Vector();
    private HashSet outerRest = new HashSet();
    private Vector outerSuperV = new Vector();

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

                if (normalCase) {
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
            copyToDoubleEdge.put((Object) doubleedges.get(dbEdge), (Object) dbEdge);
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
}
