// Stand-in for the yFiles class y.layout.circular.SingleCycleLayouter: places all nodes on one circle.
package y.layout.circular;

import java.util.ArrayList;
import java.util.HashSet;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;

/**
 * The nodes go on a circle around (0,0), evenly spaced, in the order of a depth-first walk that
 * follows out-edges first, so a cycle keeps its order. The automatic radius is the smallest one
 * that keeps neighbouring nodes at least the minimal node distance apart. Edges become straight.
 */
public class SingleCycleLayouter extends CanonicMultiStageLayouter {
    private boolean automaticRadius = true;
    private double fixedRadius = 200;
    private double minimalNodeDistance = 30;
    private double lastAppliedRadius;

    public void setAutomaticRadius(boolean b) {
        automaticRadius = b;
    }

    public void setFixedRadius(double r) {
        fixedRadius = r;
    }

    public void setMinimalNodeDistance(double d) {
        minimalNodeDistance = d;
    }

    public double getLastAppliedRadius() {
        return lastAppliedRadius;
    }

    public boolean canLayoutCore(LayoutGraph g) {
        return true;
    }

    public void doLayoutCore(LayoutGraph g) {
        ArrayList order = new ArrayList();
        HashSet seen = new HashSet();
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            if (!seen.contains(nc.node())) walk(nc.node(), seen, order);
        }
        int n = order.size();
        double r = fixedRadius;
        if (automaticRadius) {
            r = 0;
            for (int i = 0; n > 1 && i < n; i++) {
                // centre distance so that the two boxes, at any angle, keep the gap
                double need = (diagonal(g, (Node) order.get(i)) + diagonal(g, (Node) order.get((i + 1) % n))) / 2
                        + minimalNodeDistance;
                r = Math.max(r, need / (2 * Math.sin(Math.PI / n)));
            }
        }
        for (int i = 0; i < n; i++) {
            double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
            g.setCenter((Node) order.get(i), r * Math.cos(angle), r * Math.sin(angle));
        }
        lastAppliedRadius = r;
        straightenEdges(g);
    }

    private void walk(Node v, HashSet seen, ArrayList order) {
        seen.add(v);
        order.add(v);
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
            if (!seen.contains(nc.node())) walk(nc.node(), seen, order);
        }
    }

    private double diagonal(LayoutGraph g, Node v) {
        return Math.sqrt(g.getWidth(v) * g.getWidth(v) + g.getHeight(v) * g.getHeight(v));
    }
}
