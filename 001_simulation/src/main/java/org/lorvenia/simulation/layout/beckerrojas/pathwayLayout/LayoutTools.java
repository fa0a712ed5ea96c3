package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.NodeCursorImplementation;
import org.lorvenia.simulation.layout.tools.Intersection;
import org.lorvenia.simulation.layout.tools.LineSegment;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.view.Graph2D;

/**
 * Class for doing some repetitive calulations.
 *
 */

class LayoutTools {

    /**
     * Get a vector of nodes from a node cursor
     *
     * @param nc Node Cursor obtained from e.g. g.selectedNodes()
     * @return Vector containing all nodes from nc
     */
    Vector nodeCursor2Vector(NodeCursor nc) {
	System.out.println("nodeCursor2Vector(NodeCursor nc) started");
	if (nc instanceof NodeCursorImplementation)
	    return ((NodeCursorImplementation) nc).getVector();
	else {
	    Vector v = new Vector();
	    // The caller's cursor is reset and left past the last node.
	    nc.toFirst();
	    while (nc.ok()) {
		v.add(nc.node());
		nc.next();
	    }
	    System.out.println("nodeCursor2Vector(NodeCursor nc) finshed");
	    return v;
	}
    }


    /**
     * Calculate the mean angle, measured from the circle center, of the
     * circle nodes connected to the super node.
     */

    double calcAngle(Graph2D g, Subgraph circle, Geometry circleGeom, Node superNode) {
	System.out.println("calcAngle(..) started");
	Geometry geom = circleGeom;
	EdgeCursor edges = superNode.edges();
	System.out.println("superNode=" + superNode + " edges size=" + edges.size());
	Node circleNode;
	int north = 0, south = 0;
	double northAngles = 0, southAngles = 0;
	double northAngle = 0, southAngle = 0, resultAngle = 0;
	for (edges.toFirst(); edges.ok(); edges.next()) {
	    circleNode = edges.edge().opposite(superNode);
	    if (circle.contains(circleNode)) {
		double angle = Math.atan2(g.getCenterY(circleNode) - geom.y, g.getCenterX(circleNode) - geom.x);
		// atan2 returns values in (-pi, pi]; zero and positive angles count as north, negative
		// ones as south.
		if (angle >= 0) {
		    north++;
		    northAngles += angle;
		} else {
		    south++;
		    southAngles += angle;
		}
	    }
	}
	// With no connected circle node both counters stay zero and the method returns 0.
	if (north > 0)
	    northAngle = northAngles / north;
	if (south > 0)
	    southAngle = -southAngles / south;
	if (north > 0 && south > 0) {
	    // If the two mean directions together span at most pi, the arc through angle 0 is the
	    // shorter one, and a plain average of all angles is correct.
	    if (northAngle + southAngle <= Math.PI) {

		System.out.println("less than pi");
		resultAngle = (northAngles + southAngles) / (north + south);

	    } else {

		System.out.println("greater than pi");
		// Here the two mean directions are more than pi apart, so the shorter arc between them
		// crosses the negative x axis. Southern angles are shifted up by 2*pi and a weighted mean
		// is taken from northAngle. For example, one node at 170 degrees and one at -170 degrees
		// give (-2.967 - 2.967 + 6.283) / 2 + 2.967 = pi.
		resultAngle = (south * (-southAngle - northAngle + Math.PI * 2) / (north + south) + northAngle);
		// Brings the result back into the range (-pi, pi] that atan2 returns.
		if (resultAngle > Math.PI)
		    resultAngle -= 2 * Math.PI;
	    }
	} else if (north > 0)
	    resultAngle = northAngle;
	else resultAngle = -southAngle;
	System.out.println("SUPERNODE ANGLE=" + resultAngle);
	System.out.println("calcAngle(..) finished");
	return resultAngle;
    }

