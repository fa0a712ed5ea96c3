// Stand-in for the yFiles interface y.layout.LayoutStage: a layouter that wraps a core layouter.
package y.layout;

public interface LayoutStage extends Layouter {
    void setCoreLayouter(Layouter core);
}
