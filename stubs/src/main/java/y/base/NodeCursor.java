// Stand-in for the yFiles interface y.base.NodeCursor: a cursor over nodes.
package y.base;

public interface NodeCursor extends YCursor {
    Node node();
}
