/*
 * Turns a vector of GraphicalReaction objects into a yFiles Graph2D, has PathwayLayouter place
 * that graph, and writes the resulting positions, duplicated compound nodes and edge bends back
 * into the reactions. doLayout first builds the copy graph with createGraph2DAllPS. It then either
 * lays out the whole graph in one pass or, when compartments are enabled, does the following: it
 * lays out each compartment as a Subgraph twin, arranges the compartment boxes and loose nodes in
 * a helper graph with a force-directed pass, and copies those positions back. Hashtables shared by
 * all methods link reaction node IDs to copy nodes, copy edges to reaction edges in both
 * directions, and copy edges to their reaction. For that reason the graph must be built before the
 * layout, and updateReactions must run after it. getGraph2D reads the layouter's duplicated nodes
 * and edges to finish labels, so it belongs after doLayout.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas;

import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.lorvenia.simulation.GraphicalEdge;
import org.lorvenia.simulation.GraphicalNode;
import org.lorvenia.simulation.GraphicalReaction;
import org.lorvenia.simulation.ReactionLayouter;
import org.lorvenia.simulation.SBMLUtils;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.LayoutOptions;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.ListOfSideCompounds;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.PathwayLayouter;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.Subgraph;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.view.Graph2D;

/**
 * Holds one network's reactions plus the lookup tables that link them to the copy graph. The maps
 * are filled while the graph is built and are not cleared later, so their contents describe one
 * doLayout run and the getGraph2D call that follows it.
 */
public class BeckerRojasLayouter {

    /**
     * Created inside doLayout, so it is null before that call. getGraph2D, updateReactions,
     * updateEdges and updateCoordinates all dereference it, which means they need doLayout to have
     * run first.
     */
    private PathwayLayouter  layout = null;
    /**
     * Static, so the counter is shared by every instance in the JVM. It is incremented before each
     * new GraphicalNode is built for a split or duplicated compound, and its value is appended to
     * "Double" so that every such node gets a different number.
     */
    private static int countNew = 0;
    /**
     * The copy graph that the layouter works on. createGraph2DAllPS or createGraph2D replaces it
     * with a fresh Graph2D, and every lookup table below refers to nodes and edges of this graph.
     */
    private Graph2D graph2D = null;
	/**
	 * The complete input network, kept as the same vector that was passed in. Most loops walk it
	 * from the last index down to 0.
	 */
	private Vector reactions = new Vector();
	/**
	 * A reusable buffer holding the reactions of one compartment, so that updateReactions can run
	 * per compartment right after that compartment's layout.
	 */
	private Vector reactionsPart = new Vector();
	/**
	 * Maps each copy edge to the GraphicalReaction it came from. createEdge2D fills it, and
	 * checkDoubleCompoundsInOneReaction re-keys entries when it rewires an edge. It is handed to
	 * PathwayLayouter and read in getGraph2D to find a reaction's edges.
	 */
	private Hashtable reactionKey = new Hashtable();
	
	//copy edge -> edge of the SBML Model
	private Hashtable copyToOrigEdge = new Hashtable();
	
	/**
	 * The reverse of copyToOrigEdge. In getGraph2D, one edge per reaction is rebound to the
	 * pseudo-to-pseudo edge that carries the modifier label.
	 */
	private Hashtable origToCopyEdge = new Hashtable();
	public Hashtable getOrigToCopyEdge(){
		return origToCopyEdge;
	}
	
	//copy node -> node of the SBML Model
	private Hashtable copyToOrigNode = new Hashtable();
	
	/**
	 * Keyed by GraphicalNode ID strings, not by node objects, so a compound that appears in
	 * several reactions resolves to one copy node. Pseudo node IDs may be aliased here to a
	 * substrate, product or the other pseudo node, and new "Double" node IDs are added as they are
	 * created.
	 */
	private Hashtable origToCopyNode = new Hashtable();
	public Hashtable getOrigToCopyNode(){
		return origToCopyNode;
	}
	
	/**
	 * Maps each copy node to the set of reactions it takes part in. createNodes2D uses it to
	 * notice a compound that is both product and substrate of one reaction.
	 * splitGraphInCompartments uses it to collect the reactions that belong to a compartment.
	 */
	private Hashtable copyNodeToReactions = new Hashtable();
	/**
	 * Maps the original GraphicalNode of a compound that is a product of a reaction to the second
	 * GraphicalNode created when the same compound also appears as a substrate of that reaction.
	 * Each pair is made once and reused on later encounters.
	 */
	private Hashtable sameCompoundInOneReaction = new Hashtable();
	/**
	 * Maps a pseudo node's label to its partner pseudo node's label, or to null when a reaction
	 * has only one pseudo node. splitGraphInCompartments uses containsKey on labels to tell
	 * reaction nodes from compounds.
	 */
	private HashMap reactionNodes = new HashMap();
	/**
	 * Compound copy nodes and their label texts. These are passed to PathwayLayouter together with
	 * the other maps.
	 */
	private HashSet compounds = new HashSet();
	private HashSet compoundsText = new HashSet();
	/**
	 * IDs already turned into copy nodes, so that a compound shared by several reactions is
	 * created only once.
	 */
	private HashSet nodeIds = new HashSet();
	private HashSet graphicalNodes = new HashSet();
	/**
	 * The side compound list handed to the layouter. updateCoordinates and createGraphicalNode
	 * also read it to set each node's side compound flag by label or name.
	 */
	private ListOfSideCompounds sideList = new ListOfSideCompounds();
	/**
	 * Set to true by doLayout after createGraph2DAllPS has given every reaction two pseudo nodes
	 * of its own. When true, getGraph2D and updateReactions take the uniform branch instead of the
	 * per-reaction-type branches that match createGraph2D.
	 */
	private boolean allPSUsed = false;
	/**
	 * A scratch vector for passing a single pseudo node to createNodes2D or updateCoordinates. It
	 * is cleared before each use.
	 */
	private Vector help = new Vector();
	/**
	 * Scratch references to the current reaction's vectors. Several methods overwrite them per
	 * reaction, so their contents reflect the most recent assignment, not a fixed reaction.
	 */
	private Vector pseudoNodes, substrates, products, modifiers;
	/**
	 * Reset by splitGraphInCompartments. In doLayout, a node outside every compartment is looked
	 * up here to continue from it, or from the node it maps to, along its outgoing edges.
	 */
	private HashMap psWithoutCompartment;
	/**
	 * A coarse graph with one node per compartment, sized to the compartment's geometry, plus one
	 * node per copy node that lies outside every compartment. It exists only during the
	 * compartment branch of doLayout.
	 */
	private Graph2D helpGraph;
	/**
	 * helpEdgeToCopy and helpNodeToCopy map helper graph edges and loose nodes back to graph2D,
	 * and copyToHelpNode is the reverse map for nodes. compToReactions maps a compartment name to
	 * the reactions touching it.
	 */
	private HashMap helpEdgeToCopy, helpNodeToCopy, copyToHelpNode, compToReactions;
	
	private RandomAccessFile datafile = null;
    /**
     * A prefix that doLayout extends with five option values and ".txt" to name the statistics
     * file.
     */
    private String filename = "timeData-";
    /**
     * Replaces the side compound list. It has to be set before doLayout creates the layouter,
     * because the list object is passed to the layouter there.
     */
    public void setSideList(ListOfSideCompounds sideList1){
        this.sideList = sideList1;
    }
    
    /**
     * Defaults to a fresh LayoutOptions. doLayout reads useCompartments and the values used in the
     * statistics file name from it.
     */
    private LayoutOptions layoutOptions = new LayoutOptions();
    /**
     * The file stream for output.txt and the PrintStream that the constructor installs as
     * System.err. doLayout closes both.
     */
    FileOutputStream stream;
    PrintStream stream2;
    
	/**
	 * The options object is stored by reference and handed to PathwayLayouter when doLayout runs,
	 * so changes made to it before that call still take effect.
	 */
	public void setOptions(LayoutOptions lo) {
        System.err.println("BR: options="+lo);
	    layoutOptions = lo;
	}
	
	/**
	 * Constructor
	 * @param reac vector with datastruct.GraphicalReaction - complete network 
	 */
	public BeckerRojasLayouter (Vector reac) {
	    
	    // Redirects System.err for the whole JVM to output.txt in the working directory. From here
	    // on, every later System.err line in this class and elsewhere goes to that file. If the
	    // file cannot be opened, System.err stays as it was, the failure is reported on
	    // System.out, and both stream fields remain null.
	    try {
            stream = new FileOutputStream("output.txt");
            stream2 = new PrintStream(stream);
            System.setErr(stream2);
        } catch (IOException ioe) {
            System.out.println("\nNo writing permissions!!\n" +
            "File for debugging informations could not be created.\n\n" +
            ioe.getStackTrace());
        }
        // The vector is kept by reference. updateReactions later changes the GraphicalReaction
        // objects and the node vectors inside it in place, and getGraphicalReactions returns this
        // same vector.
        reactions = reac;
	    System.err.println("Advanced Becker-Rojas"+
	            " no. of reactions="+reactions.size());   
	}//constructor
	
