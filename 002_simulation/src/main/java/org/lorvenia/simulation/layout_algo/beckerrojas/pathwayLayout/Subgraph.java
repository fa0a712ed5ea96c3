package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.EdgeCursorImplementation;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.QueueEntry;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YCursor;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.view.Graph2D;

/**
 * Subgraph of a Graph2D induced by a set of nodes
 */
public class Subgraph {

    // for DFS
    private int finishTime = 0;
    // highest finish time of the DFS, also used as maximal path length in smallestCycleBFS
    private int maxFinishTime = 0;
    /**
     * Counter that DFS hands out as discovery numbers when it is given a discoveryOrder map. Only
     * resetDiscoverTime sets it back to 0, so consecutive searches keep counting from where the
     * previous one stopped.
     */
    private int discoverTime = 0;


    /**
     * Shared iteration state: almost every method calls toFirst on this cursor and walks it to the
     * end. A caller that is iterating the cursor returned by getSubgraph or nodes will find its
     * position moved by any other call on this object.
     */
    private NodeCursor subGraph;

    /**
     * Whole graph the subgraph lives in; every NodeMap is created on it and disposed back to it,
     * and all label, size and coordinate reads and writes go through it.
     */
    private Graph2D g;
    /**
     * Membership mirror of subGraph. Induced-edge, boundary-edge and DFS neighbor filters test
     * this set, not the cursor, so both must hold the same nodes for results to match what the
     * cursor iterates.
     */
    private HashSet nodeSet;

    /**
     * Side-compound list consulted when counting main nodes of a cycle. getSmallestCycle assigns
     * it only while it is still null, so the list passed on the first call stays in effect for
     * every later call.
     */
    private ListOfSideCompounds sideList = null;

    /**
     * Static, so it is shared by every Subgraph instance; splitNode increments it and writes it
     * into each copy's label so that copies made in one run get distinct labels. smallestCycleBFS
     * declares a local of the same name, which hides this one there.
     */
    static int countDoubles = 0;

    // double edge -> original edge
    private Hashtable doubleedges;
    // double node -> original node
    private Hashtable doublenodes;

    protected boolean checkConnectivity = false;

    /**
     * Labels counted as compounds when a cycle is classified; assigned in getSmallestCycle. A copy
     * label containing "!double!" is cut to the text after its first '-' before it is looked up
     * here.
     */
    private HashSet compoundKey;
    
    /**
     * Map from a reaction label to its partner label (a null value or a missing key means no
     * partner). Assigned in getSmallestCycle and passed on by checkCycle to
     * checkPseudoNodesInCycle.
     */
    private HashMap reactionNodes;
    
    /**
     * Per-node main-node flags, taken from the caller by invertNodeCursor; each copy made there
     * gets the flag of the node it copies.
     */
    private NodeMap isMainNodeMap;

    /**
     * @return Returns the isMainNodeMap.
     */
    public NodeMap getIsMainNodeMap() {
        // Holds null until invertNodeCursor has been called.
        return isMainNodeMap;
    }
    
    /**
     * Serves both as the minimum number of nodes a candidate cycle must have and as the minimum
     * number of compound nodes in it. Default 3, replaced on each getSmallestCycle call;
     * smallestCycleBFSNew also uses three times this value as BFSmix's depth bound.
     */
    private short minNumberOfCompounds = 3;
    
    /**
     * Constructs a subgraph induced by the given node cursor
     */
    public Subgraph(Graph2D g, NodeCursor subGraph) {
        System.err.println("Subgraph(Graph2D g, NodeCursor subGraph) start");
        this.g = g;
        // nodeSet must exist before setSubgraph runs, because setSubgraph clears and refills it.
        nodeSet = new HashSet();

        // Start empty here; invertNodeCursor later replaces both tables with the ones its caller
        // passes in.
        doublenodes = new Hashtable();
        doubleedges = new Hashtable();

        setSubgraph(subGraph);

        System.err.println("Subgraph(Graph2D g, NodeCursor subGraph) end");
    }

    /**
     * Constructs the subgraph induced by all the nodes in the graph
     */
    public Subgraph(Graph2D g) {
        // Uses the graph's own node cursor, so the subgraph starts as the whole graph.
        this(g, g.nodes());
    }

    public Subgraph() {
        // The no-argument form leaves doublenodes and doubleedges null, so getDoublenodes and
        // getDoubleedges return null until invertNodeCursor assigns them.
        g = new Graph2D();
        nodeSet = new HashSet();
        subGraph = new NodeCursorImplementation();
    }

    /**
     * Define the subgraph by the given node cursor
     */
    public void setSubgraph(NodeCursor subGraph) {
        System.err.println("setSubgraph(NodeCursor subGraph) start");
        // Keeps the given cursor object itself and leaves it positioned past its end. Duplicate
        // nodes in the cursor collapse to one entry in nodeSet but stay in the cursor, so size(),
        // which counts the cursor, can then exceed nodeSet.size().
        this.subGraph = subGraph;
        nodeSet.clear();
        subGraph.toFirst();
        while (subGraph.ok()) {
            nodeSet.add(subGraph.node());
            subGraph.next();
        }
        System.err.println("setSubgraph(NodeCursor subGraph) end");
    }

    /**
     * Returns the subgraph nodes
     * @return NodeCursor containing all the nodes of the subgraph
     */
    public NodeCursor getSubgraph() {
        return subGraph;
    }
    
    /**
     * Nodes that share a label text add one entry, so the result can be smaller than size().
     */
    public HashSet getNodeLabels() {
        HashSet labelSet = new HashSet();
        subGraph.toFirst();
        while (subGraph.ok()) {
            labelSet.add(g.getLabelText(subGraph.node()));
            subGraph.next();
        }
        return labelSet;
    }

    //  Commodity methods

    /**
     * Returns the subgraph nodes
     * @return NodeCursor containing all the nodes of the subgraph
     */
    public NodeCursor nodes() {
        return subGraph;
    }

    /**
     * Returns the subgraph nodes as HashSet object
     * @return HashSet containing the nodes of the subgraph
     */
    public HashSet nodesSet() {
        return nodeSet;
    }

    /**
     * Add a node to the subgraph
     * @param node
     */
    public void addNode(Node node) {
        // Rebuilds the cursor from the set, so after an add the iteration order is the HashSet's
        // and the cursor given to setSubgraph is no longer used; adding a node already present
        // changes nothing.
        nodeSet.add(node);
        subGraph = new NodeCursorImplementation(nodeSet);
    }
    
    //used to search for a node with a given name
    private HashMap labelToNodes = null;
    
    /**
     * Returns a node matching a given label
     * @param label label to search for
     * @return the node found, null otherwise
     */
    public Node getNode(String label) {
    	// Rebuilds the whole label map on every call, one pass over the subgraph. When several
    	// nodes share a label, the last one visited overwrites the earlier ones and is the one
    	// returned; an unknown label gives null.
    	labelToNodes = new HashMap();
        subGraph.toFirst();
        while (subGraph.ok()) {
            String currentLabel = g.getLabelText(subGraph.node());
            labelToNodes.put(currentLabel, subGraph.node());
            subGraph.next();
        }
        return (Node) labelToNodes.get(label);
    }
    
    /**
     * Returns the subgraph's size
     * @return the subgraph's size
     */
    public int size() {
        // Counts the cursor, not nodeSet.
        return subGraph.size();
    }

    /**
     * Computes the strongly connected componets
     * @return NodeCursor[]
     */
    public NodeCursor[] getStronglyConnectedComponents() {
        // Kosaraju-style search in three steps: a directed DFS assigns finish times, every edge of
        // g is reversed, and a second DFS, started in decreasing finish order, grows one tree per
        // strongly connected component. The reversal covers the whole graph, not just the induced
        // edges, so g is altered until the second reverseEdges call restores it.
        System.err.println("SG:getStronglyConnectedComponents() start");

        // use finishOrder for ordering the nodes for second DFS
        NodeMap finishOrder = computeFinishTimes(true);
        // Reversing lets the second DFS follow successors of the transposed graph. Nodes that
        // reached each other both ways stay mutually reachable, while reach that went only one way
        // is cut.
        reverseEdges(g.edges());

        // order the nodes
        Node[] orderedNodes = new Node[subGraph.size()];
        subGraph.toFirst();
        while (subGraph.ok()) {
            // Places each node at the slot of its finish number. This needs the finish numbers to
            // run 0..size-1, which holds when computeFinishTimes walked exactly the cursor's nodes
            // and each got one number.
            orderedNodes[finishOrder.getInt(subGraph.node())] = subGraph.node();
            subGraph.next();
        }
        // not used anymore
        g.disposeNodeMap(finishOrder);
        // visit auxiliary nodemap used during DFS
        NodeMap visited = g.createNodeMap();
        // collection of strongly connected components
        Vector scc = new Vector();
        // Walks from the highest finish time down. Example: a→b, b→a, b→c with cursor order a,b,c
        // gives finishes c=0, b=1, a=2; in the reversed graph a reaches only b, giving {a,b}, and
        // then c starts its own tree {c}.
        for (int i = subGraph.size() - 1; i >= 0; i--) {
            if (!visited.getBool(orderedNodes[i])) {
                scc.add(toNodeCursor(DFS(orderedNodes[i], visited, null, null, true)));
            }
        }
        // not used anymore
        g.disposeNodeMap(visited);
        // Second reversal puts every edge of g back in its original direction; the components were
        // built from the reversed graph.
        reverseEdges(g.edges());

        // The printing loop below advances each component cursor to its end, so callers must call
        // toFirst before reading, as getSmallestCycle and getCycles do.
        NodeCursor[] ncs = new NodeCursor[scc.size()];

        for (int i = 0; i < scc.size(); i++) {
            ncs[i] = (NodeCursor) scc.get(i);
        }
        // for testing only
        for (int i = 0; i < ncs.length; i++) {
            System.err.println("SG:scc nodecursor i=" + i);

            NodeCursor tmpC = ncs[i];
            while (tmpC.ok()) {
                System.err.print(tmpC.node() + ", ");
                tmpC.next();
            }
            System.err.println();
        }
        System.err.println("SG:getStronglyConnectedComponents() end");
        return ncs;
    }

    /**
     * returns connected components of the subgraph induced by this object
     * @return NodeCursor[]
     */
    public NodeCursor[] getConnectedComponents() {
        // Undirected DFS from every subgraph node not yet reached; each call that starts a search
        // returns one whole component, limited to nodes in nodeSet.
        System.err.println("SG:getConnectedComponents() start");
          // component list
         Vector tmpCV = new Vector();

         NodeMap visited = g.createNodeMap();
System.err.println("SG: graph="+g);
         subGraph.toFirst();
         while (subGraph.ok()) {
System.err.println("SG: node="+subGraph.node());         
             // A node already reached from an earlier start belongs to an earlier component and is
             // skipped; each component here is again left at its end by the printing loop below.
             if (!visited.getBool(subGraph.node())) 
                tmpCV.add(toNodeCursor(DFS(subGraph.node(), visited, null, null, false)));
             subGraph.next();
         }
         g.disposeNodeMap(visited);   // not used anymore

        // create array of nodecursors
        NodeCursor[] tmpCSet = new NodeCursor[tmpCV.size()];
        for (int i = 0; i < tmpCV.size(); i++) {
            tmpCSet[i] = (NodeCursor) tmpCV.get(i);
        }
        
        // for testing only
        for (int i = 0; i < tmpCSet.length; i++) {
            System.err.println("SG:cc nodecursor i=" + i);

            NodeCursor tmpC = tmpCSet[i];
            while (tmpC.ok()) {
                System.err.print(tmpC.node() + ", ");
                tmpC.next();
            }
            System.err.println();
        }
        System.err.println("SG:getConnectedComponents() end");

        return tmpCSet;
    }
    
    /**
     * transforms Vector into NodeCursor
     * @param v the vector to transform
     * @return nodecursor
     */
    NodeCursor toNodeCursor(Vector v) {
        // Wraps the Vector of nodes collected by DFS or cycleDFS in a cursor.
        return new NodeCursorImplementation(v);
    }

    /**
     * Returns the induced edges
     * @return EdgeCursor with the induced edges
     */
    public EdgeCursor edges() {
        // Collects only out-edges whose target is in nodeSet, so each induced edge is found once,
        // from its source. Order follows the cursor and then each node's out-edge order; a
        // self-loop on a subgraph node is included once.
        System.err.println("SG:edges() start");
        Vector edges = new Vector();
        Node currentNode;
        EdgeCursor ec;
        Edge edge;
        subGraph.toFirst();
        while (subGraph.ok()) {
            currentNode = subGraph.node();
            ec = currentNode.outEdges();
            ec.toFirst();
            while (ec.ok()) {
                edge = ec.edge();
                // does the target belong to the subgraph?
                if (nodeSet.contains(edge.target())) {
                    edges.add(edge);
                }
                ec.next();
            }
            subGraph.next();
        }
        System.err.println("SG:edges() end");
        return new EdgeCursorImplementation(edges);
    }
    
