/*
 * Represents a drawable connection between two Node objects as three paths: the visible line, the
 * optional arrowheads, and a click box used for hit testing. The line runs through the node border
 * points and the base points in between. moveEdge() turns these into a coordinate list, hands it
 * to Utils.recalculatePath for the chosen line type, and then rebuilds the arrow with setArrow.
 * Node moves (moveEdge(Node, Node), moveEdgeBy) and rescaling first adjust the base points, by
 * translating or by rotating and scaling them, and then call moveEdge(). The click box is only
 * rebuilt by the constructor and updateLineBox, which reads the current line, so it must follow a
 * line rebuild. The static ReactionGraphPanel.compoundViewMode decides whether border points and
 * arrow tips lie on node circles or on named rectangles.
 */
package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Draws a connection (edge) between a start and an end node and keeps its shape up to date when the nodes move.
 * Besides the line, an edge maintains optional arrowheads and a click box, i.e. a click sensitive area around
 * the line.
 *
 * The line runs from the border of the start node through the base points to the border of the end node. Its
 * shape depends on lineType (LINETYPE_POLYGON, LINETYPE_CUBICSPLINE, LINETYPE_BSPLINE, LINETYPE_BEZIER), the
 * arrowheads depend on arrowType (ARROWTYPE_NONE, ARROWTYPE_FORWARD, ARROWTYPE_BACKWARD, ARROWTYPE_BOTH).
 */
public class Edge implements Renderable, Serializable {
	/**
	 * The order of these values matters: setArrow treats every value up to ARROWTYPE_BACKWARD as a
	 * single closed arrowhead and any larger value as two.
	 */
	public static final int ARROWTYPE_NONE = 0;
	public static final int ARROWTYPE_FORWARD = 1;
	public static final int ARROWTYPE_BACKWARD = 2;
	public static final int ARROWTYPE_BOTH = 3;

	/**
	 * Passed unchanged to Utils.recalculatePath; updateLineBox, getMaxX and getMaxY handle
	 * LINETYPE_POLYGON separately because then the path's points are exactly the node border
	 * points and base points.
	 */
	public static final int LINETYPE_POLYGON = 0;
	public static final int LINETYPE_CUBICSPLINE = 1;
	public static final int LINETYPE_BSPLINE = 2;
    public static final int LINETYPE_BEZIER = 3;

	// variables to define the shape of a connection line
	private GeneralPath line;
	/**
	 * Null when arrowType is ARROWTYPE_NONE; otherwise one triangle, or two triangles in one path
	 * for ARROWTYPE_BOTH.
	 */
	private GeneralPath arrow;
	private int arrowType;
	/**
	 * The wing points sit arrowWidth times the line normal on each side of the arrow base, so the
	 * full base is twice this wide; rescaleArrow multiplies both arrow sizes.
	 */
	private float arrowWidth = 8;
	private float arrowLength = 10;	
	private int lineType;
	private GeneralPath clickBox;
	/**
	 * Intermediate points between the two nodes, not including the nodes themselves; null or an
	 * empty array means the line goes straight from start node to end node.
	 */
	private Point2D.Double basePoints[];	

	private Node startNode;
	private Node endNode;
	
	private Color edgeColor = SimColors.NavyBlue;
	

	/* The width of the clickBox determines the distance around the drawn line in which a mouse click will be recognised
	   as a point on the line, for example to select an edge. */
	private float boxWidth = 5; 
	/**
	 * Taken from Utils.createID for new edges; readObject overwrites it with the stored value.
	 */
	private int id = Utils.createID();


	
	public Edge(Node start, Node end){
		this.startNode = start;
		this.endNode = end;
		// makeStraightLine must run first, because it creates the base points and the line that
		// the click box below is derived from.
		makeStraightLine();
		Point2D.Float couples[] = Utils.getCornersOfLine(line);
		clickBox = Utils.createLineBox(couples[0].x, couples[0].y, couples[1].x, couples[1].y, boxWidth); // for straight line
	}


	public Edge(Node start, Node end, int directions) {
		this(start, end);
		// Called after the line exists, because setArrow reads the nodes and base points for the
		// arrow geometry.
		setArrow(directions);
	}

	/** 
	 * Creates an edge that uses a copy of the given base points array.
	 * Note that the line will be created when moving the edge.
	 */		
	public Edge(Point2D.Double points[], Node from, Node to, int directions) {
		// No line is built here, so line and clickBox stay null until renderObject or moveEdge
		// runs.
		startNode = from;
		endNode = to;
		
		if (points != null) {
			basePoints = new Point2D.Double[points.length];
			// Only the array is new; System.arraycopy copies references, so the point objects stay
			// shared with the caller's array.
			System.arraycopy(points, 0, basePoints, 0, points.length);
		}
		
		setArrow(directions);
	}


	public Edge(GeneralPath path, Node start, Node end){
		// The given path object is stored as is, and clickBox and basePoints stay null until set.
		line = path;
		startNode = start;
		endNode = end;
	}

	public Edge(GeneralPath path, Node start, Node end, int directions, int lineType) {
		line = path;
		startNode = start;
		endNode = end;
		arrowType = directions;
		setArrow(directions);
		// lineType is set after setArrow, which is fine because the arrow geometry does not depend
		// on the line type.
		this.lineType = lineType;
	}


	
	public void renderObject() {
		// Reuses the existing path objects when present and otherwise creates them; moveEdge then
		// rebuilds line and arrow, while clickBox stays empty until updateLineBox fills it.
		if (line == null) line = new GeneralPath();
		else line.reset();
		if (clickBox == null) clickBox = new GeneralPath();
		else clickBox.reset();
		moveEdge();
	}


	public void drawObject(BufferedImage image) {
		drawObject(image, false);
	}

	
	
	public void drawObject(BufferedImage image, boolean paintEditPoints) {
		// The Graphics2D comes from the image, so its colour is restored and it is disposed at the
		// end.
		Graphics2D g = (Graphics2D) image.getGraphics();
		Color c = g.getColor();
		g.setColor(edgeColor);
		if (line != null) g.draw(line);
		if (arrow != null) {
			g.draw(arrow);
			// The arrow is both outlined and filled, so the heads appear solid in the edge colour.
			g.fill(arrow);
		}
		if (paintEditPoints) {
			g.setColor(SimColors.outlineColor);
			if (basePoints != null) {
				for (int i = 0; i < basePoints.length; i++) {
					// Each base point is marked by a 4 by 4 circle; the offset of 2 centres it on
					// the point.
					g.draw(new Ellipse2D.Double(basePoints[i].getX()-2, basePoints[i].getY()-2, 4, 4));					
				}
			}
		}
		g.setColor(c);
		g.dispose();
	}

