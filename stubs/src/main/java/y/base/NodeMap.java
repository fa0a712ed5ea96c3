// Stand-in for the yFiles interface y.base.NodeMap: a value store keyed by node.
package y.base;

public interface NodeMap {
    Object get(Object n);
    void set(Object n, Object v);
    boolean getBool(Object n);
    void setBool(Object n, boolean v);
    int getInt(Object n);
    void setInt(Object n, int v);
}
