package org.lorvenia.simulation.layout.tools;

import java.awt.geom.Point2D;

/**
 * Tests two line segments for an intersection. setPoints must run before findIntersection() or
 * getIntersectionPoint(); otherwise the fields are null.
 */
public class Intersection
{
  private Point2D.Double lowerLeftPoint1; //use for P1 P2
  private Point2D.Double upperRightPoint2;
  private Point2D.Double lowerLeftPoint3;  //use for P3 P4
  private Point2D.Double upperRightPoint4;
  private Point2D.Double p1;
  private Point2D.Double p2;
  private Point2D.Double p3;
  private Point2D.Double p4;
  
//default constructor just initialises the object
  public Intersection()
  {
    lowerLeftPoint1 = null;
    upperRightPoint2 = null;
    lowerLeftPoint3 = null;
    upperRightPoint4 = null;
  }

//construct the two swaped points
  public Intersection(LineSegment lineSegment1,LineSegment lineSegment2)
  {
    setPoints(lineSegment1,lineSegment2);
  }
  
//the points are swapped so that the determinate values reflect the order of ab and cd.
//
//the first thing is to make p1 the point on the left
    public void setPoints(LineSegment lineSegment1,LineSegment lineSegment2)
  {

    // The segment whose lower end point has the smaller x becomes p1-p2. On a tie, lineSegment2
    // becomes p1-p2.
    if (lineSegment1.getLowerEndPoint().getX() < lineSegment2.getLowerEndPoint().getX())
    {
      p1 = lineSegment1.getLowerEndPoint();
      p2 = lineSegment1.getUpperEndPoint();
      p3 = lineSegment2.getUpperEndPoint();
      p4 = lineSegment2.getLowerEndPoint();
    }
    else
    {
      p1 = lineSegment2.getLowerEndPoint();
      p2 = lineSegment2.getUpperEndPoint();
      p3 = lineSegment1.getUpperEndPoint();
      p4 = lineSegment1.getLowerEndPoint();
    }

//set up the bounding boxes ready for the quick rejection test which is to test if
//the bounding boxes of the two segments overlap
//each box is given by its bottom left and its upper right point

//P1-P2
  double x = Math.min(p1.getX(),p2.getX());
  double y = Math.min(p1.getY(),p2.getY());
  // Example: for p1 (0,0) and p2 (2,1), the box runs from (0,0) to (2,1).
  lowerLeftPoint1 = new Point2D.Double(x,y);

  x = Math.max(p1.getX(),p2.getX());
  y = Math.max(p1.getY(),p2.getY());
  upperRightPoint2 = new Point2D.Double(x,y);

//P3-P4
  x = Math.min(p3.getX(),p4.getX());
  y = Math.min(p3.getY(),p4.getY());
  lowerLeftPoint3 = new Point2D.Double(x,y);

  x = Math.max(p3.getX(),p4.getX());
  y = Math.max(p3.getY(),p4.getY());
  upperRightPoint4 = new Point2D.Double(x,y);
  
  }

  public boolean findIntersection()
  {
    System.out.println("quick rejection");
//quick rejection test on the two bounding boxes
    if(upperRightPoint2.getX() >= lowerLeftPoint3.getX()
       & upperRightPoint4.getX() >=lowerLeftPoint1.getX()
       & upperRightPoint2.getY() >=lowerLeftPoint3.getY()
       & upperRightPoint4.getY() >=lowerLeftPoint1.getY())
    {
      // All four box comparisons use &, so every one is evaluated. The boxes overlap only when all
      // four hold.
      System.out.println("straddle test");
//straddle test ......
      double det1 = determinate(new Point2D.Double(p3.getX()-p1.getX(),p3.getY()-p1.getY())
                                ,new Point2D.Double(p2.getX()-p1.getX(),p2.getY()-p1.getY()));

      double det2 = determinate(new Point2D.Double(p4.getX()-p1.getX(),p4.getY()-p1.getY())
                                ,new Point2D.Double(p2.getX()-p1.getX(),p2.getY()-p1.getY()));
      System.out.println("det1 = "+det1+" det2 = "+det2);

      double det3 = determinate(new Point2D.Double(p1.getX()-p3.getX(),p1.getY()-p3.getY())
                                ,new Point2D.Double(p4.getX()-p3.getX(),p4.getY()-p3.getY()));

      double det4 = determinate(new Point2D.Double(p2.getX()-p3.getX(),p2.getY()-p3.getY())
                                ,new Point2D.Double(p4.getX()-p3.getX(),p4.getY()-p3.getY()));
      System.out.println("det3 = "+det3+" det4 = "+det4);
    // det1 and det2 give the sides of the line through p1-p2 on which p3 and p4 lie; det3 and det4
    // give the sides of the line through p3-p4 on which p1 and p2 lie. This returns true only when
    // each segment straddles or touches the other's line. Otherwise the else branch returns false.
    if(det1 * det2 <= 0 && det3 * det4 <= 0)
    {
    System.out.println("segments straddle");

    if(det1 * det2 < 0)
    {
    System.out.println("det1 * det2 < 0");
      return true;
    }
    else
    if(det1 * det2 == 0)
    {
    System.out.println("det1 * det2 == 0");
      return true;
    }
    else
    {
    System.out.println("det2 < 0");
      return false;
    }

   }
   else
   {
    System.out.println("quick rejection failed");
    return false;
   }
  }

  
  return false;
  }

//calculate the point the two lines intersect at if found
  public Point2D.Double getIntersectionPoint()
  {
  // Parametric form p1 + t*(p2-p1), so vertical segments work. Parallel segments make the
  // denominator zero, which gives Infinity or NaN and no exception.
  Point2D.Double r = new Point2D.Double(p2.getX()-p1.getX(),p2.getY()-p1.getY());
  Point2D.Double s = new Point2D.Double(p4.getX()-p3.getX(),p4.getY()-p3.getY());
  double t = determinate(new Point2D.Double(p3.getX()-p1.getX(),p3.getY()-p1.getY()),s)
             / determinate(r,s);

  // Example: p1 (0,0), p2 (2,2), p3 (0,2) and p4 (2,0) give t = -4 / -8 = 0.5, so xs = 1 and
  // ys = 1.
  double xs = p1.getX() + (t * r.getX());
  double ys = p1.getY() + (t * r.getY());

  return new Point2D.Double(xs,ys);
  }
  
  public boolean findIntersection(LineSegment lineSegment1,LineSegment lineSegment2)
  {
    setPoints(lineSegment1,lineSegment2);
    return findIntersection();
  }
  
  public double determinate(Point2D.Double p01, Point2D.Double p02)
  {
    // This is the 2D cross product x1*y2 - x2*y1. For example, (1,0) and (0,1) give 1. Its sign
    // tells on which side of p02 the point p01 lies.
    double det = ((p01.getX() * p02.getY()) - ( p02.getX() * p01.getY()));
    return det;
  }
}
