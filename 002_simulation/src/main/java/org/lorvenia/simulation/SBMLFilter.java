/*
 * Converts reactions in both directions between their graphical description (GraphicalReaction,
 * GraphicalNode, GraphicalEdge) and the drawable ReactionBox, Node and Edge objects. In the
 * forward direction, mapGraphicalNodesToNodes fills the static nodeMap keyed by node ID. A
 * compound shared by several reactions therefore becomes one Node, and each edge then finds its
 * endpoints in that map. The reverse direction uses a per-call map from Node to GraphicalNode.
 * Nodes are converted before edges because mapEdgeToGraphicalEdge reads its endpoints from that
 * map.
 */
package org.lorvenia.simulation;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class SBMLFilter {

//   ///////////////////////////////////////////////////////////////////////////
//	Private Variables
//	///////////////////////////////////////////////////////////////////////////

	private static HashMap nodeMap;
	private static HashMap allGraphicalNodes;


//	///////////////////////////////////////////////////////////////////////////
//	Public Methods
//	///////////////////////////////////////////////////////////////////////////

	public static Vector mapGraphicalReactionsToReactions(Vector graphicalReactions){
		Node pseudoNode;

		Node startNodeObject;
		Node endNodeObject;

		Vector pseudoNodeList = new Vector(2);

		GraphicalNode startNode;
		GraphicalNode endNode;

		Vector pseudoNodes;
		Vector substrates;
		Vector products;
		Vector particpants;
		Vector uniqueParticipants;
		Vector edgeList;

		GraphicalReaction reaction;
		GraphicalEdge edge;

		HashSet edges;
		Iterator iterator;

		Point2D.Double[] basePoints;

		int edgeRole;

		Edge newEdge;
		Vector reactionsList = new Vector(graphicalReactions.size());
		ReactionBox reactionBox;
		// Rebuilt on every call, so Nodes from an earlier conversion are never reused; ten entries
		// per reaction is only a capacity hint.
		nodeMap = new HashMap(graphicalReactions.size() * 10);

		for (int i = 0; i < graphicalReactions.size(); i++){
			reaction = (GraphicalReaction) graphicalReactions.get(i);


			// Reset for each reaction so a reaction without pseudo nodes cannot reuse the previous
			// reaction's list and pass the two-pseudo-node check below.
			pseudoNodeList = null;
			pseudoNodes = reaction.getPseudoNodes();
			if (pseudoNodes != null) {
				// role 0: pseudo node
				pseudoNodeList = mapGraphicalNodesToNodes(pseudoNodes,0);
				for (int j = 0; j < pseudoNodeList.size(); j++) {
					pseudoNode = (Node) pseudoNodeList.get(j);
					pseudoNode.setSize(ReactionGraphPanel.pseudoNodeSize);
					pseudoNode.setColor(ReactionGraphPanel.pseudoNodeColor);
					pseudoNode.renderObject();
				}
			}



			substrates = reaction.getSubstrates();
			products = reaction.getProducts();
			particpants = new Vector();

			// role 1: substrate, role 2: product
			if (substrates != null) {
				// Substrates are mapped before products, so a compound listed in both is created
				// with role 1 and then found again and marked role 4.
				particpants.addAll(mapGraphicalNodesToNodes(substrates,1));
			}
			if (products != null) {
				particpants.addAll(mapGraphicalNodesToNodes(products,2));
			}

			// Example: substrates [A, B] and products [A] give participants [A, B, A], which
			// reduce to [A, B] with the first order kept.
			uniqueParticipants = removeDuplicates(particpants);

			edges = reaction.getEdges();
			iterator = edges.iterator();
			edgeList = new Vector(edges.size());
			while (iterator.hasNext()) {
				edge = (GraphicalEdge) iterator.next();
				startNode = edge.getStartNode();
				endNode = edge.getEndNode();
				// These lookups need the endpoint IDs to have been added to nodeMap while mapping
				// this or an earlier reaction's node lists.
				startNodeObject = (Node) nodeMap.get(startNode.getID());
				endNodeObject = (Node) nodeMap.get(endNode.getID());

				// An edge gets role 2 when it starts at a product, or at a substrate of a
				// reversible reaction; every other edge gets role 0.
				if (((products != null) && products.contains(startNode)) ||
					(reaction.isReversible() ? ((substrates != null) && substrates.contains(startNode)) : false)){
					edgeRole = 2;
				}
				else{
					edgeRole = 0;
				}
				basePoints = edge.getBasePoints();
				// Without stored bend points, the edge is drawn as a straight line between the two
				// mapped nodes' positions.
				if (basePoints == null) {
					basePoints = Utils.makeBasePointsForStraightLine(startNodeObject,endNodeObject);
				}
				newEdge = new Edge(basePoints,startNodeObject,endNodeObject,edgeRole);
				newEdge.setLineType(Edge.LINETYPE_POLYGON);
				newEdge.renderObject();
				newEdge.updateLineBox();
				edgeList.add(newEdge);
			}
			// A ReactionBox is built only with at least one participant and exactly two pseudo
			// nodes. Other reactions are left out of the result, although their nodes stay in
			// nodeMap.
			if ((uniqueParticipants != null) && (uniqueParticipants.size() >= 1) &&
				(pseudoNodeList != null ) && (pseudoNodeList.size() == 2)){
				reactionBox = new ReactionBox(reaction.getID(),
											  uniqueParticipants,
											  pseudoNodeList,
											  edgeList,
											  0,
											  0,
											  0,
											  0);
				// The box is constructed with a zero bounding box, then given whatever getBounds
				// reports, with each value truncated to int.
				Rectangle Bounds = reactionBox.getBounds();
        reactionBox.setBoundingBox((int) Bounds.getX(),
                                   (int) Bounds.getY(),
                                   (int) Bounds.getWidth(),
                                   (int) Bounds.getHeight());
				reactionsList.add(reactionBox);
			}
		}
		return reactionsList;
	}


	private static Vector mapGraphicalNodesToNodes(Vector graphicalNodeList, int role) {
		Vector nodeList = new Vector(graphicalNodeList.size());
		GraphicalNode graphicalNode;
		Node node;
		Object object;

		for (int j = 0; j < graphicalNodeList.size(); j++) {
			graphicalNode = (GraphicalNode) graphicalNodeList.get(j);
			object = nodeMap.get(graphicalNode.getID());
			if (object == null) {
				// The Node sits at the centre of the graphical box; for example x = 10 and width =
				// 40 give x = 30.
				node = new Node(graphicalNode.getX() + graphicalNode.getWidth() / 2.0,
								graphicalNode.getY() + graphicalNode.getHeight() / 2.0,
								graphicalNode.getID(),
								graphicalNode.getName());

				node.setSideCompoundFlag(graphicalNode.isSideCompoundP());

				// Role 0 marks a pseudo node, which gets the smaller pseudo-node size and colour.
				if (role != 0){
					node.setSize(ReactionGraphPanel.nodeSize);
					node.setColor(ReactionGraphPanel.nodeColor);
				}
				else{
					node.setSize(ReactionGraphPanel.pseudoNodeSize);
					node.setColor(ReactionGraphPanel.pseudoNodeColor);
				}
				node.setRole(role);
				// Outside circle view, compounds take the graphical rectangle as their shape;
				// pseudo nodes and circle-view compounds are rendered instead.
				if ((ReactionGraphPanel.compoundViewMode != ReactionGraphPanel.CIRCLE_VIEW) &&
					(role != 0)){
					node.setShape(new Rectangle2D.Double(graphicalNode.getX(),
														 graphicalNode.getY(),
														 graphicalNode.getWidth(),
														 graphicalNode.getHeight()));
				}
				else{
					node.renderObject();
				}
				// Stored by ID so later reactions and the edge lookups share this same Node.
				nodeMap.put(graphicalNode.getID(),node);
			}
			else {
				// node already belongs to another reaction
				node = (Node) object;
				// The existing Node is returned with its role overwritten to 4, even when it
				// repeats within the same reaction.
				node.setRole(4);
			}
			nodeList.add(node);
		}
		return nodeList;
	}

//   ///////////////////////////////////////////////////////////////////////////

	public static Vector mapReactionsToGraphicalReactions(Vector reactionsList){

		Vector normalSubstrates = new Vector();
		Vector reversibleSubstrates = new  Vector();
		Vector products = new Vector();
		Vector pseudoNodeAssociates;
		Node node;
		GraphicalNode graphicalNode;

		ReactionBox reaction;
		GraphicalReaction graphicalReaction;
		Vector graphicalReactionsList = new Vector(reactionsList.size());
		String ID ;
		HashMap edgesMap = new HashMap(reactionsList.size() * 10);
		Vector edges;
		Edge edge;
		HashMap graphicalNodesMap = new HashMap(reactionsList.size() * 10);
		Vector pseudonNodes;


		for (int i = 0; i < reactionsList.size(); i++){
			reaction = (ReactionBox) reactionsList.get(i);
			pseudonNodes = reaction.getPseudoNodes();
			pseudoNodeAssociates = new Vector(pseudonNodes.size());
			for (int j = 0; j < pseudonNodes.size(); j++){
				node = (Node) pseudonNodes.get(j);
				// Pseudo nodes are mapped and recorded first so edges touching them can find their
				// GraphicalNode.
				graphicalNode = mapNodeToGraphicalNode(node,graphicalNodesMap);
				pseudoNodeAssociates.addElement(graphicalNode);
				graphicalNodesMap.put(node,graphicalNode);
			}


			Vector nodes = reaction.getNodes();
			normalSubstrates = new Vector(nodes.size());
			reversibleSubstrates = new Vector(nodes.size());
			products = new Vector(nodes.size());

			for (int j = 0; j < nodes.size(); j++) {
				node = (Node) nodes.get(j);
				graphicalNode = mapNodeToGraphicalNode(node,graphicalNodesMap);
				graphicalNodesMap.put(node,graphicalNode);
				// Roles 1, 3 and 2 go to normal substrates, reversible substrates and products.
				// Any other role is placed by which pseudo node the node connects to, and a result
				// of 3 puts it in both substrates and products. Other results leave it out of
				// every list.
				switch (node.getRole()){
					case 1 : {
						normalSubstrates.addElement(graphicalNode);
						break;
					}
					case 3 : {
						reversibleSubstrates.addElement(graphicalNode);
						break;
					}
					case 2	 : {
						products.addElement(graphicalNode);
						break;
					}
					default : {
						switch (reaction.connectedToWhichPseudoNode(node)) {
							case 1: {
								normalSubstrates.addElement(graphicalNode);
								break;
							}
							case 2: {
								products.addElement(graphicalNode);
								break;
							}
							case 3: {
								normalSubstrates.addElement(graphicalNode);
								products.addElement(graphicalNode);
								break;
							}
						}
					}
				}
			}

			edges = reaction.getEdges();
			for (int j = 0; j < edges.size(); j++) {
				edge = (Edge) edges.get(j);
				// Each edge is converted only after all nodes of this reaction are in
				// graphicalNodesMap, since its endpoints are read from there.
				GraphicalReaction.addEdgeElement(edgesMap,
						mapEdgeToGraphicalEdge(edge, graphicalNodesMap));
			}

			if (reaction.getID() == null){
				// A reaction without an ID is named after its index, so the third reaction becomes
				// "reaction_2".
				ID = "reaction_" + String.valueOf(i);
				graphicalReaction = new GraphicalReaction(ID,
														  normalSubstrates,
														  products,
														  reversibleSubstrates,
														  pseudoNodeAssociates,
														  edgesMap);
			}
			else{
				graphicalReaction = new GraphicalReaction(reaction.getID(),
														  normalSubstrates,
														  products,
														  reversibleSubstrates,
														  pseudoNodeAssociates,
														  edgesMap);
			}

			graphicalReactionsList.addElement(graphicalReaction);
			normalSubstrates.removeAllElements();
			reversibleSubstrates.removeAllElements();
			products.removeAllElements();
			pseudoNodeAssociates.removeAllElements();
			edgesMap.clear();
		}

		return graphicalReactionsList;
	}


	private static GraphicalNode mapNodeToGraphicalNode(Node node, HashMap graphicalNodesMap) {
		GraphicalNode graphicalNode;
		Rectangle2D shape  = null;

		// The integer bounds of the shape are taken before the lookup and used unless text view
		// replaces them below.
		Rectangle2D rect = node.getShape().getBounds();
		// Callers store the result back in the map, so within one call each Node yields one
		// GraphicalNode.
		if (graphicalNodesMap.get(node) != null) {
			graphicalNode = (GraphicalNode) graphicalNodesMap.get(node);
		}
		else{
			if (node.getRole() != 0) {
				// In text view the shape is cast to Rectangle2D and used directly, keeping
				// fractional coordinates that getBounds would round.
				if (ReactionGraphPanel.compoundViewMode == ReactionGraphPanel.TEXT_VIEW) {
					rect = (Rectangle2D)node.getShape();
				}

				graphicalNode = new GraphicalNode(rect.getX(),
												  rect.getY(),
												  rect.getWidth(),
												  rect.getHeight(),
												  node.getStringID(),
												  node.getName());
				graphicalNode.setSideCompoundFlag(node.isSideCompound());
			}
			else {
				// A pseudo node becomes a zero-size GraphicalNode at its point, identified by its
				// numeric ID.
				graphicalNode = new GraphicalNode(node.getX(), node.getY(), 0, 0,
												  String.valueOf(node.getID()),
												  node.getName());
			}
		}
		return graphicalNode;
	}


	private static GraphicalEdge mapEdgeToGraphicalEdge(Edge edge, HashMap graphicalNodesMap) {
		GraphicalEdge graphicalEdge;
		GraphicalNode startNode = (GraphicalNode)graphicalNodesMap.get(edge.getStartNode());
		GraphicalNode endNode = (GraphicalNode )graphicalNodesMap.get(edge.getEndNode());

		// Straight edges are saved with null bend points, which the forward direction turns back
		// into a straight line.
		if (Utils.isStraightLine(edge)) {
			graphicalEdge = new GraphicalEdge(startNode,endNode,null);
		}
		else {
			graphicalEdge = new GraphicalEdge(startNode,endNode,edge.getBasePoints());
		}
		return graphicalEdge;
	}



	/**
	 * Keeps the first occurrence of each node in its original order, comparing with contains, so
	 * time grows with the square of the list size.
	 */
	private static Vector removeDuplicates(Vector nodes) {
		Vector newNodeList = new Vector(nodes.size());
		Node node;

		for (int i = 0; i < nodes.size(); i++) {
			node = (Node) nodes.get(i);
			if (!newNodeList.contains(node)) {
				newNodeList.add(node);
			}
		}
		return newNodeList;
	}
}
