// Stand-in for the yFiles class y.base.Graph: nodes and directed edges, with hiding of edges.
package y.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Graph {
    ArrayList nodeList = new ArrayList();
    ArrayList edgeList = new ArrayList();
    private HashSet hiddenEdges = new HashSet();
    private int nodeCount;
    private int edgeCount;

    public NodeCursor nodes() {
        return new GraphCursor(this, null, GraphCursor.NODES);
    }

    public EdgeCursor edges() {
        return new GraphCursor(this, null, GraphCursor.EDGES);
    }

    public boolean contains(Node v) {
        return v.graph == this && v.alive;
    }

    public Node createNode() {
        // Indices come from a counter that only grows, so removing a node leaves a gap and no
        // index is reused. This is unlike yFiles, where index() stays between 0 and nodeCount()-1
        // and is renumbered when nodes are removed or hidden.
        Node v = new Node(this, nodeCount++);
        nodeList.add(v);
        return v;
    }

    public Edge createEdge(Node s, Node t) {
        Edge e = new Edge(this, s, t, edgeCount++);
        edgeList.add(e);
        s.outList.add(e);
        t.inList.add(e);
        return e;
    }

    /** Removes the node with all its edges, hidden ones included. */
    public void removeNode(Node v) {
        for (Iterator it = hiddenEdges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            if (e.source == v || e.target == v) it.remove();
        }
        while (!v.outList.isEmpty()) removeEdge((Edge) v.outList.get(0));
        while (!v.inList.isEmpty()) removeEdge((Edge) v.inList.get(0));
        nodeList.remove(v);
        v.alive = false;
    }

    public void removeEdge(Edge e) {
        hiddenEdges.remove(e);
        unlink(e);
    }

    /** Takes the edge out of the graph until unhide(e); its ends and geometry are kept. */
    public void hide(Edge e) {
        if (e.visible) {
            unlink(e);
            hiddenEdges.add(e);
        }
    }

    public void unhide(Edge e) {
        if (hiddenEdges.remove(e)) {
            edgeList.add(e);
            e.source.outList.add(e);
            e.target.inList.add(e);
            e.visible = true;
        }
    }

    private void unlink(Edge e) {
        if (e.visible) {
            edgeList.remove(e);
            e.source.outList.remove(e);
            e.target.inList.remove(e);
            e.visible = false;
        }
    }

    public void reverseEdge(Edge e) {
        if (e.visible) {
            e.source.outList.remove(e);
            e.target.inList.remove(e);
            e.target.outList.add(e);
            e.source.inList.add(e);
        }
        Node s = e.source;
        e.source = e.target;
        e.target = s;
    }

    public NodeMap createNodeMap() {
        return new MapNodeMap();
    }

    public void disposeNodeMap(NodeMap m) {
        ((MapNodeMap) m).values.clear();
    }

    /** Unset entries read as null, false and 0. */
    private static class MapNodeMap implements NodeMap {
        HashMap values = new HashMap();

        public Object get(Object n) {
            return values.get(n);
        }

        public void set(Object n, Object v) {
            values.put(n, v);
        }

        public boolean getBool(Object n) {
            Object v = values.get(n);
            return v != null && ((Boolean) v).booleanValue();
        }

        public void setBool(Object n, boolean v) {
            values.put(n, Boolean.valueOf(v));
        }

        public int getInt(Object n) {
            Object v = values.get(n);
            return v == null ? 0 : ((Integer) v).intValue();
        }

        public void setInt(Object n, int v) {
            values.put(n, Integer.valueOf(v));
        }
    }
}
