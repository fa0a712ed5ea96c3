package org.lorvenia.simulation;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * One reaction of the layout editor: its compound nodes, its pseudo nodes (index 0 on the substrate side,
 * index 1 on the product side), the edges between them and a bounding box, used to select the reaction.
 *
 * A serialized box holds only the ids of its nodes and edges, which are written to the same stream on their
 * own. After reading, mapIdToObject links the box to the node and edge objects read, and
 * calculateBoundingBox recomputes the bounding box.
 */
public class ReactionBox implements Serializable {
	// fixed, so that saved .bin graphs stay readable when the class changes
	private static final long serialVersionUID = 1L;
	private String id;
	private transient Vector nodes;
	private transient Vector pseudoNodes;
	private transient Vector edges;
	private Rectangle boundingBox;

	// filled just before the box is written
	private int[] nodeIDs, pseudoNodeIDs, edgeIDs;


	/** an empty box, e.g. for the elements that belong to no reaction */
	public ReactionBox() {
		this(null, new Vector(), new Vector(), new Vector(), 0, 0, 0, 0);
	}

	public ReactionBox(Vector nodes, Vector pseudoNodes, Vector edges, int x, int y, int w, int h) {
		this(null, nodes, pseudoNodes, edges, x, y, w, h);
	}

	public ReactionBox(String id, Vector nodes, Vector pseudoNodes, Vector edges, int x, int y, int w, int h) {
		this.id = id;
		this.nodes = new Vector(nodes);
		this.pseudoNodes = new Vector(pseudoNodes);
		this.edges = new Vector(edges);
		boundingBox = new Rectangle(x, y, w, h);
	}


	public String getID() { return id; }

	/** @return a copy of the list of compound nodes */
	public Vector getNodes() { return new Vector(nodes); }

	/** @return a copy of the list of pseudo nodes */
	public Vector getPseudoNodes() { return new Vector(pseudoNodes); }

	/** @return a copy of the list of edges */
	public Vector getEdges() { return new Vector(edges); }

	public Rectangle getBoundingBox() { return boundingBox; }

	public void setBoundingBox(int x, int y, int w, int h) {
		boundingBox = new Rectangle(x, y, w, h);
	}

	public void setBoundingBox(Rectangle r) {
		boundingBox = new Rectangle(r);
	}

