package org.lorvenia.simulation.layout.beckerrojas;

import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.lorvenia.simulation.GraphicalEdge;
import org.lorvenia.simulation.GraphicalNode;
import org.lorvenia.simulation.GraphicalReaction;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.ListOfSideCompounds;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.PathwayLayouter;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.view.Graph2D;

/**
 * Copies the reactions into a Graph2D, lets PathwayLayouter lay it out, and writes node positions
 * and edge bends back into the GraphicalNode and GraphicalEdge objects. Compounds may be split
 * into new "Double" nodes along the way.
 */
public class BeckerRojasLayouter
{
	private PathwayLayouter layout = null;
	private int countNew = 0;

	/** layouted graph */
	Graph2D graph2D = null;

	private Vector reactions = new Vector(); // GraphicalReaction

	/**
	 * Maps each copy edge to the reaction it was made for.
	 */
	private Hashtable reactionKey = new Hashtable();
	private Hashtable copyToOrigEdge = new Hashtable();
	private Hashtable origToCopyEdge = new Hashtable();
	/**
	 * Keys are node IDs, plus GraphicalNode objects for nodes made by createGraphicalNode. Several
	 * keys can share one copy node through aliasing of pseudo nodes.
	 */
	private Hashtable origToCopyNode = new Hashtable();
	private Hashtable doubleToOrigNode = new Hashtable();
	private Hashtable copyNodeToReactions = new Hashtable();
	private Hashtable sameCompoundInOneReaction = new Hashtable();

	private HashSet compounds = new HashSet();
	private HashSet compoundsText = new HashSet();

	/**
	 * One copy node per ID across all reactions, so a compound in several reactions becomes one
	 * node in graph2D.
	 */
	private HashSet nodeIds = new HashSet();
	private HashSet graphicalNodes = new HashSet();
	private HashMap endNodeMap = null;
	private ListOfSideCompounds sideList = null;

	public void setSideList(ListOfSideCompounds list)
	{
		sideList = list;
	}// ****

	/**
	 * The vector is kept as given. createGraph2D and updateReactions change the node vectors and
	 * edges of the reactions it holds.
	 */
	public BeckerRojasLayouter(Vector preactions)
	{
		reactions = preactions;
		String name = "Becker-Rojas";
		System.out.println(name);
	}// ****

	/**
	 * Must run before updateReactions, which reads layout and endNodeMap as set here.
	 */
	public void doLayout()
	{
		System.out.println("doLayout()");
		if (sideList == null)
			sideList = new ListOfSideCompounds();

		createGraph2D();
		layout = new PathwayLayouter(reactionKey, compounds, compoundsText, copyToOrigEdge, origToCopyNode, sideList);
		layout.doLayout(graph2D);

		// creates map that stores all edges for the nodes
		endNodeMap = new HashMap();
		// endNodeMap is built after createGraph2D has moved edge starts to new nodes. Its keys are
		// end nodes, which that step leaves unchanged.
		for (int i = reactions.size() - 1; i >= 0; i--)
		{
			GraphicalReaction currentReaction = (GraphicalReaction) reactions.elementAt(i);

			// store all edges where the node is the endNode
			Iterator it = currentReaction.getEdges().iterator();
			while (it.hasNext())
			{
				GraphicalEdge currentEdge = (GraphicalEdge) it.next();
				GraphicalNode endNode = currentEdge.getEndNode();
				HashSet edges;
				if (endNodeMap.containsKey(endNode))
					edges = (HashSet) endNodeMap.get(endNode);
				else
					edges = new HashSet();

				edges.add(currentEdge);
				endNodeMap.put(endNode, edges);
			}
		}
	}// ****

	public Graph2D getGraph2D()
	{
		return graph2D;
	}// ****

	/**
	 * Scratch fields that each call overwrites, so calls on one instance must not overlap.
	 */
	private Vector help = new Vector();
	private Vector pseudoNodes;
	private Vector substrates;
	private Vector products;
	private Vector helpNodes;
	private Vector help2;

	/**
	 * Type 1 is one product and one substrate, 2 is several products and one substrate, 3 is one
	 * product and several substrates, 4 is every other case. "Several" means any size other than
	 * 1, zero included.
	 */
	protected int getReactionType(Vector products, Vector substrates)
	{
		int reactionType;
		if (products.size() == 1)
			if (substrates.size() == 1)
				reactionType = 1;
			else
				reactionType = 3;
		else
			if (substrates.size() == 1)
				reactionType = 2;
			else
				reactionType = 4;

		return reactionType;
	}//****

