package org.lorvenia.simulation.layout_algo.tools;

import java.awt.geom.Point2D;

/**
 * Tests two 2D line segments for an intersection and calculates the
 * intersection point.
 */
public class Intersection {

	//this is a simplified bounding box
	private Point2D.Double lowerLeftPoint1 = null;
	private Point2D.Double upperRightPoint2 = null;
	private Point2D.Double lowerLeftPoint3 = null;
	private Point2D.Double upperRightPoint4 = null;

	//these are the end points of the two line segments,
	// p1/p2 belong to the segment whose lower end point lies further left
	private Point2D.Double p1;
	/**
	 * p1 is always the lower and p2 the upper end of one segment; p3 is the upper and p4 the lower
	 * end of the other.
	 */
	private Point2D.Double p2;
	private Point2D.Double p3;
	private Point2D.Double p4;

	/**
	 * Leaves all points null, so setPoints must run before findIntersection() or
	 * getIntersectionPoint().
	 */
	public Intersection() {

	}

	/**
	 * Creates an intersection object for two 2d line segments.
	 * 
	 * @param ls1 LineSegment 1
	 * @param ls2 LineSegment 2
	 */
	public Intersection(LineSegment ls1, LineSegment ls2) {
		setPoints(ls1, ls2);
	}

	public void setPoints(LineSegment ls1, LineSegment ls2) {
		// sort the line segments
		if (ls1.getLowerEndPoint().getX() < ls2.getLowerEndPoint().getX()) {
			p1 = ls1.getLowerEndPoint();
			p2 = ls1.getUpperEndPoint();
			p3 = ls2.getUpperEndPoint();
			p4 = ls2.getLowerEndPoint();
		} else {
			// Also taken when both lower ends share the same x, so ls2 then becomes p1/p2.
			p1 = ls2.getLowerEndPoint();
			p2 = ls2.getUpperEndPoint();
			p3 = ls1.getUpperEndPoint();
			p4 = ls1.getLowerEndPoint();
		}

		// The boxes are rebuilt on every call, so one object can be reused for many pairs.
		double llx = Math.min(p1.getX(), p2.getX());
		double lly = Math.min(p1.getY(), p2.getY());
		lowerLeftPoint1 = new Point2D.Double(llx, lly);
		double urx = Math.max(p1.getX(), p2.getX());
		double ury = Math.max(p1.getY(), p2.getY());
		upperRightPoint2 = new Point2D.Double(urx, ury);

		llx = Math.min(p3.getX(), p4.getX());
		lly = Math.min(p3.getY(), p4.getY());
		lowerLeftPoint3 = new Point2D.Double(llx, lly);
		urx = Math.max(p3.getX(), p4.getX());
		ury = Math.max(p3.getY(), p4.getY());
		upperRightPoint4 = new Point2D.Double(urx, ury);
	}

	/**
	 * Searches for an intersection of the two line segments.
	 * 
	 * @return True if there is an intersection, false otherwise.
	 */
	public boolean findIntersection() {

		// check if the x values of the bounding box intersect
		if (upperRightPoint2.getX() < lowerLeftPoint3.getX()) {
			// The comparisons are strict, so boxes that only touch at an edge go on to the side
			// test.
			return false;
		}

		if (upperRightPoint4.getX() < lowerLeftPoint1.getX()) {
			return false;
		}

		// check if the y values of the bounding box intersect
		if (upperRightPoint2.getY() < lowerLeftPoint3.getY()) {
			return false;
		}

		if (upperRightPoint4.getY() < lowerLeftPoint1.getY()) {
			return false;
		}

		// side of p3 relative to the line p1-p2
		double d1 = determinate(new Point2D.Double(p3.getX() - p1.getX(),
				p3.getY() - p1.getY()), new Point2D.Double(p2.getX()
				- p1.getX(), p2.getY() - p1.getY()));

		// side of p4 relative to the line p1-p2
		double d2 = determinate(new Point2D.Double(p4.getX() - p1.getX(),
				p4.getY() - p1.getY()), new Point2D.Double(p2.getX()
				- p1.getX(), p2.getY() - p1.getY()));

		// side of p1 and p2 relative to the line p3-p4
		double d3 = determinate(new Point2D.Double(p1.getX() - p3.getX(),
				p1.getY() - p3.getY()), new Point2D.Double(p4.getX()
				- p3.getX(), p4.getY() - p3.getY()));
		double d4 = determinate(new Point2D.Double(p2.getX() - p3.getX(),
				p2.getY() - p3.getY()), new Point2D.Double(p4.getX()
				- p3.getX(), p4.getY() - p3.getY()));

		// p1 and p2 must not lie strictly on the same side of the line p3-p4
		if ((d3 > 0 && d4 > 0) || (d3 < 0 && d4 < 0)) {
			return false;
		}

		// p3 and p4 must not lie strictly on the same side of the line p1-p2. Negative means
		// left of p1 to p2: p1=(0,0), p2=(0,1), p3=(-1,0) gives -1.
		if ((d1 > 0 && d2 > 0) || (d1 < 0 && d2 < 0)) {
			return false;
		}
		return true;
	}

