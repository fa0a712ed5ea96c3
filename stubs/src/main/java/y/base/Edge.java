// Stand-in for the yFiles class y.base.Edge: a directed edge; equality is identity.
package y.base;

public class Edge {
    Graph graph;
    Node source;
    Node target;
    int index;
    /** True while the edge is in the graph and not hidden. */
    boolean visible = true;

    Edge(Graph graph, Node source, Node target, int index) {
        this.graph = graph;
        this.source = source;
        this.target = target;
        this.index = index;
    }

    public Node source() {
        return source;
    }

    public Node target() {
        return target;
    }

    public Node opposite(Node n) {
        return n == source ? target : source;
    }

    public String toString() {
        return "e" + index + "(" + source + "->" + target + ")";
    }
}
