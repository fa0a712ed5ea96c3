// Stand-in for the yFiles interface y.base.EdgeCursor: a cursor over edges.
package y.base;

public interface EdgeCursor extends YCursor {
    Edge edge();
}
