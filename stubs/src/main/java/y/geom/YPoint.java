// Stand-in for the yFiles class y.geom.YPoint: an immutable point.
package y.geom;

public final class YPoint {
    private final double x;
    private final double y;

    public YPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