    /**
     * Calculate the distance of the center of mass from the center of the circle
     * with nodes of the circle as active ones (i.e. where edges go in and out)
     * @param subgraph
     * @param superNode
     * @param superMap
     * @return
     */
    Point2D.Double getCenterOfMass(Graph2D g, Subgraph subgraph,
				   Node superNode, Hashtable superMap) {
	System.out.println("getCenterOfMass(..) started " + subgraph);
	System.out.println("super node = " + superNode + " bool=" + superMap.contains(superNode));
	if (superMap.containsKey(superNode)) {
	    Subgraph superNodeGraph = (Subgraph) superMap.get(superNode);
	    Geometry geom = superNodeGraph.getGeometry();
	    //get all in and outcoming edges from subgraph
	    //and calculate centers of these nodes
	    EdgeCursor edges1 = superNodeGraph.outgoingEdges(subgraph);
	    double dx = 0, dy = 0;
	    for (edges1.toFirst(); edges1.ok(); edges1.next()) {
		Node node = edges1.edge().source();
		dx += g.getCenterX(node);
		dy += g.getCenterY(node);
	    }
	    EdgeCursor edges2 = superNodeGraph.incomingEdges(subgraph);
	    for (edges2.toFirst(); edges2.ok(); edges2.next()) {
		Node node = edges2.edge().target();
		dx += g.getCenterX(node);
		dy += g.getCenterY(node);
	    }
	    //calculate center of mass
	    if (edges1.size() > 0 || edges2.size() > 0) {
		dx /= edges1.size() + edges2.size();
		dy /= edges1.size() + edges2.size();
	    }
	    //put origin of coordinate system on super node position
	    //(with this the center of rotation will be the super node position
	    // later)
	    dx -= geom.x;
	    dy -= geom.y;
	    System.out.println("getCenterOfMass(..) finished dx=" + dx + " dy=" + dy);
	    return new Point2D.Double(dx, dy);
	} else {
	    //no super node in the graph
	    //Thus we don't need geometry information concerning the location
	    //of the super node.
	    //return the point (0,0) as the center of the subgraph
	    System.out.println("getCenterOfMass(..) finished 0,0");
	    return new Point2D.Double(0, 0);
	}
    }

    /**
     * Find the largest node in terms of area covered with this node
     *
     * @param g
     * @param nodes
     * @return
     */
    Node findLargestNode(Graph2D g, Vector nodes) {
	System.out.println("findLargestNode(..) started");
	if (nodes.size() == 0)
	    return null;
	if (nodes.size() == 1)
	    return (Node) nodes.elementAt(0);
	//number nodes>1
	//get first node for comparison
	Node largest = (Node) nodes.get(0);
	double area = g.getWidth(largest) * g.getHeight(largest);
	for (int i = 1; i < nodes.size(); i++) {
	    Node node = (Node) nodes.get(i);
	    double newArea = g.getWidth(node) * g.getHeight(node);
	    // The strict comparison keeps the earliest node among equal areas.
	    if (newArea > area) {
		largest = node;
		area = newArea;
	    }
	}
	System.out.println("largest super node: " + largest);
	System.out.println("findLargestNode(..) finished");
	return largest;
    }