    /**
     * Returns the induced edges
     * @return ArrayList with the induced edges
     */
    public ArrayList edgesList() {
        // Same induced-edge walk as edges(), returned as an ArrayList in the same order.
        System.err.println("SG:edges() start");
        ArrayList edges = new ArrayList();
        Node currentNode;
        EdgeCursor ec;
        Edge edge;
        subGraph.toFirst();
        while (subGraph.ok()) {
            currentNode = subGraph.node();
            ec = currentNode.outEdges();
            ec.toFirst();
            while (ec.ok()) {
                edge = ec.edge();
                // does the target belong to the subgraph?
                if (nodeSet.contains(edge.target())) {
                    edges.add(edge);
                }
                ec.next();
            }
            subGraph.next();
        }
        System.err.println("SG:edges() end");
        return edges;
    }    
    
    /**
     * Returns the induced edges in a HashSet object
     * @return HashSet containing the induced edges
     */
    public HashSet edgesSet() {
        // Same induced-edge walk as edges(), returned as a HashSet with no defined order.
        System.err.println("SG:edges() start");
        HashSet edges = new HashSet();
        Node currentNode;
        EdgeCursor ec;
        Edge edge;
        subGraph.toFirst();
        while (subGraph.ok()) {
            currentNode = subGraph.node();
            ec = currentNode.outEdges();
            ec.toFirst();
            while (ec.ok()) {
                edge = ec.edge();
                // does the target belong to the subgraph?
                if (nodeSet.contains(edge.target())) {
                    edges.add(edge);
                }
                ec.next();
            }
            subGraph.next();
        }
        System.err.println("SG:edges() end");
        return edges;
    }


    /**
     * Filled by createTwin: original node to twin node, and original induced edge to twin edge.
     * synchronizeWithTwin returns at once while either table is null.
     */
    Hashtable twinNodeTable = null;
    Hashtable twinEdgeTable = null;

    /**
     * Generates back-and-forth translation tables to the
     * graph structure synchronized with the subgraph
     * @return the twin graph
     */
    public Graph2D createTwin() {
        // Builds a fresh graph with one node per subgraph node (same width, height and label, no
        // coordinates) and one edge per induced edge, in the same direction. Each call rebuilds
        // both tables, so only the twin from the latest call can be synchronized back.
        System.err.println("SG:createTwin() start");

        twinNodeTable = new Hashtable();
        twinEdgeTable = new Hashtable();

        String label;

        // twin graph
        Graph2D tmpGraph = new Graph2D();
        // Every node of the cursor must get a twin here, because the edge loop below looks up both
        // ends of each induced edge in twinNodeTable.
        subGraph.toFirst();
        while (subGraph.ok()) {
            Node v = subGraph.node();
            System.err.print("SG: node=" + v);
            label = g.getLabelText(v);

            Node tmpNode = tmpGraph.createNode();
            // Only size and label are copied; the twin's positions come from whatever layout is
            // later run on it.
            tmpGraph.setSize(tmpNode, g.getWidth(v), g.getHeight(v));
            tmpGraph.setLabelText(tmpNode, label);
            twinNodeTable.put(v, tmpNode);      // original node -> new node
            System.err.println("\t twin=" + tmpNode);
            subGraph.next();
        }


        // Uses edges(), so only edges with both ends in the subgraph are mirrored; edges leaving
        // the subgraph have no twin.
        EdgeCursor edgCur = edges();

        Edge tmpEdge;
        edgCur.toFirst();
        while (edgCur.ok()) {
            tmpEdge = tmpGraph.createEdge(
                (Node) twinNodeTable.get(edgCur.edge().source()),
                (Node) twinNodeTable.get(edgCur.edge().target()));

            twinEdgeTable.put(edgCur.edge(), tmpEdge);   // original edge -> new edge
            edgCur.next();
        }

        System.err.println("SG:createTwin() end");

        return tmpGraph;
    }

    /**
     * Synchronizes the twin and the original subgraph with respect
     * to node and edge coordinates
     * @param hieraGraph the twingraph
     */
    public void synchronizeWithTwin(Graph2D hieraGraph) {
        System.err.println("SG:synchronizeWithTwin(Graph2D twinGraph) start:");
        // Nothing happens unless createTwin has built both tables first.
        if (twinNodeTable == null || twinEdgeTable == null) {
            return;
        }

        System.err.println("SG:hier. twingraph:");

        // just for checking
        Node n;
        NodeCursor nc = hieraGraph.nodes();
        while (nc.ok()) {
            n = nc.node();
            System.err.println("SG:node: " + n + " center coord: " + "x=" +
                               hieraGraph.getCenterX(n) + " y=" + hieraGraph.getCenterY(n));
            nc.next();
        }

        // nodes
        subGraph.toFirst();
        // Copies each twin's upper-left corner (getX/getY) onto its original through setLocation.
        // Every subgraph node and induced edge needs a table entry, which holds when the subgraph
        // has not changed since createTwin.
        while (subGraph.ok()) {
            Node v = (Node) twinNodeTable.get(subGraph.node());      // get hierachical node
            g.setLocation(subGraph.node(), hieraGraph.getX(v), hieraGraph.getY(v));      // set coordinates for
                                                   // original node
            subGraph.next();
        }

        // Edges are matched through twinEdgeTable; ports are copied in absolute coordinates so
        // they agree with the node positions set just above.
        EdgeCursor edgCur = edges();
        edgCur.toFirst();
        Edge oldEdge;
        Edge newEdge;
        EdgeLayout oldEL, newEL;
        while (edgCur.ok()) {
            oldEdge = edgCur.edge();
            newEdge = (Edge) twinEdgeTable.get(oldEdge);

            // set source and target points
            g.setSourcePointAbs(oldEdge, hieraGraph.getSourcePointAbs(newEdge));
            g.setTargetPointAbs(oldEdge, hieraGraph.getTargetPointAbs(newEdge));

            // bend points, i.e. labels are disregarded
            oldEL = g.getEdgeLayout(oldEdge);
            // Clears the old bends first so that only the twin's bends, in the twin's order,
            // remain on the original edge; edge labels are not touched.
            oldEL.clearPoints();
            newEL = hieraGraph.getEdgeLayout(newEdge);
            YPoint tmpPoint;
            for (int i = 0; i < newEL.pointCount(); i++) {
                tmpPoint = newEL.getPoint(i);
                oldEL.addPoint(tmpPoint.getX(), tmpPoint.getY());
            }

            edgCur.next();
        }

        System.err.println("SG:hier. new graph:");

        // just for checking
        nc = g.nodes();
        while (nc.ok()) {
            n = nc.node();
            System.err.println("SG:node: " + n + " center coord: " + "x=" +
                               g.getCenterX(n) + " y=" + g.getCenterY(n));
            nc.next();
        }
        
        System.err.println("SG:synchronizeWithTwin(Graph2D twinGraph) end");
    }

    /**
     * Reverses each edge of the given cursor in place on g; a second call over the same edges
     * restores the original directions.
     */
    public void reverseEdges(EdgeCursor ec) {
        ec.toFirst();
        while (ec.ok()) {
            g.reverseEdge(ec.edge());
            ec.next();
        }
    }
    
    /**
     * Calculates the finish times with the DFS algorithm
     * @param directed
     * @return
     */
    public NodeMap computeFinishTimes(boolean directed) {
        // Uses the subgraph's own cursor as the list of DFS roots.
        return computeFinishTimes(directed, subGraph);
    }

    /**
     * Calculates the finish times with the DFS algorithm
     * @param directed
     * @param subGraph
     * @return
     */
    public NodeMap computeFinishTimes(boolean directed,
                                      NodeCursor subGraph) {
        // Each node finished by DFS gets the next number 0,1,2,... The returned map belongs to the
        // caller, who must dispose it on g, as getStronglyConnectedComponents does. The parameter
        // hides the field, so roots come from the given cursor while DFS still steps only into
        // nodeSet.
        System.err.println("SG:computeFinishTimes(boolean directed) start");
        maxFinishTime = 0;
        NodeMap visited = g.createNodeMap();
        NodeMap finishOrder = g.createNodeMap();
        // Numbering must restart at 0 so the finish numbers can be used directly as array indices.
        resetFinishTime();
        subGraph.toFirst();
        while (subGraph.ok()) {
            if (!visited.getBool(subGraph.node())) {
                DFS(subGraph.node(), visited, null, finishOrder, directed);
            }
            subGraph.next();
        }
        // not used anymore
        g.disposeNodeMap(visited);
        // Resets again after the run; maxFinishTime keeps the number of nodes finished.
        resetFinishTime();
        System.err.println("SG:computeFinishTimes(boolean directed) end");
        return finishOrder;
    }

    protected void resetFinishTime() {
        finishTime = 0;
    }

    protected void resetDiscoverTime() {
        discoverTime = 0;
    }

    /**
     * Recursive depth first search starting at the given node.
     * If the directed parameter is set to <code>true</code>
     * only outgoing edges are followed, otherwise the edges
     * are traversed in both directions
     *
     * the discoveryOrder and the finishOrder nodeMap may be
     * null-pointers
     *
     * @param node
     * @param visited
     * @param discoveryOrder
     * @param finishOrder
     * @param directed
     * @return the nodes reached from node
     */
    protected Vector DFS(Node node, NodeMap visited,
                       NodeMap discoveryOrder, NodeMap finishOrder,
                       boolean directed) {
        // Recursion depth equals the longest chain of tree edges followed, so it grows with
        // component size. The start node is marked and collected without a nodeSet check; only the
        // nodes stepped into afterwards are filtered.
        System.err.println("SG:\nDFS(..) start: node=" + node);

        // Marked before its neighbors are explored, so an edge leading back to this node does not
        // re-enter it.
        visited.setBool(node, true);

        // nodes of the component reached from node
        Vector component = new Vector();
        component.add(node);

        NodeCursor nc;

        // Discovery numbers are given in pre-order, before any neighbor is visited.
        if (discoveryOrder != null) {
            discoveryOrder.setInt(node, discoverTime++);
        }


        // Directed mode follows only out-edges, undirected mode follows both directions. A node
        // listed twice because of parallel edges is entered once, thanks to the visited check.
        if (directed) {
            nc = node.successors();
        } else {
            nc = node.neighbors();
        }
        while (nc.ok()) {
            System.err.println(" " + nc.node() + " sg.contains()=" + contains(nc.node()) + " g.contains()" + g.contains(nc.node()));
            // Neighbors outside nodeSet are never entered, so components and finish times cover
            // the subgraph only.
            if (nodeSet.contains(nc.node())) {
                if (!visited.getBool(nc.node())) {
                    // recursive call ..
                    component.addAll(DFS(nc.node(), visited, discoveryOrder, finishOrder, directed));
                }
            }
            nc.next();
        }

        // Post-order numbering: a node is numbered after all nodes reached through it. A chain
        // a→b→c started at a gives c=0, b=1, a=2 and leaves maxFinishTime at 3.
        if (finishOrder != null) {
            finishOrder.setInt(node, finishTime++);
            maxFinishTime = (finishTime > maxFinishTime) ? finishTime : maxFinishTime;
        }

        System.err.print("\nDFS: component: ");
        for (int i = 0; i < component.size(); i++)
            System.err.print(" " + (Node) component.elementAt(i));
        System.err.println("SG:\nDFS(..) end");
        return component;
    }

    /**
     * Returns all the cycles
     * @return NodeCursor[]
     */
    public NodeCursor[] getAllCycles() {
        // All cycles, each stored under its own cursor rather than only the longest.
        return getCycles(false);
    }