	/** Creates the structure graph with the original nodes */
	protected void createGraph2D()
	{
		// Only graph2D is replaced here. The maps and sets keep whatever earlier calls put in
		// them.
		graph2D = new Graph2D();

		for (int i = reactions.size() - 1; i >= 0; i--)
		{
			/** current reaction */
			GraphicalReaction currentReaction = (GraphicalReaction) reactions.elementAt(i);

			System.out.println("BeckerRojas: reaction=" + currentReaction);

			/** products of the current reaction */
			products = currentReaction.getProducts();

			// Reactions without products add no nodes or edges.
			if (products.size() > 0)
			{
				/** substrates of the current reaction */
				substrates = currentReaction.getSubstrates();
				createNodes2D(products, true, currentReaction, false);

				createNodes2D(substrates, true, currentReaction, true);
				pseudoNodes = currentReaction.getPseudoNodes();
				// The pseudo node vector must hold entries at index 0 and 1.
				GraphicalNode pseudoNode1 = (GraphicalNode) pseudoNodes.elementAt(0);//empty pseudo node
				GraphicalNode pseudoNode2 = (GraphicalNode) pseudoNodes.elementAt(1);//pseudo node

				// The type decides how the pseudo nodes enter the copy graph. Type 1 gives them no
				// node, types 2 and 3 give one of them a node and alias the other to it, and type
				// 4 gives both a node.
				switch (getReactionType(products, substrates))
				{
					case 1 : //  - - ->
					{
						System.out.println("\nBeckerRojas: only one substrate and one product");
						// Both pseudo nodes are aliased to the compound copies, so the whole
						// reaction collapses into one copy edge from substrate to product.
						origToCopyNode.put(pseudoNode2.getID(),
							origToCopyNode.get(((GraphicalNode) products.elementAt(0)).getID()));
						origToCopyNode.put(pseudoNode1.getID(),
							origToCopyNode.get(((GraphicalNode) substrates.elementAt(0)).getID()));
						Edge copyEdge =
							graph2D.createEdge(
								(Node) origToCopyNode.get(((GraphicalNode) substrates.elementAt(0)).getID()),
								(Node) origToCopyNode.get(((GraphicalNode) products.elementAt(0)).getID()));
						// Every original edge maps to that one copy edge. copyToOrigEdge keeps
						// only the last edge iterated.
						Iterator edges = currentReaction.getEdges().iterator();
						while (edges.hasNext())
						{
							GraphicalEdge origEdge = (GraphicalEdge) edges.next();
							System.out.println("BeckerRojas: case 1: create edge:  origEdge=" + origEdge);
							copyToOrigEdge.put(copyEdge, origEdge);
							origToCopyEdge.put(origEdge, copyEdge);
						}
						System.out.println("BeckerRojas: copyEdge=" + copyEdge + "\n");
						reactionKey.put(copyEdge, currentReaction);
						break;
					}
					case 2 : //   - --->
					{
						System.out.println("\nBeckerRojas: only one substrate");
						help.clear();
						help.addElement(pseudoNode2);
						createNodes2D(help, false, currentReaction, false);
						origToCopyNode.put(pseudoNode1.getID(), origToCopyNode.get(pseudoNode2.getID()));
						Iterator edges = currentReaction.getEdges().iterator();
						while (edges.hasNext())
						{
							GraphicalEdge origEdge = (GraphicalEdge) edges.next();
							System.out.println("BeckerRojas: case 2: create edge:  origEdge=" + origEdge);
							Node source;
							Node target;
							// The edge between the pseudo nodes has no counterpart, since both
							// share one copy node.
							if (origEdge.getStartNode().getID() == pseudoNode1.getID())
							{
								source = null;
								target = null;
							}
							else
							{
								// Edges ending at pseudoNode2 are turned round, so the copy graph
								// runs substrate, pseudo node, products.
								if (origEdge.getEndNode().getID() == pseudoNode2.getID())
								{
									target = (Node) origToCopyNode.get(origEdge.getStartNode().getID());
									source = (Node) origToCopyNode.get(pseudoNode2.getID());
								}
								else
								{
									source = (Node) origToCopyNode.get(origEdge.getStartNode().getID());
									target = (Node) origToCopyNode.get(origEdge.getEndNode().getID());
								}
							}
							if (source != null)
							{
								Edge copyEdge = graph2D.createEdge(source, target);
								System.out.println("BeckerRojas: copyEdge=" + copyEdge + "\n");
								copyToOrigEdge.put(copyEdge, origEdge);
								origToCopyEdge.put(origEdge, copyEdge);

								reactionKey.put(copyEdge, currentReaction);
							}
						}
						break;
					}
					case 3 : // --->
					{
						System.out.println("\nBeckerRojas: only one product");
						help.clear();
						help.addElement(pseudoNode1);
						createNodes2D(help, false, currentReaction, false);
						origToCopyNode.put(pseudoNode2.getID(), origToCopyNode.get(pseudoNode1.getID()));
						Iterator edges = currentReaction.getEdges().iterator();
						while (edges.hasNext())
						{
							GraphicalEdge origEdge = (GraphicalEdge) edges.next();
							System.out.println("BeckerRojas: case 3: create edge:  origEdge=" + origEdge);
							Node source;
							Node target;
							// An edge into pseudoNode2 comes either from the product, and is
							// turned round to run from the shared pseudo copy to the product, or
							// from pseudoNode1, and then gets no copy edge.
							if (origEdge.getEndNode().getID() == pseudoNode2.getID())
							{
								Node node = (Node) origToCopyNode.get(origEdge.getStartNode().getID());
								// Only compound copies are in compounds, so a pseudo node start
								// fails this test.
								if (compounds.contains(node))
								{
									System.out.println("ps2 -> prod");
									source = (Node) origToCopyNode.get(pseudoNode1.getID());
									target = (Node) origToCopyNode.get(origEdge.getStartNode().getID());
								}
								else
								{
									System.out.println("ps1 -> ps2");
									source = null;
									target = null;
								}
							}
							else
							{
								System.out.println("sub -> ps1");
								source = (Node) origToCopyNode.get(origEdge.getStartNode().getID());
								target = (Node) origToCopyNode.get(origEdge.getEndNode().getID());
							}
							if (source != null)
							{
								Edge copyEdge = graph2D.createEdge(source, target);
								System.out.println("BeckerRojas: copyEdge=" + copyEdge + "\n");
								copyToOrigEdge.put(copyEdge, origEdge);
								origToCopyEdge.put(origEdge, copyEdge);
								reactionKey.put(copyEdge, currentReaction);
							}
						}
						break;
					}
					case 4 : // - - - --->
					{
						System.out.println("\nBeckerRojas: substrates and products");
						createNodes2D(pseudoNodes, false, currentReaction, false);

						Iterator edges = currentReaction.getEdges().iterator();
						GraphicalNode start;
						GraphicalNode end;
						while (edges.hasNext())
						{
							GraphicalEdge origEdge = (GraphicalEdge) edges.next();
							System.out.println("BeckerRojas: case 4: create edge:  origEdge=" + origEdge);
							// Edges leaving a product are reversed, so the copy graph flows from
							// substrates through both pseudo nodes to the products.
							// updateReactions reverses their bends back.
							if (products.contains(origEdge.getStartNode()))
							{
								System.out.println("switch edge=" + origEdge);         
								start = origEdge.getEndNode();
								end = origEdge.getStartNode();
							}
							else
							{
								System.out.println("edge=" + origEdge);
								start = origEdge.getStartNode();
								end = origEdge.getEndNode();
							}
							Node source = (Node) origToCopyNode.get(start.getID());
							Node target = (Node) origToCopyNode.get(end.getID());
							Edge copyEdge = graph2D.createEdge(source, target);
							System.out.println("BeckerRojas: copyEdge=" + copyEdge + "\n");
							copyToOrigEdge.put(copyEdge, origEdge);
							origToCopyEdge.put(origEdge, copyEdge);
							reactionKey.put(copyEdge, currentReaction);
						}
						break;
					}
				}

				System.out.println("BeckerRojas: origToCopyNode hashtable:\n" + origToCopyNode + "\n");
			}
			System.out.println("Reaction finished");
		}

		System.out.println("all reactions converted");

		/** test if some compounds appear more then once in one reaction --> 
		 *  create new copy node (graph2D) and change edges of the appropriate original nodes
		 *  and the products of the reaction!
		 */
		if (sameCompoundInOneReaction.size() > 0)
		{
			// Each key is a compound that is both substrate and product of one reaction, and its
			// value is the extra substrate node from createNodes2D. A later such reaction for the
			// same compound replaces the entry.
			Enumeration enumeration = sameCompoundInOneReaction.keys();
			while (enumeration.hasMoreElements())
			{
				GraphicalNode compound = (GraphicalNode) enumeration.nextElement();
				Node copyCompound = (Node) origToCopyNode.get(compound.getID());
				GraphicalNode newNode = (GraphicalNode) sameCompoundInOneReaction.get(compound);
				// Looked up by object, matching the key stored by createGraphicalNode, not by ID.
				Node copyNewNode = (Node) origToCopyNode.get(newNode);
				// The first out-edge of the extra node's copy is a substrate edge of the reaction
				// that caused the split. That reaction marks which edges stay on the original
				// compound.
				GraphicalReaction reaction = (GraphicalReaction) reactionKey.get(copyNewNode.firstOutEdge());
				System.out.println("compound=" + compound + " copy=" + copyCompound + " reaction=" + reaction);
				if (reaction != null)
				{
					// In-edges of the compound copy are product edges of reactions that produce
					// it. Those of other reactions move to the extra node, and their original edge
					// and product vector are rewritten to match.
					EdgeCursor outEdges = copyCompound.inEdges();
					outEdges.toFirst();
					while (outEdges.ok())
					{
						GraphicalReaction currentReaction = (GraphicalReaction) reactionKey.get(outEdges.edge());

						if (currentReaction != reaction)
						{
							Edge newEdge = graph2D.createEdge(outEdges.edge().source(), copyNewNode);
							GraphicalEdge origEdge = (GraphicalEdge) copyToOrigEdge.get(outEdges.edge());
							origEdge.setStartNode(newNode);
							reactionKey.put(newEdge, currentReaction);
							copyToOrigEdge.put(newEdge, origEdge);
							origToCopyEdge.put(origEdge, newEdge);
							/** change products, because the old node is no longer in the graph!! */
							products = currentReaction.getProducts();
							for (int k = products.size() - 1; k >= 0; k--)
								if (((GraphicalNode) products.elementAt(k)).getID().equals(compound.getID()))
									products.set(k, newNode);
							currentReaction.setProducts(products);
							System.out.println("\t new products=" + products + "\n new reaction=" + reaction);

							graph2D.removeEdge(outEdges.edge());
						}
						outEdges.next();
					}
				}
			} // while hasMoreElements
		}
		System.out.println("vor layout reactions\n" + reactions);
	} //method