	/**
	 * places an existing edge between the given nodes and computes the new position of the edge
	 *
	 * Cases for the new position to compute are:
	 * a) both nodes have the same delta
	 *    -> translate all base points using this delta
	 * b) the deltas are different and the edge is a straight line
	 *    -> rotate and rescale the base points around the node that did not move
	 */
	public void moveEdge(Node newFrom, Node newTo){		
		// The deltas compare the new nodes with the stored ones, so this must run before startNode
		// and endNode are replaced below.
		double startNodeDeltaX = newFrom.getX() - startNode.getX();
		double startNodeDeltaY = newFrom.getY() - startNode.getY();

		double endNodeDeltaX = newTo.getX() - endNode.getX();
		double endNodeDeltaY = newTo.getY() - endNode.getY();

		// Exact double comparison; for example, start (0,0) to (10,5) and end (100,0) to (110,5)
		// both give delta (10,5), and every base point moves by (10,5).
		if (startNodeDeltaX == endNodeDeltaX && startNodeDeltaY == endNodeDeltaY) {				
			// case a) both nodes have identical x/y delta -> move by delta 
			for (int i = 0; basePoints != null && i < basePoints.length; i++) {
				basePoints[i].setLocation(basePoints[i].getX() + startNodeDeltaX, basePoints[i].getY()+ startNodeDeltaY);
			}
		}
		else if (Utils.isStraightLine(this)) {
			// case b) different deltas -> rotate and rescale points
			if(startNodeDeltaX == 0 && startNodeDeltaY == 0) {	// only the end node moved
				// Only the end moved, so newFrom is still at the old start position and serves as
				// the pivot; the base points turn from the old end direction to the new one and
				// are then stretched by the ratio of distances.
				rotateBasePoints(newFrom, endNode.getX(), endNode.getY(), newTo.getX(), newTo.getY());
				scaleBasePoints(newFrom, endNode.getX(), endNode.getY(), newTo.getX(), newTo.getY());
			} else if(endNodeDeltaX == 0 && endNodeDeltaY == 0) {	// only the start node moved
				rotateBasePoints(newTo, startNode.getX(), startNode.getY(), newFrom.getX(), newFrom.getY());
				scaleBasePoints(newTo, startNode.getX(), startNode.getY(), newFrom.getX(), newFrom.getY());
			}
		}
		
		// When both nodes moved by different deltas, or the line is not straight, the base points
		// stay where they are and only the border points follow the nodes.
		startNode = newFrom;
		endNode = newTo;

		moveEdge();
	}	
	
	
	/**
	 * moves the edge after the nodes in nodesMoved were moved by the given delta:
	 *        1. both nodes moved: the delta is applied to all base points
	 *        2. only one node moved and the edge is a straight line: the base points are rotated and rescaled
	 * @param deltaX
	 * @param deltaY
	 * @param nodesMoved
	 */
	public void moveEdgeBy(double deltaX, double deltaY, Vector nodesMoved){		
		// Must be called after the nodes have already been moved, because the old position of a
		// moved node is rebuilt below as its current position minus the delta.
		boolean moveStartNode = nodesMovedContainsNode(nodesMoved, startNode);
		boolean moveEndNode = nodesMovedContainsNode(nodesMoved, endNode);

		if (moveStartNode && moveEndNode) {
			// 1. case: both nodes are part of nodesMoved -> move by delta 
			if (basePoints != null) {
				for (int i = 0; i < basePoints.length; i++) {
					basePoints[i].setLocation(basePoints[i].getX() + deltaX, basePoints[i].getY()+ deltaY);
				}
			}
		}
		else if (Utils.isStraightLine(this)) {
			// 2. case: different deltas -> rotate and rescale points
			if (moveStartNode) {	// only the startNode moves
				// The pivot is the end node, which did not move; the old start position is
				// (current minus delta), the new one is the current position.
				rotateBasePoints(endNode, startNode.getX()-deltaX, startNode.getY()-deltaY, startNode.getX(), startNode.getY());
				scaleBasePoints(endNode, startNode.getX()-deltaX, startNode.getY()-deltaY, startNode.getX(), startNode.getY());
			} else {	// only the endNode moves
				// This branch runs whenever the start node is not in nodesMoved, so the end node
				// is treated as the moved one.
				rotateBasePoints(startNode, endNode.getX()-deltaX, endNode.getY()-deltaY, endNode.getX(), endNode.getY());
				scaleBasePoints(startNode, endNode.getX()-deltaX, endNode.getY()-deltaY, endNode.getX(), endNode.getY());
			}
		}
		
		moveEdge();
	}	
	
	
	
	private boolean nodesMovedContainsNode(Vector nodesMoved, Node node) {
		boolean result = false;
		// Comparison uses Node.identical rather than equals, and the loop stops at the first
		// match; an empty Vector gives false.
		for (int j = 0; !result && j < nodesMoved.size(); j++) {
			result = result ||
			         node.identical((Node) nodesMoved.get(j));
		}
		return result;
	}

	public void moveEdge(){		
		float coorX[];
		float coorY[];
			
		// The arrays hold the start border point, then each base point, then the end border point;
		// with two base points they have four entries.
		if (basePoints != null) {
			coorX = new float[basePoints.length + 2];	
			coorY = new float[basePoints.length + 2];
		} 
		else {
			coorX = new float[2];
			coorY = new float[2];
		}

		// getStartPoints aims at the first base point, or at the end node when there are none, so
		// the point lies on the border facing the line.
		float conPoints[] = getStartPoints();

		coorX[0] = conPoints[0];	coorY[0] = conPoints[1];
		conPoints = getEndPoints();
		coorX[coorX.length-1] = conPoints[0];	coorY[coorY.length-1] = conPoints[1];
	
		if(basePoints != null)
			for (int i = 0; i < basePoints.length; i++) {
				coorX[i + 1] = (float) basePoints[i].getX();
				coorY[i + 1] = (float) basePoints[i].getY();
			}
				
		line = Utils.recalculatePath(line, coorX, coorY, lineType);
		// The arrow follows the new node and base point positions; the click box is left unchanged
		// here.
		setArrow(arrowType);		
	}

		
	
	
	
	/**
	 * degree of scale is the same in x and y 
	 * @param scale
	 */
	public void rescaleEdge(double scale){		
		// Base points are scaled about the origin (0,0), not about a node; for scale 2 a point at
		// (30,40) moves to (60,80).
		if (basePoints != null) {
			for (int i = 0; i < basePoints.length; i++){
				basePoints[i].setLocation(basePoints[i].getX() * scale, basePoints[i].getY() * scale);
			}	
		}
		// Arrow size is multiplied on every call, so two calls with 2 turn arrowLength 10 into 40.
		rescaleArrow(scale);
		moveEdge();
	}


	/**
	 * scales the base points separately in x and y, the arrow is scaled by the larger factor
	 * @param scaleX
	 * @param scaleY
	 */
	public void rescaleEdge(double scaleX, double scaleY){		
		if (basePoints != null) {
			for (int i = 0; i < basePoints.length; i++) {
				basePoints[i].setLocation(basePoints[i].getX() * scaleX, basePoints[i].getY() * scaleY);
			}	
		}
		// With scaleX 2 and scaleY 0.5 the arrow grows by 2, the larger factor.
		rescaleArrow(Math.max(scaleX, scaleY));
		moveEdge();
	}