    /**
     * Rotate all nodes within the subgraph about the point given by geom
     * by an angle given
     *
     * @param g
     * @param subgraph
     * @param geom      Center of rotation
     * @param angle     Rotation angle in the mathematic positive sense
     *                  (and in radiants).
     */
    void rotate(Graph2D g, Subgraph subgraph, Geometry geom, double angle) {
	System.out.println("rotate(..) started");
	System.out.println("rotating " + subgraph + " by " + Math.toDegrees(angle));
	//obtain transformation matrix
	AffineTransform transform = new AffineTransform();
	// Rotates about (geom.x, geom.y); a positive angle turns the +x axis toward +y. Bend points
	// below get the same transform, so edges keep their shape.
	transform.rotate(angle, geom.x, geom.y);
	//set coordinates of nodes in g according to the transformation
	NodeCursor nodes = subgraph.nodes();
	for (nodes.toFirst(); nodes.ok(); nodes.next()) {
	    Node currentnode = nodes.node();
	    Point2D.Double point = new Point2D.Double(g.getCenterX(currentnode), g.getCenterY(currentnode));
	    //obtain new coordinates
	    transform.transform(point, point);
	    //set new coordinates
	    g.setCenter(currentnode, point.x, point.y);
	}
	//set parallel edges which are not orthogonal to the new position of
	//the nodes
	EdgeCursor edges = subgraph.edges();
	for (edges.toFirst(); edges.ok(); edges.next()) {
	    EdgeLayout el = g.getEdgeLayout(edges.edge());
	    for (int i = 0; i < el.pointCount(); i++) {
		Point2D.Double point = new Point2D.Double(el.getPoint(i).getX(), el.getPoint(i).getY());
		transform.transform(point, point);
		el.setPoint(i, point.x, point.y);
	    }
	}
	System.out.println("rotate(..) finshed");
    }

    /**
     * Mirror all nodes and bend points of the subgraph about the x and/or y axis.
     */
    void mirror(Graph2D g, Subgraph subgraph,
		boolean x, boolean y) {
	System.out.println("mirror(..) started");
	System.out.println("mirroring " + subgraph + " about " + (x ? "x" : "") + (y ? "y" : ""));
	AffineTransform transform = new AffineTransform();
	int mirrorX = x ? -1 : 1;
	int mirrorY = y ? -1 : 1;
	// The array is read as m00, m10, m01, m11, so this scales x by mirrorX and y by mirrorY. The
	// reflection is about the axes through (0,0), not about the subgraph center.
	double[] mirrorArray = {mirrorX, 0, 0, mirrorY};
	transform.concatenate(new AffineTransform(mirrorArray));
	//now mirror all the nodes
	NodeCursor nodes = subgraph.nodes();
	for (nodes.toFirst(); nodes.ok(); nodes.next()) {
	    Point2D.Double point = new Point2D.Double(g.getCenterX(nodes.node()), g.getCenterY(nodes.node()));
	    transform.transform(point, point);
	    g.setCenter(nodes.node(), point.x, point.y);
	}
	//set parallel (i.e. non-orthogonal) edges to the new position of
	//the nodes
	EdgeCursor edges = subgraph.edges();
	for (edges.toFirst(); edges.ok(); edges.next()) {
	    EdgeLayout el = g.getEdgeLayout(edges.edge());
	    for (int i = 0; i < el.pointCount(); i++) {
		Point2D.Double point = new Point2D.Double(el.getPoint(i).getX(), el.getPoint(i).getY());
		transform.transform(point, point);
		el.setPoint(i, point.x, point.y);
	    }
	}
	System.out.println("mirror(..) finshed");
    }

    /**
     * Find out whether the Edge is an edge also in the other direction
     *
     * @param edge
     * @return true if the other edge exists, false if not
     */
    boolean isBidirectional(Edge edge) {
	System.out.println("isBidirectional(Edge edge) started");
	Node s = edge.source();
	Node t = edge.target();
	System.out.println("isBidirectional(Edge edge) fished");
	return (t.getEdgeTo(s) != null);
    }