	/**Creates for a given GraphicalNode in the original Graph a Node in the
	 * graph2D. If the node is a compound the labeltext is set on the name, otherwise on the ID.
	 */
	private Node makeNode(GraphicalNode origNode, boolean isCompound, GraphicalReaction currentReaction)
	{
		// The copy starts with the original's position and size.
		Node copyNode = graph2D.createNode();
		graph2D.setLocation(copyNode, origNode.getX(), origNode.getY());
		graph2D.setSize(copyNode, origNode.getWidth(), origNode.getHeight());

		if (isCompound)
		{
			graph2D.setLabelText(copyNode, origNode.getName());
			compounds.add(copyNode);
			compoundsText.add(origNode.getName());
			HashSet reactionSet = new HashSet();
			reactionSet.add(currentReaction);
			copyNodeToReactions.put(copyNode, reactionSet);
		}
		else
			graph2D.setLabelText(copyNode, origNode.getID());

		return copyNode;
	}

	/**Creates for every node in the vector "nodes" a grid node in the
	 * graph2D-graph. A compound can be included two times in the reaction,
	 * that is the very same compound is in this reaction on the same time a
	 * substrate and a product. For the substrates a reaction is paired with
	 * a grid node, thus when another grid node for this very compound belongs
	 * to the same reaction a new GraphicalNode has to be created. Besides the
	 * arrow originated from it has to be reset to the new node, accordingly
	 * the same GraphicalNode has to be set in the vector reaction.substrates.
	 */
	public void createNodes2D(Vector nodes, boolean isCompound, GraphicalReaction currentReaction, boolean isSubstrate)
	{
		System.out.println("BeckerRojas: createNodes2D: nodes=" + nodes + "\n reaction=" + currentReaction);

		for (int j = nodes.size() - 1; j >= 0; j--)
		{
			GraphicalNode origNode = (GraphicalNode) nodes.elementAt(j);
			System.out.println("BeckerRojas: origNode=" + origNode);
			if (!nodeIds.contains(origNode.getID()))
			{
				Node copyNode = makeNode(origNode, isCompound, currentReaction);
				origToCopyNode.put(origNode.getID(), copyNode);
				nodeIds.add(origNode.getID());
			}
			else
				/* GraphicalNode exists already.
				 * Is it one and the same or is this node
				 * a substrate and a product of the reaction?
				 */
				if (isSubstrate)
				{
					// Only substrates reach here, always with isCompound true, so makeNode has
					// stored a reaction set for this copy.
					HashSet reactionSet =
						(HashSet) copyNodeToReactions.get(origToCopyNode.get(origNode.getID()));
					// Products are passed before substrates. A compound first created as a product
					// of this reaction therefore already has this reaction in its set when it
					// comes back as a substrate.
					if (reactionSet.contains(currentReaction))
					{
						help2 = currentReaction.getPseudoNodes();
						helpNodes = currentReaction.getProducts();
						GraphicalNode pseudoNode = (GraphicalNode) help2.elementAt(0);
						/** compound is in this reaction on the same time, a product and substrate */
						for (int i = helpNodes.size() - 1; i >= 0; i--)
							if (((GraphicalNode) helpNodes.elementAt(i)).getID().equals(origNode.getID()))
							{
								/**create a new node for the substrate*/
								Node copyNode = makeNode(origNode, isCompound, currentReaction);

								/**put this new node into the appropriate vector at the position,
								 * where the substrate belongs to
								 */
								HashSet edges = currentReaction.getEdgesWithStartPoint(origNode);

								String oldID = origNode.getID();
								GraphicalNode oldOrigNode = origNode;
								countNew++;
								System.out.println("old substrate=" + origNode);
								// The new substrate takes its position from the fresh copy, which
								// sits at the old node's coordinates.
								origNode = createGraphicalNode(copyNode, countNew, origNode.getName());
								System.out.println("new substrate=" + origNode);
								origToCopyNode.put(origNode.getID(), copyNode);
								nodeIds.add(origNode.getID());

								sameCompoundInOneReaction.put(oldOrigNode, origNode);
								Iterator it = edges.iterator();
								while (it.hasNext())
								{
									GraphicalEdge origEdge = (GraphicalEdge) it.next();
									System.out.println("edge for new StartNode=" + origEdge);
									// Only edges into pseudoNode1 move to the new node. The old
									// node keeps its product edges.
									if (origEdge.getEndNode() == pseudoNode)
										origEdge.setStartNode(origNode);
								}

								/** set the substrate: */
								help2 = currentReaction.getSubstrates();
								// Changed in place and set back, so the reaction's substrates name
								// the new node from here on.
								for (int k = help2.size() - 1; k >= 0; k--)
									if (((GraphicalNode) help2.elementAt(k)).getID() == oldID)
									{
										help2.set(k, origNode);
									}
								currentReaction.setSubstrates(help2);
							}
					}
					else
					{
						reactionSet.add(currentReaction);
						copyNodeToReactions.put(origToCopyNode.get(origNode.getID()), reactionSet);
					}
				} // if substrates
				else if (isCompound)
				{
					HashSet reactionSet =
						(HashSet) copyNodeToReactions.get(origToCopyNode.get(origNode.getID()));
					reactionSet.add(currentReaction);
				}
		} // for
	} // createNodes

