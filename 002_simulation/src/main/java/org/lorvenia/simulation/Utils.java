package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * <p>Description: This class contains lots of different functions wich are heavily in use. </p>
 * <p>For example:
 * <li> calculate distances between two points  </li>
 * <li> get the maximum x and y coordinates </li>
 *
 */

public class Utils implements SimColors{

  private static int counter = 0;

  private static final int maxCounter = 999999;

  private static HashSet counterMap = new HashSet(200);

  // running number of the images written by writeImage
  private static int imgCounter = 0;


//=========================================================================

  /**
   *
   * In this class i will create an unique id for each node in this panel
   * @return int new id
   */
  public static int createID(){
  //To get next id
  //only numbers between 0 000 and 999 999 are used

    counter++;

    while(true){

      if ( counterMap.contains(String.valueOf(counter))){
        counter++;

        if ( counter>= maxCounter ) {

          //The max counter is attained, start with 0 again

          counter=0;
          System.out.println("Utils.createID: reset id counter to 0");
        }
      }
      else break; // entry not existed

    }

    return counter;
  }

//=========================================================================

  /**
   * Stores the unique id of a created node
   * @param id int
   */
  public static void nodeCreated(int id) {
    counterMap.add(String.valueOf(id) );
  }

//=========================================================================

/**
 * Removes the unique id of a deleted node
 * @param id int
 */
  public static void nodeDeleted(int id) {

    counterMap.remove( String.valueOf( id) );

  }

//=========================================================================

  public static void updateIDCounter(int newCounterID) {

    counter = Math.max(counter, newCounterID+1);
  }

//=========================================================================
  /**
  * This is a function with wich i will found out the height of Display of the
  * current screen.
  *
  * @return the height of the screen
  */
  public static int getDisplayHeight(){

      Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();

      return 2*(int)p.getY();
  }

//=========================================================================

    /**
    * This is a function with wich i will found out the width of Display of the
    * current screen.
    *
    * @return the width of the screen
    */
    public static int getDisplayWidth(){

      Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();

        return 2*(int)p.getX();
    }


//=========================================================================

    /**
     * Creates a header label for lists.
     * @param labelText Text on the Label.
     * @return JLabel
     */
    public static JLabel createHeaderLabel (String labelText) {
        Font f = new Font(null, Font.BOLD, 14);
        JLabel l = new JLabel(labelText);
        l.setBorder(new LineBorder(SimColors.MyGrey2,1,true));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        l.setFont(f);
        l.setForeground(SimColors.NavyBlue);
        l.setBackground(SimColors.MyGrey1);
        l.setOpaque(true);
        return(l);
    }

//=========================================================================

    public static Component createSpaceFiller () {
      JLabel filler = new JLabel("   ");
      filler.setAlignmentX(Component.LEFT_ALIGNMENT);
      return(filler);
    }

//=========================================================================
    /*
     * @param int width(pixels), int height(pixels) of the space wanted
     * @return Component compo
     * Creates a filler to manage more space wanted in the painted object
     */
    public static Component createSpaceFiller2 (int width, int height) {
      Component c = Box.createRigidArea(new Dimension(width,height));
      return(c);
    }

 //=========================================================================

    /**
     * Creates a simple Label.
     * @param labelText Text on the Label.
     * @return Default Small JLabel
     */
    public static JLabel createValueLabel (String labelText) {
      Font f = new Font(null, Font.PLAIN, 12);
        JLabel l = new JLabel(labelText);
        l.setFont(f);
        return(l);
    }

//=========================================================================

    /**
     * Creates a simple name label.
     * @param labelText Text on the Label.
     * @return JLabel
     */
    public static JLabel createNameLabel (String labelText) {
        Font f = new Font("SansSerif", Font.PLAIN, 12);
        JLabel l = new JLabel(labelText);

        l.setFont(f);
        l.setForeground(SimColors.NavyBlue);
        l.setSize(new Dimension(100,25));

        return(l);
    }

//=========================================================================

    /**
     * Creates a bold Label.
     * @param labelText Text on the Label.
     * @return JLabel
     */
    public static JLabel createBoldNameLabel (String labelText) {
        Font f = new Font("SansSerif", Font.BOLD, 12);

        JLabel l = new JLabel(labelText);
        l.setFont(f);
        l.setForeground(SimColors.NavyBlue);
        l.setSize(new Dimension(100,25));

        return(l);
    }

//=========================================================================

    /**
     * Creates a Panel for standard size Label and Value pairs
     * @param label JLabel
     * @param value JComponent
     * @param alignment float
     * @return A horizontal Box with label, a filler and value
     */
    public static JPanel createLabelledPanel (JLabel label, JComponent value, float alignment) {
        int lablength = 0;
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(Utils.createSpaceFiller2(5, 25)); // just whitespace
        label.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        panel.add(label);
        FontMetrics metrics = label.getFontMetrics( label.getFont());
        lablength = metrics.stringWidth(label.getText());
        panel.add(Utils.createSpaceFiller2(20,20));
        value.setAlignmentY(alignment);
        panel.add(value);
        return(panel);
    }

//=========================================================================

    /**
     * Creates a Panel for standard size Label and Value pairs
     * this method allows to add a custom filler length
     * @param label JLabel
     * @param value JComponent
     * @param alignment float
     * @return A horizontal Box with label, a filler and value
     */
      public static JPanel createLabelledPanel (JLabel label, JComponent value, float alignment, int fillerLength) {
          int lablength = 0;
          JPanel panel = new JPanel();
          panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
          panel.setAlignmentX(Component.LEFT_ALIGNMENT);
          panel.add(Utils.createSpaceFiller2(5, 25)); // just whitespace
          label.setAlignmentY(Component.BOTTOM_ALIGNMENT);
          panel.add(label);
          FontMetrics metrics = label.getFontMetrics( label.getFont());
          lablength = metrics.stringWidth(label.getText());
          panel.add(Utils.createSpaceFiller2(fillerLength,20));
          value.setAlignmentY(alignment);
          panel.add(value);
          return(panel);
      }

//=========================================================================


      public static GeneralPath createLineBox(float x1, float y1, float x2, float y2, float boxWidth) {
        // takes the two line points and returns the four corners of a box around this points

        double vX = ( x2-x1 )*Math.sqrt( 1.0/( Math.pow(x2-x1,2) + Math.pow(y2-y1,2)) );
        double vY = ( y1-y2 )*Math.sqrt( 1.0/( Math.pow(x2-x1,2) + Math.pow(y2-y1,2)) );

        float corner1x = (float) ( x1-vY*boxWidth );
        float corner1y = (float) ( y1-vX*boxWidth );

        float corner2x = (float) ( x1+vY*boxWidth );
        float corner2y = (float) ( y1+vX*boxWidth );

        float corner3x = (float) ( x2-vY*boxWidth );
        float corner3y = (float) ( y2-vX*boxWidth );

        float corner4x = (float) ( x2+vY*boxWidth );
        float corner4y = (float) ( y2+vX*boxWidth );

        GeneralPath gp = new GeneralPath();

        gp.moveTo(corner1x,corner1y); // leftl lower
        gp.lineTo( corner3x, corner3y );
        gp.lineTo( corner4x, corner4y );
        gp.lineTo( corner2x, corner2y ); // left upper
        gp.closePath();

        return gp;

      }

//=========================================================================

      public static GeneralPath createGeneralPath(Vector points, boolean closePathBool){
          //returns od points given a vector of Point2D.Double
          // if closePathBool true closePath is also excecuted

          GeneralPath gp = new GeneralPath();

          Point2D.Double p = (Point2D.Double) points.get(0);
          gp.moveTo( (float)p.getX(), (float) p.getY() );

          for (int i=1; i<points.size(); i++){
              p = (Point2D.Double) points.get(i);
              gp.lineTo( (float)p.getX(), (float) p.getY());
          }

          if ( closePathBool )
            gp.closePath();

          return gp;
      }


//=========================================================================

