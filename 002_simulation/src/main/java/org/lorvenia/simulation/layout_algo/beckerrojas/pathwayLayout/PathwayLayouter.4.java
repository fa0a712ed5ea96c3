package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.organic.OrganicLayouter;
import y.view.Graph2D;

/**
 * Main layouter class.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

/**
 * Looked up here to find the subgraph a super node stands for. A missing entry makes a node count
 * as neither connected nor disconnected.
 */
Hashtable superMap;

private HashSet foundCycles = null;
private HashSet foundHiers = null;
private HashSet foundLonelyNodes = null;

private LayoutTools layoutTools = null;

private Vector innerRestV = new Vector();
private HashSet outerRest = new HashSet();
private Vector outerSuperV = new Vector();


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
                Object element = (Object) iter.next();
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
                                // The center subgraph from the previous round is skipped. A
                                // subgraph becomes a super node only when it is not smaller than
                                // the smallest seen so far.
                                for (Iterator iter = allsubgraphs.iterator(); iter.hasNext();) { //place the smallest subgraph in center, the others become super nodes
                                        Subgraph hier = (Subgraph) iter.next();
                                        if (hier == centerSubgraph) {
                                                continue;
                                        }
                                        if (hier.nodes().size() < smallestSubgraphSize) { //smallest yet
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

//the centers of mass of the super nodes, by index in the outer rest

private Vector centerOfMassV = new Vector(20,10); //so we dont have to make a new Vector each time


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

}
