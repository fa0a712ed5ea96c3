package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.lorvenia.simulation.GraphicalEdge;
import org.lorvenia.simulation.GraphicalNode;
import org.lorvenia.simulation.GraphicalReaction;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.CanonicMultiStageLayouter;
import y.layout.circular.SingleCycleLayouter;
import y.view.Graph2D;

/**
 * Layouter for a reaction network.
 */
public class PathwayLayouter extends CanonicMultiStageLayouter {
	SingleCycleLayouter circLayouter;
	
	private Hashtable doubleedges = null; //auxiliary edges of the subgraph mapped to
									// the copy edges they replace
	private Hashtable doublenodes = null; //auxiliary nodes of the subgraph mapped to
									// the nodes they were split from
	private Hashtable reactionKey = null; //maps the original edges to their 
									// 			corresponding Reactions
	private HashSet compoundKey = null; //set of compound nodes
	private Hashtable copyToOrigEdge = null; //mapping between the copy of the edge
										// and its origin
	private Hashtable origToCopyNode = null; //mapping between the original node and
										// its copy
	
	/**
	 * Acess to tools for common operations of the subgraph.
	 */
	private LayoutTools layoutTools = null;
	
	/**
	 * Marks the main nodes; split nodes inherit the mark of their origin.
	 */	 
	private NodeMap isMainNodeMap = null;
	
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
	
	/*
	 * Temporary auxiliary vectors, reused by doHierarchicLayout.
	 */
	private Vector nodes = new Vector();
	/**
	 * These vectors are cleared and refilled by each call, so two calls must not overlap.
	 */
	private Vector subgraphEdges = new Vector();
	private Vector nodesWithOutEdges = new Vector();

    HashMap nodeToHiers;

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
	
}