     public static GeneralPath createDoubleArrow (Vector baseP) {
        GeneralPath gp = new GeneralPath();

        // draw first part of arrow
        Point2D.Double p = (Point2D.Double) baseP.get(0);
        gp.moveTo( (float)p.getX(), (float) p.getY() );
        for (int i=1; i<4; i++){
          p = (Point2D.Double) baseP.get(i);
          gp.lineTo( (float)p.getX(), (float) p.getY() );
        }

        p = (Point2D.Double) baseP.get(4);
        gp.moveTo( (float)p.getX(), (float) p.getY() );

        for (int i=5; i<baseP.size(); i++){
          p = (Point2D.Double) baseP.get(i);
          gp.lineTo( (float)p.getX(), (float) p.getY() );
        }
        gp.closePath();

        return gp;
    }

//=========================================================================
      // takes the two line points and returns the four corners of a box around these points
      public static float[] createLineBoxCorners (float x1, float y1, float x2, float y2, float boxWidth) {

          double vX = ( x2-x1 )*Math.sqrt( 1.0/( Math.pow(x2-x1,2) + Math.pow(y2-y1,2)) );
          double vY = ( y1-y2 )*Math.sqrt( 1.0/( Math.pow(x2-x1,2) + Math.pow(y2-y1,2)) );

          float corner1x = (float) ( x1-vY*boxWidth );
          float corner1y = (float) ( y1-vX*boxWidth );

          float corner2x = (float) ( x1+vY*boxWidth );
          float corner2y = (float) ( y1+vX*boxWidth );

          float corner3x = (float) ( x2-vY*boxWidth );
          float corner3y = (float) ( y2-vX*boxWidth );

          float corner4x = (float) ( x2+vY*boxWidth );
          float corner4y = (float) ( y2+vX*boxWidth );

          float arr[] = new float[8];

          // left lower
          arr[0] = corner1x;
          arr[1] = corner1y;

          arr[2] = corner3x;
          arr[3] = corner3y;

          arr[4] = corner4x;
          arr[5] = corner4y;

          arr[6] = corner2x;
          arr[7] = corner2y; // left upper

          return arr;

      }

//=========================================================================

      public static void printGeneralPath(GeneralPath gp){

        double coords[] = new double[6];

        PathIterator iter;

        iter = gp.getPathIterator(null);

        double x=0, y=0;
        int i=0;
        while ( !iter.isDone() ){

          iter.currentSegment(coords);
          x = (float)coords[0];
          y = (float)coords[1];
          iter.next();

          System.out.println("i="+i+"   x: "+(int)x+"   y: "+(int)y);
          i++;

        }

      }


//=========================================================================

      public static Vector getPathCoordinates(GeneralPath gp, boolean closePath){
        // gets the coordinates of the points of a generalpath and stores them
        // in a List of Point2D.Double
        double coords[] = new double[6];

        PathIterator iter;

        iter = gp.getPathIterator(null);

        double x=0, y=0;

        int i=0;

        Vector pathPoints = new Vector(10);

        while ( !iter.isDone() ){

          iter.currentSegment(coords);
          x = (float)coords[0];
          y = (float)coords[1];
          iter.next();

          pathPoints.add( new Point2D.Double(x,y) );
          i++;
        }

        //remove the last point if generalPath is linBox
        if ( closePath )
          pathPoints.remove(pathPoints.size()-1);

        return pathPoints;

      }


//=========================================================================
  public static void recalculatePath(GeneralPath path, Point2D.Float[] newPoints, int lineType) {

    // recalculates the edge according to the values of the spinner
    // lineType = 0 : lines, =1: spline, =2:bspline, =3:bezier

    // reset and then recalculate the path
    path.reset();

    if ( lineType == Edge.LINETYPE_POLYGON || newPoints.length==2 ){
          //straight line
          //start point
          path.moveTo(newPoints[0].x,newPoints[0].y);

          //control points
          for (int i=1; i<newPoints.length; i++){
            path.lineTo( newPoints[i].x, newPoints[i].y );
          }
    }
    else if (lineType == Edge.LINETYPE_BSPLINE) {//BSpline
        BSpline bs = new BSpline(3,newPoints);
        GeneralPath spline = bs.createPath();
        Utils.copyPath(spline,path);
      }
    else if ( lineType==Edge.LINETYPE_CUBICSPLINE ){ //CubicSpline
        CubicSpline cs = new CubicSpline(newPoints);
        GeneralPath spline = cs.createPath();
        Utils.copyPath(spline,path);
    }
    else if ( lineType==Edge.LINETYPE_BEZIER ){
        Bezier2 b2 = new Bezier2(newPoints);
        GeneralPath spline = b2.createPath();
        Utils.copyPath(spline,path);
    }
  }

//=========================================================================
  public static GeneralPath recalculatePath(GeneralPath path, float[] x, float[] y, int lineType) {

    // recalculates the edge according to the values of the spinner
    // lineType = 0 : lines, =1: spline, =2:bspline, =3:bezier

    // reset and then recalculate the path

    if (path!=null) path.reset();
    else path = new GeneralPath();

    if ( lineType == Edge.LINETYPE_POLYGON || x.length==2){
          // straight line
          //start point
          path.moveTo(x[0],y[0]);

          //control points
          for (int i=1; i<x.length; i++){
            path.lineTo( x[i], y[i] );
          }
    }
    else if (lineType == Edge.LINETYPE_BSPLINE) {//BSpline
        BSpline bs = new BSpline(3,x,y);
        GeneralPath spline = bs.createPath();
        Utils.copyPath(spline,path);
      }
    else if ( lineType==Edge.LINETYPE_CUBICSPLINE ){ //CubicSpline
        CubicSpline cs = new CubicSpline(x,y);
        GeneralPath spline = cs.createPath();
        Utils.copyPath(spline,path);
    }
    else if ( lineType==Edge.LINETYPE_BEZIER ){
        Bezier2 b2 = new Bezier2(x,y);
        GeneralPath spline = b2.createPath();
        Utils.copyPath(spline,path);
    }

    return path;
  }

//=========================================================================


  public static void copyPath(GeneralPath gp1, GeneralPath gp2){

        PathIterator iter;

        iter = gp1.getPathIterator(null);

        double coords[] = new double[6];
        double x=0, y=0;

        // first point
        iter.currentSegment(coords);
        x = (float)coords[0];
        y = (float)coords[1];
        iter.next();

        gp2.moveTo((float) x,(float) y );

        // rest of the points
        while ( !iter.isDone() ){

          iter.currentSegment(coords);
          x = (float)coords[0];
          y = (float)coords[1];
          iter.next();

          gp2.lineTo((float) x,(float) y );
        }

  }

//=========================================================================

    /**
      * @param Point2D.Double start, Point2D.Double end:
      * two Points that are connected via line
      * returns the norm of the line that connects the two points
    */
    public static Point2D.Double normOfLine (Point2D.Double start, Point2D.Double end ){

      // calculate the norm of the line that connects start and end with lenght 1

      double dx = end.x-start.x;
      double dy = end.y-start.y;
      double invLength = 1.0/Math.sqrt( dx*dx + dy*dy );

      double normX = (start.y-end.y)*invLength;
      double normY = (end.x-start.x)*invLength;

      return new Point2D.Double(normX, normY);
    }

//=========================================================================



    public static Point2D.Double midVectorBetween (Point2D.Double p1, Point2D.Double p2 ){

      // calculate the vector in the midt between p1 and p2
      // return is the mid vector

      double MidVX = 0.5*( p1.getX()+p2.getX() );
      double MidVY = 0.5*( p1.getY()+p2.getY() );

      return new Point2D.Double(MidVX, MidVY);
    }

//=========================================================================

    public static void recalculateLineBox(GeneralPath rBoxPath, Point2D.Double[] midPoints, Point2D.Double[] norm) {

      // recalculates the path around the reaction according to the values
      // for midpoints and mid normals

      // reset and then recalculate the path
      rBoxPath.reset();

      //control points
      rBoxPath.moveTo((float) (midPoints[0].getX()+ (double)ReactionGraphPanel.boxWidth*norm[0].getX()),
                   (float) (midPoints[0].getY()+ (double)ReactionGraphPanel.boxWidth*norm[0].getY()));

      //multiplie norm vector of line by length of norm vector
      for (int i=1; i<midPoints.length; i++){
        rBoxPath.lineTo( (float)(midPoints[i].getX()+(double) ReactionGraphPanel.boxWidth*norm[i].getX() ),
                   (float) (midPoints[i].getY()+ (double)ReactionGraphPanel.boxWidth*norm[i].getY()) );
      }

      for (int i=midPoints.length-1; i>=0 ; i--){
        rBoxPath.lineTo( (float)(midPoints[i].getX()- (double)ReactionGraphPanel.boxWidth*norm[i].getX() ),
                   (float) (midPoints[i].getY()-(double) ReactionGraphPanel.boxWidth*norm[i].getY()) );
      }

      rBoxPath.closePath();
    }

//=========================================================================

