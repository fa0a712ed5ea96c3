// Stand-in for the yFiles class y.layout.hierarchic.HierarchicLayouter: places the nodes in layers, edges pointing down.
package y.layout.hierarchic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;

/**
 * Cycles are broken by a depth-first search: an edge that closes a cycle is only read backwards.
 * Each node then lies one layer below the lowest of its predecessors, so edge sources lie above
 * their targets. All nodes of a layer share one centre y, and layers are at least the minimal
 * layer distance apart. Within a layer the nodes are sorted by the mean position of their
 * neighbours in the layers above, then below, for as long as the maximal duration allows, and
 * placed left to right at least the minimal node distance apart, each layer centred on x = 0.
 * Edges become straight. The layout style and the bend reduction threshold are kept but not used,
 * as no edge gets bends.
 */
public class HierarchicLayouter extends CanonicMultiStageLayouter {
    private static final int SWEEPS = 4;

    private byte layoutStyle;
    private double minimalLayerDistance = 20;
    private double minimalNodeDistance = 10;
    private int bendReductionThreshold = 2;
    private long maximalDuration = Long.MAX_VALUE;

    public void setLayoutStyle(byte s) {
        layoutStyle = s;
    }

    public void setMinimalLayerDistance(double d) {
        minimalLayerDistance = d;
    }

    public void setMinimalNodeDistance(double d) {
        minimalNodeDistance = d;
    }

    public void setBendReductionThreshold(int n) {
        bendReductionThreshold = n;
    }

    public void setMaximalDuration(long ms) {
        maximalDuration = ms;
    }

    public boolean canLayoutCore(LayoutGraph g) {
        return true;
    }

    public void doLayoutCore(LayoutGraph g) {
        long start = System.currentTimeMillis();

        // depth-first search, sources first; an edge runs downwards iff its source finishes later
        final HashMap finish = new HashMap();
        HashSet seen = new HashSet();
        for (int pass = 0; pass < 2; pass++) {
            for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                if (!seen.contains(v) && (pass == 1 || v.inEdges().size() == 0)) visit(v, seen, finish);
            }
        }
        Node[] topo = new Node[finish.size()];
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            topo[topo.length - 1 - finishTime(nc.node(), finish)] = nc.node();
        }

        // layers: one below the lowest node above
        HashMap layer = new HashMap();
        ArrayList layers = new ArrayList();
        for (int i = 0; i < topo.length; i++) {
            int l = 0;
            for (EdgeCursor ec = topo[i].edges(); ec.ok(); ec.next()) {
                Node u = ec.edge().opposite(topo[i]);
                if (finishTime(u, finish) > finishTime(topo[i], finish)) {
                    l = Math.max(l, ((Integer) layer.get(u)).intValue() + 1);
                }
            }
            layer.put(topo[i], Integer.valueOf(l));
            if (l == layers.size()) layers.add(new ArrayList());
            ((ArrayList) layers.get(l)).add(topo[i]);
        }

        // order within the layers
        HashMap pos = new HashMap();
        for (int l = 0; l < layers.size(); l++) number((ArrayList) layers.get(l), pos);
        for (int s = 0; s < SWEEPS && System.currentTimeMillis() - start < maximalDuration; s++) {
            for (int l = 1; l < layers.size(); l++) sortLayer((ArrayList) layers.get(l), l, true, layer, pos);
            for (int l = layers.size() - 2; l >= 0; l--) sortLayer((ArrayList) layers.get(l), l, false, layer, pos);
        }

        // coordinates
        double top = 0;
        for (int l = 0; l < layers.size(); l++) {
            ArrayList row = (ArrayList) layers.get(l);
            double height = 0;
            double width = -minimalNodeDistance;
            for (int i = 0; i < row.size(); i++) {
                height = Math.max(height, g.getHeight((Node) row.get(i)));
                width += g.getWidth((Node) row.get(i)) + minimalNodeDistance;
            }
            double x = -width / 2;
            for (int i = 0; i < row.size(); i++) {
                Node v = (Node) row.get(i);
                g.setCenter(v, x + g.getWidth(v) / 2, top + height / 2);
                x += g.getWidth(v) + minimalNodeDistance;
            }
            top += height + minimalLayerDistance;
        }
        straightenEdges(g);
    }

    private void visit(Node v, HashSet seen, HashMap finish) {
        seen.add(v);
        for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
            if (!seen.contains(ec.edge().target())) visit(ec.edge().target(), seen, finish);
        }
        finish.put(v, Integer.valueOf(finish.size()));
    }

    private int finishTime(Node v, HashMap finish) {
        return ((Integer) finish.get(v)).intValue();
    }

    private void number(ArrayList row, HashMap pos) {
        for (int i = 0; i < row.size(); i++) pos.put(row.get(i), Integer.valueOf(i));
    }

    /**
     * Sorts the row by the mean position of each node's neighbours above (down) or below (!down);
     * a node without such neighbours keeps its position as key.
     */
    private void sortLayer(ArrayList row, int l, boolean down, HashMap layer, HashMap pos) {
        final HashMap key = new HashMap();
        for (int i = 0; i < row.size(); i++) {
            Node v = (Node) row.get(i);
            double sum = 0;
            int count = 0;
            for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                Node u = ec.edge().opposite(v);
                int lu = ((Integer) layer.get(u)).intValue();
                if (down ? lu < l : lu > l) {
                    sum += ((Integer) pos.get(u)).intValue();
                    count++;
                }
            }
            key.put(v, Double.valueOf(count == 0 ? i : sum / count));
        }
        Collections.sort(row, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Double) key.get(a)).compareTo((Double) key.get(b));
            }
        });
        number(row, pos);
    }
}