    // cycle DFS
    protected void cycleDFS(Node n, NodeMap visitedNodes, HashSet curSubGraph,
                            int depth, Stack path, Hashtable cycles, boolean longestOnly) {
        // Backtracking DFS over undirected neighbors inside curSubGraph; the stack path holds the
        // current route. Meeting a neighbor that is already marked closes a cycle made of the
        // stack's tail from that neighbor. Because marks are undone on return, a node is explored
        // again along every other route, so the work grows with the number of simple paths.
        System.err.println("SG:\ncycleDFS start node=" + n + "\n" +
                           "curSubGraph=" + curSubGraph);
        visitedNodes.setBool(n, true);
        path.push(n);
        NodeCursor nc = n.neighbors();
        while (nc.ok()) {
            if (curSubGraph.contains(nc.node())) {
                if (!visitedNodes.getBool(nc.node())) {
                    // recursive call ..
                    cycleDFS(nc.node(), visitedNodes, curSubGraph,
                             depth + 1, path, cycles, longestOnly);
                } else {
                    // A marked neighbor is always on the stack here, since marks are cleared on
                    // pop. Stack.search counts from the top starting at 1: path [a,b,c,d] with
                    // neighbor b gives y=3 and sublist [b,c,d].
                    int y = path.search(nc.node());
                    Vector l = new Vector(path.subList(path.size() - y, path.size()));
                    NodeCursor cycle = toNodeCursor(l);
                    // Rejects two-node "cycles": the neighbor just left gives y=2, e.g. [c,d],
                    // which is only the edge walked back over.
                    if (cycle.size() > 2) {
                        // if we are only interested in the longest cycle,
                        // use singel hashtable entry for storing this cycle
                        Object key = (longestOnly ? new Integer(0) : (Object) cycle);
                        // A key is written only when it is new or the new cycle is longer. In
                        // longestOnly mode every cycle shares key 0, so exactly the longest one
                        // survives.
                        if (!cycles.containsKey(key) ||
                            ((NodeCursor) cycles.get(key)).size() < cycle.size())
                            cycles.put(key, cycle);
                    }
                }
            }
            nc.next();
        }
        // Unmarking and popping let other routes pass through n again; without this only cycles
        // closed by the first route to each node would be found.
        visitedNodes.setBool(n, false);
        path.pop();
        System.err.println("SG:cycleDFS end");
    }

    // found cycles in BFS
    private Vector allFoundCycles = new Vector();

    // cycle BFS
    public NodeCursor smallestCycleBFS(HashSet curSubGraph, Node n) {

        // Overwrites maxFinishTime (left from any DFS) with the node count, which also bounds path
        // depth. Each node keeps a list of paths from the start; each path lists predecessors from
        // the nearest one back toward the start and excludes the node itself.
        maxFinishTime = curSubGraph.size();
        // maximal possible path length
        int maxPathLength = maxFinishTime;

        System.err.println("SG:\nsmallestCycleBFS curSubGraph=" + curSubGraph +
                           " maxPathLength=" + maxPathLength);

        int size = curSubGraph.size();
        NodeMap visited = g.createNodeMap();
        // at each node, the paths comming from startnode is stored
        NodeMap paths = g.createNodeMap();
        LinkedList queue = new LinkedList();

        Node currentNode, successor;
        ArrayList curPaths, sucPaths, newPath, currentPath;

        // path entry
        QueueEntry entry;
        int depth, pathNo;

        NodeCursor foundCycle = null;
        // compounds of the found cycle
        int foundCycleCompounds = 0;
        // cycle nodes at a given point
        HashSet cycleNodes = new HashSet();
        int countCompounds = 0;
        // Local counter that hides the static countDoubles, so counting copies here never changes
        // the numbering used by splitNode.
        int countDoubles = 0;
        int countMainNodes = 0;
        HashSet compoundNodes = new HashSet();
        HashSet metabolites = new HashSet();
        HashSet pseudoLabels = new HashSet();
        // nodes of the new path leading to the successor
        HashSet newPathNodes = new HashSet();

        // initially all nodes are marked with 0 and paths = null
        Iterator it = curSubGraph.iterator();
        // Mark 0 means undiscovered; the start gets mark 1 and a null path list, which means "the
        // empty path". Queue entries carry a path index, a node and a depth.
        while (it.hasNext()) {
            Node node = (Node) it.next();

            visited.setInt(node, 0);
            paths.set(node, null);
        }
        // The start node keeps null paths for the whole search, so reaching it again never goes
        // through the cycle branch below.
        visited.setInt(n, 1);
        paths.set(n, null);
        // add startnode with path length 0 to the queue
        queue.addFirst(new QueueEntry(0, n, 0));
        System.err.println("SG:\nstartnode=" + n);

        // continue until queue is empty or cycle found
        search:
        while (queue.size() > 0) {
            // Entries are read from the head and removed only after all neighbors are handled (at
            // the end of the loop), so the queue runs first-in first-out.
            entry = (QueueEntry) queue.getFirst();
            if (entry == null) {
                queue.removeFirst();
                entry = (QueueEntry) queue.getFirst();
            }
            currentNode = entry.getNode();
            // Neighbors found from this entry are queued one level deeper than it.
            depth = entry.getDepth() + 1;
            pathNo = entry.getPathNo();
            // all paths from the startnode to the current node
            curPaths = (ArrayList) paths.get(currentNode);

            System.err.println("\nSG:  currentnode=" + currentNode + " depth=" +
                               depth + "marked=" + visited.getInt(currentNode) + " paths=" + curPaths);
            System.err.println("SG:    queue=" + queue);

            System.err.println("SG:   edges:");
            EdgeCursor eCur = currentNode.edges();
            while (eCur.ok()) {
                System.err.println("SG:   " + eCur.edge());
                eCur.next();
            }

            // Neighbors in both edge directions are followed, so cycles are sought in the
            // undirected graph.
            NodeCursor suc = currentNode.neighbors();
            // traverse along the current path
            while (suc.ok()) {
                successor = suc.node();
                System.err.println("SG:\nsuccessor=" + successor + " marked=" +
                                   visited.getInt(successor) + " paths=" +
                                   paths.get(successor));

                // successor belongs to the graph
                if (curSubGraph.contains(successor)) {
                    // successor not marked (not discovered)
                    if (visited.getInt(successor) == 0) {
                        // First discovery: the successor gets a single path, currentNode followed
                        // by the path selected by pathNo (or just currentNode from the start), and
                        // is queued with index 0.
                        newPath = new ArrayList(50);
                        visited.setInt(successor, 1);
                        if (curPaths != null) {
                            ArrayList path = new ArrayList();
                            path.add(currentNode);
                            path.addAll((ArrayList) curPaths.get(pathNo));
                            newPath.add(path);
                        } else {
                            ArrayList path = new ArrayList();
                            path.add(currentNode);
                            newPath.add(path);
                        }
                        // The stored path of the new node begins with its immediate predecessor;
                        // the cycle code below depends on this newest-first order.
                        paths.set(successor, newPath);
                        System.err.println("SG:successor: " + successor +
                                           " path=" + newPath);
                        // add entry to queue
                        queue.add(new QueueEntry(0, successor, depth));
                        
                        System.err.println("SG: suc not in sg");
                    }
                    // successor is marked -> detect cycle
                    else if (paths.get(successor) != null) {
                        // Once depth exceeds the node count, no simple cycle can still be closed,
                        // so the whole search stops and the best cycle so far is returned.
                        if (depth > maxPathLength) {
                            // break out of while loop
                            break search;
                        }
                        // get paths which point to successor
                        sucPaths = (ArrayList) paths.get(successor);
                        // A marked successor with paths has been reached before along another
                        // route, so the new route may close a cycle with one of the stored ones.
                        System.err.println("SG: suc=" + successor +
                                           " before paths=" + sucPaths);
                        newPath = new ArrayList();
                        // The path currently being extended, chosen by the index in the queue
                        // entry.
                        currentPath = (ArrayList) curPaths.get(pathNo);

                        // prohibit trivial cycles of length 2
                        if (currentPath.contains(successor)==false)
                        {
	                        // Runs only when successor is not already on the current path, e.g.
	                        // not when stepping back to the node just left. The new path is
	                        // appended to the successor's list.
	                        newPath.add(currentNode);
	                        for (int i = 0; i < currentPath.size(); i++)
	                            newPath.add(currentPath.get(i));
	                        sucPaths.add(newPath);
	                        paths.set(successor, sucPaths);
	                        System.err.println("SG:new suc paths=" + sucPaths);
	                        
	                        
	                        // The successor is queued again with the index of the new path, so a
	                        // node is expanded once for each path it holds, not once in total.
	                        queue.add(new QueueEntry(sucPaths.size() - 1, successor, depth));
	
	                        System.err.println("SG: currentPath=" + currentPath);
	                        cycleNodes.clear();
	                        newPathNodes.clear();
	                        newPathNodes.add(currentNode);
	                        newPathNodes.addAll(currentPath);
	                        System.err.println("SG: newPathNodes=" + newPathNodes);
	                        // Compares the new route with each earlier path to successor (the last
	                        // list entry is the new one itself). The first shared node, scanning
	                        // the shorter path from its near end, marks where the two routes join;
	                        // the cycle is the parts of both routes before that node, plus that
	                        // node and successor.
	                        for (int j = 0; j < sucPaths.size()-1; j++) {
	                                ArrayList sucPath = (ArrayList) sucPaths.get(j);
	                                // we store a possible cycle in cycleNodes
	                                boolean cyFound = false;
	                                // explicit computation of the cycle
	                                if (newPath.size() < sucPath.size()) {
	                                    // New route shorter: keep newPath up to and including its
	                                    // k-th node and add sucPath's nodes in front of that node.
	                                    // Because cycleNodes starts as all of newPath, the nodes
	                                    // past k are removed again below.
	                                    for (int k = 0; k < newPath.size(); k++) {
	                                        if (sucPath.contains(newPath
	                                                             .get(k))) {
	                                        	cycleNodes=(HashSet) newPathNodes.clone();
	                                        	cycleNodes.add(successor);
	                                            System.err.println("SG: cyclenodes="+cycleNodes);
	                                            int index = sucPath
	                                                        .indexOf(newPath.get(k));
	                                            for (int l = 0; l < index; l++)
	                                                cycleNodes.add(sucPath.get(l));
	                                            // remove cycle part from newPath
	                                            for (int l = k + 1; l < newPath.size(); l++)
	                                                cycleNodes
	                                                .remove(newPath.get(l));
	                                            System.err.println("SG: if cycle found="+cycleNodes+" j="+k);
	                                            cyFound = true;
	                                            break;
	                                        }
	                                    }
	                                } else {
	                                    // Otherwise scan sucPath. Example: start s with edges s–a,
	                                    // s–b, a–c, b–c. c first gets [a,s]; from b, newPath=[b,s]
	                                    // and k=1 hits s, so the cycle is {b,s} plus c plus a,
	                                    // i.e. {s,a,c,b}.
	                                    for (int k = 0; k < sucPath.size(); k++) {
	                                        if (newPath.contains(sucPath.get(k))) {
	                                        	cycleNodes=(HashSet) newPathNodes.clone();
                                                cycleNodes.add(successor);
	                                            int index = newPath
	                                                        .indexOf(sucPath.get(k)) + 1;
	                                            for (int l = index; l < newPath
	                                                                     .size(); l++) {
	                                                Node p = (Node) newPath.get(l);
	                                                cycleNodes.remove(p);
	                                            }
	                                            for (int l = 0; l < k; l++)
	                                                cycleNodes.add(sucPath.get(l));
	                                            
	                                            System.err.println("SG: else cycle found="+cycleNodes);
	                                            cyFound = true;
	                                            break;
	                                        }
	                                    }
	                                }
	                                if (cyFound) {
	                                    System.err.println("SG: size="+cycleNodes.size()+" cyclenodes="+cycleNodes);
	                                    // Candidates below the minimum size are not classified at
	                                    // all.
	                                    if (cycleNodes.size()>=minNumberOfCompounds) {
	                                        //check cycle within the metabolite graph
	                                        countCompounds=0;
	                                        compoundNodes.clear();
	                                        metabolites.clear();
	                                        pseudoLabels.clear();
	                                        countMainNodes=0;
	                                        countDoubles=0;
	                                        // holds the key for the object (compound in a set of compounds)
	                                        String compound;
	                                        // Splits the cycle into compound nodes (label kept in
	                                        // compoundNodes) and all other nodes (node in
	                                        // metabolites, label in pseudoLabels), counting copies
	                                        // and main compounds along the way.
	                                        it = cycleNodes.iterator();
	                                        while (it.hasNext()) {
	                                            // the next node
	        
	                                            Node node = (Node) it.next();
	                                            System.err.println("SG:\t node text = "+g.getLabelText(node));                        
	                                            String tmpS = g.getLabelText(node);
	        
	                                            // A copy label "!double!4-X" counts as one copy and
	                                            // is looked up as "X", the text after its first '-'.
	                                            if (tmpS.indexOf("!double!")>-1)
	                                            {compound= tmpS.substring(tmpS.indexOf("-")+1); countDoubles++;
	                                            } else compound=tmpS;
	                                            // Main compounds are those not in the side list; at
	                                            // least one is required below.
	                                            if (compoundKey.contains(compound)) { // it is a compound ...
	                                                countCompounds++;                    
	                                                compoundNodes.add(tmpS);
	                                                if (sideList.contains(compound)==false) countMainNodes++;
	                                            } else {
	                                                // it is a reaction node or double node
	                                                metabolites.add(node);
	                                                pseudoLabels.add(tmpS);
	                                            }
	                                        }
	                                        // does this cycle provide the minimum requirement ?
	                                        System.err.println("SG:    countCompounds="+countCompounds+"   countMainNodes="+countMainNodes);                                            
	                                        // Acceptance: at least the minimum number of
	                                        // compounds, at least one main compound, and copies at
	                                        // most half the compounds in integer division (5
	                                        // compounds allow 2 copies). Copies are counted among
	                                        // all cycle nodes, not only compounds.
	                                        if (countCompounds>=minNumberOfCompounds&&countMainNodes>0 && countCompounds/2>=countDoubles) {
	                                            System.err.println("SG: BFS: countCompounds="+countCompounds+" cycle="+foundCycle);
	                                            // now check if all pseudo nodes are valid
	                                        boolean foundNewCycle =checkPseudoNodesInCycle(
	                                                    reactionNodes, metabolites,
	                                                    pseudoLabels, compoundNodes);
	         
                                           
	                                            // The first valid cycle is taken. Later ones replace
	                                            // it only when they have fewer nodes, or as many
	                                            // nodes and more compounds; `continue` skips to the
	                                            // next stored path.
	                                            if (foundCycle==null) {
	                                               
	                                                if (!foundNewCycle) {
	                                                    continue;
	                                                }
	                                                System.err.println("SG:if (cycle==null)");
	                                                foundCycleCompounds=countCompounds;
	                                                foundCycle = new NodeCursorImplementation(cycleNodes);
	                                            } else if (foundNewCycle&& (cycleNodes.size() < foundCycle.size() || 
	                                            		(cycleNodes.size()==foundCycle.size()&&countCompounds>foundCycleCompounds))) {
	                                            	System.err.println("SG:if (size < size)");
	                                            	
                                                foundCycleCompounds=countCompounds;
	                                               
                                                foundCycle = new NodeCursorImplementation(cycleNodes);
	                                               
	                                            } else {
	                                                continue;
	                                            }
	                                        }
	                                        if (foundCycle != null) {
	                                            System.err.println("SG:size="+foundCycle.size()+" cycle="+foundCycle);
	                                            // A best cycle with exactly the minimum compound
	                                            // count cannot be beaten on compounds, so the maps
	                                            // are disposed and it is returned at once.
	                                            if (foundCycleCompounds==minNumberOfCompounds){
	    	                                        g.disposeNodeMap(visited);
	    	                                        g.disposeNodeMap(paths);
	    	                                        return foundCycle;
	                                            }
	                                        }
	                                    }
	                                }
	                            }
	                      System.err.println("SG: suc not in sg");
	                    }
                      
                    }          
                    
                    else {
                      System.err.println("SG: suc not in sg");
                    }   
                } 
                
                else {
                  System.err.println("SG: suc not in sg");
                }
                suc.next();
            }


            // remove from queue
            System.err.println("SG: currentNode="+currentNode+" paths="+paths.get(currentNode)+" cycle="+foundCycle);
            // Mark 2 means fully expanded; the checks here only compare against 0, so 1 and 2 act
            // alike.
            visited.setInt(currentNode, 2);
            queue.removeFirst();
        }
        g.disposeNodeMap(visited);
        g.disposeNodeMap(paths);

        System.err.println("SG: BFS finished cycle=" + foundCycle);
        // No qualifying cycle gives an empty cursor rather than null.
        if (foundCycle != null) return foundCycle;
        // return empty NC, if there is no cycle
        return new NodeCursorImplementation(new Vector());
    }