	/**
	 * doLayout is the main method and is responsible for the whole layout process.
	 * It makes sure that all the required subroutines are called.
	 */
	public void doLayout () {
	    // Start of the whole run, used only for usedTimeALL in the statistics record.
	    long startTime = System.currentTimeMillis();
		System.err.println("BR: doLayout()");
		// An empty network closes the debug stream and leaves graph2D unbuilt. Nothing is laid out
		// and no statistics are written.
		if (reactions.size() == 0) {
			if (stream2 != null) stream2.close();
			return;
		}
		// Builds the copy graph with both pseudo nodes for every reaction. Setting allPSUsed right
		// after it makes later steps treat all reactions alike instead of by reaction type.
		createGraph2DAllPS();
        allPSUsed = true;
        System.err.println("BR:  created graph: ");
        // Dumps every node's center, size and neighbours to the redirected error stream before the
        // layout.
        NodeCursor nc = graph2D.nodes();
        while (nc.ok()){
            Node n = nc.node();
            System.err.println("PL: node: "+n+" coord:" +
                    " center x="+graph2D.getCenterX(n)+" y="+graph2D.getCenterY(n)+
                    " w="+graph2D.getWidth(n)+" h="+graph2D.getHeight(n));
            EdgeCursor ec = n.outEdges();
            while (ec.ok()) {
                System.err.println("PL: \tout: "+ec.edge().target());
                ec.next();
            }
            ec = n.inEdges();
            while (ec.ok()) {
                System.err.println("PL: \tin: "+ec.edge().source());
                ec.next();
            }
            nc.next();
        }

		// Node and edge counts before layout, compared with the counts after layout to decide
		// whether dataBug.txt receives the full before and after listings.
		int before = graph2D.nodes().size();
        
        // Text snapshot of the graph before layout. It is written out only if the layout ends with
        // fewer nodes or edges than it started with.
        StringBuffer sb = new StringBuffer();
        sb.append("before nodes:"); sb.append(graph2D.nodes().size()); sb.append("\n");
        NodeCursor nc2 = graph2D.nodes();
        while (nc2.ok()) {
            sb.append(nc2.node()); sb.append("\n");
            nc2.next();
        }
        sb.append("edges:"); sb.append(graph2D.edges().size()); sb.append("\n");
        EdgeCursor ec2 = graph2D.edges();
        while (ec2.ok()) {
            sb.append(ec2.edge()); sb.append("\n");
            ec2.next();
        }
        int beforeEdges = graph2D.edges().size();

        // Degree statistics for the record. The local help holds the degree sum and hides the
        // Vector field of the same name. averageDegree uses integer division, so 10 nodes with a
        // degree sum of 27 give 2.
        int maxDegree = 0;
		int minDegree = Integer.MAX_VALUE;
		int help = 0;
		NodeCursor nc3 = graph2D.nodes();
		while (nc3.ok()) {
			int degree = nc3.node().degree();
			if (maxDegree < degree) maxDegree = degree;
			if (minDegree > degree) minDegree = degree;
			help += degree;
			nc3.next();
		}
		int averageDegree = help/graph2D.nodes().size();
		
		// First holds the start time of the layout phase, then is overwritten with the elapsed
		// milliseconds in either branch.
		long startTimeLayout = System.currentTimeMillis();
		// The layouter receives the shared maps by reference. Its record of double nodes, double
		// edges and split nodes is what updateReactions and getGraph2D later query.
		layout = new PathwayLayouter(reactionKey, compounds, compoundsText,
		        copyToOrigEdge, origToCopyNode, sideList, reactionNodes);
	    layout.setLayoutOptions(layoutOptions);
        if (layoutOptions.useCompartments) {
	        // The result maps each compartment name to the set of copy nodes in it, including the
	        // reaction nodes that splitGraphInCompartments attached to it.
	        HashMap h = splitGraphInCompartments();
			Subgraph subgraph;
			Graph2D smallGraph;
			Geometry geo;
			Node node;
			Edge targetEdge;
			Node startNode;
			HashSet nodeSet;
			HashMap compartments = new HashMap();
			HashMap subgraphs = new HashMap();
			HashMap psNodes = new HashMap();
		    helpEdgeToCopy = new HashMap();
		    helpNodeToCopy = new HashMap();
		    copyToHelpNode = new HashMap();
		    helpGraph = new Graph2D();
			// First pass: each compartment is laid out on its own twin graph, the result is
			// written back into graph2D, and that compartment's reactions are updated at once. Its
			// bounding geometry then becomes one node of helpGraph.
			for (Iterator iterNodes = h.keySet().iterator(); iterNodes.hasNext();) {
				String compartment = (String)iterNodes.next();
				nodeSet = (HashSet)h.get(compartment);
				System.err.println("BR: nodes="+nodeSet);			
				// Subgraph reads graph2D through a cursor over just this compartment's node set.
				subgraph = new Subgraph(graph2D, new NodeCursorImplementation(nodeSet));
				smallGraph = subgraph.createTwin();
				// Layout runs on the twin, so graph2D is only changed by synchronizeWithTwin on
				// the next line.
				layout.doLayout(smallGraph); //Layout
				subgraph.synchronizeWithTwin(smallGraph);
				// The buffer is cleared so that only this compartment's reactions are passed.
				// compToReactions has an entry for every compartment name, even if its set is
				// empty.
				reactionsPart.clear();
				reactionsPart.addAll((HashSet)compToReactions.get(compartment));
				updateReactions(reactionsPart);
				geo = subgraph.getGeometry();
				// The helper node takes the compartment's geometry and its name as its label.
				// compartments and subgraphs record this node and the Subgraph in both directions.
				node = helpGraph.createNode(geo.x, geo.y, geo.width, geo.height, 
										compartment);
				compartments.put(node, subgraph); 
				subgraphs.put(subgraph, node);
				System.err.println("BR: nodes="+nodeSet);
				// Records which Subgraph each copy node belongs to. The second pass uses this to
				// classify the target of every edge leaving a compartment.
				for (Iterator iterator = nodeSet.iterator(); iterator.hasNext();) {
					Node node2 = (Node)iterator.next();
					System.err.println("BR:  node="+node2);
					psNodes.put(node2, subgraph);
				}//nodeIt
			}//for all compartments
			// Second pass: every edge leaving a compartment becomes one or more helper graph
			// edges. The target is either another compartment's node or a chain of helper nodes
			// for copy nodes outside every compartment.
			for (Iterator iterNodes = compartments.keySet().iterator(); iterNodes.hasNext();) {
				startNode = (Node)iterNodes.next();
				subgraph =  (Subgraph)compartments.get(startNode);
				for (EdgeCursor e = subgraph.outgoingEdges(); e.ok(); e.next()) {
				    Edge origEdge = e.edge();
					// Reuses the subgraph variable for the compartment of the edge's target. It is
					// null when the target lies in no compartment.
					subgraph = (Subgraph)psNodes.get(origEdge.target());
					if (subgraph == null) {
						Node origNode = origEdge.target();
						// A loose target gets a helper node only on first sight. Later edges to it
						// connect to the existing helper node, through the else branch below.
						if (!copyToHelpNode.containsKey(origNode)) {
							Node helpNode = createHelpNodeEdge(origNode, origEdge,
							        startNode); 
							// For a loose target listed in psWithoutCompartment, the walk goes one
							// step further. It continues either from the mapped node, which also
							// gets its own helper node, or from the target itself, and follows the
							// outgoing edges of whichever node it continues from.
							if (psWithoutCompartment.containsKey(origNode)) { 
								EdgeCursor oe;
								Node nextNode;
								Node psNode = (Node)psWithoutCompartment.get(origNode);
								if (psNode != null) { 
									nextNode = createHelpNodeEdge(psNode, origEdge,
									        helpNode);
									oe = psNode.outEdges();
								}
								else {
									oe = origNode.outEdges();
									nextNode = helpNode;
								}
								// Each next node reached here is handled like the first target: a
								// new helper node, an edge to its existing helper node, or an edge
								// to its compartment's node. Every helper edge made along this
								// walk maps back to the same origEdge.
								oe.toFirst();
								while (oe.ok()) {
									origNode = oe.edge().target();
									subgraph = (Subgraph)psNodes.get(origNode);
									if (subgraph == null) {
										if (!copyToHelpNode.containsKey(origNode)) {
											createHelpNodeEdge(origNode, origEdge, nextNode);
										}
										else {
											targetEdge = helpGraph.createEdge (nextNode,
													(Node)copyToHelpNode.get(
													origNode)); 
											helpEdgeToCopy.put(targetEdge, origEdge);
										}
									}
									else {
										targetEdge = helpGraph.createEdge (nextNode, 
												(Node)subgraphs.get(subgraph)); 
										helpEdgeToCopy.put(targetEdge, origEdge);
									}
									oe.next();
								}
							}
						}
						else {
							// The loose target already has a helper node, so only an edge from the
							// compartment node is added.
							targetEdge = helpGraph.createEdge (startNode, 
									(Node)copyToHelpNode.get(origNode)); 
							helpEdgeToCopy.put(targetEdge, origEdge);	
						}
					}
					else {
						// The target lies in a compartment, so the two compartment nodes are
						// joined directly.
						targetEdge = helpGraph.createEdge (startNode, 
								(Node)subgraphs.get(subgraph)); 
						helpEdgeToCopy.put(targetEdge, origEdge);
					}
				}//for edges
			}//for subgraphs
			System.err.println("BR: helpGraph="+helpGraph);
	        // The maps filled above are keyed by helpGraph's nodes and edges. updateCoordsGraph2D
	        // reads them against the graph returned here.
	        helpGraph = layout.doForceDirectedLayoutDirectly(helpGraph);
			// After compartments and loose nodes have been moved in graph2D, all reactions are
			// updated again so that positions changed by the coarse layout reach the
			// GraphicalReaction objects.
			updateCoordsGraph2D(compartments);
			updateReactions (reactions);
			startTimeLayout = System.currentTimeMillis() - startTimeLayout;
		}
		else {
			// Without compartments, the whole copy graph is laid out in one pass and every
			// reaction is updated from it.
			layout.doLayout(graph2D); //Layout
			long endTime = System.currentTimeMillis();
		    updateReactions (reactions);			
		    startTimeLayout = endTime - startTimeLayout;
		}
	    // The debug stream is closed here. The statistics below go to System.out and to data
	    // files.
	    try {
            if (stream2 != null) stream2.close();
            if (stream != null) stream.close();
        } catch (IOException ioe) {
            System.out.println("\n File for debugging information could not be closed.\n\n");
        }

        // One statistics record: date, current XML file name, options, layout time in
        // milliseconds, node and edge counts before and after, layouter counters, degree figures,
        // and total time since doLayout began.
        StringBuffer sb2 = new StringBuffer();
		sb2.append("\n#"); sb2.append(new Date()); 
        sb2.append("\n");
        sb2.append(ReactionLayouter.getCurrentXMLFilename());
        sb2.append("\n");
        sb2.append(layoutOptions); 
        sb2.append("\n\tusedTime in millisec="); 
        sb2.append(startTimeLayout); 
        startTimeLayout = startTimeLayout/1000;
        sb2.append("\n\t before nodes="); 
        sb2.append(before); sb2.append(" edges="); sb2.append(beforeEdges); 
        sb2.append("\n\t after nodes="); 
        sb2.append(graph2D.nodes().size());
        sb2.append(" edges="); 
        sb2.append(graph2D.edges().size());
        sb2.append("\n\t doublenodes="); 
        sb2.append(layout.getDoublenodesSize()); 
        sb2.append("\t splittedSides="); 
        sb2.append(layout.getCountSplittedSides());
        sb2.append("\n\t averageDegree="); 
        sb2.append(averageDegree); 
        sb2.append(" maxDegree="); sb2.append(maxDegree); 
        sb2.append(" minDegree="); sb2.append(minDegree);
        long nowAll = System.currentTimeMillis();
        nowAll = nowAll - startTime;
        sb2.append("\n\t usedTimeALL="); 
        sb2.append(nowAll);

	    try {
			// The file name encodes five option values directly after the prefix. For example,
			// true, 3, false, true and 0 give "timeData-true3falsetrue0.txt".
			filename = filename+layoutOptions.useSmallestCycle;
			filename = filename+layoutOptions.minNumberOfCompoundsInCycles;
	        filename = filename+layoutOptions.useMainAndSides;
	        filename = filename+layoutOptions.useConnectedComponents;
	        filename = filename+layoutOptions.allowedEdgeCrossings;		
            filename = filename+".txt";
	        // Opened read-write and positioned at its current length, so each run appends a
	        // record. writeUTF stores a two-byte length before the modified UTF-8 text, and a
	        // record longer than 65535 encoded bytes throws an IOException that is caught below.
	        datafile = new RandomAccessFile (filename, "rw");
            //skip to end of file
	        datafile.skipBytes((int)datafile.length()); 
	        datafile.writeUTF(sb2.toString());
	        datafile.close(); 
			
	        // A second append-only file. It receives an empty record when the counts did not drop,
	        // or the full before and after listings when they did.
	        datafile = new RandomAccessFile ("dataBug.txt","rw");
	        datafile.skipBytes((int)datafile.length()); 
            
	        // The buffer is reused. Clearing it is what makes the record empty when neither count
	        // dropped.
	        sb2.delete(0,sb2.length());	
			
	        // Only a node or edge count that fell during layout triggers the detailed listing.
	        if ((before > graph2D.nodes().size())  
				|| (beforeEdges > graph2D.edges().size()) ) {
				sb2.append("\n ");
		        sb2.append(ReactionLayouter.getCurrentXMLFilename());
				sb2.append("\n ");
				sb2.append(sb.toString());
				sb2.append("\n after nodes:"); sb2.append(graph2D.nodes().size()); sb2.append("\n");
		        NodeCursor nc4 = graph2D.nodes();
		        while (nc4.ok()) {
		            sb2.append(nc4.node()); sb2.append("\n");
		            nc4.next();
		        }
				sb2.append("\n");
				sb2.append("\n edges:"); sb2.append(graph2D.edges().size()); sb2.append("\n");	
		        EdgeCursor ec3 = graph2D.edges();
		        while (ec3.ok()) {
		            sb2.append(ec3.edge()); sb2.append("\n");
					ec3.next();
				}
	        }
	    	datafile.writeUTF(sb2.toString());
	        datafile.close(); 

        } catch (FileNotFoundException e) {
           	String message = "Error opening file "+filename+".";
        	message = message + "\nFile not found.";
            System.out.println(message);
        }
        catch (IOException ioe) {
            System.out.println("Error while reading/writing data file.\n");
            ioe.printStackTrace();
		}
		finally {
			if (datafile != null) {
				try {
					datafile.close();
				} catch (IOException closeEx) {
					System.out.println("Error while closing data file.\n");
				}
			}
		}
	}//doLayout()