	private void rescaleArrow(double scale){
		arrowLength = arrowLength * (float) scale;
		arrowWidth = arrowWidth * (float) scale;
		// Rebuilds the arrow with the new sizes right away; callers still rebuild the whole edge
		// afterwards.
		setArrow(arrowType);
	}
	
	
	/**
	 * sets the given nodes and recalculates the clickbox
	 */
	public void updateLineBox(Node newFrom, Node newTo){
		startNode = newFrom;
		endNode = newTo;
		updateLineBox();
	}

	
	/**
	 * recalculate the clickbox, by extracting the points of line
	 */
	public void updateLineBox(){
		if (basePoints != null && basePoints.length != 0) {						
			// For polygons the path has one point per border point and base point, so n + 2; for
			// curves Utils.getNumberOfPointsInPath counts the segments of the current line.
			int length = lineType == LINETYPE_POLYGON? basePoints.length + 2: Utils.getNumberOfPointsInPath(line);
			Point2D.Double[] allCornerPoints = new Point2D.Double[length];
			double segment[] = new double[6];
			int i = 0;
			for(PathIterator it = line.getPathIterator(null); !it.isDone(); it.next()){
				it.currentSegment(segment);
				// Only the first coordinate pair of each segment is recorded, which for a polygon
				// is its corner point.
				allCornerPoints[i] = new Point2D.Double(segment[0],segment[1]);
				i = i + 1;
			}			 
			// Fills the existing clickBox object, so clickBox must not be null here.
			Utils.recalculateBoxForPolygon(allCornerPoints, clickBox);					
		} else {
			float coorX[] = new float [2];
			float coorY[] = new float [2];
			
			double segment[] = new double[6];
			int i = 0;
			// Without base points the line is expected to hold exactly two segments, matching the
			// two-element arrays below.
			for(PathIterator it = line.getPathIterator(null); !it.isDone(); it.next()){
				it.currentSegment(segment);
				coorX[i] = (float) segment[0];
				coorY[i] = (float) segment[1];
				i = i + 1;
			}
			clickBox.reset();
			// values holds the four corners as x, y pairs, which are joined into a closed
			// quadrilateral boxWidth around the segment.
			float values[] = Utils.createLineBoxCorners(coorX[0], coorY[0], coorX[1], coorY[1], boxWidth); // here exactly 2 points in line
			clickBox.moveTo(values[0], values[1]);
			clickBox.lineTo(values[2], values[3]);
			clickBox.lineTo(values[4], values[5]);
			clickBox.lineTo(values[6], values[7]);
			clickBox.closePath();
		}
	}
	

	/**
	 *  moves the base point at the given index (1 addresses the first base point) by the given delta
	 * */
	public void moveEdgePoint(int index, double deltaX, double deltaY){
		// index is 1-based here, so index 1 moves basePoints[0]; 0 or a value above the number of
		// base points is out of range.
		basePoints[index-1].setLocation(basePoints[index-1].getX() + deltaX, basePoints[index-1].getY() + deltaY);
		
	
		float[] coorX = new float [basePoints.length + 2];
		float[] coorY = new float [basePoints.length + 2];		
		// The border points are recomputed too, because moving the first or last base point
		// changes the direction from which the line meets a node.
		float conPoints[] = getStartPoints();
		coorX[0] = conPoints[0];	coorY[0] = conPoints[1];
		conPoints = getEndPoints();
		coorX[coorX.length-1] = conPoints[0];	coorY[coorY.length-1] = conPoints[1];
		for (int j = 0 ; j < basePoints.length; j++) {
				coorX[j + 1] = (float) basePoints[j].getX();
				coorY[j + 1] = (float) basePoints[j].getY();
		}
				
		line = Utils.recalculatePath(line, coorX, coorY, lineType);
		// The arrow depends only on the base points next to the nodes; with three base points
		// coorX has length 5, so indices 1 and 3 rebuild the arrow and index 2 does not.
		if(index < 2 || index > coorX.length - 3)
			setArrow(arrowType);
	}
	

	public boolean containsEdgePoint(Point2D.Double p){
		boolean contained = false;
		
		// Node positions are checked first with exact double equality; otherwise basePoints must
		// be non-null for the loop below.
		if( (startNode.getX() == p.getX() && startNode.getY() == p.getY()) ||
			(endNode.getX() == p.getX() && endNode.getY() == p.getY()) )
			return true;
		else{
			for (int i = 0; i < basePoints.length && !contained; i++)												
				// this changes if there is an edge point there
				contained = basePoints[i].getX() == p.getX() && basePoints[i].getY() == p.getY();
		}
		return contained;
	}
	
	

	private Point2D.Float[] getPointsToConnectOnLine(Node n1, Node n2){
		Point2D.Float[] cp = new Point2D.Float[2];
		float x3 = 0, y3 = 0, x4 = 0, y4 = 0;

		double x1, x2, y1, y2;
		x1 = n1.getX(); x2 = n2.getX();
		y1 = n1.getY(); y2 = n2.getY();
		// dist holds the inverse of the centre distance, so dist * (x2 - x1) is a unit direction;
		// for n1 at (0,0) with size 10 and n2 at (100,0) with size 20, the results are (5,0) and
		// (90,0).
		double dist = 1 / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		
		x3 = (float) (x1 + n1.getSize() / 2.0 * dist * (x2 - x1));
		y3 = (float) (y1 + n1.getSize() / 2.0 * dist * (y2 - y1));
		
		x4 = (float) (x2 + n2.getSize() / 2.0 * dist * (x1 - x2));
		y4 = (float) (y2 + n2.getSize() / 2.0 * dist * (y1 - y2));
		
		cp[0] = new Point2D.Float(x3, y3);			
		cp[1] = new Point2D.Float(x4, y4);				
		return cp;
	}
				
	private Point2D.Float[] getPointsToConnectOnLine(Node n1, Point2D.Double p2){
		Point2D.Float[] cp = new Point2D.Float[2];
		float x3 = 0, y3 = 0;

		double x1, x2, y1, y2;
		x1 = n1.getX(); x2 = p2.getX();
		y1 = n1.getY(); y2 = p2.getY();
		double dist = 1 / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		
		// Only the node end is pulled back onto the node's circle of diameter getSize(); p2 is
		// returned unchanged.
		x3 = (float) (x1 + n1.getSize() / 2.0 * dist * (x2 - x1));
		y3 = (float) (y1 + n1.getSize() / 2.0 * dist * (y2 - y1));
		
		cp[0] = new Point2D.Float(x3, y3);			
		cp[1] = new Point2D.Float((float) p2.getX(), (float) p2.getY());				
		return cp;
	}

