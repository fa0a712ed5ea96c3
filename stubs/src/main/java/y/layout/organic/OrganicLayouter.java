// Stand-in for the yFiles class y.layout.organic.OrganicLayouter: a small spring embedder that keeps node sizes.
package y.layout.organic;

import java.util.Arrays;
import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;

/**
 * Starts from the current positions. Every pair of nodes repels and every edge pulls its two
 * ends together, so that an edge settles at the preferred length. With obeyNodeSize, distances
 * are measured between the circles around the node boxes instead of between the centres, so
 * nodes keep clear of each other. There are iterationFactor rounds; in each, every node moves
 * along its resulting force by at most a step width that cools down from the preferred edge length
 * to zero. Edges become straight.
 */
public class OrganicLayouter extends CanonicMultiStageLayouter {
    private double iterationFactor = 3;
    private double preferredEdgeLength = 80;
    private boolean obeyNodeSize;

    public void setIterationFactor(double f) {
        iterationFactor = f;
    }

    public void setPreferredEdgeLength(double l) {
        preferredEdgeLength = l;
    }

    public void setObeyNodeSize(boolean b) {
        obeyNodeSize = b;
    }

    public boolean canLayoutCore(LayoutGraph g) {
        return true;
    }

    public void doLayoutCore(LayoutGraph g) {
        int n = g.nodes().size();
        Node[] nodes = new Node[n];
        double[] x = new double[n];
        double[] y = new double[n];
        double[] r = new double[n];
        HashMap number = new HashMap();
        int k = 0;
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next(), k++) {
            Node v = nc.node();
            nodes[k] = v;
            number.put(v, Integer.valueOf(k));
            x[k] = g.getCenterX(v);
            y[k] = g.getCenterY(v);
            r[k] = obeyNodeSize ? Math.sqrt(g.getWidth(v) * g.getWidth(v) + g.getHeight(v) * g.getHeight(v)) / 2 : 0;
        }
        int m = g.edges().size();
        int[] from = new int[m];
        int[] to = new int[m];
        k = 0;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next(), k++) {
            Edge e = ec.edge();
            from[k] = ((Integer) number.get(e.source())).intValue();
            to[k] = ((Integer) number.get(e.target())).intValue();
        }

        double len = preferredEdgeLength;
        int rounds = (int) iterationFactor;
        double[] fx = new double[n];
        double[] fy = new double[n];
        for (int round = 0; round < rounds; round++) {
            Arrays.fill(fx, 0);
            Arrays.fill(fy, 0);
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    double dx = x[i] - x[j];
                    double dy = y[i] - y[j];
                    double d = Math.sqrt(dx * dx + dy * dy);
                    if (d == 0) {
                        // nodes on the same spot part in a direction fixed by their numbers
                        dx = j - i;
                        dy = 1;
                        d = Math.sqrt(dx * dx + dy * dy);
                    }
                    double f = len * len / Math.max(d - r[i] - r[j], 1);
                    fx[i] += dx / d * f;
                    fy[i] += dy / d * f;
                    fx[j] -= dx / d * f;
                    fy[j] -= dy / d * f;
                }
            }
            for (int e = 0; e < m; e++) {
                int i = from[e];
                int j = to[e];
                double dx = x[j] - x[i];
                double dy = y[j] - y[i];
                double d = Math.sqrt(dx * dx + dy * dy);
                if (i == j || d == 0) continue;
                double gap = Math.max(d - r[i] - r[j], 1);
                double f = gap * gap / len;
                fx[i] += dx / d * f;
                fy[i] += dy / d * f;
                fx[j] -= dx / d * f;
                fy[j] -= dy / d * f;
            }
            double step = len * (rounds - round) / rounds;
            for (int i = 0; i < n; i++) {
                double f = Math.sqrt(fx[i] * fx[i] + fy[i] * fy[i]);
                if (f == 0) continue;
                x[i] += fx[i] / f * Math.min(f, step);
                y[i] += fy[i] / f * Math.min(f, step);
            }
        }
        for (int i = 0; i < n; i++) g.setCenter(nodes[i], x[i], y[i]);
        straightenEdges(g);
    }
}
