// Stand-in for the yFiles interface y.layout.EdgeLayout: the bend points of one edge, source to target, absolute.
package y.layout;

import y.geom.YPoint;

public interface EdgeLayout {
    int pointCount();
    YPoint getPoint(int i);
    void setPoint(int i, double x, double y);
    void addPoint(double x, double y);
    void clearPoints();
}