	/** Point at the given relative position between the centers of both nodes, shifted by half the given size */
	protected Point2D.Double calculateCoordinates(
		GraphicalNode node1,
		GraphicalNode node2,
		double position,
		double width,
		double height)
	{
		System.out.println("node1: " + node1 + "\nnode2: " + node2 + "\nposition=" + position);
		double centerX1 = (double) (node1.getX() + node1.getWidth() / 2.0F);
		double centerY1 = (double) (node1.getY() + node1.getHeight() / 2.0F);
		double centerX2 = (double) (node2.getX() + node2.getWidth() / 2.0F);
		double centerY2 = (double) (node2.getY() + node2.getHeight() / 2.0F);
		System.out.println(
			"centerX1=" + centerX1 + " centerY1=" + centerY1 + " centerX2=" + centerX2 + " centerY2=" + centerY2);
		// Worked example: centers (10,5) and (100,35) at position 1/3 give (40,15). With width 6
		// and height 4 the result is (37,17), so x moves left and y moves down by half the size.
		double centerX = centerX1 + position * (centerX2 - centerX1);
		double centerY = centerY1 + position * (centerY2 - centerY1);
		Point2D.Double point = new Point2D.Double(centerX - (double) (width / 2.0F), centerY + (double) (height / 2.0F));
		return point;
	}

