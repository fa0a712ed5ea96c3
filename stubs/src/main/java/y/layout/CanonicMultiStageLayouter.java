// Stand-in for the yFiles class y.layout.CanonicMultiStageLayouter: base of the layout algorithms.
package y.layout;

import y.base.EdgeCursor;
import y.base.YList;
import y.geom.YPoint;

public abstract class CanonicMultiStageLayouter implements Layouter {
    private LayoutStage orientationLayouter = new OrientationLayouter();

    public abstract boolean canLayoutCore(LayoutGraph g);

    public abstract void doLayoutCore(LayoutGraph g);

    /** Lays out g in place, if the core layouter accepts it. */
    public void doLayout(LayoutGraph g) {
        if (canLayoutCore(g)) doLayoutCore(g);
    }

    public LayoutStage getOrientationLayouter() {
        return orientationLayouter;
    }

    /** Gives every edge of g straight centre-to-centre segments: no bends, ports at the centres. */
    protected static void straightenEdges(LayoutGraph g) {
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            g.setPoints(ec.edge(), new YList());
            g.setSourcePointRel(ec.edge(), new YPoint(0, 0));
            g.setTargetPointRel(ec.edge(), new YPoint(0, 0));
        }
    }
}