    /**
     * Set all ports of the edges that are connected to the cycle to
     * their maximum distance
     *
     * @param g
     * @param cycle
     */
    void setPorts(Graph2D g, Subgraph cycle, Geometry geom) {
	System.out.println("setPorts(..) started");
	System.out.println("setting ports for " + cycle);
	//set ports of all in and outgoing edges
	//get outgoing edges grouped by their nodes in the cycle
	Hashtable edges = new Hashtable();
	//Hashtable that assigns nodes to the number of bidirectional edges
	//that are connected to them.
	//This number is needed since bodirectional edges will be set
	//to the same port.
	Hashtable bidirNo = new Hashtable();
	EdgeCursor out = cycle.outgoingEdges();
	for (out.toFirst(); out.ok(); out.next()) {
	    if (!edges.containsKey(out.edge().source()))
		edges.put(out.edge().source(), new Vector());
	    if (!bidirNo.containsKey(out.edge().source()))
		bidirNo.put(out.edge().source(), new Integer(0));
	    ((Vector) edges.get(out.edge().source())).add(out.edge());
	    // Only outgoing edges are counted, so each bidirectional pair between a cycle node and an
	    // outside node adds one, and portNo = n - bidir then reserves one port per pair.
	    if (isBidirectional(out.edge())) {
		bidirNo.put(out.edge().source(), new Integer(((Integer) bidirNo.get(out.edge().source())).intValue() + 1));
	    }
	}
	//add incoming edges into the hashtable
	//same code as in above part, perhaps there's a way to set everything up
	//easier...
	EdgeCursor in = cycle.incomingEdges();
	for (in.toFirst(); in.ok(); in.next()) {
	    if (!edges.containsKey(in.edge().target()))
		edges.put(in.edge().target(), new Vector());
	    ((Vector) edges.get(in.edge().target())).add(in.edge());
	    // Incoming edges add no bidirectional count but still need an entry, because the lookup
	    // further down unboxes the value for every node that has edges.
	    if (!bidirNo.containsKey(in.edge().target())) {
		bidirNo.put(in.edge().target(), new Integer(0));
	    }
	}
	NodeCursor nodes = cycle.nodes();
	Comparator xComparator = new EdgeComparator(g, cycle, true);
	Comparator yComparator = new EdgeComparator(g, cycle, false);
	//set the ports for all nodes in the cycle
	for (nodes.toFirst(); nodes.ok(); nodes.next()) {
	    //if dummy node do nothing
	    if (isDummyNode(g, nodes.node()))
		continue;
	    //connected edges
	    Vector edgeV = (Vector) edges.get(nodes.node());
	    // Cycle nodes with no edge entering or leaving the cycle get no ports.
	    if (edgeV == null) continue;
	    //get center of node and projected cycle center to find the
	    //quadrant
	    double cX = g.getCenterX(nodes.node());
	    double cY = g.getCenterY(nodes.node());
	    double PI4 = Math.PI / 4;
	    double angle = Math.atan2(-(cX - geom.x), cY - geom.y);
	    System.out.println("x angle:" + angle);
	    // The y difference is negated, so the angle is measured with y pointing up.
	    angle = Math.atan2(-(cY - geom.y), cX - geom.x);
	    System.out.println("y angle:" + angle);
	    //no of edges connected to this node
	    int n = edgeV.size();
	    //no of edges that will be set to the same port
	    int bidir = ((Integer) bidirNo.get(nodes.node())).intValue();
	    //the actual no of edges that need ports
	    int portNo = n - bidir;
	    System.out.println("No of ports: " + portNo);
	    // Nodes within 45 degrees of the horizontal through the cycle center, left or right of it,
	    // get their ports spread along y; all others get them spread along x.
	    if ((-PI4 < angle && angle <= PI4) || (3 * PI4 < angle || angle <= -3 * PI4)) {
		Collections.sort(edgeV, yComparator);
		System.out.println("sorted: " + edgeV + ", " + "1st or 3rd quadrant");
		//set the port
		//y coordinate depends on the length of the current edge
		double forward = 0;
		//boolean value needed to store a bidirectional edges as separate edges
		//(like the edge where it comes from and the edge where it goes to.)
		boolean insertingBidir = false;
		for (int i = 0; i < n; i++) {
		    Edge edge = (Edge) edgeV.get(i);
		    g.getEdgeLayout(edge);
		    //a pair of bidirectional edges shares one port position
		    if (isBidirectional(edge)) {
			// The flag toggles, so of two bidirectional edges in a row only the first advances
			// forward and the second takes the same position.
			if (insertingBidir) {
			    insertingBidir = false;
			} else {
			    insertingBidir = true;
			    forward += 1.0;
			}
		    } else
			forward += 1.0;
		    Node currentnode = nodes.node();

		    //now set ports for edges depending on whether the node is source or target
		    if (currentnode == edge.source()) {
			//now set the ports accordingly
			YPoint oldPort = g.getSourcePointRel(edge);
			// Offsets are relative to the node center. forward / (portNo + 1) - 0.5 spreads the
			// ports evenly without reaching the border; for example, portNo 3 gives -0.25, 0 and
			// 0.25 times the height. Only the y offset changes and the x offset is kept.
			YPoint port = new YPoint(oldPort.getX(), (((forward) / (portNo + 1.0)) - 0.5) * g.getHeight(edge.source()));
			g.setSourcePointRel(edge, port);
			System.out.println("1/3 source: set port for " + edge + " to " +
					   port.getX() + "," + port.getY());
		    } else { //node is the target of the edge
			YPoint oldPort = g.getTargetPointRel(edge);
			YPoint port = new YPoint(oldPort.getX(), (((forward) / (portNo + 1.0)) - 0.5) * g.getHeight(edge.target()));
			g.setTargetPointRel(edge, port);
			System.out.println("1/3 target set port for " + edge + " to " +
					   port.getX() + "," + port.getY() + " forward=" + forward + " no=" + portNo);
		    }
		}
	    } else {
		Collections.sort(edgeV, xComparator);
		System.out.println("sorted: " + edgeV + ", " + "2nd or 4th quadrant");
		//2nd and 4th quadrant
		//set the ports in x direction
		double forward = 0;
		boolean insertingBidir = false;
		for (int i = 0; i < n; i++) {
		    Edge edge = (Edge) edgeV.get(i);
		    g.getEdgeLayout(edge);
		    //a pair of bidirectional edges shares one port position
		    if (isBidirectional(edge)) {
			if (insertingBidir) {
			    insertingBidir = false;
			} else {
			    insertingBidir = true;
			    forward += 1.0;
			}
		    } else
			forward += 1.0;
		    nodes.node();
		    if (nodes.node() == edge.source()) {
			//now set the ports accordingly
			YPoint oldPort = g.getSourcePointRel(edge);
			// Same spreading as above along the node width; only the x offset changes and the y
			// offset is kept.
			YPoint port = new YPoint((((forward) / (portNo + 1.0)) - 0.5) * g.getWidth(edge.source()), oldPort.getY());
			g.setSourcePointRel(edge, port);
			System.out.println("set port for " + edge + " to " +
					   port.getX() + "," + port.getY());
		    } else { //node is the target of the edge
			YPoint oldPort = g.getTargetPointRel(edge);
			YPoint port = new YPoint((((forward) / (portNo + 1.0)) - 0.5) * g.getWidth(edge.target()), oldPort.getY());
			g.setTargetPointRel(edge, port);
			System.out.println("set port for " + edge + " to " +
					   port.getX() + "," + port.getY());
		    }
		}

	    }
	}
	System.out.println("setPorts(..) finished");
    }