    public static void recalculateBoxForPolygon(Point2D.Double [] points, GeneralPath reactionPath) {

      Point2D.Double [] normsOfLines = new Point2D.Double[points.length-1];

      // calculate a norm for each line
      for ( int i=0 ; i<normsOfLines.length ; i++){
        normsOfLines[i] = Utils.normOfLine( points[i], points[i+1] );
      }

      // calc 2 points lying on the norm-distance from the first and from the second point
      Point2D.Double [][] leftSides = new Point2D.Double[normsOfLines.length][2];
      Point2D.Double [][] rightSides= new Point2D.Double[normsOfLines.length][2];

      for ( int i=0 ; i<points.length-1 ; i++){

        leftSides[i][0] = new Point2D.Double( points[i].getX()+ (double)ReactionGraphPanel.boxWidth*normsOfLines[i].getX(),
                                              points[i].getY()+ (double)ReactionGraphPanel.boxWidth*normsOfLines[i].getY() );

        leftSides[i][1] = new Point2D.Double( points[i+1].getX()+ (double)ReactionGraphPanel.boxWidth*normsOfLines[i].getX() ,
                                              points[i+1].getY()+ (double) ReactionGraphPanel.boxWidth*normsOfLines[i].getY() );

        rightSides[i][0] = new Point2D.Double( points[i].getX()- (double)ReactionGraphPanel.boxWidth*normsOfLines[i].getX() ,
                                              points[i].getY()- (double)ReactionGraphPanel.boxWidth*normsOfLines[i].getY() );

        rightSides[i][1] = new Point2D.Double( points[i+1].getX()- (double)ReactionGraphPanel.boxWidth*normsOfLines[i].getX() ,
                                              points[i+1].getY()- (double) ReactionGraphPanel.boxWidth*normsOfLines[i].getY() );

      }

      reactionPath.reset();

      // points on the left side
      reactionPath.moveTo((float) leftSides[0][0].getX(),(float) leftSides[0][0].getY());

      // left side is immediately closed, therefore
      reactionPath.lineTo((float) leftSides[0][1].getX(),(float) leftSides[0][1].getY());

      for ( int i=1 ; i<leftSides.length ; i++){
        reactionPath.lineTo((float) leftSides[i][0].getX(),(float) leftSides[i][0].getY());
        reactionPath.lineTo((float) leftSides[i][1].getX(),(float) leftSides[i][1].getY());
      }

      for ( int i=rightSides.length-1 ; i>=0 ; i--){
        reactionPath.lineTo((float) rightSides[i][1].getX(),(float) rightSides[i][1].getY());
        reactionPath.lineTo((float) rightSides[i][0].getX(),(float) rightSides[i][0].getY());
      }

      // get from right to left
       reactionPath.lineTo((float) rightSides[0][0].getX(),(float) rightSides[0][0].getY());
       reactionPath.closePath();

    }

//=========================================================================

    public static void recalculateBoxForPolygon(Point2D.Double [] points, GeneralPath reactionPath, int boxWidth) {

      Point2D.Double [] normsOfLines = new Point2D.Double[points.length-1];

      // calculate a norm for each line
      for ( int i=0 ; i<normsOfLines.length ; i++){
        normsOfLines[i] = Utils.normOfLine( points[i], points[i+1] );
      }

      // calc 2 points lying on the norm-distance from the first and from the second point
      Point2D.Double [][] leftSides = new Point2D.Double[normsOfLines.length][2];
      Point2D.Double [][] rightSides= new Point2D.Double[normsOfLines.length][2];

      for ( int i=0 ; i<points.length-1 ; i++){

        leftSides[i][0] = new Point2D.Double( points[i].getX()+ (double)boxWidth*normsOfLines[i].getX(),
                                              points[i].getY()+ (double)boxWidth*normsOfLines[i].getY() );

        leftSides[i][1] = new Point2D.Double( points[i+1].getX()+ (double)boxWidth*normsOfLines[i].getX() ,
                                              points[i+1].getY()+ (double) boxWidth*normsOfLines[i].getY() );

        rightSides[i][0] = new Point2D.Double( points[i].getX()- (double)boxWidth*normsOfLines[i].getX() ,
                                              points[i].getY()- (double)boxWidth*normsOfLines[i].getY() );

        rightSides[i][1] = new Point2D.Double( points[i+1].getX()- (double)boxWidth*normsOfLines[i].getX() ,
                                              points[i+1].getY()- (double) boxWidth*normsOfLines[i].getY() );

      }

      reactionPath.reset();

      // points on the left side
      reactionPath.moveTo((float) leftSides[0][0].getX(),(float) leftSides[0][0].getY());

      // left side is immediately closed, therefore
      reactionPath.lineTo((float) leftSides[0][1].getX(),(float) leftSides[0][1].getY());

      for ( int i=1 ; i<leftSides.length ; i++){
        reactionPath.lineTo((float) leftSides[i][0].getX(),(float) leftSides[i][0].getY());
        reactionPath.lineTo((float) leftSides[i][1].getX(),(float) leftSides[i][1].getY());
      }

      for ( int i=rightSides.length-1 ; i>=0 ; i--){
        reactionPath.lineTo((float) rightSides[i][1].getX(),(float) rightSides[i][1].getY());
        reactionPath.lineTo((float) rightSides[i][0].getX(),(float) rightSides[i][0].getY());
      }

      // get from right to left
       reactionPath.lineTo((float) rightSides[0][0].getX(),(float) rightSides[0][0].getY());
       reactionPath.closePath();

    }

//=========================================================================

/** Finds the schnittpunkt between 2 lines.
 */
      public static Point2D.Double intersect( Point2D.Double p1, Point2D.Double p2, Point2D.Double p3, Point2D.Double p4 ){

      Point2D.Double schnittP = new Point2D.Double(0,0); // default

      if ((float) p2.getX() == (float) p3.getX() && (float) p2.getY() == (float) p3.getY() ){ //both lines have a common edge point

          schnittP = new Point2D.Double( p2.getX(), p2.getY() );
      }
      else {

        // get line1 in the form a1*x+b1*y+c1=0
        //line1: if x1=x2 then 1.x+0.y+t=0 with t=-x1 else y=mx+t with m=( y1-y2)/(x1-x2), t=y1-m*x1

        double a1, b1, c1, a2, b2, c2, det;

        if ( (float) p1.getX()==(float) p2.getX()) {
          a1 = 1.0;
          b1 = 0.0;
          c1 =-p1.getX();
        }
        else {
          a1 = ( p2.getY()-p1.getY()) / (p2.getX()-p1.getX());//a1 is the slope of the lines
          b1 = -1.0;
          c1 = p1.getY()- a1 * p1.getX();
        }

        //get line2 in the form a2*x+b2*y+c2=0
        if ( (float) p3.getX()==(float) p4.getX()){
            a2=1.0;
            b2=0.0;
            c2 = -p3.getX();
        }
        else {
          a2 = (p4.getY()-p3.getY() )/(p4.getX()-p3.getX()); // a2 is the slope of the lines
          b2 = -1.0;
          c2 = p3.getY()- a2 * p3.getX();
        }

        // solve the two line equations with Cramer's rule
        det = a1*b2 -a2*b1;

          schnittP.setLocation( ( b1*c2-b2*c1 )/ det, ( c1*a2-c2*a1 )/ det);

    }

    return schnittP;
  }

//=========================================================================
      /** Calculates the distance from line between startpoint ,endpoint to an arbitrary point,
       *  if there is no perpendicular line between the line and the second point the distance
       *  from one of the line's end points to the point is returned
       */
  public static double distanceLineToPoint( Point2D.Double startP, Point2D.Double endP, Point2D.Double p ){

          double a, b, c, norm; // the coeffecients of the line a; b and c
          double distance;

          //line: if x1=x2 then 1.x+0.y+t=0 with t=-x1 else y=mx+t with m=( y1-y2)/(x1-x2), t=y1-m*x1
          if ( (float) startP.getX()==(float) endP.getX()) {
            a = 1;
            b = 0;
            c =-startP.getX();
          }
          else {
            a = ( endP.getY()-startP.getY()) / (endP.getX()-startP.getX());//a is the slope of the lines
            b = -1;
            c = startP.getY()- a * startP.getX();
          }

          // normalize the line equation (Hesse normal form)
          norm = Math.sqrt( a*a+b*b);

          if ( c > 0.0 )
              norm *= -1;

          // the distance is then the projection of the line vector on the normal of the other line vector

          distance =  p.getX()*(a/norm) + p.getY()*(b/norm) + c/norm;

          // we have to check whether the foot does lie within the line between start and endPoint

          // calcualte the schnittpunkt between the line and the vector that stands in a right angle to the line
          //                      and starts in p
          Point2D.Double normPoint = normOfLine( startP, endP );

          Point2D.Double schnittPoint = intersect( startP, endP, p ,
                                                   new Point2D.Double( p.getX()+normPoint.getX(), p.getY()+normPoint.getY() )
                                                 );

          double startX = startP.getX();
          double startY = startP.getY();
          double vecX = endP.getX()-startP.getX();
          double vecY = endP.getY()-startP.getY();

          //calculate the norms
          double normAlongVecX = vecX/Math.sqrt(vecX*vecX+vecY*vecY) ;
          double normAlongVecY = vecY/Math.sqrt(vecX*vecX+vecY*vecY) ;

          //calculate the distance of the vector that begins in startPoint and ends in endPoint
          double vecLength = vecX==0 ? ( endP.getY()-startY )/normAlongVecY : ( endP.getX()-startX )/normAlongVecX  ;

          //calculate the distance of the vector from the startPoint to the foot of the perpendicular from p
          double perpDistance = vecX==0 ? ( schnittPoint.getY()-startY )/normAlongVecY : ( schnittPoint.getX()-startX )/normAlongVecX  ;

          if ( vecLength > 0 ){ // endPoint lies in positive x direction from startPoint

            if ( perpDistance <0 ){ // the perpendicular goes outside of the line from startPoint
                                    // to the left, return distance from p to startPoint
              distance = distance( startP, p ) ;
            }
            else if ( perpDistance>vecLength ){ // the perpendicular goes outside of the line from
                                                // - to the right, return distance from end point

              distance = distance( endP, p ) ;
            }

          } // endif vecLength > 0
          else {
            if ( perpDistance >0 ){

              distance = distance( startP, p );

            }
            else if ( perpDistance < vecLength ){

              distance = distance( endP, p );

            }
          }

        return Math.abs( distance );

      }

//=========================================================================

