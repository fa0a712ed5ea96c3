// Stand-in for the yFiles class y.layout.LayoutGraph: a graph with node boxes and edge paths.
package y.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;

/**
 * A node is a box given by its upper-left corner and size, 30 x 30 at (0,0) by default. An edge
 * has bend points in absolute coordinates and end points relative to the centres of its nodes,
 * (0,0) by default. Geometry stays readable after a node or edge has been removed.
 */
public abstract class LayoutGraph extends Graph {
    private HashMap boxes = new HashMap();
    private HashMap paths = new HashMap();

    /** x, y, width, height */
    private double[] box(Node v) {
        double[] b = (double[]) boxes.get(v);
        if (b == null) {
            b = new double[] {0, 0, 30, 30};
            boxes.put(v, b);
        }
        return b;
    }

    private EdgePath path(Edge e) {
        EdgePath p = (EdgePath) paths.get(e);
        if (p == null) {
            p = new EdgePath();
            paths.put(e, p);
        }
        return p;
    }

    public void reverseEdge(Edge e) {
        super.reverseEdge(e);
        EdgePath p = path(e);
        YPoint s = p.sourceRel;
        p.sourceRel = p.targetRel;
        p.targetRel = s;
        Collections.reverse(p.points);
    }

    public double getX(Node v) {
        return box(v)[0];
    }

    public double getY(Node v) {
        return box(v)[1];
    }

    public double getWidth(Node v) {
        return box(v)[2];
    }

    public double getHeight(Node v) {
        return box(v)[3];
    }

    public double getCenterX(Node v) {
        return box(v)[0] + box(v)[2] / 2;
    }

    public double getCenterY(Node v) {
        return box(v)[1] + box(v)[3] / 2;
    }

    public YPoint getCenter(Node v) {
        return new YPoint(getCenterX(v), getCenterY(v));
    }

    public void setLocation(Node v, double x, double y) {
        box(v)[0] = x;
        box(v)[1] = y;
    }

    public void setCenter(Node v, double x, double y) {
        setLocation(v, x - box(v)[2] / 2, y - box(v)[3] / 2);
    }

    /** Keeps the upper-left corner. */
    public void setSize(Node v, double w, double h) {
        box(v)[2] = w;
        box(v)[3] = h;
    }

    /** A live view: changes write through to the edge. */
    public EdgeLayout getEdgeLayout(Edge e) {
        return path(e);
    }

    /** A copy of the bend points. */
    public YList getPoints(Edge e) {
        YList l = new YList();
        l.addAll(path(e).points);
        return l;
    }

    public void setPoints(Edge e, YList l) {
        path(e).points = new ArrayList(l);
    }

    public YPoint getSourcePointRel(Edge e) {
        return path(e).sourceRel;
    }

    public YPoint getTargetPointRel(Edge e) {
        return path(e).targetRel;
    }

    public void setSourcePointRel(Edge e, YPoint p) {
        path(e).sourceRel = p;
    }

    public void setTargetPointRel(Edge e, YPoint p) {
        path(e).targetRel = p;
    }

    public YPoint getSourcePointAbs(Edge e) {
        YPoint r = path(e).sourceRel;
        return new YPoint(getCenterX(e.source()) + r.getX(), getCenterY(e.source()) + r.getY());
    }

    public YPoint getTargetPointAbs(Edge e) {
        YPoint r = path(e).targetRel;
        return new YPoint(getCenterX(e.target()) + r.getX(), getCenterY(e.target()) + r.getY());
    }

    public void setSourcePointAbs(Edge e, YPoint p) {
        path(e).sourceRel = new YPoint(p.getX() - getCenterX(e.source()), p.getY() - getCenterY(e.source()));
    }

    public void setTargetPointAbs(Edge e, YPoint p) {
        path(e).targetRel = new YPoint(p.getX() - getCenterX(e.target()), p.getY() - getCenterY(e.target()));
    }

    private static class EdgePath implements EdgeLayout {
        ArrayList points = new ArrayList();
        YPoint sourceRel = new YPoint(0, 0);
        YPoint targetRel = new YPoint(0, 0);

        public int pointCount() {
            return points.size();
        }

        public YPoint getPoint(int i) {
            return (YPoint) points.get(i);
        }

        public void setPoint(int i, double x, double y) {
            points.set(i, new YPoint(x, y));
        }

        public void addPoint(double x, double y) {
            points.add(new YPoint(x, y));
        }

        public void clearPoints() {
            points.clear();
        }
    }
}