	private Point2D.Float[] getPointsToConnectOnLine(Point2D.Double p1, Node n2){
		Point2D.Float[] cp = new Point2D.Float[2];
		float x4 = 0, y4 = 0;

		double x1, x2, y1, y2;
		x1 = p1.getX(); x2 = n2.getX();
		y1 = p1.getY(); y2 = n2.getY();
		double dist = 1 / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		
		// Mirror of the previous helper: p1 is kept as given and only the node end is moved onto
		// its circle.
		cp[0] = new Point2D.Float((float) p1.getX(), (float) p1.getY());			
		
		x4 = (float) (x2 + n2.getSize() / 2.0 * dist * (x1 - x2));
		y4 = (float) (y2 + n2.getSize() / 2.0 * dist * (y1 - y2));
		
		cp[1] = new Point2D.Float(x4, y4);				
		return cp;
	}
	
			
	private Point2D.Float[] getPointsToConnectOnLine(Node n1, Point2D.Double p2, Point2D.Double p3, Node n4) {
		Point2D.Float[] cp = new Point2D.Float[2];
		float x1 = 0, y1 = 0, x4 = 0, y4 = 0;

		double x2, x3, y2, y3;
		x2 = n1.getX(); x3 = n4.getX();
		y2 = n1.getY(); y3 = n4.getY();
		
		double dist12 = Math.sqrt((p2.getX() - x2) * (p2.getX() - x2) + (p2.getY() - y2) * (p2.getY() - y2));
		double dist34 = Math.sqrt((x3 - p3.getX()) * (x3 - p3.getX()) + (y3 - p3.getY()) * (y3 - p3.getY()));
		double distInv12 = 1 / dist12;
		double distInv34 = 1 / dist34;
		
		// Each node's border point is aimed at its own neighbour, n1 towards p2 and n4 towards p3,
		// as needed when base points lie between the nodes.
		x1 = (float) (x2 + n1.getSize() / 2.0 * distInv12 * (p2.getX() - x2));
		y1 = (float) (y2 + n1.getSize() / 2.0 * distInv12 * (p2.getY() - y2));
		
		x4 = (float) (x3 + n4.getSize() / 2.0 * distInv34 * (p3.getX() - x3));
		y4 = (float) (y3 + n4.getSize() / 2.0 * distInv34 * (p3.getY() - y3));
		
		cp[0] = new Point2D.Float(x1, y1);			
		cp[1] = new Point2D.Float(x4, y4);				
		return cp;
	}
		
	
	private float[] getStartPoints()
	{		
		double x1, x2, y1, y2;
		x1 = startNode.getX(); y1 = startNode.getY();			
		x2 = basePoints != null && basePoints.length != 0? basePoints[0].getX(): endNode.getX();
		y2 = basePoints != null && basePoints.length != 0? basePoints[0].getY(): endNode.getY();
	
		double dist = -1;
		float segArray[] = new float[2];
		
		// The animator draws every node as a circle, also while the editor shows labels.
		if( ReactionGraphPanel.compoundViewMode != ReactionGraphPanel.CIRCLE_VIEW && 
            startNode.getShape() instanceof Rectangle2D && 
            startNode.getName() != null && 
            startNode.getName().length() != 0) {	            	
			Point2D.Double p = Utils.getOnPoint((Rectangle2D) startNode.getShape(), new Point2D.Double(x2,y2));
			segArray[0] = (float) p.getX();
			segArray[1] = (float) p.getY();
		}
		else{  
			dist = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
			// When the start centre and the target coincide there is no direction, so the centre
			// itself is used.
			if(dist != 0){
				dist = 1 / dist;
				segArray[0] = (float) (x1 + startNode.getSize() / 2.0 * dist * (x2 - x1));
				segArray[1] = (float) (y1 + startNode.getSize() / 2.0 * dist * (y2 - y1));
			} 
			else{
				segArray[0] = (float) x1;
				segArray[1] = (float) y1;
			}
		}
		
		return segArray;
	}		
	
	private float[] getEndPoints(){
		
		double x1, x2, y1, y2;
		x1 = basePoints != null && basePoints.length != 0? basePoints[basePoints.length - 1].getX(): startNode.getX();
		y1 = basePoints != null && basePoints.length != 0? basePoints[basePoints.length - 1].getY():startNode.getY();
		x2 = endNode.getX(); y2 = endNode.getY();
		float segArray[] = new float[2];

		double dist = 0;
	
		dist = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		if(dist != 0){
			dist = 1 / dist;
			// The end side always uses the circle of diameter getSize(), even for rectangle nodes;
			// with the end at (100,0), size 20, and the last base point at (0,0), the result is
			// (90,0).
			segArray[0] = (float) (x2 + endNode.getSize() / 2.0 * dist * (x1 - x2));
			segArray[1] = (float) (y2 + endNode.getSize() / 2.0 * dist * (y1 - y2));
		} 
		else{
			// dist is 0 here, so (x1, y1) equals the end node centre.
			segArray[0] = (float) x1;
			segArray[1] = (float) y1;
		}
		return segArray;		
	}		
	
	private Point2D.Float[] getPointsToConnectOnLine(float x1, float y1, float x2, float y2, float size1, float size2){
		Point2D.Float cp[] = new Point2D.Float[2] ;
		// Same construction as the Node overload, on raw coordinates and sizes, so a size of 0
		// leaves that end unchanged.
		double dist = 1 / Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
				
		cp[0] = new Point2D.Float((float) (x1 + size1 / 2.0 * dist * (x2 - x1)), (float) (y1 + size1 / 2.0 * dist * (y2 - y1)));			
		cp[1] = new Point2D.Float((float) (x2 + size2 / 2.0 * dist * (x1 - x2)), (float) (y2 + size2 / 2.0 * dist * (y1 - y2)));			
			
		return cp;		
	}
	

	
	private void rotateBasePoints(Node centralNode, double x1, double y1, double x2, double y2) {
		double rotationPointX = centralNode.getX();
		double rotationPointY = centralNode.getY();
		// The loop rotates by the negative of this angle, which turns points from the direction of
		// (x1,y1) to that of (x2,y2); with pivot (0,0), old (10,0) and new (0,10), the point (5,0)
		// goes to (0,5).
		double angle = Math.atan2(y1-rotationPointY, x1-rotationPointX) - Math.atan2(y2-rotationPointY, x2-rotationPointX);
		double cosAngle = Math.cos(angle);
		double sinAngle = Math.sin(angle);

		if(basePoints != null) {
			for (int i = 0; i < basePoints.length; i++){
				// Points are shifted so the pivot is at the origin, rotated, and shifted back.
				basePoints[i].setLocation(basePoints[i].getX() - rotationPointX, basePoints[i].getY() - rotationPointY);
				double x3 = basePoints[i].getX() * cosAngle + basePoints[i].getY() * sinAngle + rotationPointX;
				double y3 = -basePoints[i].getX() * sinAngle + basePoints[i].getY() * cosAngle + rotationPointY;
				basePoints[i].setLocation(x3, y3);
			}
		}
	}

	
	/**
	 * scales the base points around centralNode by the ratio of the distances from centralNode to the new and
	 * to the old point; if the old distance is 0, the base points are spread evenly towards the new point
	 * */
	private void scaleBasePoints(Node centralNode, double startNodeX, double startNodeY, double endNodeX, double endNodeY){
		double rotationPointX = centralNode.getX();
		double rotationPointY = centralNode.getY();
		double startNodeDist = Math.sqrt((centralNode.getX() - startNodeX) * (centralNode.getX() - startNodeX) + 
                                         (centralNode.getY() - startNodeY) * (centralNode.getY() - startNodeY));
		double endNodeDist = Math.sqrt((centralNode.getX() - endNodeX) * (centralNode.getX() - endNodeX) + 
                                       (centralNode.getY() - endNodeY) * (centralNode.getY() - endNodeY));
			
		if(basePoints != null) {					
			if (startNodeDist != 0) {
				// For example, pivot (0,0), old point (10,0) and new point (20,0) give scale 2, so
				// a base point at (5,0) moves to (10,0).
				double scale = endNodeDist / startNodeDist;
				for (int i = 0; i < basePoints.length; i++){
					basePoints[i].setLocation(rotationPointX + (basePoints[i].getX() - rotationPointX) * scale, 
                                              rotationPointY + (basePoints[i].getY() - rotationPointY) * scale);
				}
			}
			else {
				// With two base points and a new point at (30,0) from pivot (0,0), the points are
				// placed at (10,0) and (20,0).
				double scale = basePoints.length + 1;
				for (int i = 0; i < basePoints.length; i++){
					basePoints[i].setLocation(rotationPointX + (endNodeX - rotationPointX)/scale* (i+1), 
                                              rotationPointY + (endNodeY - rotationPointY)/scale* (i+1));
				}			
			}
			
		}
	}

	
	public GeneralPath getClickBox(){ return clickBox; }
	
