// Stand-in for the yFiles interface y.layout.Layouter: the common type of layout algorithms and stages.
package y.layout;

public interface Layouter {
}
