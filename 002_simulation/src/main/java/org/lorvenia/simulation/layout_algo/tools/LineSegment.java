package org.lorvenia.simulation.layout_algo.tools;

import java.awt.geom.Point2D;

/**
 * A LineSegment with an upper and a lower end point.
 */
public class LineSegment {
    
    /**
     * The constructor gives upper the greater y, or on equal y the smaller x. Intersection relies
     * on this order.
     */
    private Point2D.Double upperEndPoint=null;
    private Point2D.Double lowerEndPoint=null;
    private Object data=null;
    
    /**
     * Creates a new LineSegment.
     * @param p1 The first end point.
     * @param p2 The second end point.
     * @param data The attached data.
     */
    public LineSegment(Point2D.Double p1, Point2D.Double p2, Object data){
        // sort the endpoints according to their y coordinate
        if(p1.getY()>p2.getY()){
            // Points are kept as given, not copied, so later changes to a passed Point2D.Double
            // move the segment.
            upperEndPoint=p1;
            lowerEndPoint=p2;
        }else if(p1.getY()==p2.getY()){
            // if equal compare the x coordinate
            if(p1.getX()<p2.getX()){
                // Example: (1,2) and (5,2) give upper (1,2) and lower (5,2). Identical points put
                // p2 in upper and p1 in lower.
                upperEndPoint=p1;
                lowerEndPoint=p2;
            }else{
                upperEndPoint=p2;
                lowerEndPoint=p1;
            }
        }else{
            upperEndPoint=p2;
            lowerEndPoint=p1;
        }

        this.data=data;
    }

    /**
     * Gets the upper end point.
     * @return Returns the upperEndPoint.
     */
    public Point2D.Double getUpperEndPoint() {
        return upperEndPoint;
    }

    /**
     * Sets the upper end point.
     * @param upperEndPoint The upperEndPoint to set.
     */
    public void setUpperEndPoint(Point2D.Double upperEndPoint) {
        // Setters do not re-sort, so they can break the upper/lower order the constructor sets up.
        this.upperEndPoint = upperEndPoint;
    }

    /**
     * Gets the lower end point.
     * @return Returns the lowerEndPoint.
     */
    public Point2D.Double getLowerEndPoint() {
        return lowerEndPoint;
    }

    /**
     * Sets the lower end point.
     * @param lowerEndPoint The lowerEndPoint to set.
     */
    public void setLowerEndPoint(Point2D.Double lowerEndPoint) {
        this.lowerEndPoint = lowerEndPoint;
    }

    /**
     * Gets the data.
     * @return Returns the data.
     */
    public Object getData() {
        return data;
    }

    /**
     * Sets the data.
     * @param d The data to set.
     */
    public void setData(Object d) {
        this.data = d;
    }
    
    public String toString(){
        StringBuffer sb=new StringBuffer();
        sb.append("LineSegment:\n upper end:  x=");
        sb.append(upperEndPoint.getX());
        sb.append("  y=");
        sb.append(upperEndPoint.getY());
        sb.append("\n lower end: x=");
        sb.append(lowerEndPoint.getX());
        sb.append("  y=");
        sb.append(lowerEndPoint.getY());
        sb.append("\n data=");
        sb.append(data);
        sb.append("\n");
        return sb.toString();
    }
}