    /**
     * Comparator for comparing the spanning edges of the cycle. The coordinates of
     * nodes outside of the cycles are compared.
     * The Edges can be sorted in respect to the x or y direction of the nodes. This
     * is used for setting the port of the edges in the neighborhood of a super node
     * that is connected to a cycle.
     * The edges should be sorted that way that they are oriented sorted w.r.t. the
     * edges lying on the cycle. This is important for re-assigning the ports in the
     * layout of the edges when circlefying a cycle with a super node connected to
     * it.
     */
    class EdgeComparator implements Comparator {
	//true means x direction otherwise y
	boolean x;
	Subgraph sg;
	Graph2D g;

	EdgeComparator(Graph2D g, Subgraph sg, boolean x) {
	    this.g = g;
	    this.x = x;
	    this.sg = sg;
	}

	public int compare(Object o1, Object o2) {
	    Edge e1 = (Edge) o1;
	    Edge e2 = (Edge) o2;
	    //get nodes from both edges that are not in the cycle
	    Node nonCycleNode1, nonCycleNode2;
	    // The endpoint outside the cycle is compared; if both endpoints lie in the cycle, the
	    // target is used.
	    if (!sg.contains(e1.source()))
		nonCycleNode1 = e1.source();
	    else
		nonCycleNode1 = e1.target();
	    if (!sg.contains(e2.source()))
		nonCycleNode2 = e2.source();
	    else
		nonCycleNode2 = e2.target();
	    if (x)
		return Double.compare(g.getCenterX(nonCycleNode1), g.getCenterX(nonCycleNode2));
	    else
		return Double.compare(g.getCenterY(nonCycleNode1), g.getCenterY(nonCycleNode2));
	}

    }