      public static void printPoints ( float[] x, float[] y){

        for ( int i = 0 ; i<x.length ; i++ ){

          System.out.println( "x: "+x[i]+"  y: "+y[i] );

        }
      }


//=========================================================================

    public static double distance(Point2D.Double p1, Point2D.Double p2){
    //returns the distance between two Point2D.Double
      return Math.sqrt( (p1.getX()-p2.getX())*(p1.getX()-p2.getX())  +  (p1.getY()-p2.getY())*(p1.getY()-p2.getY()) );
    }

//========================================================================
    public static double distance(Point2D.Double p1, double x, double y){
    //returns the distance between a Point2D.Double and the point (x,y)
      return Math.sqrt( (p1.getX()-x)*(p1.getX()-x)  +  (p1.getY()-y)*(p1.getY()-y) );
    }

//========================================================================
    public static double distance(double x, double y, Point2D.Double p1){
    //returns the distance between the point (x,y) and a Point2D.Double
      return Math.sqrt( (x-p1.getX())*(x-p1.getX())  +  (y-p1.getY())*(y-p1.getY()) );
    }

//=========================================================================

    public static double distance(Node n1, Node n2){
    //returns the distance between two nodes
      return Math.sqrt( (n1.getX()-n2.getX())*(n1.getX()-n2.getX())  +  (n1.getY()-n2.getY())*(n1.getY()-n2.getY()) );
    }

//=========================================================================

    public static boolean isStraightLine(Edge edge){

      boolean isStraightLine = true;

      Vector pathPointsVec = getPathCoordinates(edge.getLine(), false);

      int i = 2;

      if ( ( (Point2D.Double) pathPointsVec.get(0) ).getX() == ( (Point2D.Double) pathPointsVec.get(1) ).getX() ) {
        while ( isStraightLine && i< pathPointsVec.size() ){

          isStraightLine = isStraightLine && ( (Point2D.Double) pathPointsVec.get(0) ).getX() ==
                            ( (Point2D.Double) pathPointsVec.get(i) ).getX();
          i++;
        }
      }
      else {
        // formula for two points in plane of form y=mx+t
        double m = ( ( (Point2D.Double) pathPointsVec.get(1) ).getY() - ( (Point2D.Double) pathPointsVec.get(0) ).getY() ) /
              (  ( (Point2D.Double) pathPointsVec.get(1) ).getX() - ( (Point2D.Double) pathPointsVec.get(0) ).getX() );

        double t = ( (Point2D.Double) pathPointsVec.get(0) ).getY()
                  - m * ( (Point2D.Double) pathPointsVec.get(0) ).getX() ;

          // for every other point we test whether it lies on the straight line

          while ( isStraightLine && i< pathPointsVec.size() ){

            isStraightLine = isStraightLine &&
            ( Math.abs( m*( (Point2D.Double) pathPointsVec.get(i) ).getX()+t -
                     ( (Point2D.Double) pathPointsVec.get(i) ).getY() ) ) < 3 ; // tolerance of 3 pixels

            i++;

          }
      }

      return isStraightLine;

    }

//=========================================================================

    public static Graph loadSBMLFile(String fileName) {

      Graph graph = null ;

      // map the reaction boxes and lay them out
      SBMLReader reader = new SBMLReader(fileName);

      Vector graphicalReactions = reader.readDocument();
      if (graphicalReactions == null) {
        return null;
      }
      Vector reactionBoxes = SBMLFilter.mapGraphicalReactionsToReactions(graphicalReactions);
      SimpleLayouter.checkLayout( reactionBoxes );

      graph = new Graph();

      Vector allNodes = new Vector( reactionBoxes.size() * 5 );
      Vector allEdges = new Vector( reactionBoxes.size() * 5 );
      Vector allPseudoNodes = new Vector( reactionBoxes.size() * 2 );

      for ( int i=0 ; i<reactionBoxes.size() ; i++){

         ReactionBox rb = (ReactionBox) reactionBoxes.get(i);
         allNodes.addAll( rb.getNodes() );
         allEdges.addAll( rb.getEdges() );
         allPseudoNodes.addAll( rb.getPseudoNodes() );

      }

      graph.addNodes( allNodes );

      // generate "dummy" connection

      Connection connecti = new Connection( null , new Vector(allPseudoNodes), new Vector(allEdges), 5 );

      Vector connectVec = new Vector (1);
      connectVec.add(connecti);

      graph.addConnections(connectVec);

      return graph;

    }

//=========================================================================