	/**
	 * set the color of the edge
	 *
	 */
	public void setColor(Color c) {
		this.edgeColor = c;
	}	

	
	/**
	 * Get the color of the edge line
	 *
	 */
	public Color getColor() {
		return this.edgeColor;
	}
	
	
	/**
	 * returns the line of the edge
	 * @return the line of the edge as GeneralPath
	 */
	public GeneralPath getLine() { 
		// Returns the edge's own path object, not a copy, so changes to it change the drawn line.
		return line; 
	}
	
	/**
	 * returns the start node where the edge attaches 
	 * @return
	 */
	public Node getStartNode(){ return this.startNode; }
	
	public void setStartNode(Node n) {
		this.startNode = n;
	}
	
	/**
	 * returns the end node where the edge attaches 
	 * @return
	 */
	public Node getEndNode(){ return this.endNode; }
	
	public void setEndNode(Node n) {
		this.endNode = n;
	}

	/**
	 * returns the coordinates of the startNode where the edge starts 
	 * i.e. xStartNode, yStartNode coordinates as point2D
	 * @return
	 */
	public Point2D.Double getStartNodeCoord(){ 
		// Builds a new point from getX and getY on each call, whereas getStartNodePoint returns
		// whatever getCenter returns.
		return new Point2D.Double(startNode.getX(), startNode.getY()); 
	}
	
	/**
	 * returns the coordinates of the endNode where the edge attaches 
	 * i.e. xEndNode, yEndNode coordinates as point2D
	 * @return
	 */
	public Point2D.Double getEndNodeCoord(){ 
		return new Point2D.Double(endNode.getX(), endNode.getY()); 
	}

	public Point2D.Double getStartNodePoint(){ 
		return startNode.getCenter(); 
	}
	
	public Point2D.Double getEndNodePoint(){ 
		return endNode.getCenter(); 
	}


	public int getID(){ 
		return id; 
	}
		
	public Point2D.Double[] getBasePoints(){ 
		// Returns the live array; changing its points moves the edge at the next rebuild.
		return basePoints; 
	}		
	
	public boolean lastPoint(int position){
		// Positions count the segments between nodes and base points from 1; with two base points
		// there are three segments, so position 3 is the last.
		if(basePoints == null && position == 1 || 
		   basePoints != null && position == basePoints.length+1) return true;
		return false;
	}
	
	public int numberOfBasePoints(){
		if(basePoints == null) return 0;
		return basePoints.length;
	}
	
	
	public Point2D.Double[] getNearestLeftAndRightNeighbour(double px, double py){
		Point2D.Double[] twoNeighbours = new Point2D.Double[2];
		Point2D.Double p = new Point2D.Double(px, py);
		
		double dist = 0;
		Point2D.Double point1 = startNode.getCenter();
		Point2D.Double point2 = endNode.getCenter();
		
		// Without base points the only segment joins the two node centres, and those centres are
		// returned.
		if(basePoints == null || basePoints.length == 0)
			dist = Utils.distanceLineToPoint(startNode.getCenter(), endNode.getCenter(), p);
		else{
			dist = Utils.distanceLineToPoint(startNode.getCenter(), basePoints[0], p);
			point2 = basePoints[0];
			for(int i = 0; i < basePoints.length - 1; i++){
				double dist2;
				// Strict less-than keeps the earlier segment when two are equally near, so the
				// result is the pair of points around the segment nearest to (px, py).
				if((dist2 = Utils.distanceLineToPoint(basePoints[i], basePoints[i+1], p)) < dist){
					dist = dist2;
					point1 = basePoints[i];
					point2 = basePoints[i+1];
				}			
			}
			double dist2;
			if((dist2 = Utils.distanceLineToPoint(basePoints[basePoints.length - 1], endNode.getCenter(), p)) < dist){
					dist = dist2;
					point1 = basePoints[basePoints.length - 1];
					point2 = endNode.getCenter();
			}
		}
		twoNeighbours[0] = point1;
		twoNeighbours[1] = point2;
		return twoNeighbours;
	}

	public int insertPoint(Point2D.Double p, Point2D.Double[] neighbours){
		int position = 0;
		Point2D.Double[] bP = null;
		if(basePoints == null) bP = new Point2D.Double[1];
		else bP = new Point2D.Double[basePoints.length + 1];

		// Comparison is by reference, so the start case applies only when neighbours[0] is the
		// very object startNode.getCenter() returns here; otherwise it must be one of the base
		// point objects.
		if(neighbours[0] == startNode.getCenter()){
			position = 1;
			bP[0] = p;
			if(basePoints != null)
				System.arraycopy(basePoints, 0, bP, 1, basePoints.length);
		}
		else{
			int i;
			for(i = 0; i < basePoints.length && basePoints[i] != neighbours[0]; i = i + 1)
				bP[i] = basePoints[i];
			// Inserts p directly after neighbours[0] and returns its 1-based position; with base
			// points [A, B] and neighbours [A, B] the result is [A, p, B] and position 2.
			position = i + 2;
			bP[i] = basePoints[i];
			bP[i + 1] = p;
			System.arraycopy(basePoints, i + 1, bP, i + 2, basePoints.length - i -1);			
		}			
		// p itself is stored, not a copy; the line is not rebuilt here.
		basePoints = bP;
		return position;
	}


	
	public void deleteBasePoint(int position) {
		// position is 0-based here, unlike insertPoint; deleting position 1 from [A, B, C] leaves
		// [A, C]. The line is not rebuilt.
		Point2D.Double pTemp[] = new Point2D.Double[basePoints.length - 1];
		if(position > 0) System.arraycopy(basePoints, 0, pTemp, 0, position);
		System.arraycopy(basePoints, position + 1, pTemp, position, basePoints.length - position - 1);
		basePoints = pTemp;		
	}


	/**
	 * for debugging - prints out the edges features. */ 
	public void printLine() {
		System.out.println("s:  " + startNode.getX() + "   " + startNode.getY() );				
		// Requires basePoints to be non-null.
		for (int i = 0; i < basePoints.length; i++) 
			System.out.println("b" + i + ": " + basePoints[i].getX() + "   " + basePoints[i].getY());
		System.out.println("e:  " + endNode.getX() + "   " + endNode.getY());
	}



