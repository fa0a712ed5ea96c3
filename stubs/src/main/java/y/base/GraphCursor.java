// Helper of the y.base stand-ins for the yFiles cursors: walks a snapshot of the graph's nodes or edges.
package y.base;

import java.util.ArrayList;

/**
 * The snapshot is taken on creation and on every toFirst(), so a loop may remove or hide the
 * current element and go on; next() skips elements removed or hidden since. size() counts the
 * elements the graph holds now.
 */
class GraphCursor implements NodeCursor, EdgeCursor {
    static final int NODES = 0, EDGES = 1, ADJACENT = 2, OUT = 3, IN = 4, NEIGHBORS = 5, SUCCESSORS = 6;

    private Graph graph;
    private Node node;
    private int kind;
    private Object[] items;
    private int pos;

    GraphCursor(Graph graph, Node node, int kind) {
        this.graph = graph;
        this.node = node;
        this.kind = kind;
        toFirst();
    }

    private Object[] collect() {
        ArrayList l = new ArrayList();
        switch (kind) {
            case NODES: l.addAll(graph.nodeList); break;
            case EDGES: l.addAll(graph.edgeList); break;
            case ADJACENT: l.addAll(node.outList); l.addAll(node.inList); break;
            case OUT: l.addAll(node.outList); break;
            case IN: l.addAll(node.inList); break;
            case NEIGHBORS:
                for (int i = 0; i < node.outList.size(); i++) l.add(((Edge) node.outList.get(i)).target);
                for (int i = 0; i < node.inList.size(); i++) l.add(((Edge) node.inList.get(i)).source);
                break;
            case SUCCESSORS:
                for (int i = 0; i < node.outList.size(); i++) l.add(((Edge) node.outList.get(i)).target);
                break;
        }
        return l.toArray();
    }

    private boolean present(Object o) {
        return o instanceof Edge ? ((Edge) o).visible : ((Node) o).alive;
    }

    public boolean ok() {
        return pos < items.length;
    }

    public void next() {
        pos++;
        while (pos < items.length && !present(items[pos])) pos++;
    }

    public void toFirst() {
        items = collect();
        pos = 0;
    }

    public int size() {
        return collect().length;
    }

    /** Null when the cursor is not ok(). */
    public Object current() {
        return ok() ? items[pos] : null;
    }

    public Node node() {
        return (Node) current();
    }

    public Edge edge() {
        return (Edge) current();
    }
}
