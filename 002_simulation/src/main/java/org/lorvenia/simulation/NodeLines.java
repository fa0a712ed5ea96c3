package org.lorvenia.simulation;

import java.util.Vector;

/**
 * The lines (edges) at one node together with the neighbour at the other end of each line: lines[i] leads to
 * nodes[i]. Nodes are found by identity, because different nodes may have the same name.
 */
class NodeLines {
	private Edge[] lines;
	private Node[] nodes;

	public NodeLines(Vector edges, Vector neighbourNodes) {
		lines = (Edge[]) edges.toArray(new Edge[edges.size()]);
		nodes = (Node[]) neighbourNodes.toArray(new Node[neighbourNodes.size()]);
	}

	/** The array is replaced, not changed, when lines are added or removed, so callers may iterate over it. */
	public Edge[] getLines() {
		return lines;
	}

	/** the neighbours, index-parallel to getLines(); this is the array itself, callers may replace entries */
	public Node[] getNodes() {
		return nodes;
	}

	public int indexOfNode(Node node) {
		for (int i = 0; i < nodes.length; i++)
			if (nodes[i] == node) return i;
		return -1;
	}

	public Edge getLineOfNode(Node node) {
		int i = indexOfNode(node);
		return i == -1 ? null : lines[i];
	}

	public void add(Edge edge, Node node) {
		Edge[] newLines = new Edge[lines.length + 1];
		Node[] newNodes = new Node[nodes.length + 1];
		System.arraycopy(lines, 0, newLines, 0, lines.length);
		System.arraycopy(nodes, 0, newNodes, 0, nodes.length);
		newLines[lines.length] = edge;
		newNodes[nodes.length] = node;
		lines = newLines;
		nodes = newNodes;
	}

	/** removes the line and its neighbour */
	public void remove(Edge edge) {
		int i = 0;
		while (i < lines.length && lines[i] != edge) i++;
		if (i == lines.length) return;
		Edge[] newLines = new Edge[lines.length - 1];
		Node[] newNodes = new Node[nodes.length - 1];
		System.arraycopy(lines, 0, newLines, 0, i);
		System.arraycopy(lines, i + 1, newLines, i, lines.length - i - 1);
		System.arraycopy(nodes, 0, newNodes, 0, i);
		System.arraycopy(nodes, i + 1, newNodes, i, nodes.length - i - 1);
		lines = newLines;
		nodes = newNodes;
	}
}