	/**
	 * @return the rectangle around the current shapes of all nodes, pseudo nodes and edges (without the
	 *         names written next to the nodes in circle view); an empty rectangle for an empty box
	 */
	public Rectangle getBounds() {
		Rectangle r = null;
		Vector allNodes = new Vector(nodes);
		allNodes.addAll(pseudoNodes);
		for (int i = 0; i < allNodes.size(); i++) {
			Rectangle b = ((Node) allNodes.get(i)).getShape().getBounds();
			r = (r == null) ? b : r.union(b);
		}
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.get(i);
			if (edge.getLine() != null) {
				Rectangle b = edge.getLine().getBounds();
				r = (r == null) ? b : r.union(b);
			}
		}
		return r == null ? new Rectangle() : r;
	}

	/** sets the bounding box to the bounds of the contents, widened by the names written next to the nodes in circle view */
	public void calculateBoundingBox(ReactionGraphPanel panel) {
		Rectangle r = getBounds();
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			if (!(node.getShape() instanceof Rectangle2D))
				r.add(node.getX() + node.getSize() / 2.0 + node.getLabelWidth(panel), node.getY());
		}
		boundingBox = r;
	}

	/** true if (x, y) lies within the bounding box */
	public boolean contains(int x, int y) {
		return boundingBox.contains(x, y);
	}

	public boolean contains(Node node) {
		return nodes.contains(node) || pseudoNodes.contains(node);
	}

	public boolean contains(Edge edge) {
		return edges.contains(edge);
	}

	/** adds a compound node; a node already in the box (e.g. the result of joining two of its nodes) is not added twice */
	public void add(Node node) {
		if (!nodes.contains(node)) nodes.add(node);
	}

	public void remove(Node node) {
		nodes.remove(node);
	}

	public void addElement(Node node, boolean isPseudoNode) {
		if (isPseudoNode) pseudoNodes.add(node);
		else nodes.add(node);
	}

	public void addElement(Edge edge) {
		edges.add(edge);
	}

	public void removeElement(Node node, boolean isPseudoNode) {
		if (isPseudoNode) pseudoNodes.remove(node);
		else nodes.remove(node);
	}

	public void removeElement(Edge edge) {
		edges.remove(edge);
	}

	public boolean emptyReaction() {
		return nodes.isEmpty() && pseudoNodes.isEmpty() && edges.isEmpty();
	}

	/**
	 * @return 1 if an edge of the box connects node with pseudo node 0 (substrate side), 2 if one connects it
	 *         with pseudo node 1 (product side), 3 if both, 0 if none
	 */
	public int connectedToWhichPseudoNode(Node node) {
		int result = 0;
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.get(i);
			Node other;
			if (edge.getStartNode() == node) other = edge.getEndNode();
			else if (edge.getEndNode() == node) other = edge.getStartNode();
			else continue;
			int index = pseudoNodes.indexOf(other);
			if (index == 0) result |= 1;
			else if (index == 1) result |= 2;
		}
		return result;
	}

	/** @return the smallest distance between the centers of two compound nodes, Double.MAX_VALUE for fewer than two */
	public double getMinDistanceOfCompoundNodesWithinBox() {
		double min = Double.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++) {
			Node n1 = (Node) nodes.get(i);
			for (int k = i + 1; k < nodes.size(); k++)
				min = Math.min(min, n1.getCenter().distance(((Node) nodes.get(k)).getCenter()));
		}
		return min;
	}

	/**
	 * For the animator: element 0 is a Connection of the pseudo nodes and edges of this box, element 1 the
	 * compound nodes of this box that are nodes of the panel (allNodes) and not yet in collectedNodes.
	 * The animator moves, scales and re-renders what it is given, so it gets copies, which keep the ids of
	 * the originals: a compound node shared with a box handled before is the copy already in collectedNodes.
	 */
	public Vector createConnectionArea(Vector allNodes, Vector collectedNodes) {
		Vector copies = new Vector(collectedNodes);
		Vector newNodes = new Vector(nodes.size());
		for (int i = 0; i < nodes.size(); i++) {
			Node node = (Node) nodes.get(i);
			if (allNodes.contains(node) && findCopy(node, copies) == node) {
				Node copy = node.copyNode();
				newNodes.add(copy);
				copies.add(copy);
			}
		}
		Vector newPseudoNodes = new Vector(pseudoNodes.size());
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node copy = ((Node) pseudoNodes.get(i)).copyNode();
			newPseudoNodes.add(copy);
			copies.add(copy);
		}
		Vector newEdges = new Vector(edges.size());
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.get(i);
			// built as SVGReader builds an edge, so that no path is shared with the original
			Edge copy = new Edge(null, findCopy(edge.getStartNode(), copies), findCopy(edge.getEndNode(), copies),
			                     edge.getArrowType(), edge.getLineType());
			Point2D.Double[] points = edge.getBasePoints();
			if (points != null) {
				Point2D.Double[] copiedPoints = new Point2D.Double[points.length];
				for (int k = 0; k < points.length; k++)
					copiedPoints[k] = new Point2D.Double(points[k].getX(), points[k].getY());
				copy.setBasePoints(copiedPoints);
			}
			copy.setColor(edge.getColor());
			copy.renderObject();
			newEdges.add(copy);
		}
		Vector result = new Vector(2);
		result.add(new Connection(new Rectangle(boundingBox), newPseudoNodes, newEdges,
		                          ReactionGraphPanel.pseudoNodeSize));
		result.add(newNodes);
		return result;
	}

	/** the copy of node (same id) among copies, or node itself if it has none */
	private static Node findCopy(Node node, Vector copies) {
		for (int i = 0; i < copies.size(); i++)
			if (node.identical((Node) copies.get(i))) return (Node) copies.get(i);
		return node;
	}

	//*********************************************************************************
	// serialization: ids instead of objects

	private void writeObject(ObjectOutputStream stream) throws IOException {
		nodeIDs = getIDs(nodes);
		pseudoNodeIDs = getIDs(pseudoNodes);
		edgeIDs = new int[edges.size()];
		for (int i = 0; i < edgeIDs.length; i++)
			edgeIDs[i] = ((Edge) edges.get(i)).getID();
		stream.defaultWriteObject();
	}

	private static int[] getIDs(Vector nodeVector) {
		int[] ids = new int[nodeVector.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Node) nodeVector.get(i)).getID();
		return ids;
	}

	/**
	 * Links a box read from a stream to the objects read from the same stream: each stored id is replaced by the
	 * node (from nodes or pseudoNodes) or edge with this id, in the stored order. Ids without an object are
	 * dropped.
	 */
	public void mapIdToObject(Vector nodes, Vector pseudoNodes, Vector edges) {
		Vector allNodes = new Vector(nodes);
		allNodes.addAll(pseudoNodes);
		this.nodes = findNodes(nodeIDs, allNodes);
		this.pseudoNodes = findNodes(pseudoNodeIDs, allNodes);
		this.edges = new Vector(edgeIDs.length);
		for (int k = 0; k < edgeIDs.length; k++)
			for (int i = 0; i < edges.size(); i++)
				if (((Edge) edges.get(i)).getID() == edgeIDs[k]) {
					this.edges.add(edges.get(i));
					break;
				}
	}

	private static Vector findNodes(int[] ids, Vector nodeVector) {
		Vector result = new Vector(ids.length);
		for (int k = 0; k < ids.length; k++)
			for (int i = 0; i < nodeVector.size(); i++)
				if (((Node) nodeVector.get(i)).getID() == ids[k]) {
					result.add(nodeVector.get(i));
					break;
				}
		return result;
	}
}