    public static Graph loadGraph(String fileName) {

      Graph graph = null ;

      File f = new File( fileName );

      FileInputStream fis = null;

      try{
          fis = new FileInputStream(f);
          ObjectInputStream ois = new ObjectInputStream(fis);
          int numberOfNodes = ( (Integer) ois.readObject() ).intValue();
          Node[] nodesArray = new Node[numberOfNodes];
          Vector nodesVector = new Vector( nodesArray.length );

          for (int i=0; i<numberOfNodes; i++) {

                Node curNode = (Node)ois.readObject();
                nodesArray[i] = curNode;
                nodesVector.add( nodesArray[i] );

          }

          int numberOfPseudoNodes = ( (Integer) ois.readObject() ).intValue();

          Node pseudoNodesArray[] = new Node[numberOfPseudoNodes];
          Vector pseudoNodesVector = new Vector( pseudoNodesArray.length );

          for (int j=0; j<numberOfPseudoNodes; j++) {

                Node curNode = (Node)ois.readObject();

                pseudoNodesArray[j] = curNode;
                pseudoNodesVector.add( pseudoNodesArray[j] );

          }

          int numberOfEdges = ( ( (Integer) ois.readObject() ).intValue() );

          Edge edgesArray[] = new Edge[numberOfEdges];
          Vector edgesVector = new Vector( edgesArray.length );

          for (int k=0; k<numberOfEdges; k++) {

                Edge curEdge = (Edge) ois.readObject() ;

                edgesArray[k] = curEdge;
                edgesVector.add( edgesArray[k] );
          }


          // read reaction boxes
          int numberOfReactionBoxes = ( (Integer) ois.readObject() ).intValue();

          Vector reactionBoxes = new Vector(numberOfReactionBoxes);

          for (int k=0; k<numberOfReactionBoxes; k++) {

            ReactionBox curRB = (ReactionBox)ois.readObject();

             curRB.mapIdToObject( nodesVector, pseudoNodesVector, edgesVector );

             reactionBoxes.add(curRB);

          }
          boolean bigRectLoaded = ( (Boolean) ois.readObject() ).booleanValue();

          if ( bigRectLoaded ){
            ReactionBox bigRectEdges = (ReactionBox) ois.readObject();
            bigRectEdges.mapIdToObject( nodesVector, pseudoNodesVector, edgesVector) ;

            reactionBoxes.add(bigRectEdges);

          }

          fis.close();

          graph = new Graph();

          graph.addNodes( nodesVector );

          Connection connecti = new Connection( null , new Vector(pseudoNodesVector), new Vector(edgesVector), 5 );

          Vector connectVec = new Vector (1);
          connectVec.add(connecti);

          graph.addConnections(connectVec);

    }
    catch (IOException ioe) {

          System.out.println("I/O exception while reading from stream");
          ioe.printStackTrace();

    }
    catch (ClassNotFoundException cnfe) {

          System.out.println("class not found");
          cnfe.printStackTrace();

    }
    finally {
      if ( fis != null ) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }


    return graph;

  }

//=========================================================================

    public static void setAnimatorParameters(Vector reactionBoxes){

      GraphInfo.reactionBoxes = reactionBoxes;

      double minNodeDistW = 100000;

      for ( int i=0; i<reactionBoxes.size(); i++){

        ReactionBox rb = (ReactionBox) reactionBoxes.get(i);
        double minNodeDist2Box = rb.getMinDistanceOfCompoundNodesWithinBox();

        if ( minNodeDist2Box < minNodeDistW )
          minNodeDistW = minNodeDist2Box;

      }

      GraphInfo.MinDistWithinBox = minNodeDistW;

      Node.maxNodeSize = Math.max( (minNodeDistW), Node.minNodeSize );

      if ( (int) (Node.maxNodeSize - Node.minNodeSize) < 20 ) {
        //warn user that maxNodeSize is very small!
        JOptionPane.showMessageDialog(null, "WARNING: The minimum node size is set to "+(int)Node.minNodeSize+
          " pixels and the maximum to \n"+(int)Node.maxNodeSize+". Maybe you should think about modifying these values manually (see  \nbackground menu of the graph panel).");
      }

    }

//=========================================================================

      public static double getMaxXYCoordinate(Vector nodesVector, Vector edgesVector){

        //get the maximum x and y coordinates in a vector of nodes
        double maxX= 0.0 , maxY=0.0;

        for ( int n=0 ; n< nodesVector.size() ; n++){

          Node q = (Node) nodesVector.get(n);

          maxX =  Math.max(  q.getX()+q.getSize() , maxX );
          maxY =  Math.max(  q.getY()+q.getSize() , maxY );

        }
        if ( edgesVector.get(0) instanceof Edge ) {
          for ( int e=0; e<edgesVector.size(); e++ ){

            Edge edge = (Edge) edgesVector.get(e);

            maxX = Math.max( edge.getMaxX() , maxX );
            maxY = Math.max( edge.getMaxY() , maxY );

          }
        }
        else if ( edgesVector.get(0) instanceof Connection ) {

          for ( int e=0; e<edgesVector.size(); e++ ){

            Connection con = (Connection) edgesVector.get(e);

            maxX = Math.max( con.getMaxX() , maxX );
            maxY = Math.max( con.getMaxY() , maxY );

          }
        }
      return Math.max( maxX , maxY );
      }

//=========================================================================

      public static double getMaxXCoordinate(Graph graph){

        Vector nodesVector = graph.getNodeVector();
        Vector connectionsVector = graph.getConnectionVector();

        Vector allEdges = new Vector(100, 100);

        for (int i=0; i<connectionsVector.size(); i++){

          Connection c = (Connection) connectionsVector.get(i);
          allEdges.addAll( c.getEdges() );
        }


        return getMaxXCoordinate(nodesVector, allEdges);
      }

//=========================================================================

      public static double getMaxYCoordinate(Graph graph){

        Vector nodesVector = graph.getNodeVector();
        Vector connectionsVector = graph.getConnectionVector();

        Vector allEdges = new Vector(100, 100);

        for (int i=0; i<connectionsVector.size(); i++){

          Connection c = (Connection) connectionsVector.get(i);
          allEdges.addAll( c.getEdges() );
        }


        return getMaxYCoordinate(nodesVector, allEdges);
      }

//=========================================================================

      public static double getMaxXCoordinate(Vector nodesVector, Vector edgesVector){

        //get the maximum x coordinate in a vector of nodes
        double maxXVal = 0.0;

        for ( int n=0 ; n< nodesVector.size() ; n++){

          Node q = (Node) nodesVector.get(n);

          maxXVal =  Math.max(  q.getX()+ q.getSize() , maxXVal);

        }
        if ( !edgesVector.isEmpty() && edgesVector.get(0) instanceof Edge ) {
          for ( int e=0; e<edgesVector.size(); e++ ){

            Edge edge = (Edge) edgesVector.get(e);

            maxXVal = Math.max( edge.getMaxX() , maxXVal );

          }
        }
        else if ( !edgesVector.isEmpty() && edgesVector.get(0) instanceof Connection ) {

          for ( int e=0; e<edgesVector.size(); e++ ){

            Connection con = (Connection) edgesVector.get(e);

            maxXVal = Math.max( con.getMaxX() , maxXVal );

          }
        }
      return maxXVal;
      }
//=========================================================================

      public static double getMaxYCoordinate(Vector nodesVector, Vector edgesVector){

        //get the maximum y coordinate in a vector of nodes
        double maxYVal = 0.0;

        for ( int n=0 ; n< nodesVector.size() ; n++){

          Node q = (Node) nodesVector.get(n);
          maxYVal =  Math.max(  q.getY() + q.getSize() , maxYVal );

        }
        if ( !edgesVector.isEmpty() && edgesVector.get(0) instanceof Edge ) {
          for ( int e=0; e<edgesVector.size(); e++ ){

            Edge edge = (Edge) edgesVector.get(e);

            maxYVal = Math.max( edge.getMaxY() , maxYVal );

          }
        }
        else if ( !edgesVector.isEmpty() && edgesVector.get(0) instanceof Connection ) {

          for ( int e=0; e<edgesVector.size(); e++ ){

            Connection con = (Connection) edgesVector.get(e);

            maxYVal = Math.max( con.getMaxY() , maxYVal );

          }
        }
      return maxYVal;
      }
//=========================================================================

      public static double getMaxXYCoordinate(Node[] nodesArray, Edge[] edgesArray){

        //get the maximum x and y coordinates in an array of nodes
        double maxX= 0.0 , maxY=0.0;

        for ( int n=0 ; n< nodesArray.length ; n++){

          Node q = nodesArray[n];

          maxX =  Math.max(  q.getX()+ q.getSize() , maxX);
          maxY =  Math.max(  q.getY()+ q.getSize() , maxY);

        }
        for ( int e=0; e<edgesArray.length; e++ ){

          Edge edge = edgesArray[e];

          maxX = Math.max( edge.getMaxX() , maxX );
          maxY = Math.max( edge.getMaxY() , maxY );

        }
      return Math.max( maxX , maxY );
      }

//=========================================================================