	private void writeObject(ObjectOutputStream stream) throws IOException 
	{
		// first, write the line
		Vector vec = Utils.getPathCoordinates(line, false);
		// Each path is written as a count followed by its x, y pairs, and readObject must read the
		// fields in exactly this order.
		stream.writeInt(vec.size());
		
		for (int i = 0; i < vec.size(); i++) {
			writePoint2D((Point2D.Double) vec.get(i), stream);
		}
		
		if (arrowType != Edge.ARROWTYPE_NONE) {
			// The boolean passed here matches the one readObject passes to
			// Utils.createGeneralPath: false for the line, true for the arrow and the click box.
			vec = Utils.getPathCoordinates(arrow, true);
			stream.writeInt(vec.size());
		
			for (int i = 0; i < vec.size(); i++) {
				writePoint2D((Point2D.Double) vec.get(i), stream);
			}
		} else {
			// A count of 0 marks a missing arrow, which readObject leaves as null.
			stream.writeInt(0);
		}
		
		// second, write the clickBox
		vec = Utils.getPathCoordinates(clickBox,true);
		stream.writeInt(vec.size());
		
		for (int i = 0; i < vec.size(); i++) {
			writePoint2D((Point2D.Double) vec.get(i), stream);
		}
		
		// third, write the basePoints
		stream.writeInt(basePoints.length);
		for (int i = 0; i < basePoints.length; i++) {
			writePoint2D(basePoints[i], stream);
		}
		
		// next, write the nodes
		stream.writeObject(startNode);
		stream.writeObject(endNode);
		
		// write the line color
		stream.writeObject(edgeColor);
			
		// write int values

		stream.writeInt(lineType);
		
		stream.writeInt(arrowType);
		
		stream.writeFloat(arrowLength) ;
		stream.writeFloat(arrowWidth);
		stream.writeFloat(boxWidth);
		
		// All fields are written explicitly, so adding a field means extending both this method
		// and readObject in the same order.
		stream.writeInt(id);
	}	

	public void writePoint2D(Point2D.Double p, ObjectOutputStream stream) throws IOException {
		// x is written before y; readObject relies on this order.
		stream.writeDouble(p.getX());
		stream.writeDouble(p.getY());		
	}	



	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

		// read line first
		int size = stream.readInt();

		Vector points = new Vector(size);
		
		for (int i = 0; i < size; i++) {
			// Java evaluates arguments from left to right, so the first double read becomes x and
			// the second y, matching writePoint2D.
			points.add(new Point2D.Double(stream.readDouble(), stream.readDouble()));
		}

		line = Utils.createGeneralPath(points, false);
		
		
		// read arrows
		int arrowCount = stream.readInt();
		if (arrowCount != 0) {
			// The same Vector is reused for each path, so it is cleared before filling.
			points.removeAllElements();
			for (int i = 0; i < arrowCount; i++) {
				points.add(new Point2D.Double(stream.readDouble(), stream.readDouble()));
			}
			
			// Three points are one closed arrowhead; any other count goes to
			// Utils.createDoubleArrow.
			if (arrowCount == 3) {
				arrow = Utils.createGeneralPath(points, true);
			} else {
				arrow = Utils.createDoubleArrow(points);
			}
		}
		
		// read clickBox
		size = stream.readInt();
		points.removeAllElements();
		for (int i = 0; i < size; i++) {
			points.add(new Point2D.Double(stream.readDouble(), stream.readDouble()));
		}
		clickBox = Utils.createGeneralPath(points, true);
		
		// read basePoints
		size = stream.readInt();
		// A count of 0 gives an empty array rather than null; other methods treat both as having
		// no base points.
		basePoints = new Point2D.Double[size];
		
		for (int i = 0; i < size; i++) {
			basePoints[i] = new Point2D.Double(stream.readDouble(), stream.readDouble());
		}
		
		// read nodes
		startNode = (Node) stream.readObject();
		endNode = (Node) stream.readObject();
		
		// read color
		edgeColor = (Color) stream.readObject();
			
		// read and set int values 
		lineType = stream.readInt();
		arrowType = stream.readInt();

		arrowLength = stream.readFloat();
		arrowWidth = stream.readFloat();
		boxWidth = stream.readFloat();
		