	/**
	 * Mirrors origNode into helpGraph with graph2D's center, size and label, records the helper
	 * node in both node maps, and links it from prevNode with an edge that maps back to origEdge.
	 * It needs helpGraph and the helper maps that only doLayout's compartment branch creates.
	 */
	public Node createHelpNodeEdge(Node origNode, Edge origEdge, Node prevNode) {
		
		Node helpNode = helpGraph.createNode(graph2D.getCenterX(origNode), graph2D.getCenterY(
								  origNode), graph2D.getWidth(origNode), graph2D.getHeight(origNode),
								  graph2D.getLabelText(origNode)); 
		helpNodeToCopy.put(helpNode, origNode);
		copyToHelpNode.put(origNode, helpNode);
		Edge targetEdge = helpGraph.createEdge (prevNode, helpNode); 
		helpEdgeToCopy.put(targetEdge, origEdge);
		return helpNode;
	}

	//ToDo: sehr unuebersichlich
	public HashMap splitGraphInCompartments() {

		// Step one groups nodes by the text after the last underscore of their label, for example
		// "T4AC_2pg_c" goes to compartment "c". Labels without an underscore, or whose first
		// underscore is at index 0, put the node in no compartment. Step two attaches reaction
		// nodes reached by outgoing edges and gathers each compartment's reactions.
		System.out.println("BR: splitGraphInCompartments started");
		
		HashMap out = new HashMap();
		// Both maps are rebuilt on every call.
		psWithoutCompartment = new HashMap();
		compToReactions = new HashMap();
		NodeCursor nc = graph2D.nodes();
		
		while (nc.ok()) {
			String name = graph2D.getLabelText(nc.node());
			int underscore = name.indexOf("_");
			if (underscore > 0) { //like T4AC_2pg_c
				name = name.substring(name.lastIndexOf("_")+1,name.length());
				HashSet hs;
				// A new set is created for the first node of a compartment. Putting the set back
				// on every node is harmless because it is the same object.
				if (out.containsKey(name))
					hs = (HashSet)out.get(name);
				else
					hs = new HashSet();
				hs.add(nc.node());
				out.put(name, hs);
			}
			nc.next();
		}//while
	
		HashSet nodes;
		HashSet checkedNodes = new HashSet();
		Node node2;
		// checkedNodes is shared by all compartments, so a reaction node reached from two
		// compartments joins whichever compartment the HashMap iteration visits first.
		for (Iterator compIt = out.keySet().iterator(); compIt.hasNext();) {
			HashSet nextReactionNodes = new HashSet();
			String current = (String)compIt.next();
			System.err.println("BR:  compartment="+current);
			nodes = (HashSet)out.get(current);
			// The loop iterates over a copy because reaction nodes are added to nodes inside it.
			// Iterating nodes itself would throw ConcurrentModificationException.
			HashSet sortedNodes = new HashSet();
			sortedNodes.addAll(nodes);
			for (Iterator nodeIt = sortedNodes.iterator(); nodeIt.hasNext();) {
				Node node = (Node)nodeIt.next();
				for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
					node2 = ec.edge().target();
					System.err.println("BR: \t node2="+node2+" checkedNodes="+checkedNodes);
					if (!checkedNodes.contains(node2)) {
						if (!nodes.contains(node2)) {
							Node node3;
							String name = graph2D.getLabelText(node2);
							// Only targets whose label is a pseudo node label are attached. The
							// first outgoing edge of that pseudo node is then checked for the
							// partner pseudo node, so both halves of a reaction join the same
							// compartment.
							if (reactionNodes.containsKey(name)) {
								EdgeCursor ec2 = node2.outEdges();
								ec2.toFirst();
								node3 = ec2.edge().target();
								System.err.println("BR: \t ec.edge()="+ec2.edge()+" node3="+node3);
								if (reactionNodes.containsKey(graph2D.getLabelText(node3))) {
									// Both pseudo nodes join the compartment, but only the first
									// is marked as checked.
									nodes.add(node2);
									nodes.add(node3);
									checkedNodes.add(node2);
									System.err.println("BR: \t add both");
								}
								else {
									nodes.add(node2);
									checkedNodes.add(node2);
									System.err.println("BR: \t add only node2");
								}
								// The reactions of every attached pseudo node are collected, later
								// to be updated together with this compartment's layout.
								nextReactionNodes.addAll((HashSet)copyNodeToReactions.get(node2));
							}//if reaction node	
						}//if !nodes.contains(node2)					
					}//if !checkedNodes.contains(node2)
				}//for outEdges
			}//for nodes
			compToReactions.put(current, nextReactionNodes);
		}//for compartments
		System.err.println("BR:  psWithoutCompartment="+psWithoutCompartment);
		System.err.println("BR:  compToReactions="+compToReactions);
		System.err.println("BR: splitGraphInCompartments finshed: compartmentsToNodes="+out);
			return out;
	}//splitGraphInCompartments

	/**
	 * Moves each compartment Subgraph so its center matches its helper node's new center, and
	 * places each loose copy node at its helper node's upper-left position. It then copies the end
	 * points and bends of every helper edge onto the graph2D edge it maps to.
	 */
	public void updateCoordsGraph2D(HashMap compartments) {
		System.err.println("BR: updateCoordsGraph2D started");
		Node node;
		Node originalNode;
		Subgraph sub;
		for (NodeCursor nc = helpGraph.nodes(); nc.ok(); nc.next()) {
			node = nc.node();
			if (compartments.containsKey(node)) {
				sub = (Subgraph)compartments.get(node);
				sub.moveTo(helpGraph.getCenterX(node), helpGraph.getCenterY(node));
			}
			else {
				// Every helper node that is not a compartment came from createHelpNodeEdge, so
				// helpNodeToCopy has an entry for it.
				originalNode = (Node)helpNodeToCopy.get(node);
				graph2D.setLocation(originalNode, helpGraph.getX(node), 
						helpGraph.getY(node));				
			}
		}//for cursor
		
		Edge edge;
		Edge origEdge;
		for (EdgeCursor ec = helpGraph.edges(); ec.ok(); ec.next()) {
			edge = ec.edge();
			origEdge = (Edge)helpEdgeToCopy.get(edge);
			// Absolute ports and bends are copied. When several helper edges map to one graph2D
			// edge, the one visited last decides its final shape.
			graph2D.setSourcePointAbs(origEdge, helpGraph.getSourcePointAbs(edge));
			graph2D.setTargetPointAbs(origEdge, helpGraph.getTargetPointAbs(edge));
		    EdgeLayout el = graph2D.getEdgeLayout(origEdge);
		    // Old bends are cleared first so that points from the earlier layout do not mix with
		    // the new ones.
		    el.clearPoints();
		    EdgeLayout el2 = helpGraph.getEdgeLayout(edge);
		    for (int j=0; j < el2.pointCount(); j++) {
		    	YPoint p = el2.getPoint(j);
		        el.addPoint(p.getX(), p.getY());
		    }	
		}//for edges
		System.err.println("BR: updateCoordsGraph2D finished");
	}//updateCoordsGraph2D
	
    /**
     * Finalizes the layouted graph: removes the pseudo node labels and puts the modifier names onto the reaction edges.
     */
    public Graph2D getGraph2D() {

		// Finishes the graph for display. It strips prefixes from duplicated node labels, shrinks
		// pseudo nodes to unlabeled points, creates missing pseudo nodes for reaction types that
		// were built with fewer of them, and puts each reaction's modifier names on its
		// pseudo-to-pseudo edge.
		System.err.println("BR: getGraph2D() started");
		Enumeration e;
		
		
		NodeCursor nc;
        EdgeCursor ec;
        Edge e1;
        GraphicalReaction reac;
        StringBuffer sb = new StringBuffer();
        Edge newEdge;
        GraphicalNode pseudo1, pseudo2;
        GraphicalNode origNode;
        GraphicalNode origPseudo;
        
        //Strips the prefix from the labels of the double nodes.
        System.err.println("BR: doublenodes new labels:");
        // The layouter's double nodes carry a prefix up to the first hyphen, which is cut off. For
        // example, "1-atp_c" becomes "atp_c". A label without a hyphen gives indexOf -1, so
        // substring(0) leaves it unchanged.
        e = layout.getDoublenodes();
        Node n;
        while (e.hasMoreElements()) {
            n = (Node)e.nextElement();
            String help = graph2D.getLabelText(n);	
            help = help.substring(help.indexOf("-")+1);	
            System.err.println("BR: new label="+help);
            graph2D.setLabelText(n, help);
        }
       
        // Reactions are visited from the last to the first, the same order used when the graph was
        // built.
        for (int j=reactions.size()-1; j >= 0; j--) {
        	reac = (GraphicalReaction)reactions.elementAt(j);
	        sb.delete(0,sb.length());  
	        products = reac.getProducts();
	        substrates = reac.getSubstrates();
 	    	pseudoNodes = reac.getPseudoNodes();
	    	// pseudoNodes must hold at least two entries. The reaction type switch below runs only
	    	// when allPSUsed is false, which means the graph came from createGraph2D and not from
	    	// doLayout's createGraph2DAllPS.
	    	pseudo1 = (GraphicalNode)pseudoNodes.elementAt(0);
	    	pseudo2 = (GraphicalNode)pseudoNodes.elementAt(1);

	        //Find out what kind of reaction this is
	    	if (!allPSUsed)
			    switch(getReactionType(products,substrates)) {
					
	                // createGraph2D aliased both pseudo IDs to the substrate and product nodes.
	                // Two point-sized pseudo nodes are created here at the coordinates
	                // updateReactions stored (one third and two thirds of the way), and the
	                // reaction's substrate-to-product edge is split through them.
	                case 1: { //Type 1: only one substrate and one product.
	                    	System.err.println("BR: reaction type 1");
	                        Node ps1 = graph2D.createNode(pseudo1.getX(),pseudo1.getY(),0,0,"");
	                        origToCopyNode.put(pseudo1.getID(), ps1);
	                        Node ps2 = graph2D.createNode(pseudo2.getX(),pseudo2.getY(),0,0,"");
	                        origToCopyNode.put(pseudo2.getID(), ps2);
	                        System.err.println("BR: ps1="+ps1+" ps2="+ps2);

	                        origNode = (GraphicalNode)substrates.elementAt(0);
	                        System.err.println("BR: substrate="+origNode);
	                        Node copyNode =  (Node)origToCopyNode.get(origNode.getID());
	                        System.err.println("BR: copyNode="+copyNode);
	                        for (ec=copyNode.outEdges(); ec.ok(); ec.next()) {
	                        	e1 = ec.edge();
		                    	Edge currentEdge;
	                        	// Only edges owned by this reaction are split. If the layouter
	                        	// replaced the edge with a double edge, that replacement is the
	                        	// one rerouted and removed.
	                        	if ((GraphicalReaction)reactionKey.get(e1) == reac) {
	                        		if ((currentEdge=layout.getDoubleEdge(ec.edge())) == null)
				                    	currentEdge = ec.edge();
		                        	System.err.println("BR:   currentEdge="+currentEdge);
		                            newEdge = graph2D.createEdge(currentEdge.source(),ps1);
		                            System.err.println("BR:    new edge = "+newEdge);
	        	                	newEdge = graph2D.createEdge(ps2,currentEdge.target());
	            	                System.err.println("BR:    new edge = "+newEdge);
			                        //remove the "old" edge
	    	                    	graph2D.removeEdge(currentEdge);
	                        	}
	                        }
		                    // The new ps1-to-ps2 edge becomes e1, which receives the modifier
		                    // label below.
		                    e1 = graph2D.createEdge(ps1,ps2);
	                        break;
	                      }
	                // One substrate: createGraph2D made only pseudo2 and aliased pseudo1 to it.
	                // Here pseudo1 gets its own node, edges entering ps2 are moved to ps1, and ps1
	                // is joined to ps2.
	                case 2: { //Type 2: Just one reactant so we only need one pseudonode.
	                    System.err.println("BR: reaction type 2");
	                    Node ps2 = (Node)origToCopyNode.get(pseudo2.getID());
	                    graph2D.setLabelText(ps2, "");
	                    graph2D.setSize(ps2, 0, 0);
	                    	
	                    Node ps1 = graph2D.createNode(pseudo1.getX(),pseudo1.getY(),0,0,"");
	                    System.err.println("BR: ps1="+ps1+" ps2="+ps2);
	                    origToCopyNode.put(pseudo1.getID(), ps1);
	                    for (ec=ps2.inEdges(); ec.ok(); ec.next()) {
	                        e1 = ec.edge();
	                            System.err.println("BR:   currentEdge="+e1);
	                            newEdge = graph2D.createEdge(e1.source(),ps1);
	                            System.err.println("BR:    new edge = "+newEdge);
	                            //remove the "old" edge
	                            graph2D.removeEdge(e1);
	                    }
                        e1 = graph2D.createEdge(ps1,ps2);
	                    break;
	                }
	                // One product: the mirror of type 2. ps1 exists already, a new ps2 is created,
	                // edges leaving ps1 move to ps2, and the two are joined.
	                case 3: { //Type 3: Just one product so we only need one pseudonode.
	                    System.err.println("BR: reaction type 3");
	                    Node ps1 = (Node)origToCopyNode.get(pseudo1.getID());
	                    graph2D.setLabelText(ps1, "");
	                    graph2D.setSize(ps1, 0, 0);
	                    Node ps2;
	                    ps2 = graph2D.createNode(pseudo2.getX(),pseudo2.getY(),0,0,"");
	                    System.err.println("BR: ps1="+ps1+" ps2="+ps2);
	                    origToCopyNode.put(pseudo2.getID(), ps2);
	                    for (ec=ps1.outEdges(); ec.ok(); ec.next()) {
	                        e1 = ec.edge();
	                            System.err.println("BR:   currentEdge="+e1);
	                            newEdge = graph2D.createEdge(ps2,e1.target());
	                            System.err.println("BR:    new edge = "+newEdge);
	                            //remove the "old" edge
	                            graph2D.removeEdge(e1);
	                    }
	                    e1 = graph2D.createEdge(ps1,ps2);
	                    break;
	                }
	                // Both pseudo nodes already exist and are only made unlabeled points. e1 is
	                // the edge under the cursor of ps1's outgoing edges, so ps1 must have at least
	                // one outgoing edge.
	                default: { //Type 4: If there's more than one reactant, substrates and products, it's easy...
	                    System.err.println("BR:   reaction type 4: all ps labels removed");
	                    Node ps1 = (Node)origToCopyNode.get(pseudo1.getID());
	                    graph2D.setLabelText(ps1,"");                    
	                    graph2D.setSize(ps1, 0, 0);
	                    Node ps2 = (Node)origToCopyNode.get(pseudo2.getID());
	                    graph2D.setLabelText(ps2,"");
	                    graph2D.setSize(ps2, 0, 0);
	                    System.err.println("BR: ps1="+ps1+" ps2="+ps2);
	                    e1 = ps1.outEdges().edge();
	                }
	    			}//switch
	    	  else { //allPSUsed
		   	        // Same treatment as type 4, because createGraph2DAllPS gave every reaction
		   	        // both pseudo nodes and a ps1-to-ps2 edge.
		   	        Node ps1 = (Node)origToCopyNode.get(pseudo1.getID());
		  	        graph2D.setLabelText(ps1,"");                    
		            graph2D.setSize(ps1, 0, 0);
		  	        Node ps2 = (Node)origToCopyNode.get(pseudo2.getID());
	                graph2D.setLabelText(ps2,"");
	                graph2D.setSize(ps2, 0, 0);
	                System.err.println("BR: ps1="+ps1+" ps2="+ps2);
	                e1 = ps1.outEdges().edge();
		    }
    		// Modifier names are read from the last to the first, each followed by a newline. For
    		// example, modifiers [A, B] give the label "B\nA\n".
    		modifiers = reac.getModifiers();
    		for (int jj=modifiers.size()-1; jj>=0;jj--) {
			    origPseudo = (GraphicalNode)modifiers.elementAt(jj);
                sb.append(origPseudo.getName());
			    sb.append("\n");
			}
			graph2D.setLabelText(e1, sb.toString());
	    	// One edge starting at pseudo1, whichever the HashSet yields first, is rebound to e1,
	    	// so a lookup of that reaction edge finds the labelled edge. The set must be non-null
	    	// and non-empty.
	    	HashSet origEdges = reac.getEdgesWithStartPoint(pseudo1);
	    	Object substituteEdge = origEdges.iterator().next();
			origToCopyEdge.put(substituteEdge, e1);			
		}//for all reactions		
        
        for (nc=graph2D.nodes();nc.ok();nc.next()){
            Node node = nc.node();
            System.err.println("PL: node: "+node+" coord:" +
                    " center x="+graph2D.getCenterX(node)+" y="+graph2D.getCenterY(node)+
                    " w="+graph2D.getWidth(node)+" h="+graph2D.getHeight(node));
            EdgeCursor ec2 = node.outEdges();
            while (ec2.ok()) {
                System.err.println("PL: \tout: "+ec2.edge().target());
                ec2.next();
            }
            ec2 = node.inEdges();
            while (ec2.ok()) {
                System.err.println("PL: \tin: "+ec2.edge().source());
                ec2.next();
            }
        }
		
        System.err.println("BR: graph2D\n"+graph2D);
        
		System.err.println("BR: alles fertig!");
		return graph2D;
	}//getGraph2D

    /**
     * Returns the input vector itself, with the changes made by updateReactions and createNodes2D.
     */
    public Vector getGraphicalReactions() {
        return reactions;
    }
    
	/**
	 * Sizes other than exactly 1 all count as "many", including zero. One substrate and one
	 * product give 1; two substrates and one product give 3; one substrate and two products give
	 * 2; zero of both gives 4.
	 */
	protected int getReactionType(Vector products, Vector substrates) {
				
		if (products.size() == 1) { 
			if (substrates.size() == 1)
				return 1;
			else
				return 3;
		}
		else {
			if (substrates.size() == 1)
				return 2;
			else
				return 4;
		}
	}//getReactionType
	
	/**
	 * Creates a copy edge and records it in all three edge maps, so it can be traced both to its
	 * reaction edge and to its reaction.
	 */
	protected Edge createEdge2D(Node source, Node target, GraphicalEdge origEdge,
								GraphicalReaction reaction) {

		System.err.println("BR: createEdge2D");
		Edge copyEdge = graph2D.createEdge(source, target);
		System.err.println("BeckerRojas: copyEdge="+copyEdge+"\n");
		copyToOrigEdge.put(copyEdge, origEdge);
		origToCopyEdge.put(origEdge, copyEdge);
		System.err.println("BR: reactionKey.put="+copyEdge);
		reactionKey.put(copyEdge, reaction);
		System.err.println("BR: createEdge2D finsished\n\n");
		return copyEdge;
	}//createEdge2D
	
	/**
	 * Builds the copy graph with two pseudo nodes for every reaction and orients all copy edges
	 * from substrate to ps1, from ps1 to ps2, and from ps2 to product. It then rewires compounds
	 * that were split because they appear on both sides of one reaction.
	 */
	protected void createGraph2DAllPS () {
      
	    graph2D = new Graph2D();
		
		//Loop over all reactions
		for (int j=reactions.size()-1; j >= 0; j--) {
        
        	GraphicalReaction reaction = (GraphicalReaction)reactions.elementAt(j);
            System.err.println("BR: BeckerRojas: reaction="+reaction);
        
        	products = reaction.getProducts();
        	substrates = reaction.getSubstrates();
        	pseudoNodes = reaction.getPseudoNodes();
        	// Products are created before substrates. When a compound is already linked to this
        	// reaction as a product, createNodes2D can then spot it as a substrate of the same
        	// reaction and give it a second node.
        	createNodes2D(products, true, reaction, false);
        	createNodes2D(substrates, true, reaction, true);
        	// Pseudo nodes are created as non-compounds, so their label is their ID. reactionNodes
        	// and splitGraphInCompartments rely on that.
        	createNodes2D(pseudoNodes, false, reaction, false);
        	
        	GraphicalNode pseudo1 = (GraphicalNode)pseudoNodes.elementAt(0); 
        	GraphicalNode pseudo2 = (GraphicalNode)pseudoNodes.elementAt(1); 
        	Node ps1 = (Node)origToCopyNode.get(pseudo1.getID());
        	Node ps2 = (Node)origToCopyNode.get(pseudo2.getID());
        	// Stored in both directions so that either pseudo label finds its partner.
        	reactionNodes.put(graph2D.getLabelText(ps1),
        					  graph2D.getLabelText(ps2));
        	reactionNodes.put(graph2D.getLabelText(ps2),
        					  graph2D.getLabelText(ps1));
    		//save all edges of this reaction
    		HashSet edges = reaction.getEdges();
    		Iterator i = edges.iterator();
    		GraphicalEdge origEdge;
    		Edge copyEdge;
    		while (i.hasNext()) {
    			origEdge = (GraphicalEdge)i.next();
    			System.err.println("BR: create edge: "+
    			        " origEdge="+origEdge);
    	        System.err.println("BR: EndNode="+origEdge.getEndNode()+
                    " id="+origEdge.getEndNode().getID());
    	        System.err.println("BR:  pseudoNode1="+pseudo1+" id="+pseudo1.getID());
    	        System.err.println("BR:  pseudoNode2="+pseudo2+" id="+pseudo2.getID());
    			// An edge ending at pseudo2 is either the ps1-to-ps2 link or a product edge stored
    			// with the product as its start. The latter is copied in reverse, from ps2 to the
    			// product, so the graph flows towards the products.
    			if (origEdge.getEndNode().getID().equals(pseudo2.getID())) {
    				if (origEdge.getStartNode().getID().equals(pseudo1.getID())) {
    					System.err.println("BR: ps1 -> ps2 "+origEdge);
    					copyEdge = createEdge2D(ps1,
    												ps2,
    												origEdge, reaction);
    				}
    				else {
    					System.err.println("BR: ps2 -> prod: switch edge="+origEdge);
	                    copyEdge = createEdge2D(ps2,
                				(Node)origToCopyNode.get(origEdge.getStartNode().getID()),
                				origEdge, reaction);
    				}
    			}
    			else {
                    // Any other edge is copied as stored, which for a substrate edge runs from
                    // substrate to ps1.
                    System.err.println("BR: sub -> ps1 "+origEdge);
    				copyEdge = createEdge2D(
    				            (Node)origToCopyNode.get(origEdge.getStartNode().getID()),
    				            (Node)origToCopyNode.get(origEdge.getEndNode().getID()), 
    				            origEdge, reaction);
    			}
    		}
    	}//for all reactions
	    // Runs once after all reactions have been built, because it needs every split node and
	    // every reaction edge to exist.
	    checkDoubleCompoundsInOneReaction();
    }//createGraph2DAllPS
    
    
    /**
     * For each compound that was split into an original and a second node, it finds the reaction
     * owning the second node's first outgoing edge. Other reactions that list the original as a
     * product and do not use the second node as a substrate are then redirected: their product
     * entry and their edge now point to the second node. Edge maps, start nodes and reactionKey
     * follow each move.
     */
    private void checkDoubleCompoundsInOneReaction() {
        
        if (sameCompoundInOneReaction.size() > 0) {
			Enumeration e = sameCompoundInOneReaction.keys();
			while (e.hasMoreElements()) {
			    GraphicalNode origNode1 = (GraphicalNode)e.nextElement();
				String id = origNode1.getID();
				Node copyNode = (Node)origToCopyNode.get(id);
				GraphicalNode origNode2 = (GraphicalNode)sameCompoundInOneReaction.get(origNode1);
				Node copyNewNode = (Node)origToCopyNode.get(origNode2.getID());
				System.err.println("BR: compound="+origNode1+" copy="+copyNode+
						" copyNewNode="+copyNewNode);
				// The second node must have an outgoing edge. Its first one identifies the
				// reaction the split was made for.
				GraphicalReaction reac = (GraphicalReaction)reactionKey.get(copyNewNode.firstOutEdge());
				System.err.println("BR: reaction="+reac);
				if (reac != null) {
				    EdgeCursor ec=copyNode.inEdges();
				    ec.toFirst();
				    for (; ec.ok(); ec.next()) {
						System.err.println("BR: \t next edge="+ec.edge());
					    GraphicalReaction reac1 = (GraphicalReaction)reactionKey.get(ec.edge());
					    // The reaction that caused the split is skipped, and so are reactions
					    // where the second node already is a substrate.
					    if (reac1 != reac) {
							substrates = reac1.getSubstrates();
							System.err.println("BR:  substrates="+substrates);
							if (!substrates.contains(origNode2)) {
								products = reac1.getProducts();
							    boolean found = false;
								// Only the last product with a matching ID is replaced, because
								// the loop breaks on the first hit while counting down.
								for (int j=products.size()-1; j>=0;j--) {
									if (((GraphicalNode)products.elementAt(j)).getID().equals(id)) {
										products.set(j,origNode2);
										found = true;
										break;
									}
								}
								if (found) {
									reac1.setProducts(products);
									System.err.println("BR: \t new products="+products+
									          "\n new reaction="+reac);
									// The new edge keeps the old source and ends at the second
									// node. The old edge is removed, and its entries in
									// copyToOrigEdge and reactionKey move to the new edge.
									Edge newEdge = graph2D.createEdge(ec.edge().source(), copyNewNode);
									GraphicalEdge origEdge = (GraphicalEdge)copyToOrigEdge.get(ec.edge());
									origEdge.setStartNode(origNode2);
									System.err.println("BR: \t newEdge="+newEdge+
												" origEdge="+origEdge);
									graph2D.removeEdge(ec.edge());
									copyToOrigEdge.put(newEdge, origEdge);
									copyToOrigEdge.remove(ec.edge());
									origToCopyEdge.put(origEdge, newEdge);
									System.err.println("BR: reactionKey.put="+origEdge+" "+reac1);
									reactionKey.put(newEdge, reac1);
									reactionKey.remove(ec.edge());
								}
							}//if substrates
					    }//if new reaction
					}//for ec.inEdges
				}//if
			}//for all sameCompound...
		}//if sameCompound...
    }//checkDoubleCompoundsInOneReaction


	/**
	 * Creates a new layout2d.Graph2D instance that mirrors the one of the GraphicalReactions.
	 */
	protected void createGraph2D () {
      
	    // An alternative builder that creates only as many pseudo nodes as the reaction type
	    // needs. It aliases the missing pseudo IDs to existing nodes, and getGraph2D's type switch
	    // later undoes this when allPSUsed is false.
	    graph2D = new Graph2D();
		
		//Loop over all reactions
		for (int j=reactions.size()-1; j >= 0; j--) {
        
        	GraphicalReaction reaction = (GraphicalReaction)reactions.elementAt(j);
            System.err.println("BR: BeckerRojas: reaction="+reaction);
        
        	products = reaction.getProducts();
        	substrates = reaction.getSubstrates();
        	// Reactions with neither products nor substrates are skipped and get no copy nodes.
        	if (products.size() <= 0 && substrates.size() <= 0) {
        		System.err.println("BR: Reaction finished");
        		continue;
        	}
            System.err.println("BR: BeckerRojas: products="+products.size()+
            		" substrates="+substrates.size());
        	//Transform products, substrates and pseudo-nodes to simple nodes
        	createNodes2D(products, true, reaction, false);
        	createNodes2D(substrates, true, reaction, true);
    		pseudoNodes = reaction.getPseudoNodes();
    			GraphicalNode pseudo1 = (GraphicalNode)pseudoNodes.elementAt(0); 
    			GraphicalNode pseudo2 = (GraphicalNode)pseudoNodes.elementAt(1); 
		    switch(getReactionType(products,substrates)) {
				
                // No pseudo node is created. Both pseudo IDs are aliased to the substrate and
                // product nodes, and one edge joins them. Every reaction edge maps to that one
                // copy edge, while copyToOrigEdge keeps only the last edge iterated.
                case 1: { //Type 1: only one substrate and one product.
                        System.err.println("BR: \nBeckerRojas: only one substrate and one product");
                        Node substrate = (Node)origToCopyNode.get(((GraphicalNode)substrates.elementAt(0)).getID());
                        origToCopyNode.put(pseudo1.getID(), substrate);
                        Node product = (Node)origToCopyNode.get(((GraphicalNode)products.elementAt(0)).getID());
                        origToCopyNode.put(pseudo2.getID(), product);
                        Edge copyEdge = graph2D.createEdge(substrate,product);
                        //copyToOrigEdge and origToCopyEdge
    		      		HashSet edges = reaction.getEdges();
                		GraphicalEdge origEdge;
                		for (Iterator i = edges.iterator(); i.hasNext();) {
                            origEdge = (GraphicalEdge)i.next();
                            System.err.println("BR: BeckerRojas: case 1: create edge: "+
                                    " origEdge="+origEdge);
                            copyToOrigEdge.put(copyEdge, origEdge);
                            origToCopyEdge.put(origEdge, copyEdge);
                        }
                     
                        System.err.println("BR: BeckerRojas: copyEdge="+copyEdge+"\n");
                        System.err.println("BR: reactionKey.put="+copyEdge+" "+reaction);
                        reactionKey.put(copyEdge, reaction);
                        break;
                      }
                // Only pseudo2 gets a node, and pseudo1's ID is aliased to it. Its reactionNodes
                // entry has a null partner, marking a reaction node without a second half.
                case 2: { //Type 2: Just one reactant so we only need one pseudonode.
                    System.err.println("\nBeckerRojas: only one substrate");
                    help.clear();
                    help.addElement(pseudo2);
                    createNodes2D(help, false, reaction, false);

                    Node ps2 = (Node)origToCopyNode.get(pseudo2.getID());
                    origToCopyNode.put(pseudo1.getID(), ps2);
                    reactionNodes.put(graph2D.getLabelText(ps2),
                              			null);
                    Edge copyEdge;
                    	    		
                    //save all edges of this reaction
                    HashSet edges = reaction.getEdges();
                    GraphicalEdge origEdge;
                    for (Iterator i = edges.iterator(); i.hasNext();) {
                        origEdge = (GraphicalEdge)i.next();
                        System.err.println("BeckerRojas: case 2: create edge: "+
                                " origEdge="+origEdge); 
                        System.err.println("BR: origEdge.getEndNode().getID()="+origEdge.getEndNode().getID());
                        System.err.println("BR: pseudoNode2.getID()="+pseudo2.getID());
                        // Edges ending at pseudo2 from a product are copied reversed, from ps2.
                        // Substrate edges ending at pseudo1 land on ps2 through the alias.
                        if (origEdge.getEndNode().getID().equals(pseudo2.getID())) {
                            if (origEdge.getStartNode().getID() != pseudo1.getID()) {
                                System.err.println("BR: switch edge="+origEdge);
                                copyEdge = createEdge2D(ps2,
                        				(Node)origToCopyNode.get(origEdge.getStartNode().getID()),
                        				origEdge, reaction);
                            }
                        }
                        else {
                        	System.err.println("BR: sub -> ps1 "+origEdge);
                            copyEdge = createEdge2D(
                     							(Node)origToCopyNode.get(origEdge.getStartNode().getID()),
                     							(Node)origToCopyNode.get(origEdge.getEndNode().getID()), 
                     							origEdge, reaction);
                        }
                    }
                    break;
                }
	            // Mirror of type 2. Only pseudo1 gets a node, and pseudo2's ID is aliased to it.
	            case 3: { //Type 3: Just one product so we only need one pseudonode.
	                System.err.println("\nBeckerRojas: only one product");
	                help.clear();
	                help.addElement(pseudo1);
	                createNodes2D(help, false, reaction, false);
	                Node ps1 = (Node)origToCopyNode.get(pseudo1.getID());
	                origToCopyNode.put(pseudo2.getID(), ps1);
	                reactionNodes.put(graph2D.getLabelText(ps1),
	                          		    null);
	                Edge copyEdge;
	    	        	
	            //save all edges of this reaction
	            HashSet edges = reaction.getEdges();
	            GraphicalEdge origEdge;
	            for (Iterator i = edges.iterator(); i.hasNext();) {
	                origEdge = (GraphicalEdge)i.next();
	                System.err.println("BeckerRojas: case 3: create edge: "+
	                        " origEdge="+origEdge);
	                if (origEdge.getEndNode().getID().equals(pseudo2.getID())) {
	                    if (origEdge.getStartNode().getID() != pseudo1.getID()) {
	                        System.err.println("BR: switch edge="+origEdge);
	                        copyEdge = createEdge2D(ps1,
	                				(Node)origToCopyNode.get(origEdge.getStartNode().getID()),
	                				origEdge, reaction);
	                    }
	                }
	                else {
	                    System.err.println("BR: sub -> ps1");
	                    copyEdge = createEdge2D(
	                            (Node)origToCopyNode.get(origEdge.getStartNode().getID()),
									(Node)origToCopyNode.get(origEdge.getEndNode().getID()), 
	                            origEdge, reaction);
	                }
	            }            
	            break;
	        }
			    // Both pseudo nodes are created and edges are copied with the same orientation
			    // rules as in createGraph2DAllPS.
			    case 4: { //Type 4: If there's more than one reactant, substrates and products, it's easy...
			        System.err.println("\nBeckerRojas: substrates and products");
                	createNodes2D(pseudoNodes, false, reaction, false);
                	Node ps1 = (Node)origToCopyNode.get(pseudo1.getID());
                	Node ps2 = (Node)origToCopyNode.get(pseudo2.getID());
                	reactionNodes.put(graph2D.getLabelText(ps1),
                					  graph2D.getLabelText(ps2));
                	reactionNodes.put(graph2D.getLabelText(ps2),
                					  graph2D.getLabelText(ps1));
            		//save all edges of this reaction
	        		HashSet edges = reaction.getEdges();
	        		GraphicalEdge origEdge;
	                for (Iterator i = edges.iterator(); i.hasNext();) {
                        origEdge = (GraphicalEdge)i.next();
                        System.err.println("BeckerRojas: case 4: create edge: "+
                                " origEdge="+origEdge);
                        System.err.println("BeckerRojas: EndNode="+origEdge.getEndNode()+
                                " id="+origEdge.getEndNode().getID());
                        System.err.println("BR:  pseudoNode1="+pseudo1+" id="+pseudo1.getID());
                        System.err.println("BR:  pseudoNode2="+pseudo2+" id="+pseudo2.getID());
                		if (origEdge.getEndNode().getID().equals(pseudo2.getID())) {
                			if (origEdge.getStartNode().getID().equals(pseudo1.getID())) {
                				System.err.println("BR: ps1 -> ps2 "+origEdge);
                				createEdge2D(ps1, ps2,
                							origEdge, reaction);
                			}
                			else {
                				System.err.println("BR: ps2 -> prod: switch edge="+origEdge);
	        				    createEdge2D(ps2,
	        				                (Node)origToCopyNode.get(origEdge.getStartNode().getID()),
	        				                origEdge, reaction);
                			}
                		}
                		else {
                			System.err.println("BR: sub -> ps1 "+origEdge);
                			createEdge2D((Node)origToCopyNode.get(origEdge.getStartNode().getID()),
                						(Node)origToCopyNode.get(origEdge.getEndNode().getID()), 
										origEdge, reaction);
                		}
		            }//for
                }
			}//switch
          	 // Diagnostic dump of every product's and substrate's copy edges after the reaction
          	 // was converted.
          	 for (int jj=products.size()-1;jj>=0;jj--) {
                Node product = (Node)origToCopyNode.get(((GraphicalNode)products.elementAt(jj)).getID());
                System.err.println("BR: product: "+product);
                for (EdgeCursor ec=product.edges(); ec.ok(); ec.next()) {
                	System.err.println("BR: edge size="+ec.size()+" "+ec.edge().source()+
                			           " -> "+ec.edge().target());
                }
          	  }
   	             
          	 for (int jj=substrates.size()-1;jj>=0;jj--) {
                Node substrate = (Node)origToCopyNode.get(((GraphicalNode)substrates.elementAt(jj)).getID());
                System.err.println("BR: substrate: "+substrate);
                for (EdgeCursor ec=substrate.edges(); ec.ok(); ec.next()) {
                	System.err.println("BR: edge  size="+ec.size()+" "+ec.edge().source()+
                			" -> "+ec.edge().target());
                }
          	}
          	 System.err.println("BR: BeckerRojas: origToCopyNode hashtable:\n"+
    	             origToCopyNode+"\n");
             System.err.println("BR: Reaction finished");
	    }//for all reactions
	    System.err.println("BR: all reactions converted");
	    // As in createGraph2DAllPS, split compounds are rewired only after the whole network
	    // exists.
	    checkDoubleCompoundsInOneReaction();
	    System.err.println("BR: vor layout reactions\n"+reactions);
    }//createGraph2D

	/**
	 * Creates a copy node with the original's upper-left position and size. A compound is labelled
	 * with its name and registered in compounds and compoundsText, while a pseudo node is labelled
	 * with its ID. The node starts with a reaction set holding just the creating reaction.
	 */
	private Node makeNode(GraphicalNode origNode, boolean compound, GraphicalReaction reaction) {
       
	    Node copyNode = graph2D.createNode();
		graph2D.setLocation(copyNode,origNode.getX(),origNode.getY());
		if (compound) {
		    String name = origNode.getName();
		    graph2D.setLabelText(copyNode, name);
			System.err.println("BR: width="+origNode.getWidth()+
					" height="+origNode.getHeight());
			graph2D.setSize(copyNode, origNode.getWidth(), origNode.getHeight());
			compounds.add(copyNode);
			compoundsText.add(name);
		}
		else {
		    graph2D.setLabelText(copyNode, origNode.getID());
            System.err.println("BR: width="+origNode.getWidth()+
                    " height="+origNode.getHeight());
            graph2D.setSize(copyNode, origNode.getWidth(), origNode.getHeight());
		}
		HashSet hs = new HashSet();
		hs.add(reaction);
		copyNodeToReactions.put(copyNode, hs);
		System.err.println("BR: copyNode="+copyNode+" w="+graph2D.getWidth(copyNode)+
				" h="+graph2D.getHeight(copyNode));
    	return copyNode;
	}
   
    /**
     * finds out if node already there or if new one has to be transformed; and "completes" the HashTable origToCopyNode
     * @param nodes vector with nodes (datastruct.GraphicalNode)
     * @param isCompound if these nodes are not simple nodes but compounds
     * @param reaction to those the nodes are added
     * @param isSubstrate the nodes are added to substrates otherwise products or modifiers
     */
    public void createNodes2D (Vector nodes, boolean isCompound, GraphicalReaction reaction, boolean isSubstrate) {
		
	    // Turns each GraphicalNode into a copy node unless its ID already has one. A compound that
	    // is a substrate of a reaction it already belongs to gets a second node, and edges and
	    // substrate entries are redirected to it. Otherwise, an existing node is just linked to
	    // the reaction.
	    GraphicalNode origNode;
		String id;
		Node node;
		HashSet reacs, hs, edges;
        
        System.err.println("\nBeckerRojas: createNodes2D: nodes="+nodes);
		// Walks from the last index down to 0, which allows entries to be replaced in place.
		for (int i=nodes.size()-1; i>=0;i--) {
			origNode = (GraphicalNode)nodes.elementAt(i);
			id = origNode.getID();
            System.err.println("BeckerRojas: origNode="+origNode);
			if (!nodeIds.contains(id)) {
                System.err.println("BeckerRojas: MAKE NEW NODE");
				node = makeNode(origNode, isCompound, reaction);
				origToCopyNode.put(id, node);
        		nodeIds.add(id);
			}
			else { //node already exists
			    reacs = (HashSet)copyNodeToReactions.get(origToCopyNode.get(id));
				System.err.println("BeckerRojas: origNode="+origNode);
                // The node already lists this reaction, and substrates are processed after
                // products, so the compound is also a product here. If its ID is not among the
                // products, for example when a substrate is listed twice, nothing changes.
                if (isSubstrate && reacs.contains(reaction)) {
                    System.err.println("BeckerRojas: is substrate and product");
        			pseudoNodes = reaction.getPseudoNodes();
        			products = reaction.getProducts();
        			GraphicalNode pseudo1 = (GraphicalNode)pseudoNodes.elementAt(0); 
                    for (int jj=products.size()-1;jj>=0;jj--) {
                        if (((GraphicalNode)products.elementAt(jj)).getID().equals(id)) {
                            // Edges are looked up by start node, or by end node if none starts
                            // there.
                            edges = reaction.getEdgesWithStartPoint(origNode);
                            if (edges == null) //something wrong with the SBML
                                edges = reaction.getEdgesWithEndNode(origNode);
                            String oldID = id;
                            GraphicalNode oldOrigNode = origNode;
                            System.err.println("BR: sameCompoundInOneReaction="+sameCompoundInOneReaction);
                            // A second node made earlier for this compound is reused, so one
                            // compound has at most two nodes across all reactions.
                            if (sameCompoundInOneReaction.containsKey(oldOrigNode)) {
                                origNode = (GraphicalNode)sameCompoundInOneReaction.get(oldOrigNode);
                                System.err.println("BR: second node already exists"+origNode);
                                node = (Node)origToCopyNode.get(origNode.getID());
                            }
                            else {
                                // A new copy node is made from the old GraphicalNode, then a new
                                // GraphicalNode with a "Double" number is built from that copy.
                                // Its ID is registered and reported to SBMLUtils together with the
                                // old ID.
                                node = makeNode(origNode, isCompound, reaction);
                                countNew++;
                                System.err.println("BR: old substrate="+origNode);
                                origNode = createGraphicalNode(node, countNew, origNode.getName());
                                origToCopyNode.put(origNode.getID(), node);
                                nodeIds.add(origNode.getID());
                                sameCompoundInOneReaction.put(oldOrigNode,origNode);
                                SBMLUtils.updateObjectsInfo(origNode.getID(), oldID);
                            }
                            for (Iterator iterator = edges.iterator(); iterator.hasNext();) {
                                GraphicalEdge edge = (GraphicalEdge)iterator.next();
                                System.err.println("BR: edge for new StartNode="+edge);
                             	// Only edges ending at pseudo1, meaning the substrate edges, move
                             	// to the new node. The product edges stay on the original.
                             	if (edge.getEndNode().getID().equals(pseudo1.getID())) {
    								edge.setStartNode(origNode);	
                             	}
			                }
                            System.err.println("BR: new substrate="+origNode);
                            substrates = reaction.getSubstrates();
                            // Replaces the last substrate entry with the old ID and stores the
                            // vector back into the reaction.
                            for (int ii=substrates.size()-1;ii>=0;ii--) {
                                if (((GraphicalNode)substrates.elementAt(ii)).getID().equals(oldID)) {
                                    substrates.set(ii,origNode);
                                    break;
                                }
                            }
                            reaction.setSubstrates(substrates);
			                System.err.println("BR: new REACTION="+reaction);
			            }
                    }
    			}
                else {
                    // Links the existing copy node to this reaction as well.
                    System.err.println("BeckerRojas: node exists already");
    				//connect node to reaction 
    				hs = (HashSet)copyNodeToReactions.get(origToCopyNode.get(id));
    				hs.add(reaction);
    				copyNodeToReactions.put(origToCopyNode.get(id), hs);
                }
			}//node already exists
		}//for all nodes
    }//createNodes2D


    /**
     * Calculates the reverse or product pseudonode.  They're placed between the center of the "real" reactant and product
     * (for reverse: substrate and the reverse product). The position depends on position (1/3 or 2/3)
     * @param substrate the node matching the "real" substrate
     * @param product the node matching the "real" product
     * @param position double value: 1/3 the node will be placed closer to the substrate, 2/3 closer to the product
     * @param width of the new node
     * @param height of the new node
     */
    protected Point2D.Double calculateCoordinates(GraphicalNode substrate, GraphicalNode product, 
	                                              double position,double width, double height) {
		
	    // With position 1/3 the point lies one third of the way from substrate to product, and
	    // with 1/2 it lies halfway. Width and height turn the point into an upper-left corner.
	    System.err.println("calculateCoordinates of a pseudo node which is not part of the graph started");
        System.err.println("BR: node1: "+substrate+"\nnode2: "+product+"\nposition="+position);
		
		double centerX1, centerY1, centerX2, centerY2,
			   x, y;
		
		// Worked example: a substrate at (0,0) and a product at (0,100), both 40 by 20, have
		// centers (20,10) and (20,110).
		centerX1 = substrate.getX()+substrate.getWidth()/2;
		centerY1 = substrate.getY()+substrate.getHeight()/2;
		centerX2 = product.getX()+product.getWidth()/2;
		centerY2 = product.getY()+product.getHeight()/2;
		
		
		//Move both points from the centers to the facing borders of the two nodes
		if (centerY1 > centerY2+product.getHeight()/2) { //node1 lower than node2
			// The substrate center lies below the product's bottom edge, so the substrate's top
			// and the product's bottom are used.
			centerY1 -= substrate.getHeight()/2;
			centerY2 += product.getHeight()/2;
		}
		else if (centerY1+substrate.getHeight()/2 < centerY2) {
			// The substrate's bottom lies above the product's center, so the substrate's bottom
			// and the product's top are used. In the example, y1 becomes 20 and y2 becomes 100.
			centerY1 += substrate.getHeight()/2;
			centerY2 -= product.getHeight()/2;
		}
		else if (centerX1 > centerX2) {
			// When the nodes overlap vertically, the left and right sides facing each other are
			// used. If the centers also share x, no branch runs and the centers themselves are
			// used.
			centerX1 -= substrate.getWidth()/2;
			centerX2 += product.getWidth()/2;
		}
		else if (centerX1 < centerX2) {
			centerX1 += substrate.getWidth()/2;
			centerX2 -= product.getWidth()/2;
		}
		System.err.println("BR: centerX1="+centerX1+" centerY1="+centerY1+
						   " centerX2="+centerX2+" centerY2="+centerY2);
		
		
		// In the example with position 1/3: x = 20 and y = 20 + 80/3 ≈ 46.67. A 10 by 10 node then
		// gets the corner (15, ≈41.67).
		x = centerX1+position*(centerX2-centerX1);
		y = centerY1+position*(centerY2-centerY1);
		
		System.err.println("calculateCoordinates finished");
		return new Point2D.Double(x-width/2,y-height/2);		
    }
       
	/**
	 * Copies the bend points of each reaction edge's copy edge back into the GraphicalEdge. Points
	 * are reversed for edges that were copied in the opposite direction. A null set is ignored.
	 */
	protected void updateEdges(HashSet origEdges, GraphicalNode origPseudo1,
							   GraphicalNode origPseudo2) {

		if (origEdges == null) 
			return;
		GraphicalEdge origEdge;
		Edge copyEdge;
		int count;
		Point2D.Double[] bp;
		for (Iterator i = origEdges.iterator(); i.hasNext();) {
			origEdge = (GraphicalEdge)i.next();
            System.err.println("BR: \nBeckerRojas: origEdge="+origEdge);
			if (origToCopyEdge.get(origEdge) != null) {
				copyEdge = (Edge)origToCopyEdge.get(origEdge);
				System.err.println("BR: BeckerRojas: copyEdge="+copyEdge);
                // A copy edge replaced by the layouter is followed one step through
                // copyToDoubleEdge.
                if (layout.copyToDoubleEdge.get(copyEdge) != null) {
                    copyEdge = (Edge)layout.copyToDoubleEdge.get(copyEdge);
                }
                System.err.println("BR: BeckerRojas: ?? copyEdge="+copyEdge);
				count = graph2D.getEdgeLayout(copyEdge).pointCount();
				System.err.println("BR: \tcount base points = "+count);
				if (count > 0) {
				    bp = new Point2D.Double[count];
				    int i1 = 0;
					// A product edge stored as product-to-pseudo2 was copied as ps2-to-product, so
					// its points fill the array from the end. With three points p0, p1 and p2, the
					// array becomes [p2, p1, p0].
					if (origEdge.getEndNode().getID().equals(origPseudo2.getID()) &&
							!origEdge.getStartNode().getID().equals(origPseudo1.getID())) {
					    //Loop over all base points in reverse order
						for(Iterator iter = graph2D.getPoints(copyEdge).iterator(); iter.hasNext(); ){
							YPoint p = (YPoint)iter.next();
							System.err.println("BR: \tpoint="+p);
							count--;
							bp[count] = new Point2D.Double(p.getX(), p.getY());
						}
					}
					else {
					    for(Iterator iter = graph2D.getPoints(copyEdge).iterator(); iter.hasNext(); ){
					        YPoint p = (YPoint) iter.next();
							System.err.println("BR: \tpoint="+p);
							bp[i1] = new Point2D.Double(p.getX(), p.getY());
							i1++;
						}
					}
					// An edge without bends gets null base points instead of an empty array.
					origEdge.setBasePoints(bp);
				} 
				else {
				    origEdge.setBasePoints(null);
				}
                System.err.println("BR: BeckerRojas: changed edge\n"+origEdge);
			}
		}//for all edge
	}//updateEdges

	/**
	 * Takes the information of the changed Graph2D and updates (the copy of the) reactions accordingly.
	 * Modifies the nodes of the copied Graph2D.
	 * Changes the information of the Graph2D but not the information from the original reaction-file.
     * @param reacts vector of reactions (datastruct.GraphicalReaction) which are changed 
	 */
	public void updateReactions (Vector reacts) {
		
	    // Writes the layout result back into the given reactions. Products and substrates take
	    // their copy nodes' coordinates, or are replaced by "Double" nodes where the layouter
	    // split them. Pseudo node positions and edge bends are then set from the copy graph or
	    // recomputed by reaction type.
	    System.err.println("BR: \n\n!! before updating the reactions");		
	    for (NodeCursor nc=graph2D.nodes();nc.ok();nc.next()){
            Node n = nc.node();
            System.err.println("BR: \nnode: "+n+" coord:" +
                    " x="+graph2D.getX(n)+" y="+graph2D.getY(n));
            EdgeCursor ec2 = n.outEdges();
            while (ec2.ok()) {
                System.err.println("BR: out: "+ec2.edge().target()+
                        " x="+graph2D.getX(ec2.edge().target())+
                        " y="+graph2D.getY(ec2.edge().target()));
                ec2.next();
            }
          }
	    System.err.println("origToCopyNode="+origToCopyNode);
	    System.err.println("BR: old Reactions: \n"+reacts);
	    
        GraphicalReaction reaction;
		
        GraphicalNode origPseudo1, origPseudo2;
		
        // Reactions are handled from the last to the first, so several reactions that share a
        // compound each see its current state.
        for (int i=reacts.size()-1; i >= 0 ; i--) {
            reaction = (GraphicalReaction)reacts.elementAt(i);
            pseudoNodes = reaction.getPseudoNodes();
            origPseudo1 = (GraphicalNode)pseudoNodes.elementAt(0);
            origPseudo2 = (GraphicalNode)pseudoNodes.elementAt(1);
            
            //Check and connect changes of the graph2D with the original reactions.
            products = reaction.getProducts();
            substrates = reaction.getSubstrates();
    		System.err.println("\n\nBR: next reaction:\nBR: products="+products);
    		System.err.println("BR: substrates="+substrates);
    		//Update the products and substrates in the reaction.
    		//checks if node is a double -> makes a list of this except for the nodes which were already double
    		System.err.println("BR: update products");
    		// updateCoordinates changes the vector in place and returns it. The products and
    		// substrates locals therefore already hold the updated entries used below.
    		reaction.setProducts(updateCoordinates(reaction, products, false));
    		System.err.println("BR: update substrates");
    		reaction.setSubstrates(updateCoordinates(reaction, substrates, true));
    		
            // The type-specific recomputation matches graphs built by createGraph2D, where some
            // pseudo IDs were aliased to other nodes and their copy coordinates do not belong to
            // the pseudo node.
            if (!allPSUsed) {
	            //Checks reaction-type
            	switch(getReactionType(products,substrates)) {
            	
		            // Both pseudo IDs were aliased to substrate and product, so pseudo1 and
		            // pseudo2 are placed at one third and two thirds of the way between them.
		            // Bends of edges into them are cleared because those edges have no bends of
		            // their own in the copy graph. (float)1/3 divides in float, giving about
		            // 0.333.
		            case 1: //1 reactant and 1 product
		            	System.err.println("BR: type 1 pseudonode1="+origPseudo1+
    											" pseudonode2="+origPseudo2);
		                //Get the new coordinates
		            	Point2D.Double coord = calculateCoordinates((GraphicalNode)substrates.elementAt(0),
		            									   (GraphicalNode)products.elementAt(0),
		            									   (float)1/3, origPseudo1.getWidth(), origPseudo1.getHeight());
                        origPseudo1.setX(coord.getX());
                        origPseudo1.setY(coord.getY());
                        deleteEdgeBasePoints(reaction.getEdgesWithEndNode(origPseudo1));
                        
		                //Get the new coordinates
		            	coord = calculateCoordinates((GraphicalNode)substrates.elementAt(0),
					                   				   (GraphicalNode)products.elementAt(0),
					                   				   (float)2/3, origPseudo2.getWidth(), origPseudo2.getHeight());
                        origPseudo2.setX(coord.getX());
                        origPseudo2.setY(coord.getY());
                        deleteEdgeBasePoints(reaction.getEdgesWithEndNode(origPseudo2));
		                break;
		            // pseudo2 has its own copy node and takes its coordinates and edge bends from
		            // it. pseudo1 is then placed halfway between the substrate and pseudo2, with
		            // its edges straightened.
		            case 2: //1 reactant
			        	System.err.println("BR: type 2: pseudonode1="+origPseudo1+
											" pseudonode2="+origPseudo2);
		                help.clear();
		                help.add(origPseudo2);
		                updateCoordinates(reaction, help, false);
		                updateEdges(reaction.getEdgesWithEndNode(origPseudo2), origPseudo1, origPseudo2);
		                //update the reaction's only pseudo node
		                coord = calculateCoordinates(((GraphicalNode)substrates.elementAt(0)), 
		            							origPseudo2,
							  	   				(double)1/2,	origPseudo1.getWidth(), origPseudo1.getHeight());
                        origPseudo1.setX(coord.getX());
                        origPseudo1.setY(coord.getY());
                        deleteEdgeBasePoints(reaction.getEdgesWithStartPoint(origPseudo1));
                        deleteEdgeBasePoints(reaction.getEdgesWithEndNode(origPseudo1));
		                break;
		            // Mirror of type 2. pseudo1 is taken from the copy graph, and pseudo2 is
		            // placed halfway between the product and pseudo1.
		            case 3: //1 product
		            	System.err.println("BR: type 3 pseudonode1="+origPseudo1+
											" pseudonode2="+origPseudo2);
	                    help.clear();
	                    help.add(origPseudo1);
	                    updateCoordinates(reaction, help, false);
		                updateEdges(reaction.getEdgesWithStartPoint(origPseudo1), origPseudo1, origPseudo2);
		                updateEdges(reaction.getEdgesWithEndNode(origPseudo1), origPseudo1, origPseudo2);
		                //update the reaction's only pseudo node
		                coord = calculateCoordinates(((GraphicalNode)products.elementAt(0)),
												origPseudo1, 
							   					(double)1/2, origPseudo2.getWidth(), origPseudo2.getHeight());
                        origPseudo2.setX(coord.getX());
                        origPseudo2.setY(coord.getY());
                        deleteEdgeBasePoints(reaction.getEdgesWithEndNode(origPseudo2));
		                break;
		            // Both pseudo nodes have copy nodes, so their coordinates and all reaction
		            // edge bends come straight from the layout.
		            default: //1 or more substrates and 1 or more products
		            	System.err.println("BR: type 4 pseudoNodes="+pseudoNodes);
		            	updateCoordinates(reaction, pseudoNodes, false);
		            	updateEdges(reaction.getEdges(), origPseudo1, origPseudo2);
		                break;
		        }
            }
            else {
            	//allPSUsed
		            System.err.println("allPSUsed");
	            	// createGraph2DAllPS gave every reaction its own pseudo nodes, so no type
	            	// distinction is needed.
	            	updateCoordinates(reaction, pseudoNodes, false);
	            	updateEdges(reaction.getEdges(), origPseudo1, origPseudo2);
            }
            System.err.println("BR: new Reaction: \n"+reaction);
		}
        System.err.println("BR: new Reactions: \n"+reacts);
	}//updateReactions
	
    /**
     * For each node, it checks whether the layouter split its copy node and moved this reaction's
     * edge to a duplicate. If so, the entry is replaced by a GraphicalNode for that duplicate and
     * the reaction's edges are re-homed to it; otherwise, only coordinates and the side compound
     * flag are copied. The vector is changed in place and returned.
     */
    protected Vector updateCoordinates (GraphicalReaction reaction, Vector origNodes, boolean isSubstrate) {

		System.err.println("BR: updateCoordinates for="+origNodes+"\n");
		Node copyNode; 
		GraphicalNode origNode; 
		GraphicalEdge origEdge; 
		Edge copyEdge;
		HashSet origEdges;
		String name;
		boolean found;

		for (int j=origNodes.size()-1; j >= 0; j--) {
			
			origNode = (GraphicalNode)origNodes.elementAt(j); 
			System.err.println("BR: origNode="+origNode);
			copyNode = (Node)origToCopyNode.get(origNode.getID());
			origEdge = null;
			copyEdge = null;
			//Find the edge that will have to be reconnected to the double node.
			found = false;
			System.err.print("BR: copyNode="+copyNode);
			System.err.println(" x="+graph2D.getX(copyNode)+" y="+graph2D.getY(copyNode));
			origEdges = reaction.getEdgesWithStartPoint(origNode);
			System.err.println("BR: origEdges="+origEdges);
			for (EdgeCursor ecc = copyNode.edges();ecc.ok();ecc.next()){
                System.err.println("BR: copyEdges="+ecc.edge());
            }
            System.err.println("BR: isSplitted: "+layout.isSplitted(copyNode));
			// Only split nodes can have a duplicate. The edge set falls back from edges starting
			// at the node to edges ending there, and then to a scan of all reaction edges by start
			// ID.
			if (layout.isSplitted(copyNode)) {
			    if (origEdges == null) 
			        origEdges = reaction.getEdgesWithEndNode(origNode);
			    if (origEdges == null) {
					origEdges = new HashSet();
					HashSet hs = reaction.getEdges();
					for (Iterator iter = hs.iterator(); iter.hasNext();) {
						GraphicalEdge ge = (GraphicalEdge)iter.next();
						if (ge.getStartNode().getID() == origNode.getID()){
							origEdges.add(ge);
						}
					}
				}
				for (Iterator iter = origEdges.iterator(); 
				                iter.hasNext() && !found;) {
					origEdge = (GraphicalEdge)iter.next();
					System.err.println("BR:\t origEdge="+origEdge);
					copyEdge = (Edge)origToCopyEdge.get(origEdge);
					System.err.println("BR:\t copyEdge="+copyEdge);
                  	System.err.println("BR:\t isNewEdge="+layout.isNew(copyEdge));	          
					// The layouter marks the edge as new and is asked for its double edge. The
					// chain of double edges is followed to its end, and the edge counts as moved
					// when that last edge no longer touches the original copy node.
					if (layout.isNew(copyEdge)) {
	                    copyEdge = layout.getDoubleEdge(copyEdge);
	                    System.err.println("BR:\t copyNode="+copyNode);
	                    while (layout.getDoubleEdge(copyEdge)!=null){
	                        copyEdge = layout.getDoubleEdge(copyEdge);
	                        System.err.println("BR:\t if changed doubleEdge = " +
	                    			copyEdge);
	                    }
						if (copyEdge.target() != copyNode && 
						    copyEdge.source() != copyNode) {
							found = true;
							System.err.println("BR:\t true doubleEdge = " +
									copyEdge);
						}
					}
				}
            	System.err.println("BR:\t after for doubleEdge = " +
									copyEdge);
			}
			System.err.println("BR: origEdge = "+origEdge);
			if (found == true){
				Node doublenode;
				System.err.println("BR:\t doubleEdge = " + copyEdge);
				System.err.println("BR: create new: copyNode="+copyNode+
								    " x="+graph2D.getX(copyNode)+
								    " y="+graph2D.getY(copyNode));
				//Get the name of the metabolite.
				name = graph2D.getLabelText(copyNode);
				//Find out which one of the two nodes is the "real" one (copyEdges).
				if (graph2D.getLabelText(copyEdge.target()).indexOf(name) > -1) {
					// The endpoint whose label contains the original copy node's label is taken as
					// the duplicate. Otherwise the source is used.
					doublenode = copyEdge.target();
					System.err.println("BR:\t target: x="+graph2D.getX(doublenode)+
									   " y="+graph2D.getY(doublenode));
				}
				else {
					doublenode = copyEdge.source();
					System.err.println("BR:\t source: x="+graph2D.getX(doublenode)+
									   " y="+graph2D.getY(doublenode));
				}
				System.err.println("BR: copyNode="+doublenode+
							        " x="+graph2D.getX(doublenode)+
							        " Y="+graph2D.getY(doublenode));
				//Check if GraphicalNode corresponding to the double node is already there.
                System.err.println("BR: copyToOrigNode="+copyToOrigNode); 
				// A duplicate already converted for an earlier reaction reuses its GraphicalNode,
				// so each duplicate copy node has one GraphicalNode.
				if (copyToOrigNode.containsKey(doublenode)) {
					System.err.println("BR: GraphicalNode of this double node"+
							" already exists.");
					origNode = (GraphicalNode)copyToOrigNode.get(doublenode);
		  		}
				else {
					String id = origNode.getID();	
					System.err.println("BR: double Node="+doublenode+
								   		" x="+graph2D.getX(doublenode)+
								   		" y="+graph2D.getY(doublenode));
					// A new "Double" GraphicalNode is built from the duplicate's geometry, and its
					// ID is reported to SBMLUtils with the ID of the node it replaces.
					countNew++;
					origNode = createGraphicalNode(doublenode, countNew,
					                    			name);
					System.err.println("BR: new GraphicalNode of this double Node="+origNode);
					SBMLUtils.updateObjectsInfo(origNode.getID(), id);	
				}
				origNodes.set(j, origNode);
				GraphicalEdge edge;
			    // The loop iterates over a copy, so removing and re-adding edges in the reaction
			    // does not disturb it. Each edge is removed from the reaction before its start
			    // node changes and added back afterwards.
			    for (Iterator iter = new HashSet(origEdges).iterator(); iter.hasNext();) {
					edge = (GraphicalEdge)iter.next();
					System.err.println("BR: edge for new StartNode="+edge);
					reaction.removeEdge(edge);
					edge.setStartNode(origNode);
                    reaction.addEdge(edge);
					System.err.println("\tBR:  changed edge="+edge);
				}
			}
				
			else {
				System.err.println("BR: only change orig coordinates to x="+
				        graph2D.getX(copyNode)+" y="+graph2D.getY(copyNode));
				// With no duplicate involved, the GraphicalNode takes the copy node's upper-left
				// position, and its side compound flag is recomputed from the copy label.
				origNode.setX(graph2D.getX(copyNode));
				origNode.setY(graph2D.getY(copyNode));
                origNode.setSideCompoundFlag(sideList.contains(graph2D.getLabelText(copyNode)));
                System.err.println("BR: getSideCompoundFlag="+origNode.isSideCompoundP());
			}
            System.err.println("BR: changed origNode="+origNode+"\n");
		}
		return origNodes;
	}//updateCoordinates
	
	/**
	 * Builds a GraphicalNode from the copy node's upper-left position and size, passing "Double"
	 * plus count and the compound name to the constructor. It registers the node in both node maps
	 * and sets its side compound flag from the compound name.
	 */
	public GraphicalNode createGraphicalNode (Node newNode, int count, String compound) {
		
	    System.err.println("BeckerRojas: map new node");			
		GraphicalNode origNode = new GraphicalNode (graph2D.getX(newNode),
	               				graph2D.getY(newNode),
					            graph2D.getWidth(newNode),
					            graph2D.getHeight(newNode),
					            "Double"+count, compound);
		origToCopyNode.put(origNode.getID(), newNode);
		copyToOrigNode.put(newNode, origNode);
        System.err.println("BR: new node="+origNode);
        origNode.setSideCompoundFlag(sideList.contains(compound));
		return origNode;
	}//createGraphicalNode

	/**
	 * Clears the bends of every edge in the set so that the edges are drawn straight. Unlike
	 * updateEdges, this method does not check for null, so the set must be non-null.
	 */
	public void deleteEdgeBasePoints (HashSet origEdges) {
		for (Iterator i = origEdges.iterator(); i.hasNext();) {
		    ((GraphicalEdge)i.next()).setBasePoints(null);
	    }
	}//deleteEdgeBasePoints
	
}