    /**
     * Get sign of a number
     *
     * @param x number whose sign is needed
     * @return 1 if the number is positive, otherwise -1
     */
    int sign(double x) {
	return x > 0 ? 1 : -1;
    }


    /**
     * Answer whether the node is a dummy node or not.
     *
     * @param g    Graph with the node layout information
     * @param node Node who's layout is needed
     * @return true if the node is a dummy node, because of its corresponding
     *         size being very small.
     */
    boolean isDummyNode(Graph2D g, Node node) {
	// Only the width is checked, so a node at most 10 wide counts as dummy whatever its height.
	return g.getWidth(node) <= 10;
    }


    /**
     * Get distance in the x direction of two lines
     *
     * @param x0 Upper border of first line projected unto the x-axis
     * @param x1 Lower border of first line projected unto the x-axis
     * @param x2 Upper border of second line projected unto the x-axis
     * @param x3 Lower border of second line projected unto the x-axis
     * @return
     */
    double deltaX(double x0, double x1, double x2, double x3) {
	// This is the gap between the intervals [x0,x1] and [x2,x3], each given low to high, and 0
	// when they overlap or touch. For example, [0,4] and [6,9] give 2, and so do [6,9] and [0,4].
	if (x2 > x1)
	    return x2 - x1;
	else if (x0 > x3)
	    return x0 - x3;
	else
	    return 0;
    }

    /**
     * Get distance in the y direction of two lines
     *
     * @param y0 Upper border of first line projected unto the y-axis
     * @param y1 Lower border of first line projected unto the y-axis
     * @param y2 Upper border of second line projected unto the y-axis
     * @param y3 Lower border of second line projected unto the y-axis
     * @return
     */
    double deltaY(double y0, double y1, double y2, double y3) {
	// Same rule as deltaX, applied to the y axis.
	if (y2 > y1)
	    return y2 - y1;
	else if (y0 > y3)
	    return y0 - y3;
	else
	    return 0;
    }