    public boolean checkPseudoNodesInCycle(HashMap reactionNodes,
                                           HashSet metabolites,
                                           HashSet pseudoNodes,
                                           HashSet compoundNodes) {

        // Checks every non-compound node of a cycle: a node without a partner label must hang on
        // exactly one in-edge or exactly one out-edge whose other end is a compound of the cycle;
        // a node with a partner needs that partner among the cycle's remaining pseudo labels or
        // its compounds. The first failure returns false. pseudoNodes is modified here.
        Iterator itNode;
        Node pseudonode, opposite;
        String label;
        String pseudolabel;

        // Iteration follows HashSet order, which decides which node of a pair vouches for the
        // other and which one is then skipped.
        itNode = metabolites.iterator();
        while (itNode.hasNext()) {
            pseudonode = (Node) itNode.next();
            label = g.getLabelText(pseudonode);
            
            // we only consider reaction nodes
            if (pseudoNodes.contains(label) == false) {
                // Only labels removed from pseudoNodes earlier in this loop, as some node's
                // partner, reach this skip, because metabolites and pseudoNodes are filled
                // together by the callers.
                continue;
            }

            // A missing key and a key mapped to null are treated alike: no partner.
            pseudolabel = (String) reactionNodes.get(label);
            if (pseudolabel == null) {
                // check if pseudonode is used only once
                EdgeCursor ec = pseudonode.inEdges();
                // Degrees are taken in the whole graph g, not just in the cycle. The single
                // in-edge is tried first; the out-edges are tried only when the in-edge count is
                // not 1.
                if (ec.size() == 1) {
                    ec.toFirst();
                    opposite = ec.edge().source();
                } else {
                    ec = pseudonode.outEdges();
                    if (ec.size() == 1) {
                        ec.toFirst();
                        opposite = ec.edge().target();
                    } else {
                        // jump to nextPath or next neighbor
                        System.err.println("SG:     not valid - jump to next path/neighbor");                                                    
                        return false;
                    }
                }

                System.err.println("SG:  only one PS: opposite=" + opposite);

                // The node at the other end must be a compound of this cycle; matching is done by
                // label, so any node carrying that compound label counts.
                String oppositeS = g.getLabelText(opposite);
                if (!compoundNodes.contains(oppositeS)) {
                    // jump to nextPath or next neighbor
                    System.err.println("SG:   not valid - jump to next path/neighbor");                                                    
                    return false;
                }
            } else if (pseudoNodes.contains(pseudolabel) || compoundNodes.contains(pseudolabel)) {

                // ok, at least one partner node for the pseudo node
                // now remove this partner node from pseudoNodes, since
                // it prohibits that another cycle is closed
                pseudoNodes.remove(pseudolabel);

            } else {
                // A partner label that is neither an unused pseudo label nor a compound of the
                // cycle makes the cycle invalid.
                System.err.println("SG:   not valid - jump to next path/neighbor");                                                    
                return false;
            }
        }
        // Every pseudo node passed, or was used up as another node's partner.
        return true;
    }

    // cycle BFS starting at the nodes with the highest degree
    public NodeCursor smallestCycleBFSNew(HashSet curSubGraph, Node n) {
        // Groups the nodes of degree above 1 (degree in g) by degree in a TreeMap and runs BFSmix
        // from each, highest degree first, keeping the smallest cycle found. The parameter n is
        // not read here; the start nodes come from the degree buckets.
        System.err.println("SG: smallestCycleBFS NEW starts");

        HashSet foundCycle = null;
        int minCycleSize = 0;

        // contains all active nodes (nodes with degree>1)
        TreeMap nodes = new TreeMap();
        Node v;
        Integer degreeOfv;
        HashSet activeNodes;
        // for using TreeMap.lastKey()
        Iterator it = curSubGraph.iterator();
        // goes through all nodes of the subgraph and sorts them w.r.t. their
        // degree
        // if the degree is > 1, they are added to the smaller graph
        while (it.hasNext()) {
            v = (Node) it.next();
            // Nodes of degree 0 or 1 never start a search, but BFSmix can still pass through them
            // because it tests only curSubGraph membership.
            if (v.degree() > 1) {
                degreeOfv = new Integer(v.degree());
                activeNodes = (nodes.containsKey(degreeOfv))
                              ? (HashSet) nodes.get(degreeOfv)
                              : new HashSet();
                activeNodes.add(v);
                System.err.println("SG: sort degree=" + degreeOfv + " nodes=" +
                                   activeNodes);
                // Nodes of equal degree share one bucket. Degrees 4,4,2 give {2:{c}, 4:{a,b}}, so
                // a and b, in HashSet order, are searched before c.
                nodes.put(degreeOfv, activeNodes);
            }
        }

        // ordered cycle search (first nodes with high degree)
        boolean first = true;


        while (nodes.size() > 0) {
            // lastKey is the highest remaining degree; the bucket is removed after all its nodes
            // are searched, which ends the loop once every bucket is done.
            degreeOfv = (Integer) nodes.lastKey();
            activeNodes = (HashSet) nodes.get(degreeOfv);
            System.err.println("SG: bfs start degree=" + degreeOfv + " nodes=" +
                               activeNodes);
            it = activeNodes.iterator();
            while (it.hasNext()) {
                v = (Node) it.next();

                // Bounded search first: the depth limit is three times the minimum, e.g. 9 for a
                // minimum of 3.
                HashSet cycle = BFSmix(v, curSubGraph, minNumberOfCompounds*3);
                // first is never set to false, so every node whose bounded search fails is
                // searched again with depth limit size-1. A cycle found that way is returned at
                // once, without comparing it with earlier finds.
                if (first && cycle== null) {
                  cycle = BFSmix(v, curSubGraph, curSubGraph.size() - 1);
                	if (cycle!=null) return new NodeCursorImplementation(cycle);
                }
                // result is null if no cycle found

                if (cycle != null) {
                    // Keeps the cycle with fewer nodes, and cloning the set leaves later BFSmix
                    // results separate from the stored best.
                    if (foundCycle == null || foundCycle.size() > cycle.size()) {
                        foundCycle = (HashSet) cycle.clone();
                        // stop here, if only trivial cycles are required
                        if (foundCycle!=null&&countCycleCompounds==minNumberOfCompounds){
	                            // countCycleCompounds was just set by checkCycle inside the BFSmix
	                            // run that produced this cycle; hitting exactly the minimum stops
	                            // the whole search.
	                            return new NodeCursorImplementation(foundCycle);
                        }
                    }
                }
            }
            // Removing the bucket lets lastKey move on to the next lower degree.
            nodes.remove(degreeOfv);
        }

        System.err.println("SG: smallestCycleBFS NEW finished: foundCycle=" +
                           foundCycle);
        if (foundCycle == null) {
            // return empty NC, if there is no cycle
            return new NodeCursorImplementation(new Vector());
        }
        return new NodeCursorImplementation(foundCycle);
    }

    /**
     * Compound count of the cycle checkCycle last accepted. BFS and BFSmix reset it to 0 on entry,
     * and smallestCycleBFSNew reads it after each BFSmix call.
     */
    private short countCycleCompounds = 0;