		id = stream.readInt();
	}


	public String toString() {
		String buffer = "edge from \n  " + startNode.toString() + "\n  to " + endNode.toString() + 
		                "\n  via ";
		for(int i = 0; basePoints != null && i < basePoints.length; i++){
			buffer = buffer + "\n   x: " + String.valueOf(basePoints[i].getX());
			buffer = buffer + "   y: " + String.valueOf(basePoints[i].getY());
		}
		return buffer;
	}
		

	public double getMaxX() {
		// Starts from the larger node x plus boxWidth; with nodes at 10 and 50 and boxWidth 5 this
		// gives 55, and a polygon base point at 70 raises it to 70.
		double res = Math.max(startNode.getX(), endNode.getX()) + boxWidth;
		if (basePoints != null) {
			if (lineType == LINETYPE_POLYGON) {
				for (int i = 0; i < basePoints.length; i++) res = Math.max(res, basePoints[i].getX());
			} else {
				// For curves every coordinate in the path is checked, since the curve can reach
				// beyond the base points.
				Vector vec = Utils.getPathCoordinates(line, false);
				for (int i = 0; i < vec.size(); i++) {
					res = Math.max(res, ((Point2D.Double) vec.get(i)).getX());
				}
			}
		}
		return res;
	}

	public double getMaxY() {
		double res = Math.max(startNode.getY(), endNode.getY()) + boxWidth;
		if (basePoints != null) {
			if (lineType == LINETYPE_POLYGON) {
				for (int i = 0; i < basePoints.length; i++) res = Math.max(res, basePoints[i].getY());
			} else {
				Vector vec = Utils.getPathCoordinates(line, false);
				for (int i = 0; i < vec.size(); i++) {
					res = Math.max(res, ((Point2D.Double) vec.get(i)).getY());
				}
			}
		}
		
		return res;
	}


	public double shortestPathLength() {
		double x1, x2, y1, y2;
		x1 = startNode.getX();
		x2 = endNode.getX();
		y1 = startNode.getY();
		y2 = endNode.getY();
		// Straight distance between the node centres; base points and node sizes are ignored.
		return Math.sqrt((x2 - x1)* (x2 - x1) + (y2 - y1)* (y2 - y1));
	}					
	
	
	public GeneralPath getArrow(){
		return arrow;
	}
	
	public int getArrowType(){
		return arrowType;
	}


	public void setArrowType(int arrowType) {
		// Only stores the type; the arrow path is not rebuilt until setArrow(int) or moveEdge
		// runs.
		this.arrowType = arrowType;
	}

	public void setArrow(int arrowType){
		this.arrowType = arrowType;
		// The path is rebuilt from scratch on every call, from the current nodes, base points and
		// arrow sizes.
		if(arrowType == Edge.ARROWTYPE_NONE) {
			arrow = null;
		}
		else{
			// line of the second arrowhead, only used for ARROWTYPE_BOTH: from (arrowX3, arrowY3) to (arrowX4, arrowY4)
			double arrowX3 = 0, arrowX4 = 0, arrowY3 = 0, arrowY4 = 0;
			// line of the first arrowhead: from (arrowX1, arrowY1) to (arrowX2, arrowY2)
			double arrowX1, arrowY1, arrowX2, arrowY2;
			// from is only set where the second arrowhead can use it: for ARROWTYPE_BOTH it is
			// always the end node, and its radius pulls the second tip back from that node.
			Node from = null, to;
			
			if(arrowType == Edge.ARROWTYPE_FORWARD) {
				// With base points the arrow segment runs from the last base point to the end
				// node, so the head follows the final stretch of the line.
				if (basePoints != null && basePoints.length != 0) {
					arrowX1 = basePoints[basePoints.length - 1].getX();
					arrowY1 = basePoints[basePoints.length - 1].getY();	
				} else {
					arrowX1 = startNode.getX();
					arrowY1 = startNode.getY();
					from = startNode;
				}
				arrowX2 = endNode.getX();
				arrowY2 = endNode.getY();
				to = endNode;
			}
			else if(arrowType == Edge.ARROWTYPE_BACKWARD){
				if(basePoints != null && basePoints.length != 0) {
					arrowX1 = basePoints[0].getX();
					arrowY1 = basePoints[0].getY();	
				}
				else {
					arrowX1 = endNode.getX();
					arrowY1 = endNode.getY();
					from = endNode;
				}
				arrowX2 = startNode.getX();
				arrowY2 = startNode.getY();
				to = startNode;
			}		
			else if(basePoints != null && basePoints.length != 0) {	// ARROWTYPE_BOTH
				// The first head points at the start node from the first base point; the second
				// points at the end node from the last base point.
				arrowX1 = basePoints[0].getX();
				arrowY1 = basePoints[0].getY();	
				arrowX3 = basePoints[basePoints.length - 1].getX();
				arrowY3 = basePoints[basePoints.length - 1].getY();	
				arrowX2 = startNode.getX();
				arrowY2 = startNode.getY();
				arrowX4 = endNode.getX();
				arrowY4 = endNode.getY();
				from = endNode;
				to = startNode;
			}
			else {	// ARROWTYPE_BOTH without base points
				arrowX1 = endNode.getX();
				arrowY1 = endNode.getY();
				arrowX2 = startNode.getX();
				arrowY2 = startNode.getY();
				to = startNode;
				from = endNode;
				// Without base points both heads lie on the same centre-to-centre segment, the
				// second reversed.
				arrowX3 = arrowX2;
				arrowX4 = arrowX1;
				arrowY3 = arrowY2;
				arrowY4 = arrowY1;
			}			
			
			// endCenter pulls the first tip back to the circle of the node it points at;
			// startCenter does the same for the second tip at the end node.
			double startCenter = from == null ? 0 : from.getSize() / 2.0;
			double endCenter = to == null ? 0 : to.getSize() / 2.0;

			// base point (arrowPointX1/Y1) and tip (arrowPointX2/Y2) of the first arrowhead
			double arrowPointX1, arrowPointY1;
			double arrowPointX2, arrowPointY2;
			Point2D.Double norm;
			
			// This applies only when the first tip points at the start node, that is for backward
			// and two-way arrows, and that node is a named rectangle in compound view.
			if( ReactionGraphPanel.compoundViewMode != ReactionGraphPanel.CIRCLE_VIEW && 
                to == startNode && 
                startNode.getShape() instanceof Rectangle2D && 
                startNode.getName() != null && 
                startNode.getName().length() != 0) {
				
				// In compound view, when the arrow points at a named start node, the tip is placed on the start node's
				// rectangle at the point returned by Utils.getOnPoint, and the base lies
				// arrowLength back towards (arrowX1, arrowY1).
				Point2D.Double p = Utils.getOnPoint((Rectangle2D) startNode.getShape(), new Point2D.Double(arrowX1,arrowY1));
				arrowPointX2 = p.getX();
				arrowPointY2 = p.getY();
				double dist = Math.sqrt((arrowPointX2 - arrowX1) * (arrowPointX2 - arrowX1) + (arrowPointY2 - arrowY1) * (arrowPointY2 - arrowY1));
                
				// The base lies arrowLength back from the tip along the line towards (arrowX1,
				// arrowY1).
				arrowPointX1 = arrowPointX2 + arrowLength / dist * (arrowX1 - arrowPointX2); 
                arrowPointY1 = arrowPointY2 + arrowLength / dist * (arrowY1 - arrowPointY2);
				norm = Utils.normOfLine(new Point2D.Double(arrowX1, arrowY1), new Point2D.Double(arrowPointX2, arrowPointY2));
			}
			else{  
				double dist = Math.sqrt((arrowX2 - arrowX1) * (arrowX2 - arrowX1) + (arrowY2 - arrowY1) * (arrowY2 -arrowY1));
				
				// For a segment from (0,0) to (100,0) with endCenter 10 and arrowLength 10, the
				// base is at (80,0) and the tip at (90,0).
				arrowPointX1 = arrowX1 + (dist - arrowLength - endCenter) / dist * (arrowX2 - arrowX1);   // xBase
				arrowPointY1 = arrowY1 + (dist - arrowLength - endCenter) / dist * (arrowY2 - arrowY1);   // yBase
				
				arrowPointX2 = arrowX1 + (dist - endCenter) / dist * (arrowX2 - arrowX1);		// xPoint
				arrowPointY2 = arrowY1 + (dist - endCenter) / dist * (arrowY2 - arrowY1);		// yPoint
				
				norm = Utils.normOfLine(new Point2D.Double(arrowX1,arrowY1), new Point2D.Double(arrowX2,arrowY2));
			}

			arrow = new GeneralPath();			
			
			arrow.moveTo((float) (arrowPointX2), (float) (arrowPointY2));
			// The two wing points lie arrowWidth times the normal on each side of the base,
			// forming a triangle with the tip.
			arrow.lineTo((float) (arrowPointX1 + arrowWidth * norm.getX()), (float) (arrowPointY1 + arrowWidth * norm.getY()));
			arrow.lineTo((float) (arrowPointX1 - arrowWidth * norm.getX()), (float) (arrowPointY1 - arrowWidth * norm.getY()));
		
			// ARROWTYPE_NONE has already returned, so this closes the single head for forward and
			// backward arrows.
			if(arrowType <= Edge.ARROWTYPE_BACKWARD) 
				arrow.closePath();
			else { // draw second arrowhead
				// Returns to the first tip instead of closing, so both heads can share one path;
				// moveTo then starts the second triangle.
				arrow.lineTo((float) (arrowPointX2), (float) (arrowPointY2));				

				double dist = Math.sqrt((arrowX4 - arrowX3) * (arrowX4 - arrowX3) + (arrowY4 - arrowY3) * (arrowY4 - arrowY3));
				
				// Same construction as the first head, on the segment from (arrowX3, arrowY3) to
				// the end node, pulled back by the end node's radius.
				arrowPointX1 = arrowX3 + (dist - arrowLength - startCenter) / dist * (arrowX4 - arrowX3);   
				arrowPointY1 = arrowY3 + (dist - arrowLength - startCenter) / dist * (arrowY4 - arrowY3);		
				
				arrowPointX2 = arrowX3 + (dist - startCenter) / dist * (arrowX4 - arrowX3);
				arrowPointY2 = arrowY3 + (dist - startCenter) / dist * (arrowY4 - arrowY3);
				
				Point2D.Double p = Utils.normOfLine(new Point2D.Double(arrowX3,arrowY3), new Point2D.Double(arrowX4,arrowY4));	
				
				arrow.moveTo((float) (arrowPointX2), (float) (arrowPointY2));
				arrow.lineTo((float) (arrowPointX1 + arrowWidth * p.getX()), (float) (arrowPointY1 + arrowWidth * p.getY()));
				arrow.lineTo((float) (arrowPointX1 - arrowWidth * p.getX()), (float) (arrowPointY1 - arrowWidth * p.getY()));
				arrow.closePath();
			}
		}
	}		
		
	public void setArrow(GeneralPath arrow){
		// The GeneralPath copy constructor makes a new path, so later changes to the argument do
		// not affect this edge; arrowType is not changed.
		this.arrow = new GeneralPath(arrow); 
	}

	public void setClickBox(GeneralPath clickBox){
		// Stores the given object itself; a null path makes updateLineBox fail later.
		this.clickBox = clickBox;
	}


	public void setBasePoints(Point2D.Double basePoints[]){
		// Stores the array as is without rebuilding the line; call moveEdge to apply it.
		this.basePoints = basePoints;
	}
	
	public void setBoxWidth(float boxWidth){
		this.boxWidth = boxWidth;
	}
	
	
	public void setLineType(int lineType){
		// Takes effect only at the next path rebuild.
		this.lineType = lineType;
	}
	public int getLineType(){
		return lineType;
	}
	
	public Edge copyEdge(){
		// The copy starts with this edge's line object and shares both node objects; it gets a
		// fresh id and the default arrow sizes.
		Edge edge = new Edge(line, startNode, endNode);
		edge.setColor(edgeColor);		
		
		if(arrow != null){
			edge.setArrow(Utils.copyGeneralPath(arrow));
			edge.setArrowType(getArrowType());
		}
		
		edge.setClickBox(Utils.copyGeneralPath(clickBox));
		// Base points are copied point by point, so moving them in the copy leaves this edge
		// unchanged.
		Point2D.Double[] bP = basePoints == null ? null : new Point2D.Double[basePoints.length];
		for(int i = 0; bP != null && i < bP.length; i++)
			bP[i] = new Point2D.Double(basePoints[i].getX(), basePoints[i].getY());
		edge.setBasePoints(bP);
		edge.setBoxWidth(boxWidth);
		edge.setLineType(lineType);
		return edge;		
	}


	public Point2D.Double getLastPointOfLine(){
		double segment[] = new double[6];	
		// After the loop, last holds the end point of the last segment that wrote coordinates.
		Point2D.Double last = new Point2D.Double();
		for(PathIterator it = line.getPathIterator(null); !it.isDone(); it.next()){
			int type = it.currentSegment(segment);
			// Picks the last coordinate pair of each segment: indices 4,5 for cubic segments, 2,3
			// for quadratic ones and 0,1 otherwise; close segments carry no point, so they are
			// skipped.
			int k = type == PathIterator.SEG_CUBICTO ? 4 : type == PathIterator.SEG_QUADTO ? 2 : 0;
			if(type != PathIterator.SEG_CLOSE) last = new Point2D.Double(segment[k], segment[k + 1]);
		}
		// An empty path gives (0,0).
		return last;
	}


	public Point2D.Double getFirstPointOfLine(){
		double segment[] = new double[6];	
		PathIterator it = line.getPathIterator(null); //  only one iteration step
		// Reads only the first segment, which for paths built here starts the line.
		it.currentSegment(segment);
		return new Point2D.Double(segment[0],segment[1]);
	}



	public Point2D.Double[] getControlPoints(){
		Point2D.Double cp[];
		if(basePoints == null)
			cp = new Point2D.Double[2];
		else
			cp = new Point2D.Double[basePoints.length + 2];
		
		// Uses the node centres, not the border points, and the base point objects themselves, so
		// the array is a control polygon for the curve types.
		cp[0] = startNode.getCenter();
		cp[cp.length - 1] = endNode.getCenter();

		if(basePoints != null)
			for(int i = 0; i < basePoints.length; i++)
				cp[i + 1] = basePoints[i];		
		return cp;
	}

	/**
	 * places two base points at one and two thirds of the straight connection between the nodes
	 */
	public void makeStraightLine(){
		Point2D.Double[] cp = null;
		Point2D.Double p1 = null, p2 = null;
		// In circle view both ends are taken from the node circles; otherwise any end that is not
		// a pseudo node uses its rectangle border from Utils.getOnPoint.
		if(ReactionGraphPanel.compoundViewMode == ReactionGraphPanel.CIRCLE_VIEW){
			cp = Utils.getPointsToConnectOnLine(startNode.getX(),
										  startNode.getY(), 
										  endNode.getX(), 
										  endNode.getY(), 
										  startNode.getSize(), 
										  endNode.getSize());
			p1 = cp[0];
			p2 = cp[1];
		}
		else if(startNode.isPseudoNode()){
			if(endNode.isPseudoNode()){
				cp = Utils.getPointsToConnectOnLine(startNode.getX(),
						startNode.getY(), 
						endNode.getX(), 
						endNode.getY(), 
						startNode.getSize(), 
						endNode.getSize());
				p1 = cp[0];
				p2 = cp[1];
			}
			else{
				p2 = Utils.getOnPoint((Rectangle2D) endNode.getShape(), startNode.getCenter());
				// The end point comes from the rectangle, and the start point is the point on the
				// start node's circle facing it, which is cp[1] because the arguments are
				// reversed.
				cp = Utils.getPointsToConnectOnLine(p2.getX(), p2.getY(), startNode.getX(), startNode.getY(), 0, startNode.getSize());
				p1 = cp[1];
			}
		}
		else if(endNode.isPseudoNode()){
			p1 = Utils.getOnPoint((Rectangle2D) startNode.getShape(), endNode.getCenter());	                                
			cp = Utils.getPointsToConnectOnLine(p1.getX(), p1.getY(), endNode.getX(), endNode.getY(), 0, endNode.getSize());					
			p2 = cp[1];
		}
		else{
			p1 = Utils.getOnPoint((Rectangle2D) startNode.getShape(), endNode.getCenter());
			// p2 is aimed at p1 rather than at the start centre, so both ends face each other.
			p2 = Utils.getOnPoint((Rectangle2D) endNode.getShape(), p1);				
		}
		
		double shortestDist = Math.sqrt((p2.getX() - p1.getX()) * (p2.getX() - p1.getX()) + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY()));

		basePoints = new Point2D.Double[2];
		// For border points (0,0) and (90,30) the base points become (30,10) and (60,20).
		basePoints[0] = new Point2D.Double(p1.getX() + (p2.getX() - p1.getX()) / 3, p1.getY() + (p2.getY() - p1.getY()) / 3);
		basePoints[1] = new Point2D.Double(p1.getX() + (p2.getX() - p1.getX()) * 2 / 3, p1.getY() + (p2.getY() - p1.getY()) * 2 / 3);
		
		// Builds the line and arrow from the new base points; the click box is set by the caller.
		moveEdge();
	}

}
