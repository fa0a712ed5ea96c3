package org.lorvenia.simulation;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * The connecting part of one or more reactions in the animator: the pseudo nodes and the edges, without the
 * compound nodes, which the Graph holds on their own. When the compound nodes change their size, the edges
 * are updated to end at the new node borders.
 */
public class Connection {
	private Rectangle area; // area of the reaction in the layout editor, null if unknown
	private Vector pseudoNodes;
	private Vector edges;
	private double pseudoNodeSize;

	/**
	 * @param area  the area of the reaction, may be null
	 * @param pseudoNodeSize  the diameter the pseudo nodes are drawn with
	 */
	public Connection(Rectangle area, Vector pseudoNodes, Vector edges, int pseudoNodeSize) {
		this.area = area;
		this.pseudoNodes = pseudoNodes;
		this.edges = edges;
		this.pseudoNodeSize = pseudoNodeSize;
	}

	public Vector getEdges() {
		return edges;
	}

	public void drawObject(BufferedImage image) {
		for (int i = 0; i < edges.size(); i++)
			((Edge) edges.get(i)).drawObject(image);
		for (int i = 0; i < pseudoNodes.size(); i++)
			((Node) pseudoNodes.get(i)).drawObject(image);
	}

	public double getMaxX() {
		double res = 0;
		for (int i = 0; i < edges.size(); i++)
			res = Math.max(res, ((Edge) edges.get(i)).getMaxX());
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node node = (Node) pseudoNodes.get(i);
			res = Math.max(res, node.getX() + node.getSize() / 2.0);
		}
		return res;
	}

	public double getMaxY() {
		double res = 0;
		for (int i = 0; i < edges.size(); i++)
			res = Math.max(res, ((Edge) edges.get(i)).getMaxY());
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node node = (Node) pseudoNodes.get(i);
			res = Math.max(res, node.getY() + node.getSize() / 2.0);
		}
		return res;
	}

	/** moves pseudo nodes and edges by (dx, dy); the compound nodes have been moved by the Graph before */
	public void moveConnection(double dx, double dy) {
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node node = (Node) pseudoNodes.get(i);
			node.moveNodeBy(dx, dy);
			node.renderObject();
		}
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = (Edge) edges.get(i);
			Vector edgeNodes = new Vector(2);
			edgeNodes.add(edge.getStartNode());
			edgeNodes.add(edge.getEndNode());
			edge.moveEdgeBy(dx, dy, edgeNodes);
		}
	}

	/** scales pseudo nodes and edges about the origin; the compound nodes have been scaled by the Graph before */
	public void rescaleConnection(double factor) {
		pseudoNodeSize *= factor;
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node node = (Node) pseudoNodes.get(i);
			node.rescaleNode(factor);
			node.renderObject();
		}
		for (int i = 0; i < edges.size(); i++)
			((Edge) edges.get(i)).rescaleEdge(factor);
	}

	public void rescaleConnection(double factorX, double factorY) {
		pseudoNodeSize *= Math.max(factorX, factorY);
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node node = (Node) pseudoNodes.get(i);
			node.rescaleNode(factorX, factorY);
			node.renderObject();
		}
		for (int i = 0; i < edges.size(); i++)
			((Edge) edges.get(i)).rescaleEdge(factorX, factorY);
	}

	/** gives the pseudo nodes their size again and renders them */
	public void updatePseudoNodes() {
		for (int i = 0; i < pseudoNodes.size(); i++) {
			Node node = (Node) pseudoNodes.get(i);
			node.setSize(pseudoNodeSize);
			node.renderObject();
		}
	}

	/** lets the edges end at the current borders of their nodes */
	public void updateEdges() {
		for (int i = 0; i < edges.size(); i++)
			((Edge) edges.get(i)).moveEdge();
	}

	/** a copy with copied pseudo nodes and edges; edges at a pseudo node are linked to its copy */
	public Connection copyConnection() {
		Vector newPseudoNodes = new Vector(pseudoNodes.size());
		for (int i = 0; i < pseudoNodes.size(); i++)
			newPseudoNodes.add(((Node) pseudoNodes.get(i)).copyNode());
		Vector newEdges = new Vector(edges.size());
		for (int i = 0; i < edges.size(); i++) {
			Edge edge = ((Edge) edges.get(i)).copyEdge();
			int start = pseudoNodes.indexOf(edge.getStartNode()),
			    end = pseudoNodes.indexOf(edge.getEndNode());
			if (start != -1) edge.setStartNode((Node) newPseudoNodes.get(start));
			if (end != -1) edge.setEndNode((Node) newPseudoNodes.get(end));
			newEdges.add(edge);
		}
		Connection copy = new Connection(area == null ? null : new Rectangle(area), newPseudoNodes, newEdges, 0);
		copy.pseudoNodeSize = pseudoNodeSize;
		return copy;
	}

	/** debugging output */
	public void printConnection() {
		System.out.println("connection in area " + area + ", pseudo node size " + pseudoNodeSize);
		for (int i = 0; i < pseudoNodes.size(); i++)
			System.out.println("  pseudo " + pseudoNodes.get(i));
		for (int i = 0; i < edges.size(); i++)
			System.out.println("  " + edges.get(i));
	}
}