	/** updates position and size of all reactions and the belonging edges */
	public void updateReactions()
	{
		System.out.println("old Reactions: \n" + reactions);

		for (int i = reactions.size() - 1; i >= 0; i--)
		{
			/** current reaction */
			GraphicalReaction currentReaction = (GraphicalReaction) reactions.elementAt(i);

			/** pseudo nodes, used as helpnodes for finding the direction of the reaction*/
			pseudoNodes = currentReaction.getPseudoNodes();
			GraphicalNode pseudoNode1 = (GraphicalNode) pseudoNodes.elementAt(0);

			/** pseudo node as start and endpoint for the arrow */
			GraphicalNode pseudoNode2 = (GraphicalNode) pseudoNodes.elementAt(1);

			/** products and substrate of the given reaction*/
			products = currentReaction.getProducts();
			substrates = currentReaction.getSubstrates();
			System.out.println("products=" + products);
			System.out.println("subsrates=" + substrates);

			/** set new coordinates for the products*/
			System.out.println("update products");
			updateCoordinates(currentReaction, products, false);

			/** set new coordinates for the substrates */
			System.out.println("update substrates");
			updateCoordinates(currentReaction, substrates, true);

			switch (getReactionType(products, substrates))
			{
				case 1 :
					{
						System.out.println("type 1 node1=" + pseudoNode1 + " node2=" + pseudoNode2);
						// Compounds were moved above, so the pseudo nodes are placed between the
						// new substrate and product positions, pseudoNode1 at one third and
						// pseudoNode2 at two thirds. They had no copy edges, so old base points
						// are dropped.
						Point2D.Double point =
							calculateCoordinates(
								(GraphicalNode) substrates.elementAt(0),
								(GraphicalNode) products.elementAt(0),
								(double) (1.0F / 3.0F),
								(double) pseudoNode1.getWidth(),
								(double) pseudoNode1.getHeight());
						pseudoNode1.setX(point.getX());
						pseudoNode1.setY(point.getY());

						deleteEdgeBasePoints(currentReaction.getEdgesWithStartPoint(pseudoNode1));
						/*we don't need the hole reaction, because all edges goaing to the pseudoNode are belonging to
						 only this reaction!!!*/
						deleteEdgeBasePoints((HashSet) endNodeMap.get(pseudoNode1));

						point =
							calculateCoordinates(
								(GraphicalNode) substrates.elementAt(0),
								(GraphicalNode) products.elementAt(0),
								(double) (2.0F / 3.0F),
								(double) pseudoNode2.getWidth(),
								(double) pseudoNode2.getHeight());
						pseudoNode2.setX(point.getX());
						pseudoNode2.setY(point.getY());
						deleteEdgeBasePoints((HashSet) endNodeMap.get(pseudoNode2));
						break;
					}
				case 2 :
					{
						System.out.println("type 2: node1=" + pseudoNode1);
						help.clear();
						help.add(pseudoNode2);
						updateCoordinates(currentReaction, help, false);
						// pseudoNode2 has its own copy node and takes its layout position.
						// pseudoNode1 shares that node, so it goes halfway between substrate and
						// pseudoNode2.
						Point2D.Double point =
							calculateCoordinates(
								(GraphicalNode) substrates.elementAt(0),
								pseudoNode2,
								(double) 0.5,
								pseudoNode1.getWidth(),
								pseudoNode1.getHeight());
						pseudoNode1.setX(point.getX());
						pseudoNode1.setY(point.getY());
						deleteEdgeBasePoints(currentReaction.getEdgesWithStartPoint(pseudoNode1));
						deleteEdgeBasePoints((HashSet) endNodeMap.get(pseudoNode1));
						break;
					}
				case 3 :
					{
						System.out.println("type 3 node1=" + pseudoNode1 + " node2=" + pseudoNode2);
						help.clear();
						help.add(pseudoNode1);
						updateCoordinates(currentReaction, help, false);
						// pseudoNode1 has its own copy node. pseudoNode2 shares it and goes
						// halfway between product and pseudoNode1.
						Point2D.Double point =
							calculateCoordinates(
								(GraphicalNode) products.elementAt(0),
								pseudoNode1,
								(double) 0.5,
								pseudoNode2.getWidth(),
								pseudoNode2.getHeight());
						pseudoNode2.setX(point.getX());
						pseudoNode2.setY(point.getY());
						deleteEdgeBasePoints((HashSet) endNodeMap.get(pseudoNode2));
						break;
					}
				case 4 :
					{
						help.clear();
						help.add(pseudoNode1);
						help.add(pseudoNode2);
						System.out.println("type 4");
						updateCoordinates(currentReaction, help, false);

						Iterator edges = currentReaction.getEdges().iterator();
						while (edges.hasNext())
						{
							System.out.println(
								"\nBeckerRojas: reactionType="
									+ getReactionType(currentReaction.getProducts(), currentReaction.getSubstrates()));
							GraphicalEdge origEdge = (GraphicalEdge) edges.next();
							System.out.println("\nBeckerRojas: origEdge=" + origEdge);
							if (origToCopyEdge.get(origEdge) != null)
							{
								Edge copyEdge = (Edge) origToCopyEdge.get(origEdge);
								// Where the layout replaced a copy edge by a doubled edge, bends
								// are read from the doubled edge.
								if (layout.copyToDoubleEdge.get(copyEdge) != null)
									copyEdge = (Edge) layout.copyToDoubleEdge.get(copyEdge);

								System.out.println("BeckerRojas: copyEdge=" + copyEdge);

								/** set base points in the original graph */
								Iterator points = graph2D.getPoints(copyEdge).iterator();
								int count = 0;
								while (points.hasNext())
								{
									System.out.println("BeckerRojas: basePoints copyEdge=" + points.next());
									count++;
								}
								System.out.println("\tcount base points = " + count);

								// An edge without bends gets null, not an empty array.
								if (count > 0)
								{
									Point2D.Double bp[] = new Point2D.Double[count];

									// These product edges were reversed in createGraph2D, so their
									// bends are stored back to front to follow the original
									// direction.
									if (origEdge.getEndNode() == pseudoNode2
										&& origEdge.getStartNode() != pseudoNode1)
									{
										points = graph2D.getPoints(copyEdge).iterator();
										while (points.hasNext())
										{
											// set basepoints in reverse order
											YPoint currentPoint = (YPoint) points.next();
											count--;
											bp[count] = new Point2D.Double(currentPoint.getX(), currentPoint.getY());
										}
									}
									else
									{ // edge starts with one of the pseudo Nodes or ends with the pseudo node1
										count = 0;
										points = graph2D.getPoints(copyEdge).iterator();
										while (points.hasNext())
										{
											YPoint currentPoint = (YPoint) points.next();
											bp[count] = new Point2D.Double(currentPoint.getX(), currentPoint.getY());
											count++;
										}
									}
									System.out.println("BeckerRojas: setBasePoints" + bp);
									origEdge.setBasePoints(bp);
								}
								else
									origEdge.setBasePoints(null);
								System.out.println("BeckerRojas: changed edge\n" + origEdge);
							}
						} // while over edges
						break;
					} // case 4
			} // switch
		}
		System.out.println("new Reactions: \n" + reactions);
	} // updateReactions