    //Cycle BFS including check for valid cycle
	public HashSet BFS(Node n, HashSet curSubGraph) {

		// Plain BFS with one path per node, listed start-first and ending at the parent. A
		// non-tree edge between two nodes closes a cycle through their deepest common ancestor;
		// the search stops at the first cycle checkCycle accepts and returns null if none is
		// accepted.
		System.err.println("SG: BFS starts startNode=" + n);

		NodeMap visited = g.createNodeMap();
		// at each node, the path comming from startnode is stored
		NodeMap paths = g.createNodeMap();

		LinkedList queue = new LinkedList();

		Node currentNode;
		Node successor;
		ArrayList currentPath, newPath;

		// current shortesCyle
		HashSet foundCycle = null;
		countCycleCompounds = 0;

		// The start's path is the empty list, so its children get [n] and deeper nodes get [n,
		// ..., parent].
		visited.setBool(n, true);
		paths.set(n, new ArrayList());
		// add startnode to the queue
		System.err.println();
		queue.add(n);

		// continue until queue is empty or a cycle is found
		search:
		while (queue.size() > 0) {

			currentNode = (Node) queue.getFirst();
			// the path from the startnode to the current node
			currentPath = (ArrayList) paths.get(currentNode);

			System.err
					.println("SG: currentNode=" + currentNode + " currentPath="
							+ currentPath + " " + "\tgetBool="
							+ visited.getBool(currentNode));

			// Neighbors in both directions, so cycles are undirected.
			NodeCursor suc = currentNode.neighbors();
			while (suc.ok()) {
				successor = suc.node();
				System.err.print("SG:  successor=" + successor);
				System.err.println("     getBool="
						+ visited.getBool(successor));

				// successor belongs to the current subgraph
				if (curSubGraph.contains(successor)) {
					Object mapObject2 = paths.get(successor);
					ArrayList sucPath = (ArrayList) mapObject2;
					// successor not yet visited
					if (!visited.getBool(successor)) {
						// First discovery fixes the node's only path for the rest of the search;
						// later routes to it are used only to close cycles.
						visited.setBool(successor, true);
						queue.add(successor);
						// Cloning keeps the parent's path unchanged while the child's copy grows
						// by one node.
						newPath = (ArrayList) currentPath.clone();
						newPath.add(currentNode);
						paths.set(successor, newPath);
						System.err.println("SG: \t  if setBool + newPath="
								+ newPath);
					}
					// successor is marked -> detect cycle
					else if (!currentPath.contains(successor) && !sucPath.contains(currentNode)) {

							// Tree edges are excluded by the test above: the successor must not be
							// on the current path, and the current node must not be on the
							// successor's path.
							System.err.println("SG:     else  sucPath="
									+ sucPath);

							// c ends as the index, in sucPath, of the deepest node that sucPath
							// shares with currentPath. Both are BFS tree paths from the same
							// start, so that common ancestor sits at the same index in currentPath
							// too.
							int c = 0;
							HashSet cycleNodes = new HashSet();

							// Example: start s, edges s–a, s–b, a–c, b–c. Paths a:[s], b:[s],
							// c:[s,a]. From b, sucPath [s,a] shares only s, so c=0 and the cycle
							// becomes {s,a} + {} + c + b = {s,a,c,b}.
							for (int i = sucPath.size() - 1; i >= 0; i--) {
								Node node1 = (Node) sucPath.get(i);
								System.err.println("SG:    for node=" + node1);
								if (currentPath.contains(node1)) {
									c = i;
									break;
								}
							}
							System.err.println("SG       index=" + c);
							//add current cycle to cycles
							for (int i = c; i < sucPath.size(); i++)
								cycleNodes.add(sucPath.get(i));
							// Starts at c+1 because the common ancestor was already added from
							// sucPath.
							for (int i = c + 1; i < currentPath.size(); i++)
								cycleNodes.add(currentPath.get(i));
							cycleNodes.add(successor);

							cycleNodes.add(currentNode);
							System.err.println("SG:   found cyclenodes="
									+ cycleNodes);

							// Too-small candidates are dropped before classification.
							if (cycleNodes.size()>=minNumberOfCompounds) {
								System.err.println("SG:   already foundCycle=" + foundCycle);
								
								// checkCycle returns the previous best (null here) unless it
								// accepts the candidate, so a non-null result means the first
								// valid cycle has been found.
								foundCycle=checkCycle(cycleNodes, foundCycle);
								if (foundCycle!=null) break search;
								
							}
					} else {
						System.err.println("SG:   back edge in the same path");
					}
				} else {
					System.err
							.println("SG:   neighbor not in current subgraph");
				}
				suc.next();
			}

			// remove from queue
			queue.removeFirst();
		}
		g.disposeNodeMap(visited);
		g.disposeNodeMap(paths);

		System.err.println("SG: BFS finshed: foundCycle=" + foundCycle);
		return foundCycle;
	}

	protected HashSet checkCycle(HashSet cycleNodes, HashSet foundCycle) {
        // Classifies the candidate the same way smallestCycleBFS does, then returns a clone of it
        // if it is valid and is either the first cycle or beats foundCycle (fewer nodes, or as
        // many nodes and more compounds); otherwise foundCycle is returned unchanged.
        // countCycleCompounds is updated only on acceptance.
        System.err.println("SG: checkCycle starts - foundCycle="+foundCycle);
        //check cycle within the metabolite graph
        short countCompounds=0;
        short countMainNodes=0;
        short countDoubles=0;
        HashSet compoundNodes = new HashSet();
        HashSet metabolites = new HashSet();
        HashSet pseudoLabels = new HashSet();
       
        // holds the key for the object (compound in a set of compounds)
        String compound;
        // Reads compoundKey and sideList, so getSmallestCycle must have set both before any search
        // that reaches this method.
        Iterator it = cycleNodes.iterator();
        while (it.hasNext()) {
            // the next node

            Node node = (Node) it.next();
            String tmpS = g.getLabelText(node);
            // A copy label is reduced to the text after its first '-' and counted as a copy;
            // splitNode builds labels in that form.
            if (tmpS.indexOf("!double!")>-1)
            {compound= tmpS.substring(tmpS.indexOf("-")+1); countDoubles++;
            } else compound=tmpS;
            // Compounds go into compoundNodes by their full label, copies included; everything
            // else goes into metabolites and pseudoLabels for the pseudo-node check.
            if (compoundKey.contains(compound)) { // it is a compound ...
        		countCompounds++;
        		compoundNodes.add(tmpS);
                if (sideList.contains(compound)==false) countMainNodes++;
            } else {
                // it is a reaction node or double node
                metabolites.add(node);
                pseudoLabels.add(tmpS);
            }
        }
        
        System.err.println("SG:    countCompounds="+countCompounds+"   countMainNodes="+countMainNodes+" minNumberOfCompounds="+this.minNumberOfCompounds);
        // does this cycle provide the minimum requirement ?
        if (countCompounds>=minNumberOfCompounds&&countMainNodes>0 && countCompounds/2>=countDoubles) {
        	
            // The same acceptance rule as in smallestCycleBFS: at least the minimum number of
            // compounds, one main compound, and copies at most half the compounds.
            System.err.println("SG: BFS: before update cycle="+foundCycle);
            // now check if all pseudo nodes are valid
            boolean foundNewCycle =checkPseudoNodesInCycle(
                        this.reactionNodes, metabolites,
                        pseudoLabels, compoundNodes);
            // A structurally fine cycle that fails the pseudo-node check changes nothing.
            if (foundCycle==null) {
                
                if (foundNewCycle) {
                    System.err.println("SG:if (cycle==null)");
                    countCycleCompounds=countCompounds;
                    
                    // Cloning matters because BFSmix clears and reuses its cycleNodes set for
                    // every comparison.
                    foundCycle = (HashSet) cycleNodes.clone();
                    }
            } else if (foundNewCycle&& (cycleNodes.size() < foundCycle.size() || 
            		(cycleNodes.size()==foundCycle.size()
            			&&countCompounds>countCycleCompounds))) {
            	System.err.println("SG:if (size < size)");                                                                  
                countCycleCompounds=countCompounds;
                
                foundCycle = (HashSet) cycleNodes.clone();                
               
                }
		}                                                      
		System.err.println("SG: checkCycle finsihed:   foundCycle="+foundCycle+"\n");
		return foundCycle;
	}

    // BFS with maximal depth and check for valid cycles
    public HashSet BFSmix(Node n, HashSet curSubGraph, int maxPathLength) {
        // BFS that keeps several paths per node, listed start-first and ending at the parent, with
        // a bound on depth. Each new route to a known node is compared with the earlier routes
        // there to close cycles; the first one checkCycle accepts ends the search, and null means
        // none was found within the bound.
        System.err.println("\nSG: BFSmix curSubGraph=" + curSubGraph);

        NodeMap visited = g.createNodeMap();
        // at each node, the paths comming from startnode is stored
        NodeMap paths = g.createNodeMap();
        LinkedList queue = new LinkedList();
        Node currentNode, successor;
        ArrayList curPaths, newPath, currentPath;

        // current shortesCyle
        HashSet foundCycle = null;
        HashSet cycleNodes = new HashSet();
       
        // Reset so that after the call the field describes only a cycle accepted during this
        // search.
        countCycleCompounds = 0;
        int countDiscoveredNodes = 1;

        // path entry
        QueueEntry entry;
        int depth, pathNo;
        
        int size = curSubGraph.size();

        // discover the startnode
        visited.setBool(n, true);
        // Null paths at the start act as the empty path and also keep routes back into the start
        // from forming cycles directly.
        paths.set(n, null);

        // add startnode with path length 0 to the queue
        queue.addFirst(new QueueEntry(0, n, 0));
        System.err.println("SG:\nstartnode=" + n);

        // continue until queue is empty
        search:
        while (queue.size() > 0) {
            // Entries are removed only after processing, so the queue stays first-in first-out and
            // depths never decrease along it.
            entry = (QueueEntry) queue.getFirst();
            if (entry == null) {
                queue.removeFirst();
                entry = (QueueEntry) queue.getFirst();
            }
            currentNode = entry.getNode();
            // Successors found from here are one level deeper; a path index in the entry selects
            // which of the node's paths is being extended.
            depth = entry.getDepth() + 1;
            pathNo = entry.getPathNo();
            // all paths from the startnode to the current node
            curPaths = (ArrayList) paths.get(currentNode);
            // the current path from the startnode to the current node
            currentPath = (curPaths == null) ? new ArrayList() : (ArrayList) curPaths.get(pathNo);

            // path already used for a cycle
            if (currentPath == null) {
                // A null path was used up by an earlier cycle (set to null below), so its queue
                // entry is dropped without expanding.
                queue.removeFirst();
                System.err.println("SG: path=null -> next queue entry");
                continue;
            }
            System.err.println("\nSG:  currentnode=" + currentNode + " depth=" +
                               depth + "\n paths=" + curPaths);

            NodeCursor suc = currentNode.neighbors();
            // traverse along the current path
            while (suc.ok()) {
                successor = suc.node();
                System.err.println("SG:\nsuccessor=" + successor + " discovered=" +
                                   visited.getBool(successor) + " paths=" +
                                   paths.get(successor));

                // successor belongs to the current subgraph
                if (curSubGraph.contains(successor)) {
                    // successor not yet visited
                    if (!visited.getBool(successor)) {
                        // A newly discovered node gets exactly one path: the current path plus the
                        // current node.
                        curPaths = new ArrayList(40);
                        visited.setBool(successor, true);
                        countDiscoveredNodes++;
                        newPath = new ArrayList(minNumberOfCompounds);
                        newPath.addAll(currentPath);
                        // Start-first order: the path of a child of the start is [n], of a
                        // grandchild [n, parent], and so on.
                        newPath.add(currentNode);
                        curPaths.add(newPath);
                        paths.set(successor, curPaths);
                        System.err.println("SG:successor: " + successor + " path=" + curPaths);
                        // add entry to queue
                        queue.add(new QueueEntry(0, successor, depth));
                    }
                    // successor is marked -> detect cycle
                    else if (paths.get(successor) != null) {
                        // Because depths never decrease along the queue, the first entry past
                        // maxPathLength means every later one is past it too, so the search stops
                        // and returns the best so far.
                        if (depth > maxPathLength) {
                            System.err.println("depth reached, countDiscovered=" +
                                               countDiscoveredNodes);
                            // break out of while loop
                            break search;
                        }
                        // get paths which point to successor
                        curPaths = (ArrayList) paths.get(successor);
                        newPath = new ArrayList();

                        // successor belongs to the current path
                        if (currentPath.contains(successor)) {
                            // Stepping onto a node already on the current path would only retrace
                            // it, so no path is added.
                            System.err.println("SG:  back edge");
                        }
                        else {
                            // The new route to successor is appended and queued with its index so
                            // the successor is expanded along it as well.
                            newPath.addAll(currentPath);
                            newPath.add(currentNode);

                            curPaths.add(newPath);

                            paths.set(successor, curPaths);
                            queue.add(new QueueEntry(curPaths.size() - 1, successor, depth));
                            System.err.println("SG: currentNodePath=" + currentPath);

                            // compare the new path with the older paths to the successor
                            for (int i = 0; i < curPaths.size() - 1; i++) {
                                // Compares the new route with each older, still unused path to
                                // successor; a path that passes through currentNode is skipped
                                // because its cycle would be degenerate.
                                cycleNodes.clear();
                                ArrayList sucPath = (ArrayList) curPaths.get
                                                    (i);
                                int c = -1;
                                int index;
                                System.err.println("SG:   currentSucPath=" + sucPath);
                                // Every stored path begins with the start node, and the start
                                // cannot be currentNode here (its own paths are null), so a shared
                                // node always exists.
                                if (sucPath != null && !sucPath.contains(currentNode)) {
                                    // explicit computation of the cycle
                                    if (currentPath.size() < sucPath.size()) {
                                        // New route shorter: find the deepest node of currentPath
                                        // that also lies on sucPath; the cycle is currentPath from
                                        // that node on plus sucPath after it. Example: edges s–a,
                                        // s–b, a–c, b–c; c holds [s,a]; from b, currentPath [s]
                                        // shares s, so the cycle is {s} + {a} + b + c.
                                        for (int k = currentPath.size() - 1; k >= 0; k--) {
                                            if (sucPath.contains(currentPath.get
                                                    (k))) {
                                                c = k;
                                                break;
                                            }
                                        }
                                        for (int k = c; k < currentPath.size(); k++) {
                                            cycleNodes.add(currentPath.get(k));
                                        }
                                        index = sucPath
                                                    .indexOf(currentPath.get(c)) + 1;
                                        for (int k = index; k < sucPath.size(); k++) {
                                            Node p = (Node) sucPath.get(k);
                                            cycleNodes.add(p);
                                        }
                                    } else {
                                        // The mirror case: scan sucPath from its end for a node on
                                        // currentPath, then take sucPath from there and
                                        // currentPath after that node.
                                        for (int k = sucPath.size() - 1;
                                                    k >= 0; k--) {
                                            if (currentPath.contains(
                                                    sucPath.get(k))) {
                                                c = k;
                                                break;
                                            }
                                        }
                                        for (int k = c; k < sucPath.size();
                                                    k++) {
                                            Node p = (Node) sucPath.get(k);
                                            cycleNodes.add(p);
                                        }
                                        index = currentPath
                                                    .indexOf(sucPath.get(c)) + 1;
                                        for (int k = index;
                                                    k < currentPath.size();
                                                    k++) {
                                            Node p = (Node) currentPath
                                                     .get(k);
                                            cycleNodes.add(p);
                                        }
                                    }
                                    // The older path i is then set to null, so no later cycle can
                                    // reuse that route and queue entries pointing at it are
                                    // skipped; a valid cycle accepted by checkCycle ends the whole
                                    // search.
                                    if (index >= 0) {
                                        cycleNodes.add(currentNode);
                                        cycleNodes.add(successor);
                                      
                                        // cycles have to be disjoint
                                        curPaths.set(i, null);
                                                System.err.println("SG: size="+cycleNodes.size()+" cyclenodes="+cycleNodes);
                                                if (cycleNodes.size()>=minNumberOfCompounds) {
                                                    foundCycle=checkCycle(cycleNodes, foundCycle);
                                                    if (foundCycle!=null){
                                                    	break search;
                                                    }
                                                }
                                    }

                                } else {
                                    System.err.println("SG:   next sucPath");
                                }
                            }
                            paths.set(successor, curPaths);
                        }
                    }
                } else {
                    System.err.println("SG: suc not in sg");
                }
                suc.next();
            }

            // Removed only now, after all neighbors were processed, keeping the head entry
            // readable during the loop.
            queue.removeFirst();
            System.err.println("SG: currentNode=" + currentNode + " paths=" +
                               paths.get(currentNode) + " foundCycle="+foundCycle);
        }

        g.disposeNodeMap(visited);
        g.disposeNodeMap(paths);

        System.err.println("SG: BFSmix finished foundCycle=" + foundCycle);
        return foundCycle;
    }

