// Stand-in for the yFiles class y.base.Node: a node with its visible in- and out-edges; equality is identity.
package y.base;

import java.util.ArrayList;

public class Node {
    Graph graph;
    int index;
    /** False once the node has been removed from its graph. */
    boolean alive = true;
    ArrayList outList = new ArrayList();
    ArrayList inList = new ArrayList();

    Node(Graph graph, int index) {
        this.graph = graph;
        this.index = index;
    }

    /** Out-edges first, then in-edges; a self-loop shows up in both. */
    public EdgeCursor edges() {
        return new GraphCursor(graph, this, GraphCursor.ADJACENT);
    }

    public EdgeCursor outEdges() {
        return new GraphCursor(graph, this, GraphCursor.OUT);
    }

    public EdgeCursor inEdges() {
        return new GraphCursor(graph, this, GraphCursor.IN);
    }

    /** The opposite end of every adjacent edge, one entry per edge. */
    public NodeCursor neighbors() {
        return new GraphCursor(graph, this, GraphCursor.NEIGHBORS);
    }

    public NodeCursor successors() {
        return new GraphCursor(graph, this, GraphCursor.SUCCESSORS);
    }

    public int degree() {
        return outList.size() + inList.size();
    }

    public Edge firstOutEdge() {
        return outList.isEmpty() ? null : (Edge) outList.get(0);
    }

    /** The first out-edge of this node that ends at v, or null. */
    public Edge getEdgeTo(Node v) {
        for (int i = 0; i < outList.size(); i++) {
            Edge e = (Edge) outList.get(i);
            if (e.target == v) return e;
        }
        return null;
    }

    /** Unique within the graph and kept for the node's lifetime (no renumbering on removal). */
    public int index() {
        return index;
    }

    public Graph getGraph() {
        return graph;
    }

    public String toString() {
        return "n" + index;
    }
}