	/**
	 * This method calculates the intersection point of two intersecting lines.
	 * @return The Point2D of the intersection. 
	 */
	public Point2D.Double getIntersectionPoint(){
		// Each call writes its intermediate values to standard error.
		System.err.println("I: p1="+p1+"\nI: p2="+p2+"\nI: p3="+p3+"\nI: p4="+p4);
		
		// A vertical segment gives an infinite slope, and a zero-length one gives NaN (0/0). Both
		// are caught below.
		double m1=(p2.getY()-p1.getY())/(p2.getX()-p1.getX());
		double m2=(p4.getY()-p3.getY())/(p4.getX()-p3.getX());
		System.err.println("I: m1="+m1+" \tm2="+m2);
		
		//this section is only for vertical lines
		double n1=0;
		boolean vertical1=false;
		//line vertical
		if(Double.isNaN(m1) || m1==Double.NEGATIVE_INFINITY || m1==Double.POSITIVE_INFINITY){
			System.err.println("I: m1=0");
			n1=p2.getX();
			m1=0.0d;
			vertical1=true;
		}else{
			// Intercept of y = m1*x + n1. Example: p1=(0,0), p2=(2,2) gives m1=1, n1=0; p3=(0,2),
			// p4=(2,0) gives m2=-1, n2=2, so xs=1, ys=1.
			n1=p1.getY()-p1.getX()*m1;
		}
		double n2=0;
		boolean vertical2=false;
		// line vertical
		if(Double.isNaN(m2) || m2==Double.NEGATIVE_INFINITY || m2==Double.POSITIVE_INFINITY){
			System.err.println("I: m2=0");
			n2=p4.getX();
			m2=0.0d;
			vertical2=true;
		}else{
			n2=p3.getY()-p3.getX()*m2;
		}
		System.err.println("I: n1="+n1+" \tn2="+n2);
		
		double xs;
		// Covers two horizontal segments and any replaced vertical slope. Equal non-zero slopes
		// still divide by zero below, giving an infinite or NaN xs.
		if(m1==0 && m2==0){
			xs=n1-n2;
		}else{
			xs=(n1-n2)/(m2-m1);
		}
		double ys=m1*xs+n1;
		if(vertical1){
			xs=n1;
			ys=m2*xs+n2;
		}else if(vertical2){
			xs=n2;
			ys=m1*xs+n1;
		}
		System.err.println("I: xs="+xs+" \tys="+ys);
		return new Point2D.Double(xs, ys);
	}
	
	/**
	 * Searches for an intersection of the two line segments.
	 * 
	 * @param s1
	 *            LineSegment 1
	 * @param s2
	 *            LineSegment 2
	 * @return True if there is an intersection, false otherwise.
	 */
	public boolean findIntersection(LineSegment s1, LineSegment s2) {
		// Overwrites the points of any earlier pair.
		setPoints(s1, s2);
		return this.findIntersection();
	}

	/**
	 * Calculates the 2x2 determinate of two 2D vectors v1 and v2.
	 * 
	 * @param v1 The first vector.
	 * @param v2 The second vector.
	 * @return The determinate of v1 and v2.
	 */
	public double determinate(Point2D.Double v1, Point2D.Double v2) {
		// Z component of the cross product, positive when v2 is counter-clockwise from v1:
		// v1=(1,0), v2=(0,1) gives 1.
		return v1.getX() * v2.getY() - v1.getY() * v2.getX();

	}

}