    protected NodeCursor getSmallestCycle(HashSet compoundKey, HashMap reactionNodes, ListOfSideCompounds sideL, boolean connectedOnly,
							 short minNumberOfCompounds, boolean handleWithDouble) {
        // Entry point for cycle search: stores the classification inputs in fields, picks
        // components, runs smallestCycleBFSNew on each component with more than two nodes and
        // keeps the smallest non-empty result. The return value is never null; no cycle gives an
        // empty cursor.
        System.err.println("SG:getSmallestCycle() start");
        long t2, t1 = System.currentTimeMillis();
        this.compoundKey=compoundKey;
        this.reactionNodes=reactionNodes;
        this.minNumberOfCompounds=minNumberOfCompounds;
        // Early-stop size: a cycle of exactly three times the minimum node count ends the
        // component loop, e.g. 9 nodes for a minimum of 3.
        int sizeOfCircle=minNumberOfCompounds*3;

        NodeCursor cycle = null;
        NodeCursor nc = null;
        Node startNode = null;
        // Only the first non-null side list is kept; sideL is ignored on later calls.
        if (this.sideList ==null) this.sideList = sideL;

        if (connectedOnly) {
            NodeCursor[] nCs;
            if (handleWithDouble) {
                // With copies present, undirected components are used; otherwise strongly
                // connected components, whose computation reverses and restores every edge of g.
                nCs = getConnectedComponents();
            } else {
                nCs = getStronglyConnectedComponents();
            }

            for (int i = 0; i < nCs.length; i++) {
                NodeCursor scc = nCs[i];
                System.err.println("SG:getSmallestCycle() component i=" + i);

                // Components of two or fewer nodes cannot hold a cycle of three or more distinct
                // nodes and are skipped.
                if (scc.size() > 2) { // if scc has more than 2 elements, we search for cycles
                    // convert selection to HashSet
                    HashSet curSubGraph = new HashSet();
                    Node currentNode = null;
                    int maxDegree = 0;
                    scc.toFirst();
                    while (scc.ok()) {
                        currentNode = scc.node();
                        curSubGraph.add(currentNode);
                        // The start is the highest-degree node whose label is not a reaction key,
                        // with the first such node winning ties. A component made only of reaction
                        // nodes leaves startNode as it was.
                        if (maxDegree < currentNode.degree()&&reactionNodes.containsKey(g.getLabelText(currentNode))==false) { //ignoring reaction nodes
                            maxDegree = currentNode.degree();
                            startNode = currentNode;
                        }
                        scc.next();
                    }

                    System.err.println("SG:Subgraph: getSmallestCycle: curSubGraph size=" + curSubGraph.size());

                    // The component is passed as a HashSet, which the searches use for membership
                    // tests.
                    nc = smallestCycleBFSNew(curSubGraph, startNode);
                    System.err.println("SG:\t nc=" + nc);
                    // we search for the shortest cycle
                    if (cycle != null) {
                        System.err.println("SG:\t cycle != null -> before=" +cycle);
                        // Empty results are ignored; a later component replaces the kept cycle
                        // only when strictly smaller.
                        if (nc.size()>0 && nc.size() < cycle.size()) {
                            cycle = nc;
                            System.err.println("SG:\t cycle != null -> after=" +
                                               cycle);
                            if (cycle!=null&&cycle.size()==sizeOfCircle){
                            	break;
                            }
                        }


                    } else {
                        if (nc.size()>0){
                        	cycle = nc;
                            System.err.println("SG:\t cycle == null -> " + cycle);
                            if (cycle!=null&&cycle.size()==sizeOfCircle){
                            	break;
                            }
                        }
                    }

                }
                System.err.println("SG:     size <= 2");
            }

        } else {
            // find smallest circle with ordered BFS
            Node currentNode = null;
            int maxDegree = 0;
            subGraph.toFirst();
            while (subGraph.ok()) {
                currentNode = subGraph.node();
                if (maxDegree < currentNode.degree()&&reactionNodes.containsKey(g.getLabelText(currentNode))==false) { //ignoring reaction nodes
                    maxDegree = currentNode.degree();
                    startNode = currentNode;
                }
                subGraph.next();
            }

            System.err.println("SG:Subgraph: getSmallestCycle: subGraph size=" + subGraph.size());
            // Without the component split the whole nodeSet is searched once, and the result is
            // kept only when it has at least the minimum number of nodes.
            nc = smallestCycleBFSNew(nodeSet, startNode);

            System.err.println("SG:\t else nc=" + nc);

            // we search for the shortest cycle
            if (nc.size()>=minNumberOfCompounds) {
                cycle = nc;
            }
        }
        System.err.println("SG:Subgraph: getSmallestCycle: cycle=" + cycle);
        t2 = System.currentTimeMillis();
        System.err.println("SG:Time: " + (t2 - t1) + " ms");
        System.err.println("SG:getSmallCycles(..) end cycle=" + cycle);
        // Callers always get a cursor; no cycle means an empty one.
        if (cycle == null) {
            // return empty NodeCursor
            cycle = new NodeCursorImplementation(new Vector());
        }
        return cycle;
    }

    /**
     * Returns the longest cycle (if it exists)
     * @return NodeCursor with the cycle or empty NodeCursor if no cycle exists.
     */
    public NodeCursor getLongestCycle() {
        // getCycles(true) stores all cycles under one key, so the array has at most one entry: the
        // longest cycle.
        System.err.println("SG:getLongestCycle() start");
        NodeCursor[] cycles = getCycles(true);

        // No cycle at all gives an empty cursor instead of an index error.
        if (cycles.length == 0) {
            // return empty NC, if there is no cycle
            return new NodeCursorImplementation(new Vector());
        }
        System.err.println("SG:getLongestCycle() end");
        // only the longest cycle is stored

        return cycles[0];
    }

    /**
     * Returns all the cycles of the subgraph
     * @param longestOnly
     * @return
     */
    // called by getallcycles and getlongestcycle
    protected NodeCursor[] getCycles(boolean longestOnly) {
        // Runs cycleDFS once per connected component, starting at the component's first node, with
        // one Hashtable collecting the cycles of all components. The node map is shared across
        // components; this works because cycleDFS unmarks every node on return.
        System.err.println("SG:getCycles(boolean longestOnly) start");
        long a, b;
        a = System.currentTimeMillis();

        Stack path;
        int depth = 0;

        // table to store all the cycles
        Hashtable cycles = new Hashtable();
        NodeMap visitedNodes = g.createNodeMap();

        // get connected components
        NodeCursor[] nCs = null;
        // Undirected components, matching cycleDFS's use of neighbors in both directions.
        nCs = getConnectedComponents();

        // for all connected components,
        // call recursive cycleDFS method
        for (int i = 0; i < nCs.length; i++) {
            NodeCursor scc = nCs[i];
            path = new Stack();
            HashSet curSubGraph = new HashSet();
            // Rewinds the component cursor, which getConnectedComponents left at its end, so
            // scc.node() returns the first node.
            scc.toFirst();
            while (scc.ok()) {
                curSubGraph.add(scc.node());
                scc.next();
            }
            // call recursive DFS for each entry point
            scc.toFirst();
            // recursive DFS to
            // -find cycles and
            // -to determine if a scc contains cycles
            cycleDFS(scc.node(), visitedNodes, curSubGraph,
                     depth + 1, path, cycles, longestOnly);
        }

        // not used anymore
        //free memory:
        g.disposeNodeMap(visitedNodes);

        // The array follows the Hashtable's value order, not cycle size.
        Iterator it = cycles.values().iterator();
        // convert hastable to array
        NodeCursor[] cycleArray = new NodeCursor[cycles.size()];
        b = System.currentTimeMillis();
        System.err.println("SG:Time: " + (b - a) + " ms");
        // display found cycles
        for (int i = 0; i < cycles.size(); i++) {
            cycleArray[i] = ((NodeCursor) it.next());
            System.err.println(i + ". " + cycleArray[i]);
        }
        System.err.println("SG:getCycles(boolean longestOnly) end ");
        return cycleArray;
    }

    /**
     * return the inverted induced subgraph
     * @return
     */
    public Subgraph invert() {
        // Complement relative to every node of g, returned as a new Subgraph on the same graph.
        System.err.println("SG:invert() start");
        Vector nc = new Vector();
        // Walks g's own node cursor, so the order follows the graph's node order.
        NodeCursor tmpcur = g.nodes();
        while (tmpcur.ok()) {
            if (!nodeSet.contains(tmpcur.node())) {
                nc.add(tmpcur.node());
            }
            tmpcur.next();
        }
        NodeCursorImplementation ncimpl = new NodeCursorImplementation(nc);
        System.err.println("SG:invert() end");
        return new Subgraph(g, ncimpl);
    }

    /**
     * Returns the union of this subgraph and the one given
     * @param ga the subgraph te perform the union with
     * @return a new subgraph with the union of the nodes given
     */
    public Subgraph union(Subgraph ga) {
        System.err.println("SG:union(Subgraph ga) start");

        // Starts from a copy of this set, so this subgraph is not changed.
        HashSet union = new HashSet(this.nodeSet);

        // Moves ga's cursor to its end as a side effect; the result's node order is HashSet order.
        ga.subGraph.toFirst();
        while (ga.subGraph.ok()) {
            union.add(ga.subGraph.node());
            ga.subGraph.next();
        }
        NodeCursorImplementation ncimpl = new NodeCursorImplementation(new
        		Vector(union));
        System.err.println("SG:union(Subgraph ga) end");

        return new Subgraph(g, ncimpl);
    }

    /**
     * Converts a YCursor to a Hashset
     * @param ygc the YCursor to transform
     * @return the HashSet
     */
    public HashSet convertCursorToSet(YCursor ygc) {
        // Works for node and edge cursors alike because it stores current() as a plain Object.
        HashSet set = new HashSet();
        ygc.toFirst();
        while (ygc.ok()) {
            set.add(ygc.current());
            ygc.next();
        }
        return set;
    }