      public static double getMaxXCoordinate(Node[] nodesArray, Edge[] edgesArray){

        //get the maximum x coordinate in an array of nodes
        double maxX=0.0;

        for ( int n=0 ; n< nodesArray.length ; n++){

          Node q = nodesArray[n];

          maxX =  Math.max(  q.getX()+q.getSize() , maxX );

        }
        for ( int e=0; e<edgesArray.length; e++ ){

          maxX = Math.max( edgesArray[e].getMaxX() , maxX );

        }
      return maxX;
      }
//=========================================================================

      public static double getMaxYCoordinate(Node[] nodesArray, Edge[] edgesArray){

        //get the maximum y coordinate in an array of nodes
        double maxY=0.0;

        for ( int n=0 ; n< nodesArray.length ; n++){

          Node q = nodesArray[n];

          maxY =  Math.max(  q.getY()+q.getSize() , maxY);

        }
        for ( int e=0; e<edgesArray.length; e++ ){

          maxY = Math.max( edgesArray[e].getMaxY() , maxY );

        }
      return maxY;
      }

//=========================================================================

      public static double[] getMinAndMaxXYCoordinates(Node [] nodesArray, Edge [] edgesArray){
        // get the minimum x and minimum y coordinate and return them in a double array
        //get the maximum x and y coordinates in a vector of nodes
        double minX = 0.0, minY = 0.0,  maxX = 0.0, maxY = 0.0;

        if ( nodesArray!=null && nodesArray.length > 0 ) {
          minX = nodesArray[0].getX();
          minY = nodesArray[0].getY();
        }

        for ( int n=0 ; n< nodesArray.length ; n++){

          Node q = nodesArray[n];

          maxX =  Math.max(  q.getX()+ q.getSize()/2.0 , maxX );
          maxY =  Math.max(  q.getY()+ q.getSize()/2.0, maxY );

          minX =  Math.min(  q.getX() - q.getSize()/2.0 , minX );
          minY =  Math.min(  q.getY() - q.getSize()/2.0, minY );

        }
        for ( int e=0; e<edgesArray.length; e++ ){

          Edge edge = edgesArray[e];

          maxX = Math.max( edge.getMaxX() , maxX );
          maxY = Math.max( edge.getMaxY() , maxY );

          minX = Math.min( getMinX(edge) , minX );
          minY = Math.min( getMinY(edge), minY );

        }
        return new double[]{ minX, minY, maxX, maxY };

      }

//=========================================================================

      public static double[] getMinAndMaxXYCoordinates(Vector nodesVector, Vector edgesVector){
        // get the minimum x and minimum y coordinate and return them in a double array
        //get the maximum x and y coordinates in a vector of nodes
        double minX = 0.0, minY = 0.0,  maxX = 0.0, maxY = 0.0;

        if ( nodesVector !=null && nodesVector.size()>0 ) {
          minX = ( (Node) nodesVector.get(0) ).getX();
          minY = ( (Node) nodesVector.get(0) ).getY();
        }

        for ( int n=0 ; n< nodesVector.size() ; n++){

          Node q = ( (Node) nodesVector.get(n) );

          maxX =  Math.max(  q.getX()+ q.getSize()/2.0 , maxX );
          maxY =  Math.max(  q.getY()+ q.getSize()/2.0, maxY );

          minX =  Math.min(  q.getX() - q.getSize()/2.0 , minX );
          minY =  Math.min(  q.getY() - q.getSize()/2.0, minY );

        }
        for ( int e=0; e<edgesVector.size(); e++ ){

          Edge edge = ( (Edge) edgesVector.get(e) );

          maxX = Math.max( edge.getMaxX() , maxX );
          maxY = Math.max( edge.getMaxY() , maxY );

          minX = Math.min( getMinX(edge) , minX );
          minY = Math.min( getMinY(edge), minY );

        }
        return new double[]{ minX, minY, maxX, maxY };

      }

//=========================================================================

    public static double getMinX( Edge edge) {

      double minX = Math.min( edge.getStartNode().getX(), edge.getEndNode().getX() ) - 5;

      if ( edge.getBasePoints() != null ){

        if ( edge.getLineType() == Edge.LINETYPE_POLYGON ) { // straightline

          for ( int i=0; i<edge.getBasePoints().length; i++ ) {

            minX = Math.min ( minX, edge.getBasePoints()[i].getX() );

          }
        }
        else { // some sort of spline or arc

            Vector pathVec = getPathCoordinates(edge.getLine(), false);

            for ( int i=0; i<pathVec.size(); i++) {

              minX = Math.min( minX, ((Point2D.Double) pathVec.get(i)).getX() );

            }

        }
      }

      return minX;

    }

//=========================================================================

    public static double getMinY( Edge edge) {

      double minY = Math.min( edge.getStartNode().getY(), edge.getEndNode().getY() ) - 5;

      if ( edge.getBasePoints() != null ){

        if ( edge.getLineType() == Edge.LINETYPE_POLYGON ) { // straight line

          for ( int i=0; i<edge.getBasePoints().length; i++ ) {

            minY = Math.min( minY, edge.getBasePoints()[i].getY() );

          }
        }
        else { // some sort of spline or arc

            Vector pathVec = getPathCoordinates(edge.getLine(), false);

            for ( int i=0; i<pathVec.size(); i++) {

              minY = Math.min(minY, ( (Point2D.Double) pathVec.get(i) ).getY() );

            }
        }
      }

      return minY;

    }

//=========================================================================

  public static GeneralPath copyGeneralPath( GeneralPath gp ){

    GeneralPath gp_copy = new GeneralPath( gp );

    return gp_copy;

  }

//=========================================================================

  public static int getNumberOfPointsInPath( GeneralPath gp ){

    PathIterator iter = gp.getPathIterator(null);

    int i=0;
    while ( !iter.isDone() ) {

      iter.next();
      i++;

    }

    return i;

  }

//=========================================================================

  public static Point2D.Double[]  getEndPointsOfClosestLineSegment(Point2D.Double startNodePos, Point2D.Double endNodePos,
                                                                   GeneralPath gp, Point2D.Double startPoint ){


    Vector pathPoints = getPathCoordinates(gp, false);

    // find startNode and endNode

    int i=0;

    while ( (int) ( (Point2D.Double) pathPoints.get(i) ).getX() != (int) startNodePos.getX() ||
            (int) ( (Point2D.Double) pathPoints.get(i) ).getY() != (int) startNodePos.getY() ) {
      i++;
    }

    int startIndex = i;

    while ( (int) ( (Point2D.Double) pathPoints.get(i) ).getX() != (int) endNodePos.getX() ||
            (int) ( (Point2D.Double) pathPoints.get(i) ).getY() != (int) endNodePos.getY() ) {

      i++;

    }

    int endIndex = i;

    // find out which subsegment has the smallest distance to startPoint, put it into closestLSPoly1

    double distSubSeg;
    double closestDist = distanceLineToPoint( (Point2D.Double) pathPoints.get(startIndex) , (Point2D.Double) pathPoints.get(startIndex+1), startPoint); // take dist of first line
    Point2D.Double closestLSPoly1=(Point2D.Double) pathPoints.get(startIndex);
    Point2D.Double closestLSPoly2=(Point2D.Double) pathPoints.get(startIndex+1);

    for ( i = startIndex+1; i<endIndex ; i++) {

      // loop over all segements of source
      distSubSeg = distanceLineToPoint( (Point2D.Double) pathPoints.get(i) , (Point2D.Double) pathPoints.get(i+1), startPoint ); // dist of line 2

      if ( distSubSeg < closestDist ) {

        closestLSPoly1 = (Point2D.Double) pathPoints.get(i);
        closestLSPoly2 = (Point2D.Double) pathPoints.get(i+1);
        closestDist = distSubSeg;  // smalles dist of all lines

      }
    }


    return new Point2D.Double[] {closestLSPoly1, closestLSPoly2};

    }

//=========================================================================

