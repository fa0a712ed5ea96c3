package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.CanonicMultiStageLayouter;
import y.view.Graph2D;

/**
 * Arranges the cycles, hierarchies and lonely nodes held in foundCycles, foundHiers and
 * foundLonelyNodes. These, doublenodes and layoutTools start as null and must be set before the
 * methods below use them.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {

    /**
     * holds the double nodes of the graph
     */
    private Hashtable doublenodes = null;

    /**
     * contain all subgraphs (cycles, hierarchies and lonely nodes)
     * of the current layout state
     */
    private HashSet foundCycles = null;
    private HashSet foundHiers = null;
    private HashSet foundLonelyNodes = null;


    /**
     * contains several tools for the layout
     */
    private LayoutTools layoutTools = null;

    /**
     * NodeMap that contains predcessor nodes that are already joined to
     * their successor nodes
     */
    private NodeMap joinedNodes;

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

    static int s = 1;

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
            componentsMap.clear();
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

                    entryMap.clear();
                    entrySG.clear();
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
            // their former subgraphs. The new center is also put into allSubgraphs.
            centerSG = new Subgraph(d, new NodeCursorImplementation(newSubgraphSet));
            allSubgraphs.add(centerSG);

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

}