    public NodeCursor invertNodeCursor(NodeCursor nc, Hashtable hashTable,
                                       Hashtable hashTable1, EdgeCursor ecOut, EdgeCursor ecIn,
                                       HashSet resHS, NodeMap isMainNodeMap) {
        // Splits selected nodes into copies so that each copy carries its own edges. The edges in
        // ecOut and ecIn are given out to the selected nodes: out-edges by source and in-edges by
        // target, each edge to the first selected node, in cursor order, that claims it. Returns
        // the new copies plus all subgraph nodes outside the selection.
        System.err.println("SG:invertNodeCursor(NodeCursor selection) start");
        HashSet selection = convertCursorToSet(nc);
        HashSet tmpHS = new HashSet();
        HashSet edges = new HashSet();
        HashSet ecOutHS = convertCursorToSet(ecOut);
        HashSet ecInHS = convertCursorToSet(ecIn);
        HashSet ecHSCopy = new HashSet();
        Iterator it;
        Edge e;
        Node node, currentnode;
        // The caller's tables are stored by reference, so the copy-to-original entries made below
        // are visible to the caller, and getDoublenodes and getDoubleedges return these same
        // tables.
        doublenodes = hashTable;
        doubleedges = hashTable1;
        this.isMainNodeMap=isMainNodeMap;
        nc.toFirst();
        while (nc.ok()) {
            edges.clear();
            currentnode = nc.node();

            // outedges
            ecHSCopy.clear();
            ecHSCopy.addAll(ecOutHS);
            // Iterates a snapshot so the claimed edges can be removed from the pool during the
            // loop, which keeps later nodes from claiming them.
            it = ecHSCopy.iterator();
            while (it.hasNext()) {
                e = (Edge) it.next();
                if (e.source() == currentnode) {
                    edges.add(e);
                    ecOutHS.remove(e);
                }
            }
            // inedges
            ecHSCopy.clear();
            ecHSCopy.addAll(ecInHS);
            it = ecHSCopy.iterator();
            while (it.hasNext()) {
                e = (Edge) it.next();
                if (e.target() == currentnode) {
                    edges.add(e);
                    ecInHS.remove(e);
                }
            }
            System.err.println("SG:currentnode=" + currentnode + " edges size=" +
                               edges.size());
            // Only nodes in resHS that claimed at least two edges are split; with one claimed edge
            // a node keeps it and gets no copy.
            if (edges.size() > 1 && resHS.contains(currentnode)) {
                // current node is a pseudo node with more than one partner node
                // now split node into two nodes
                System.err.println("split node=" + currentnode);

                // The copy is not linked to the original (addEdge is false) and is recorded as
                // copy → original.
                node = splitNode(currentnode, false);
                doublenodes.put(node, currentnode);
                // the double node inherits the main node flag
                this.isMainNodeMap.setBool(node, this.isMainNodeMap.getBool(currentnode));
                // move the edges to the double node
                Edge newEdge;
                it = edges.iterator();
                while (it.hasNext()) {
                    e = ((Edge) it.next());

                    if (e.source() == currentnode) { // outgoing edge
                        newEdge = g.createEdge(node, e.target());
                        System.err.println("SG:original edge = " + e +
                                           " double edge = " + newEdge);
                    } else { // incomming edge

                        newEdge = g.createEdge(e.source(), node);
                        System.err.println("SG:original edge = " + e +
                                           " double edge = " + newEdge);

                    }
                    // map the double edge to the original edge
                    doubleedges.put(newEdge, e);
                    // The original edge is hidden rather than removed, so it stays in g as the
                    // target of the copy-to-original edge mapping.
                    g.hide(e);

                }
                tmpHS.add(node);

            } else {
                // A node that is itself a copy is split again from its original, so every copy
                // maps straight to the original and carries a label built from the original's
                // label.
                if (edges.size() > 1 && doublenodes.containsKey(currentnode)) {
                    System.err.println("split double node=" + currentnode);

                    // current node is already a previously doublenode
                    Node originalNode = (Node) doublenodes.get(currentnode);
                    // The new copy's edges replace edges of the older copy that were themselves
                    // created by an earlier split.
                    node = splitNode(originalNode, false);
                    // the double node inherits the main node flag
                    this.isMainNodeMap.setBool(node, this.isMainNodeMap.getBool(originalNode));
                    doublenodes.put(node, originalNode);
                    // move the edges to the new double node
                    Edge newEdge;
                    it = edges.iterator();
                    while (it.hasNext()) {
                        e = ((Edge) it.next());
                        if (e.source() == currentnode) { // outgoing edge
                            newEdge = g.createEdge(node, e.target());
                            System.err.println("SG: old double edge = " + e +
                                               " new double edge = " + newEdge);

                        } else { // incomming edge

                            newEdge = g.createEdge(e.source(), node);
                            System.err.println("SG: old double edge = " + e +
                                               " new double edge = " + newEdge);
                        }
                        // Passes the mapping through: if copy edge e1 mapped to original e0, the
                        // new edge e2 maps to e0 and e1's entry is dropped before e1 is removed,
                        // since e1 is not an original edge.
                        doubleedges.put(newEdge, doubleedges.get(e));
                        doubleedges.remove(e);
                        g.removeEdge(e);

                    }
                    tmpHS.add(node);
                }

            }
            nc.next();
        }
        // Unselected subgraph nodes are carried over unchanged; selected nodes appear in the
        // result only through their new copies.
        subGraph.toFirst();
        while (subGraph.ok()) {
            if (!selection.contains(subGraph.node())) {
                // store the new selection
                tmpHS.add(subGraph.node());
            }
            subGraph.next();
        }
        System.err.println("SG:invertNodeCursor(NodeCursor selection) end");
        return new NodeCursorImplementation(tmpHS);
    }

    public Node splitNode(Node originalNode, boolean addEdge) {

        String label;
        Node v;
        System.err.println("SG:SubGraph: originalNode=" + originalNode);

        // create double node
        v = g.createNode();
        // The copy gets the original's width and height; no position is set.
        g.setSize(v, g.getWidth(originalNode), g.getHeight(originalNode));
        countDoubles++;
        // Label format "!double!<n>-<original label>". Cutting at the first '-' recovers the
        // original label even when that label contains '-' itself, e.g. "!double!3-A-B" gives
        // "A-B".
        label = "!double!" + countDoubles + "-" + g.getLabelText(originalNode);
        g.setLabelText(v, label);
        System.err.println("SG:Subgraph: double node created=" + v);
        // connect original node and double node if requested
        if (addEdge) g.createEdge(originalNode, v);

        return v;
    }

    public NodeCursor invertNodeCursorOld(NodeCursor selection) {
        // Subgraph nodes that are not in the selection, kept in the cursor's order and with no
        // node copied.
        System.err.println("SG: invertNodeCursorOld started: selection=" +
                           selection);
        HashSet tmpHS = new HashSet();
        selection.toFirst();
        while (selection.ok()) {
            tmpHS.add(selection.node());
            selection.next();
        }
        Vector tmpV = new Vector();
        subGraph.toFirst();
        while (subGraph.ok()) {
            if (!tmpHS.contains(subGraph.node())) {
                tmpV.add(subGraph.node());
            }
            subGraph.next();
        }
        System.err.println("SG: invertNodeCursorOld finished: nc=" + tmpV);
        return (new NodeCursorImplementation(tmpV));
    }

    /**
     * Returns the table object itself, so changes made through it affect this subgraph.
     */
    public Hashtable getDoublenodes() {
        return doublenodes;
    }

    public Hashtable getDoubleedges() {
        return doubleedges;
    }

    public NodeCursor unionNodeCursor(NodeCursor nc1, NodeCursor nc2) {
        System.err.println("SG:unionNodeCursor(NodeCursor nc1, NodeCursor nc2) start");
        // Duplicates present in both cursors appear once; both input cursors are left at their
        // ends.
        HashSet set = new HashSet();

        nc1.toFirst();
        while (nc1.ok()) {
            set.add(nc1.node());
            nc1.next();
        }
        nc2.toFirst();
        while (nc2.ok()) {
            set.add(nc2.node());
            nc2.next();
        }
        System.err.println("SG:unionNodeCursor(NodeCursor nc1, NodeCursor nc2) end");
        return new NodeCursorImplementation(new Vector(set));
    }

    /**
     * Returns the edges leaving the subgraph
     * @return a new EdgeCursor with the edges
     */
    public EdgeCursor outgoingEdges() {
        // Out-edges whose target lies outside nodeSet. A self-loop's opposite is the node itself,
        // which is in the set, so self-loops are excluded.
        System.err.println("SG: outgoingEdges() start");
        HashSet outgoingEdges = new HashSet();

        subGraph.toFirst();
        while (subGraph.ok()) {
            EdgeCursor edges = subGraph.node().outEdges();
            edges.toFirst();
            while (edges.ok()) {
                // For an out-edge, opposite of the source is the target.
                if (!nodeSet.contains(edges.edge().opposite(subGraph.node()))) {
                    System.err.println("SG: outgoingEdge=" + edges.edge());
                    outgoingEdges.add(edges.edge());
                }
                edges.next();
            }
            subGraph.next();
        }
        System.err.println("SG: outgoingEdges() end");
        return new EdgeCursorImplementation(outgoingEdges);
    }

    /**
     * Returns the edges pointing towards the subgraph
     * @return a new EdgeCursor with the edges
     */
    public EdgeCursor incomingEdges() {
        // In-edges whose source lies outside nodeSet; self-loops are excluded as in outgoingEdges.
        System.err.println("SG:incomingEdges() start");
        HashSet incomingEdges = new HashSet();

        subGraph.toFirst();
        while (subGraph.ok()) {
        EdgeCursor edges = subGraph.node().inEdges();
            edges.toFirst();
            while (edges.ok()) {
                if (!nodeSet.contains(edges.edge().opposite(subGraph.node()))) {
                    System.err.println("SG: " + "\t  incomingEdge=" + edges.edge());
                    incomingEdges.add(edges.edge());
                }
                edges.next();
            }
            subGraph.next();
        }
        System.err.println("SG:incomingEdges() end");
        return new EdgeCursorImplementation(incomingEdges);
    }

    public EdgeCursor edges(Subgraph interactionGraph) {
         // Edges in either direction between this subgraph's nodes and the given subgraph's nodes.
         // The HashSet keeps an edge once even when both of its ends are in both subgraphs and it
         // is met from each end.
         System.err.println("SG:edges(Subgraph s) start");
         HashSet edges = new HashSet();

         subGraph.toFirst();
         while (subGraph.ok()) {
             EdgeCursor edgCur = subGraph.node().edges();
             edgCur.toFirst();
             while (edgCur.ok()) {
                 if (interactionGraph.nodeSet.contains(edgCur.edge().opposite(subGraph.node()))) {
                     System.err.println("SG: " + "\t  outgoingEdge=" +
                                      edgCur.edge());
                    edges.add(edgCur.edge());
                 }
                 edgCur.next();
             }
             subGraph.next();
         }
         System.err.println("SG:outgoingEdges(Subgraph s) end");
         return new EdgeCursorImplementation(edges);
     }

    /**
      * Returns the edges leaving the subgraph
      * @param interactionGraph the interactionGraph to look for neighbors
      * @return a new EdgeCursor with the edges
      */
   public EdgeCursor outgoingEdges(Subgraph interactionGraph) {
        // Only out-edges of this subgraph whose target lies in the given subgraph, read straight
        // from its nodeSet field.
        System.err.println("SG:outgoingEdges(Subgraph s) start");
        HashSet outgoingEdges = new HashSet();

        subGraph.toFirst();
        while (subGraph.ok()) {
            EdgeCursor edgCur = subGraph.node().outEdges();
            edgCur.toFirst();
            while (edgCur.ok()) {
                if (interactionGraph.nodeSet.contains(edgCur.edge().opposite(subGraph.node()))) {
                    System.err.println("SG: " + "\t  outgoingEdge=" +
                                     edgCur.edge());
                    outgoingEdges.add(edgCur.edge());
                }
                edgCur.next();
            }
            subGraph.next();
        }
        System.err.println("SG:outgoingEdges(Subgraph s) end");
        return new EdgeCursorImplementation(outgoingEdges);
    }

    /**
     * Returns the edges pointing towards the subgraph
     * @param interactionGraph
     * @return a new EdgeCursor with the edges
     */
    public EdgeCursor incomingEdges(Subgraph interactionGraph) {
        // Only in-edges of this subgraph whose source lies in the given subgraph.
        System.err.println("SG:incomingEdges(Subgraph s) start");
        HashSet set = new HashSet();

        subGraph.toFirst();
        while (subGraph.ok()) {
            EdgeCursor edges = subGraph.node().inEdges();
            edges.toFirst();
            while (edges.ok()) {
                if (interactionGraph.nodeSet.contains(edges.edge().opposite(subGraph.node()))) {
                    System.err.println("SG: " + "\t  incomingEdge=" + edges.edge());
                    set.add(edges.edge());
                }
                edges.next();
            }
            subGraph.next();
        }
        System.err.println("SG:incomingEdges(Subgraph s) end");
        return new EdgeCursorImplementation(set);
    }

    /**
     * Moves the whole subgraph so that its center lies at x,y
     * @param x the new x position of the graph
     * @param y the new y position of the graph
     */
    public void moveTo(double x, double y) {
        System.err.println("SG:moveTo(double x, double y) start");
        // Moves by the offset between the target point and the bounding-box center: a box centered
        // at (2,13) moved to (10,10) shifts by dx=8, dy=-3.
        Geometry geom = getGeometry();
        moveSubgraph(x - geom.x, y - geom.y);
        System.err.println("SG:moveTo(double x, double y) end");
    }

