package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util;

/**
 * Bounding box of a subgraph. x and y are the centre of the box, not its corner.
 */
public class Geometry {
    
    public double x;
    public double y;
    public double width;
    public double height;
    
    public Geometry(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public String toString() {
        return "x=" + x + " y=" + y + " w=" + width + " h=" + height;
    }
}
