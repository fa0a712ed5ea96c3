// Stand-in for the yFiles class y.layout.OrientationLayouter: holds an orientation (0 = top to bottom) and a core layouter.
package y.layout;

/**
 * Only configured, never run: the stand-in layouters lay out top to bottom, which is the only
 * orientation the project sets.
 */
public class OrientationLayouter implements LayoutStage {
    private byte orientation;
    private Layouter core;

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public void setCoreLayouter(Layouter core) {
        this.core = core;
    }
}