	/**
	 * Returns the first edge, in set iteration order, whose copy the layout reports as new.
	 * Returns null when none is or the set is empty. origEdges must not be null.
	 */
	protected GraphicalEdge makeNewNode(HashSet origEdges)
	{
		Iterator it = origEdges.iterator();
		while (it.hasNext())
		{
			GraphicalEdge origEdge = (GraphicalEdge) it.next();
			if (layout.isNew((Edge) origToCopyEdge.get(origEdge)))
				return origEdge;
		}
		return null;
	} // makeNewNode

	/** works only for x and y coordinates, because the compounds are used as one single node
	 *  (compound in and out) */
	protected void updateCoordinates(GraphicalReaction reaction, Vector graphicalNodes, boolean isSubstrate)
	{
		System.out.println("\nreaction=" + reaction + "\nupdateCoordinates for=" + graphicalNodes + "\n");
		for (int i = graphicalNodes.size() - 1; i >= 0; i--)
		{
			GraphicalNode origNode = (GraphicalNode) graphicalNodes.elementAt(i);
			System.out.println("\n\norigNode=" + origNode);
			/** node in the layouted graph, which is equivalent to the current graphical node*/
			Node copyNode = (Node) origToCopyNode.get(origNode.getID());
			/** edge as basis for a new node */
			GraphicalEdge origEdge = null;
			System.out.println("copyNode=" + copyNode);
			HashSet origEdges = reaction.getEdgesWithStartPoint(origNode);
			System.out.println("origEdges=" + origEdges + " ENDEDGES=" + endNodeMap.get(origNode));
			if (compounds.contains(copyNode))
			{
				// Without an edge set for this start node, edges are gathered by comparing start
				// IDs.
				if (origEdges == null)
				{
					origEdges = new HashSet();
					HashSet allEdges = reaction.getEdges();
					Iterator it = allEdges.iterator();
					while (it.hasNext())
					{
						GraphicalEdge edge = (GraphicalEdge) it.next();
						if (edge.getStartNode().getID() == origNode.getID())
							origEdges.add(edge);
					}
				}
				// Only compound copies look for an edge marked new. Other nodes keep origEdge null
				// and are just moved.
				origEdge = makeNewNode(origEdges);
			}
			System.out.println("origEdge = " + origEdge);
			// A split happens only when the layout split the copy and one of its edges is new. The
			// old node then keeps its coordinates and a new node takes over.
			if ((layout.isSplitted(copyNode)) && (origEdge != null))
			{
				System.out.println("create new");
				/**Compound is splitted due two the insertion of a virtual edge in the structure
				 * layout and thus we have to create a new GraphicalNode. Besides some edges in the
				 * original graph starting in the node has to be changed. The new node has the
				 * same compound name as the old one. The edges are the same
				 * edges pointing at the pseudo node that the compound node is inserted into.
				 */
				String label = (String) graph2D.getLabelText(copyNode);
				// The label is cut at the first "/", so "ATP/2" becomes "ATP". A "/" at index 0 is
				// kept.
				if (label.indexOf("/") > 0)
					label = label.substring(0, label.indexOf("/"));

				HashSet edges = reaction.getEdgesWithStartPoint(origNode);
				Edge copyEdge = (Edge) layout.copyToDoubleEdge.get(origToCopyEdge.get(origEdge));
				System.out.println("copyEdge = " + copyEdge);

				/**copyNode is the end of the copy edge that carries the "!double!" label, otherwise
				   its start; the counterpart for the copy node is the matching original pseudo node,
				   and the new node will be the start of the selected original edges.
				 */
				help2 = reaction.getPseudoNodes();
				GraphicalNode pseudoNode;
				if (graph2D.getLabelText(copyEdge.target()).indexOf("!double!") > -1)
				{
					copyNode = copyEdge.target();
					pseudoNode = (GraphicalNode) help2.elementAt(1);
				}
				else
				{
					copyNode = copyEdge.source();
					pseudoNode = (GraphicalNode) help2.elementAt(0);
				}
				origNode.getID();
				System.out.println("copyNode=" + copyNode + " x=" + graph2D.getX(copyNode) + " y=" + graph2D.getY(copyNode));
				countNew++;
				origNode = createGraphicalNode(copyNode, countNew, label);
				// The entry is replaced in place. When a reaction's own products or substrates
				// vector is passed, the reaction now names the new node.
				graphicalNodes.set(i, origNode);
				Iterator it = edges.iterator();
				while (it.hasNext())
				{
					origEdge = (GraphicalEdge) it.next();
					System.out.println("edge for new StartNode=" + origEdge);
					// Only edges into the pseudo node on the split side move. The rest stay on the
					// old node.
					if (origEdge.getEndNode() == pseudoNode)
						origEdge.setStartNode(origNode);
				}
			}
			else
			{
				/** update coordinates */
				System.out.println("x=" + graph2D.getX(copyNode) + " y=" + graph2D.getY(copyNode));
				// Only x and y follow the layout. Width and height stay as they were.
				origNode.setX(graph2D.getX(copyNode));
				origNode.setY(graph2D.getY(copyNode));

			}
			System.out.println("changed origNode=" + origNode);
		}
	}

	/**
	 * IDs are "Double" plus the given number. Both callers raise countNew first, so IDs stay
	 * distinct within one layouter.
	 */
	public GraphicalNode createGraphicalNode(Node node, int id, String label)
	{
		System.out.println("BeckerRojas: map new node");

		GraphicalNode newNode =
			new GraphicalNode(
				graph2D.getX(node),
				graph2D.getY(node),
				graph2D.getWidth(node),
				graph2D.getHeight(node),
				"Double" + id,
				label);
		// Also keyed by the new GraphicalNode object, beside the ID keys used elsewhere.
		origToCopyNode.put(newNode, node);

		System.out.println("new node=" + newNode);
		return newNode;
	}

	/**
	 * edges must not be null.
	 */
	public void deleteEdgeBasePoints(HashSet edges)
	{
		Iterator it = edges.iterator();
		while (it.hasNext())
		{
			GraphicalEdge currentEdge = (GraphicalEdge) it.next();
			currentEdge.setBasePoints(null);
		}
	}
}