    public static double distanceCurveToPoint( GeneralPath gp, Point2D.Double edgePoint) {

      double distance;

      Vector pathPoints = getPathCoordinates(gp, false);

      // calc all distances between subsegments of line
      // take smallest one

      double distSubSeg = distanceLineToPoint( (Point2D.Double) pathPoints.get(0), (Point2D.Double) pathPoints.get(1), edgePoint );

      distance = distSubSeg;  // smalles dist of all lines

      for ( int i=1; i<pathPoints.size()-1 ; i++) {

        // loop over all segements of source

        distSubSeg = distanceLineToPoint( (Point2D.Double) pathPoints.get(i) , (Point2D.Double) pathPoints.get(i+1), edgePoint );

        if ( distSubSeg < distance )
          distance = distSubSeg;  // smalles dist of all lines

      }

      return distance;

    }

//=========================================================================

     public static GeneralPath createHull(Edge edge){

       // creates a GP which has a safety margin around the edge

       GeneralPath edgePath = edge.getLine();

       GeneralPath poly = new GeneralPath();

       Vector pathPoints = getPathCoordinates(edgePath, false);

       Point2D.Double[] LSPolygon = new Point2D.Double[ pathPoints.size() ];

       for ( int i=0; i<LSPolygon.length ; i++) {

         LSPolygon[i] = (Point2D.Double) pathPoints.get(i);

       }

       Point2D.Double controlP[] = edge.getControlPoints();

       // calc the distances of the inner control points to the edge line
       // take biggest one

       double maxDist = distanceCurveToPoint( edgePath, controlP[1] );

       for ( int i=2; i<controlP.length-1 ; i++) {

         double distCP = distanceCurveToPoint( edgePath, controlP[i] );

         if ( distCP > maxDist )
           maxDist = distCP;

       }

       // take that as distance of the poly from the edge line
       Utils.recalculateBoxForPolygon(LSPolygon, poly, (int) ( maxDist + 20 ) );

       return poly;

   }

//=========================================================================
   public static double getMidX(Vector points){

    // get the minimum and maximum x coordinate of points
    // return the x of the middle of the point cloud

     double maxX, minX;
     minX = ( (Node) points.get(0) ).getX();
     maxX = minX;

     for (int i=1; i<points.size(); i++){
       if ( ( (Node) points.get(i) ).getX() < minX )
         minX = ( (Node) points.get(i) ).getX();
       else
         if ( ( (Node) points.get(i) ).getX() > maxX )
           maxX = ( (Node) points.get(i) ).getX();
     }

     return ( minX + ( maxX-minX )/2 );

   }

//=========================================================================
   public static double getMidY(Vector points){

    // get the minimum and maximum y coordinate of points
    // return the y of the middle of the point cloud

     double maxY, minY;
     minY = ( (Node) points.get(0) ).getY();
     maxY = minY;

     for (int i=1; i<points.size(); i++){
       if ( ( (Node) points.get(i) ).getY() < minY )
         minY = ( (Node) points.get(i) ).getY();
       else
         if ( ( (Node) points.get(i) ).getY() > maxY )
           maxY = ( (Node) points.get(i) ).getY();
     }

     return ( minY + ( maxY-minY )/2 );

   }
//=========================================================================

  public static void moveInnerEdge(Edge edge, double mid, boolean horiz){


    Point2D.Double[] basePoints = edge.getBasePoints();

    double delta;

    for (int i=0; i<basePoints.length; i++){

      if ( horiz ) {
        delta = 2 *( mid - basePoints[i].getX() );
        basePoints[i].setLocation(basePoints[i].getX()+ delta , basePoints[i].getY());
      }
      else {
        delta = 2 *( mid - basePoints[i].getY() );
        basePoints[i].setLocation(basePoints[i].getX(), basePoints[i].getY()+delta  );
      }
    }

    edge.moveEdge();

  }

//=========================================================================

  public static String createHexCode(Color color){

    String red;
    String green;
    String blue;

    int r,b,g;

    r = color.getRed();
    g = color.getGreen();
    b = color.getBlue();

    red = Integer.toHexString(r).toUpperCase();

    if ( red.length() == 1 )
      red = "0"+red;

    green = Integer.toHexString(g).toUpperCase();

    if ( green.length() == 1 )
      green = "0"+green;

    blue = Integer.toHexString(b).toUpperCase();

    if ( blue.length() == 1 )
      blue = "0"+blue;

    return red+green+blue;

  }


//=========================================================================

  public static Point2D.Double[] getPointsToConnectOnLine(Node node_i, Node node_j){

    double xi, xj, yi,  yj;

    xi = node_i.getX();
    xj = node_j.getX();

    yi = node_i.getY();
    yj = node_j.getY();

    double distIJ = Math.sqrt( (xj-xi)*(xj-xi) + (yj-yi)*(yj-yi) );

    if ( distIJ > (node_i.getSize()+node_j.getSize()) ) {

      Point2D.Double [] basePoints = new Point2D.Double[2];

      double vLength = ( 1/distIJ);

      double x_i_st = xi + vLength*( node_i.getSize()/2.0 )*( xj-xi );
      double y_i_st = yi + vLength*( node_i.getSize()/2.0 )*( yj-yi );

      basePoints[0] = new Point2D.Double( x_i_st, y_i_st );

      double x_j_st = xj + vLength*( node_j.getSize()/2.0 )*( xi-xj );
      double y_j_st = yj + vLength*( node_j.getSize()/2.0 )*( yi-yj );

      basePoints[1] = new Point2D.Double( x_j_st, y_j_st );

      return basePoints;

    }
    else{

      Point2D.Double [] basePoints = new Point2D.Double[2];

      basePoints[0] = new Point2D.Double( xi, yi );

      basePoints[1] = new Point2D.Double( xj, yj );

      return basePoints;

    }

  }

//=========================================================================

  public static Point2D.Double[] getPointsToConnectOnLine(double xi, double yi, double xj, double yj, double sizeI, double sizeJ){

    double distIJ = Math.sqrt( (xj-xi)*(xj-xi) + (yj-yi)*(yj-yi) );

    if ( distIJ != 0 ) {

      Point2D.Double [] basePoints = new Point2D.Double[2];

      double vLength = ( 1/distIJ);

      double x_i_st = xi + vLength*( sizeI/2 )*( xj-xi );
      double y_i_st = yi + vLength*( sizeI/2 )*( yj-yi );

      basePoints[0] = new Point2D.Double( x_i_st, y_i_st );

      double x_j_st = xj + vLength*( sizeJ/2 )*( xi-xj );
      double y_j_st = yj + vLength*( sizeJ/2 )*( yi-yj );

      basePoints[1] = new Point2D.Double( x_j_st, y_j_st );

      return basePoints;

    }
    else{

      Point2D.Double [] basePoints = new Point2D.Double[2];

      basePoints[0] = new Point2D.Double( xi, yi );

      basePoints[1] = new Point2D.Double( xj, yj );

      return basePoints;

    }

  }


//=========================================================================

   public static Point2D.Double[]  createBasePoints(Node source, Node target){

     Point2D.Double [] basePoints = null;

     Point2D.Double []  con_points = getPointsToConnectOnLine(source, target);

     if ( con_points != null){

       basePoints = new Point2D.Double[2];

       // base points at one and two thirds of the line
       basePoints[0] = new Point2D.Double( con_points[0].x + (con_points[1].x-con_points[0].x)/3,
                                           con_points[0].y + (con_points[1].y-con_points[0].y)/3
                                         );

       basePoints[1] = new Point2D.Double( con_points[0].x + ((con_points[1].x-con_points[0].x)/3)*2,
                                           con_points[0].y + ((con_points[1].y-con_points[0].y)/3)*2
                                         );
     }
     return basePoints;
   }

//=========================================================================

   public static boolean sameCoordinates(Vector points){

     // checks whether all coordinates of a set of points is the same

     double x1,y1;
     boolean sameCoords = true;

     if ( points != null && points.size()>=2 ){

       x1 = ( (Node) points.get(0) ).getX();
       y1 = ( (Node) points.get(0) ).getY();

       for (int i=1; sameCoords && i<points.size(); i++){

         sameCoords = !( Math.abs( x1 - ( (Node) points.get(i) ).getX() )>1 || Math.abs( y1 - ( (Node) points.get(i) ).getY() )>1 );

       }

     }

     return sameCoords;

   }

//=========================================================================