    /**
     * Moves the whole subgraph including the bend points of its edges
     * @param dx variation in X
     * @param dy variation in Y
     */
    public void moveSubgraph(double dx, double dy) {
        // Shifts node centers and the bend points of induced edges by the same offset. Edges with
        // only one end in the subgraph keep their bends where they were.
        System.err.println("SG:moveSubgraph (double dx, double dy) start");
        System.err.println("SG:dx=" + dx + " dy" + dy);

        subGraph.toFirst();
        while (subGraph.ok()) {
            double dex = g.getCenterX(subGraph.node());
            double dey = g.getCenterY(subGraph.node());
            g.setCenter(subGraph.node(), dex + dx, dey + dy);
            subGraph.next();
        }
        // Uses edges(), so each induced edge's bends are shifted exactly once.
        EdgeCursor edgeCur = edges();
        edgeCur.toFirst();
        while (edgeCur.ok()) {
            Edge oldEdge = edgeCur.edge();

            EdgeLayout layout = g.getEdgeLayout(oldEdge);
            for (int i = 0; i < layout.pointCount(); i++) {
                YPoint point = layout.getPoint(i);
                double edx = point.getX();
                double edy = point.getY();
                layout.setPoint(i, edx + dx, edy + dy);
            }
            edgeCur.next();
        }
        System.err.println("SG:moveSubgraph end");
    }

    /**
     * Computes the rectangular area where the subgraph lies in respect to the
     * full image graph
     * @return a new geometry object where the subgraph lies
     */
    public Geometry getGeometry() {
        System.err.println("SG:getGeometry() start + subgraph=" + subGraph);
        // An empty subgraph gives an all-zero geometry instead of reading a first node that does
        // not exist.
        if (subGraph.size() == 0) {
            return new Geometry(0.0, 0.0, 0.0, 0.0);
        }
        double minX, maxX, minY, maxY;
        double x, y;
        double x2, y2;
        subGraph.toFirst();
        minX = g.getX(subGraph.node());
        maxX = g.getX(subGraph.node()) + g.getWidth(subGraph.node());
        // The vertical extent runs from getY down to getY plus height. A node at x=0, y=10, w=4,
        // h=6 spans x 0..4 and y 10..16, with center (2,13).
        minY = g.getY(subGraph.node());
        maxY = g.getY(subGraph.node()) + g.getHeight(subGraph.node());
        subGraph.next();
        while (subGraph.ok()) {
            x = g.getX(subGraph.node());
            x2 = x + g.getWidth(subGraph.node());
            if (x < minX) {
                minX = x;
            }
            if (x2 > maxX) {
                maxX = x2;
            }
            y = g.getY(subGraph.node());
            y2 = y + g.getHeight(subGraph.node());
            if (y < minY) {
                minY = y;
            }
            if (y2 > maxY) {
                maxY = y2;
            }
            subGraph.next();
        }
        // The Geometry holds the box center, not a corner: nodes spanning x 0..4 and 6..10 give
        // width 10 and centerX 5.
        double width = maxX - minX;
        double height = maxY - minY;
        double centerX = minX + width / 2;
        double centerY = minY + height / 2;
        System.err.println("SG:getGeometry() end x=" + centerX + " y=" + centerY + " w=" + width +
                         " h=" + height);

        return new Geometry(centerX, centerY, width, height);
    }

    /**
     * Tests nodeSet, not the cursor.
     */
    public boolean contains(Node v) {
        return nodeSet.contains(v);
    }


    public boolean remove(Node v) {
        // Rebuilds the cursor from the set so both stay in step; false means the node was not in
        // the subgraph.
        boolean success = nodeSet.remove(v);
        subGraph = new NodeCursorImplementation(nodeSet);
        return success;
    }

    public HashSet shortestPathBFS(HashSet map2Nodes, Node n, Node finalNode,
                                    HashMap reactionNodes, HashSet compoundNodes, NodeMap isJoinNode, boolean joinmetabolites) {
     // BFS from n over map2Nodes with a predecessor map. Each time finalNode turns up as a
     // neighbor, the path is rebuilt backward from currentNode and checked, and the first path
     // that passes ends the search. The result holds n, finalNode and the nodes between them, or
     // is empty when every path found was rejected.
     System.err.println("SG:\nshortestPathBFS nodes=" + map2Nodes);

     NodeMap visited = g.createNodeMap();
     // predecessor of each node on the path comming from startnode
     NodeMap preds = g.createNodeMap();
     LinkedList queue = new LinkedList();
     Node currentNode, finalNodeInSubgraph;
     HashSet shortestPath = new HashSet();

     // Mark 0 and a null predecessor for every allowed node; only the start is marked 1. The
     // start's null predecessor is what stops the backward walk below.
     Iterator it = map2Nodes.iterator();
     while (it.hasNext()) {
         Node node = (Node) it.next();

         // marked --> 0, preds --> null
         visited.setInt(node, 0);
         preds.set(node, null);
     }

     // --> n marked  1
     visited.setInt(n, 1);
     // add entry to queue
     queue.addFirst(n);
     System.err.println("SG: startnode=" + n + " endNode=" + finalNode);

     HashSet pseudoNodes = new HashSet();
     HashSet existingPseudoLabels = new HashSet();
     HashSet metabolites = new HashSet();
     String label;

     // continue until queue is empty
     while (queue.size() > 0) {
         // The head is removed with queue.remove at the end of this iteration, not with
         // removeFirst, after all its neighbors are handled.
         currentNode = (Node) queue.getFirst();
         System.err.println("\nSG: currentnode=" + currentNode + " marked=" +
                            visited.get(currentNode));
         System.err.println("SG: queue=" + queue);

         NodeCursor suc = currentNode.neighbors();
         suc.toFirst();
         neighbors:
         while (suc.ok()) {
             Node successor = suc.node();
             System.err.println("SG: successor=" + successor + " marked=" +
                                visited.getInt(successor));
             // successor belongs to new support graph
             if (map2Nodes.contains(successor)) {
                 System.err.println("SG:  nodes.contains successor");
                 // standard case --> new path
                 if (visited.getInt(successor) == 0) {
                     visited.setInt(successor, 1);
                     preds.set(successor, currentNode);
                     // add successor to the queue
                     queue.add(successor);
                 }
                 // finalNode is taken out of the queue so it is never expanded; the walk back
                 // starts at currentNode because finalNode's own predecessor may be an earlier
                 // neighbor.
                 if (successor == finalNode) {
                     queue.remove(successor);

                     // we restore the shortest path
                     shortestPath.clear();
                     pseudoNodes.clear();
                     existingPseudoLabels.clear();
                     metabolites.clear();
                     pseudoNodes.clear();
                     // traverse backwards starting at the end node of the path
                     Node node = currentNode;
                     // Walks predecessors toward the start. A join node on the way, or a start or
                     // end that is a join node, rejects this path, and the BFS then goes on with
                     // other neighbors.
                     backtrack:
                     while (true) {
                         // startnode reached?
                         if (preds.get(node) == null) {
                             // avoid duplications, by checking, if we start from non joined nodes
                             if (isJoinNode.getBool(node) || isJoinNode.getBool(successor)) {
                                 // Rejection empties the collected path but does not stop the BFS,
                                 // so a later meeting with finalNode can still yield a path.
                                 shortestPath.clear();
                                 break;
                             }
                             // The endpoints are added last, after all intermediate nodes.
                             shortestPath.add(n);
                             shortestPath.add(successor);

                             System.err.println("SG: size=" + shortestPath.size() + " path=" + shortestPath);

                             // With compoundNodes null no pseudo-node check is made and the first
                             // path reaching finalNode is accepted.
                             if (compoundNodes != null) {
                                 // check if the path contains pseudo nodes
                                 // if one of them does not have a partner node on the
                                 // path, the path is not valid
                                 String l = g.getLabelText(node);
                                 if (reactionNodes.containsKey(l)) {
                                     pseudoNodes.add(node);
                                     existingPseudoLabels.add(l);
                                 } else
                                     metabolites.add(l);
                                 l = g.getLabelText(successor);

                                 if (reactionNodes.containsKey(l)) {
                                     pseudoNodes.add(successor);
                                     existingPseudoLabels.add(l);
                                 } else
                                     metabolites.add(l);
                                 System.err.println("SG: reactionNodes=" +
                                                    reactionNodes);
                                 System.err.println("SG: pseudoNodes=" +
                                                    pseudoNodes);
                                 Node origin;
                                 // In this method metabolites holds labels, not nodes. A reaction
                                 // node without a partner must link, by its single in-edge or else
                                 // by its first out-edge, to a compound label or a path label; a
                                 // node with a partner label needs that label on the path or among
                                 // the compounds.
                                 Iterator itNode = pseudoNodes.iterator();
                                 while (itNode.hasNext()) {
                                     origin = (Node) itNode.next();
                                     String s = g.getLabelText(origin);
                                     String pseudoS = (String)
                                                      reactionNodes.get(s);

                                     System.err.println("SG:  node=" + origin +
                                                        " reactionNodes.get(node)=" + reactionNodes.get(s));

                                     // check if pseudonode is used only once
                                     if (pseudoS == null) {
                                         EdgeCursor ec = origin.inEdges();
                                         if (ec.size() == 1) {
                                             ec.toFirst();
                                             finalNodeInSubgraph = ec.edge().source();
                                         } else {
                                             ec = origin.outEdges();
                                             ec.toFirst();
                                             finalNodeInSubgraph = ec.edge().target();
                                         }
                                         System.err.println("SG:  only one PS: opposite=" + finalNodeInSubgraph);
                                         String sucS = g.getLabelText(finalNodeInSubgraph);
                                         if (!compoundNodes.contains(sucS) &&
                                             !metabolites.contains(sucS)) {
                                             // no valid path
                                             System.err.println("SG:  jump to next neighbor");
                                             shortestPath.clear();
                                             break backtrack;
                                         }
                                     }
                                     // no valid path
                                     else if (!existingPseudoLabels.contains(pseudoS) &&
                                              !compoundNodes.contains(pseudoS) &&
                                              !metabolites.contains(pseudoS)) {
                                         System.err.println("SG:  jump to next neighbor");
                                         shortestPath.clear();
                                         break backtrack;
                                     }
                                 }
                             }
                             // stop here, because we found a valid path
                             queue.clear();
                             // Clearing the queue and leaving the neighbor loop ends the whole BFS
                             // with this path.
                             break neighbors;
                         }
                         // Join nodes inside the path reject it just as join endpoints do.
                         if (isJoinNode.getBool(node)) {
                             System.err.println("SG:  pred=" + node + " joined = true");
                             shortestPath.clear();
                             break;
                         }
                         // Intermediate nodes are stored and classified by label (reaction or
                         // metabolite) for the check made once the start is reached.
                         shortestPath.add(node);

                         label = g.getLabelText(node);
                         if (reactionNodes.containsKey(label)) {
                             pseudoNodes.add(node);
                             existingPseudoLabels.add(label);
                         } else {
                             metabolites.add(label);
                         }
                         System.err.println("SG:    add to path pred=" + node);
                         node = (Node) preds.get(node);
                     }
                 }
             }
             suc.next();
         }
         // remove from queue
         queue.remove(currentNode);
         // visited mark 2 means expanded; only mark 0 is tested, so it acts like 1.
         System.err.println("SG: !!remove currentNode=" + currentNode +
                            " from queue");

         visited.setInt(currentNode, 2);
     }
     g.disposeNodeMap(visited);
     g.disposeNodeMap(preds);
     System.err.println("SG: shortestPath finished");

     return shortestPath;
 }

    public HashSet getShortestPath(Node source, Node target, HashMap reactionNodes, HashSet compoundNodes, NodeMap isJoinNode, boolean joinmetabolites) {
        // Searches only inside this subgraph's nodes.
        return shortestPathBFS(nodeSet, source, target, reactionNodes, compoundNodes, isJoinNode,  joinmetabolites);
    }

    public void printStack(Stack st) {
    	System.err.println("SG:Stack: ");
        // Prints the stack from bottom (index 0) to top.
        for (int i = 0; i < st.size(); i++)
            System.err.print(st.get(i) + ";");
        System.err.println();
    }

    
    public String toString() {
        // Concatenates the nodes' string forms, each followed by ';'; an empty subgraph gives an
        // empty string, and the shared cursor is left at its end.
        String erg = "";
        subGraph.toFirst();
        while (subGraph.ok()) {
            erg += subGraph.node() + ";";
            subGraph.next();
        }
        return erg;
    }

}
