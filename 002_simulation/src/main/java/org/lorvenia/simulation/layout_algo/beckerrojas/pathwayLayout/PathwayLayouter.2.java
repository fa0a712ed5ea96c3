package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.CanonicMultiStageLayouter;
import y.view.Graph2D;

/**
 * A multi-stage layouter step that shortens long edges crossing too many others. It does this by
 * giving an end node a double placed near the other end. Nodes whose label contains "!double!" are
 * treated as such doubles.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

    /**
     * With 2, an edge that crosses 3 others counts as too long.
     */
    private int maxAllowedInts = 2; //no of permitted edge intersections (paramter)
    /**
     * Maps a copy edge to the hidden edge it replaces.
     */
    private Hashtable doubleedges = null;
    /**
     * Maps a double node to its original node.
     */
    private Hashtable doublenodes = null;
    /**
     * Maps an original edge to its current copy; this is the reverse of doubleedges.
     */
    public Hashtable copyToDoubleEdge = null;
    /**
     * Maps an original node to the HashSet of its doubles.
     */
    public Hashtable copyToDoubleNode = null;

    private HashSet compoundKey = null;
    private HashSet foundCycles = null;
    private HashSet foundHiers = null;
    private HashSet foundLonelyNodes = null;

    private LayoutTools layoutTools = null;

    private NodeMap isMainNodeMap = null;

    private ArrayList allGraphEdges = null;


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
            allGraphEdges.add((Edge) allEdgesCursor.edge());
            System.err.println("PL: \t" + (Edge) allEdgesCursor.edge());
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
                                   (double) graph.getX(target) + " y=" +
                                   (double) graph.getY(target));
                System.err.println("PL: \t  source=" + source + " x=" +
                                   (double) graph.getX(source) + " y=" +
                                   (double) graph.getY(source));
                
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
                                   (double) graph.getX(oppositeNode) + " y=" +
                                   (double) graph.getY(oppositeNode));

                System.err.println("PL: \t oppositeNode edges:");
                EdgeCursor edgeCursor = oppositeNode.edges();
                while (edgeCursor.ok()) {
                    System.err.println("PCL: \t   " +
                                       (Edge) edgeCursor.edge());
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
                                    graph.getCenter(newNode) + " y=" + (double) graph.getCenterY(newNode));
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
                            (double) graph.getCenterY(newNode));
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
                                       (double) graph.getX(newNode) + " Y=" +
                                       (double) graph.getY(newNode));

                    // The new edge now counts for later crossing tests, and the hidden one no
                    // longer does.
                    allGraphEdges.add(oldEdge);

                    doubleedges.remove(currentEdge);
                    allGraphEdges.remove(currentEdge);

                    System.err.println("PL: \t newEdge=" + oldEdge);
                    System.err.println("PL: \t  target=" + oldEdge.target() + " x=" +
                                       (double) graph.getX(oldEdge.target()) +
                                       " y=" + (double) graph.getY(oldEdge.target()));
                    System.err.println("PL: \t  source=" + oldEdge.source() + " x=" +
                                       (double) graph.getX(oldEdge.source()) +
                                       " y=" + (double) graph.getY(oldEdge.source()));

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
                        nodeWithTooLongEdge1 = isSource ? (Node) currentEdge.source():
                                         (Node) currentEdge.target();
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
 * Distance to a double mapped to that double. A double at exactly the same distance as an earlier
 * one replaces it here.
 */
TreeMap doublesWithShortEdgeLength = new TreeMap();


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
                   (double)graph.getX(doubleNode) +
                   " y=" +
                   (double)graph.getY(doubleNode));
           System.err.println("PL: \t edges:");
           EdgeCursor edgeCursor =
                   doubleNode.edges();
           while (edgeCursor.ok()) {
               System.err.println("PL: \t   " +
                       (Edge) edgeCursor.edge());
               edgeCursor.next();
           }
           // The distances are used only to order the candidates.
           double x0 = (double)graph.getX(doubleNode);
           double y0 = (double)graph.getY(doubleNode);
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
                                          (Node) currentEdge.source() :
                                          (Node) currentEdge.target();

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
                                     (double)graph.getX(doubleToConnect) + " y=" +
                                     (double)graph.getY(doubleToConnect));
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
                          doubleedges.put(nodeEdge, oldEdge);
                          copyToDoubleEdge.put(oldEdge, nodeEdge);
                          copyToDoubleEdge.remove(doubleedges.get(currentEdge));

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
                                  sumX += (double)graph.getCenterX(nodeChangeCenter);
                                  sumY += (double)graph.getCenterY(nodeChangeCenter);
                                  System.err.println("PL: x="+sumX+ " y="+sumY);
                                  neighborIndex++;
                                  nc_opposite.next();
                              }
                              System.err.println("PL: changeCenter="+sameSG);
                              if (sameSG)
                                  graph.setCenter(doubleToConnect,
                                                  (double) (sumX / 2.0d),
                                                  (double) (sumY / 2.0d));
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
                                  Edge currentEdgeOnNode = (Edge)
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
                                      sumX += (double)graph.getCenterX(neighborCursor.node());
                                      sumY += (double)graph.getCenterY(neighborCursor.node());
                                      neighborCursor.next();
                                  }
                                  System.err.println("PL: changeCenter to x="+sumX/2+" y="+sumY/2);
                                  graph.setCenter(nodeToCheckIn,
                                               (double) (sumX / 2.0d),
                                               (double) (sumY / 2.0d));
                              }
                              else {
                                  graph.setCenter(nodeToCheckIn,
                                               (double)graph.getCenterX(doubleToConnect),
                                               (double)graph.getCenterY(doubleToConnect));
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


}