  public static Point2D.Double getOnPoint ( Rectangle2D rect, Point2D point1 ) {

      Point2D.Double onPoint = null;
      Point2D.Double rightTopCorner = new Point2D.Double( rect.getX()+rect.getWidth(), rect.getY() );
      Point2D.Double rectMidPoint = new Point2D.Double( rect.getX()+rect.getWidth()/2, rect.getY()+rect.getHeight()/2 );

      double angle = Math.atan( ( ( rightTopCorner.getY() - rectMidPoint.getY() ) / ( rightTopCorner.getX() - rectMidPoint.getX() ) ) );

      // if angle between midpoint and point1 is smaller than the angle to remain on the left or right,
      // move on line , else move up or down

      if ( Math.abs( Math.atan( ( point1.getY() - rectMidPoint.getY() ) / ( point1.getX() - rectMidPoint.getX() ) ) ) < Math.abs(angle) ) {

        if ( point1.getX()> rectMidPoint.getX() ){
          // move to right
          onPoint = new Point2D.Double( rightTopCorner.getX(), rectMidPoint.getY() );

        }
        else { // move to left
          onPoint = new Point2D.Double( rect.getX(), rectMidPoint.getY() );
        }
      }
      else {
        // move up or down on line

        if ( point1.getY() > rectMidPoint.getY() ) { //down
          onPoint = new Point2D.Double( rectMidPoint.getX(), rect.getY()+rect.getHeight() );
        }
        else { //up
          onPoint = new Point2D.Double( rectMidPoint.getX(), rect.getY() );

        }

      }

      return onPoint;

  }


//=========================================================================

   public static Point2D.Double[]  makeBasePointsForStraightLine(Node node_i, Node node_j){

     // for a line between two nodes base points are created
     // it depends on the position, size and viewmode (simple or elaborate) of the nodes,
     // where these base points end up in the line

      Point2D.Double start = null;
      Point2D.Double end = null;

      Point2D.Double [] basePoints = null;

       if (  node_i.getX() != node_j.getX() || node_i.getY() != node_j.getY() ) {

         if ( ReactionGraphPanel.compoundViewMode == ReactionGraphPanel.CIRCLE_VIEW) {
           // we can connect any node with a straightline
           Point2D.Double [] p = getPointsToConnectOnLine(node_i.getX(), node_i.getY(), node_j.getX(), node_j.getY(),
                                                          node_i.getSize(), node_j.getSize());

           start = p[0];
           end   = p[1];
         }
         else {

           if ( node_i.isPseudoNode() ) { // for pseudoNodes paint straight line to the ellipse or to the point if it is not within the ellipse

             if ( node_j.isPseudoNode() ){ // for this special case paint a straight line !

               Point2D.Double [] p = getPointsToConnectOnLine(node_i.getX(), node_i.getY(), node_j.getX(), node_j.getY(),
                                                              node_i.getSize(), node_j.getSize());

               start = p[0];
               end   = p[1];

             }
             else {

               end = getOnPoint( (Rectangle2D) node_j.getShape(), node_i.getCenter() );

               start = getPointsToConnectOnLine( end.getX(), end.getY(), (node_i).getX() , (node_i).getY(), 0, node_i.getSize() )[1];

             }
           }
           else if ( node_j.isPseudoNode() ){

                  start = getOnPoint( (Rectangle2D) node_i.getShape(), node_j.getCenter() );

                  end = getPointsToConnectOnLine( start.getX(), start.getY(), node_j.getX()  , node_j.getY() , 0 , node_j.getSize() )[1];
           }
           else { // in compound view mode we detemine where the straight line really really has to end , on the ellipse or on the rect

                      start = getOnPoint( (Rectangle2D) node_i.getShape(), node_j.getCenter() );

                      end = getOnPoint( (Rectangle2D) node_j.getShape(), start );

           }
         }

         basePoints = new Point2D.Double[2];

         basePoints[0] = new Point2D.Double( start.getX() + (end.getX()-start.getX())/3,
                                             start.getY() + (end.getY()-start.getY())/3
                                           );

         basePoints[1] = new Point2D.Double( start.getX() + (end.getX()-start.getX())*2.0/3.0,
                                             start.getY() + (end.getY()-start.getY())*2.0/3.0
                                           );

       }


     return basePoints;
  }

//=========================================================================

  public static Point2D.Float[] getCornersOfLine (GeneralPath gp) {

    // takes the start and end point of gp
    // arranges them in propert format and returns them as Point2D.Float

    Point2D.Float corners [] = new Point2D.Float[2];

    float x,y;

    double coords[] = new double[6];

    PathIterator iter;

    iter = gp.getPathIterator(null);

    // first point
    iter.currentSegment(coords);
    x = (float)coords[0];
    y = (float)coords[1];

    corners[0] = new Point2D.Float(x, y);

    // last point
    while ( !iter.isDone() ){

      iter.currentSegment(coords);

      x = (float)coords[0];
      y = (float)coords[1];

      iter.next();
    }

    corners[1] = new Point2D.Float(x, y); // last point

    return corners;
  }

//=========================================================================

  public static String writeImage(BufferedImage image, String dirName) {

    String fileName = null;

    try {

        if ( SimViewer.insertGraphImageWithMinNodeSizesOn && SimViewer.graphImageWithMinNodeSizes != null) {

          // there is an additional image that should be inserted

          // create a new empty image as wide as the two images

          BufferedImage combinedImage = new BufferedImage( 2*image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);

          // plot the current image
          Graphics gcomb = combinedImage.getGraphics();

          gcomb.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
          gcomb.drawImage(SimViewer.graphImageWithMinNodeSizes, image.getWidth(), 0, SimViewer.graphImageWithMinNodeSizes.getWidth(), SimViewer.graphImageWithMinNodeSizes.getHeight(), null);

          image = combinedImage;
        }

      String gnuplotIndex = String.valueOf(imgCounter+1000000).substring(1);
      fileName = dirName+System.getProperty("file.separator")+"image"+gnuplotIndex+".png";
      ImageIO.write(image, "png", new File(fileName ));

      imgCounter++;
    } catch (IOException ioe) {

      System.out.println("io error");
      fileName = null;

    }

  return fileName;
  }

//=========================================================================

  public static BufferedImage extendSizeForMPEG(BufferedImage image){

    // enlarge the image so that its size is a multiple of 16

    int width  = image.getWidth();
    int height = image.getHeight();

    int modWidth  = width%16;
    int modHeight = height%16;

    BufferedImage new_image = new BufferedImage(width+(16-modWidth), height+(16-modHeight), image.getType());

    new_image.setData(image.getData());

    return  new_image;
  }

//=========================================================================

  public static void writeData(int delay, String fileName){

    // appends a "-delay <delay> <fileName>" line to the parameter file
    if ( fileName == null )
      return;
    File f = new File(SimViewer.parameterFilename);

    try {
      PrintWriter pw = new PrintWriter( new FileWriter(f, true) );
      pw.println( "-delay "+delay+" "+fileName );
      pw.close();

    }catch(IOException ie) {

      ie.printStackTrace();

    }
  }

//=========================================================================

  public static void createStartImage(Dimension dimension) {

    int delay = 0;

    String fileName = writeImage( generateStartImage(dimension), SimViewer.recordingDir);

    writeData(delay, fileName);

    delay = 100;

    writeData(delay, fileName);

  }

//=========================================================================

  public static BufferedImage generateStartImage(Dimension size) {

  int width = (int) size.getWidth();
  int height = (int) size.getHeight();

  BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

  Graphics2D g = (Graphics2D) image.getGraphics();

  // fill image with default background color
  g.setColor(SimColors.panelBackgroundColor);
  g.fillRect(0, 0, width, height);

  g.setColor( SimColors.red );

  Font f = new Font("SansSerif", Font.BOLD, 40);

  g.setFont(f);

  FontRenderContext frc = g.getFontRenderContext();
  TextLayout tl = new TextLayout("START", f, frc);

  Rectangle2D bounds = tl.getBounds();

  int strwidth = (int) bounds.getWidth();
  int strheight = (int) bounds.getHeight();

  g.drawString("START", width/2-strwidth/2, height/2-strheight/2);

  return image;
}

//=========================================================================

  public static Color getComplColor( Color color) {

    // get the complementary color of a rgb color

    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();

    Color complementaryColor = new Color( 255-r, 255-g, 255-b );

    return complementaryColor;

  }

}