    /**
     * Get distance of node from a point(x2,y2)
     *
     * @param g
     * @param node1
     * @param x2
     * @param y2
     * @return
     */
    double distance(Graph2D g, Node node1, double x2, double y2) {
	System.out.println("distance(..) started");
	double x1 = g.getCenterX(node1), y1 = g.getCenterY(node1);
	double width1 = g.getWidth(node1), height1 = g.getHeight(node1);
	//using the calculation without center coordinates for calculation
	//since then we can use that the difference between x0 and x1 is
	//width1/2
	double deltaX = deltaX(x1 - (width1 / 2), x1 + (width1 / 2), x2, x2);
	double deltaY = deltaY(y1 - (height1 / 2), y1 + (height1 / 2), y2, y2);
	System.out.println("distance:x/y/w/h/dX/dY/x2/y2: " + x1 + ", " + y1 + ", " + width1 + ", " +
			   height1 + ", " + deltaX + ", " + deltaY + ", " + x2 + ", " + y2);
	System.out.println("distance(..) finished");
	return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Reverses the vertical order of the rows. Nodes sharing the smallest top y swap with those
     * sharing the largest, then the next pair moves inwards, and a middle row left over from an
     * odd count stays put. Rows are grouped by exact equality of getY, which is the top edge, not
     * the center.
     */
    protected void switchYCoordinates(Graph2D graph, Subgraph subgraph) {
	System.out.println("switch y coordinates of subgraph=" + subgraph.nodes());
	//symmetric mapping of nodes to sets containing nodes with the same y
	//coordinate
	Hashtable yCoordToNodes = new Hashtable();
	// ordered map containing the y coordinates of the nodes in
	//increasing order
	//only the key elements are used ([top value, null], below)
	//no entry wit only null as value is allowed
	TreeMap yCoord = new TreeMap();
	NodeCursor nc = subgraph.nodes();
	for (nc.toFirst(); nc.ok(); nc.next()) {
	    Node currentNode = nc.node();
	    Double ycoord = new Double(graph.getY(currentNode));
	    HashSet yNodes;
	    if (yCoordToNodes.containsKey(ycoord)) {
		yNodes = (HashSet) yCoordToNodes.get(ycoord);
	    } else {
		yNodes = new HashSet();
		yCoord.put(ycoord, null);
	    }
	    yNodes.add(currentNode);
	    yCoordToNodes.put(new Double(graph.getY(nc.node())), yNodes);
	}
	while (yCoord.size() > 1) {
	    //get smallest and largest y acrd
	    double firstY = ((Double) yCoord.firstKey()).doubleValue();
	    double lastY = ((Double) yCoord.lastKey()).doubleValue();
	    //get nodes with these coordinates
	    HashSet firstNodes = (HashSet) yCoordToNodes.get(yCoord.firstKey());
	    HashSet lastNodes = (HashSet) yCoordToNodes.get(yCoord.lastKey());
	    for (Iterator it = firstNodes.iterator(); it.hasNext();) {
		Node currentNode = (Node) it.next();
		// Both y values were read before either group moves, so the swap needs no temporary value.
		graph.setLocation(currentNode, graph.getX(currentNode), lastY);
	    }
	    for (Iterator it = lastNodes.iterator(); it.hasNext();) {
		Node currentNode = (Node) it.next();
		graph.setLocation(currentNode, graph.getX(currentNode), firstY);
	    }
	    // Removing both keys shrinks the map by two each round; new Double compares by value, so
	    // it matches the stored key.
	    yCoord.remove(new Double(firstY));
	    yCoord.remove(new Double(lastY));
	}
	// now also have to take care of edge layout of edges affected
	// like delete manually set bend points
	EdgeCursor edges = subgraph.edges();
	for (edges.toFirst(); edges.ok(); edges.next()) {
	    EdgeLayout el = graph.getEdgeLayout(edges.edge());
	    // Edges with a single bend point keep it; only edges with two or more lose all their
	    // bends.
	    if (el.pointCount() > 1) {
		el.clearPoints();
	    }
	}
    }

    /**
     * Counts crossing pairs among straight center-to-center segments, ignoring bends. Each
     * unordered pair is tested once, so n edges take n(n-1)/2 tests.
     */
    protected int countIntersections(Graph2D g, ArrayList outerEdges) {
	Intersection intersect = new Intersection();
	int countIntersect = 0;
	for (int i = 0; i < outerEdges.size() - 1; i++) {
	    Edge edge = (Edge) outerEdges.get(i);
	    System.out.println("edge1 = " + edge);
	    Node target = edge.target();
	    Node source = edge.source();
	    LineSegment seg1 =
		    new LineSegment(new Point2D.Double(g.getCenterX(target), g.getCenterY(target)),
				    new Point2D.Double(g.getCenterX(source), g.getCenterY(source)),
				    null);
	    for (int j = i + 1; j < outerEdges.size(); j++) {
		edge = (Edge) outerEdges.get(j);
		target = edge.target();
		source = edge.source();
		LineSegment seg2 =
			new LineSegment(new Point2D.Double(g.getCenterX(target), g.getCenterY(target)),
					new Point2D.Double(g.getCenterX(source), g.getCenterY(source)),
					null);
		if (intersect.findIntersection(seg1, seg2))
		    countIntersect++;
	    }
	}
	return countIntersect;
    }

    /**
     * Removes doublenode with all its edges. For each edge not starting at copyNode, the edge it
     * maps to in doubleedges is first unhidden in g; the mapping entry is dropped in every case.
     */
    protected void joinCopyDoubleNode(Node doublenode, Node copyNode, Graph2D g, Hashtable doubleedges) {
	System.out.println("join double node: " + doublenode);
	EdgeCursor edges = doublenode.edges();
	// The cursor is advanced inside the body, after the current edge has been removed.
	for (edges.toFirst(); edges.ok(); ) {
	    System.out.println("edge: " + edges.edge());
	    if (edges.edge() != null && edges.edge().source() != copyNode) {
		Edge oldedge = (Edge) doubleedges.get(edges.edge());
		System.out.println("double edge: " + oldedge);
		g.unhide(oldedge);
	    }
	    g.removeEdge(edges.edge());
	    doubleedges.remove(edges.edge());
	    edges.next();
	}
	g.removeNode(doublenode);
    }

    private Hashtable twinNodeTable = null;

    private Hashtable twinNodeToOrigNode = null;

    private Hashtable twinEdgeTable = null;


    /**
     * Every call replaces the three lookup tables, so getOrigCycle only maps nodes of the most
     * recent twin graph. Twin nodes copy only the label text.
     */
    public Graph2D createTwinGraph2D(Graph2D g, HashSet nodeSet) {
	System.out.println("createTwinGraph2D() start");
	twinNodeTable = new Hashtable();
	twinNodeToOrigNode = new Hashtable();
	twinEdgeTable = new Hashtable();
	Graph2D newGraph = new Graph2D();

	// create a twin node to each node in the node Set
	NodeCursor nodes = new NodeCursorImplementation(nodeSet);
	for (nodes.toFirst(); nodes.ok(); nodes.next()) {
	    Node n = nodes.node();
	    String nodeLabel = g.getLabelText(n);
	    Node twinNode = newGraph.createNode();
	    newGraph.setLabelText(twinNode, nodeLabel);
	    twinNodeTable.put(n, twinNode);
	    twinNodeToOrigNode.put(twinNode, n);
	}

	// create the edges
	for (nodes.toFirst(); nodes.ok(); nodes.next()) {
	    // look at the incoming edges of each original node
			EdgeCursor edges = ((Node)nodes.node()).inEdges();
	    Node target = (Node) twinNodeTable.get((Node)nodes.node());
	    // Each edge is created once, from its target's in-edges, and only when its source is also
	    // in nodeSet; twinEdgeTable is keyed by the original edge.
	    for (edges.toFirst(); (edges.ok()); edges.next()) {
				Node source = (Node) twinNodeTable.get(edges.edge().source());
		//get edges that connect two nodes previously double
				if (source != null) {
		    Edge twinedge = newGraph.createEdge(source, target);
		    twinEdgeTable.put(edges.edge(), twinedge);
		}
	    }
	}

	System.out.println("createTwinGraph2D() end");
	return newGraph;
    }

    public NodeCursor getOrigCycle(NodeCursor cycle) {
	System.out.println("getOrigCycle(NodeCursor cycle) start");
	// Returns null until createTwinGraph2D has run at least once.
	if (twinNodeToOrigNode == null)
	    return null;
	// Collecting into a set drops the order of the input cursor and collapses duplicates.
	HashSet newCycle = new HashSet();
	// map each twin node back to its original node
	for (cycle.toFirst(); cycle.ok(); cycle.next()) {
	    Node node = cycle.node();
	    Node origNode = (Node) twinNodeToOrigNode.get(node);
	    newCycle.add(origNode);
	}
	System.out.println("getOrigCycle(NodeCursor cycle) end");
	return new NodeCursorImplementation(newCycle);
    }

}
