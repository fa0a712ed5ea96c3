/*
 * Geometric helper routines for a cycle-based layout on a yFiles Graph2D. They measure the
 * directions in which a cycle subgraph connects to a node or another subgraph, turn and flip
 * subgraphs about a point, and spread edge ports along node sides. They also count crossings
 * between straight centre-to-centre edges, merge duplicated "double" nodes back into the graph,
 * and place loose nodes and subgraphs next to an anchor. The angle methods feed getAverageAngle,
 * which averages angles so that directions on either side of ±π come out near π rather than 0.
 * Instances keep state between calls: the last crossing point, the twin-graph node maps that
 * createTwinGraph2D builds and getOrigCycle reads (so the first must run before the second), and
 * per-anchor placement counts and angles for the moveLonelyNode methods. Most methods print a
 * trace to standard error.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;
import org.lorvenia.simulation.layout_algo.tools.Intersection;
import org.lorvenia.simulation.layout_algo.tools.LineSegment;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.view.Graph2D;

/**
 * State in the fields below lives as long as the instance, so placement counters and twin maps
 * from one run stay visible to later calls on the same object.
 */
public class LayoutTools {

    /**
     * Written by both countEdgeIntersections overloads each time a crossing is found, so after a
     * call it holds the crossing found last; it stays null until any crossing has been seen and is
     * never cleared.
     */
    private Point2D.Double lastIntersectionPoint;

    /**
     * Collects the nodes of a cursor into a Vector, in cursor order.
     */
    Vector nodeCursor2Vector(NodeCursor nc) {
        System.err.println("LT: nodeCursor2Vector(NodeCursor nc) started");
        // A NodeCursorImplementation already holds its nodes in a Vector, so that Vector is
        // returned directly instead of walking the cursor.
        if (nc instanceof NodeCursorImplementation) {
            return ((NodeCursorImplementation) nc).getVector();
        }

        Vector vec = new Vector();
        // The walk rewinds the cursor first, so the caller's cursor position does not matter, and
        // it leaves the cursor past its last node afterwards.
        nc.toFirst();
        while (nc.ok()) {
            vec.add(nc.node());
            nc.next();
        }

        System.err.println("LT: nodeCursor2Vector(NodeCursor nc) finshed");
        return vec;
    }

    /**
     * Gives the mean direction, in radians, from the cycle's geometry point to those cycle nodes
     * that share an edge with superNode. If no edge reaches the cycle, the result is positive
     * infinity from getAverageAngle.
     */
    double calcAngle(Graph2D g, Subgraph sgCycle, Geometry cycleGeom,
        Node superNode) {
        System.err.println("LT: calcAngle(..) started");
        Geometry cycle = cycleGeom;
        Node supernode = superNode;
        // edges() yields both in- and out-edges, so the direction of an edge between supernode and
        // the cycle does not matter.
        EdgeCursor ec = supernode.edges();
        System.err.println("LT: superNode=" + supernode + " edges size=" +
            ec.size());

        int numbAngleNorth = 0, numbAngleSouth = 0;
        double angle;
        double angleSouth = 0, angleNorth = 0;

        for (ec.toFirst(); ec.ok(); ec.next()) {
            Node opposite = ec.edge().opposite(supernode);

            // Only edges whose other end lies in the cycle count; edges to nodes elsewhere are
            // skipped.
            if (sgCycle.contains(opposite)) {
                System.err.println("LT: edge betw cycle and supernode=" +
                    ec.edge());

                // atan2 gives a value in (-π, π] measured from cycleGeom.x, cycleGeom.y, the same
                // point rotate uses as its pivot.
                angle = Math.atan2(g.getCenterY(opposite) - cycle.y,
                        g.getCenterX(opposite) - cycle.x);
                System.err.println("LT:   angle=" + Math.toDegrees(angle));

                // An angle of exactly 0 goes into the non-negative ("north") group, so the two
                // groups together cover the whole circle without overlap.
                if ((angle >= 0)) {
                    numbAngleNorth++;
                    angleNorth += angle;
                } else {
                    numbAngleSouth++;
                    angleSouth += angle;
                }
            }
        }

        System.err.println("LT: calcAngle(..) finished");

        return getAverageAngle(angleNorth, angleSouth,
            numbAngleNorth, numbAngleSouth);
    }

    /**
     * Combines the sums and counts of non-negative and negative angles (radians) into one mean
     * direction in (-π, π]. Averaging naively fails across ±π, because 170° and -170° would give
     * 0°. The method therefore checks on which side of the circle the two group means lie. It
     * returns positive infinity when both counts are zero.
     */
    double getAverageAngle(double angleNorth, double angleSouth,
        double numbAngleNorth, double numbAngleSouth) {
        double average = 0;
        double avSo = 0;
        double avNo = 0;

        // With no non-negative angles this yields angleNorth itself, which is then 0.
        avNo = (numbAngleNorth > 0) ? (angleNorth / numbAngleNorth) : angleNorth;
        // avSo is the magnitude of the mean negative angle, a positive number, so avNo + avSo is
        // the angle spanned through 0 between the two group means.
        avSo = (numbAngleSouth > 0) ? ( -angleSouth / numbAngleSouth) : avSo;

        System.err.println("\nLT: southangle=" + Math.toDegrees(avSo));
        System.err.println("LT: northangle=" + Math.toDegrees(avNo));

        if ((numbAngleNorth > 0) && (numbAngleSouth > 0)) {
            // If the span through 0 is at most π, the groups meet around 0 and the plain mean is
            // right; for 90° and -90° the span is exactly π and the mean is 0.
            if ( (avNo + avSo) <= Math.PI) {
                System.err.println("LT: less than pi");
                average = (angleNorth + angleSouth) /
                    (numbAngleNorth + numbAngleSouth);
            } else {
                System.err.println("LT: greater than pi");
                // Otherwise the groups meet around ±π; the negative mean is re-expressed as 2π -
                // avSo and a count-weighted mean of avNo and that value is taken. For one angle of
                // 170° and one of -170°: span 340°, so (360 - 340)·1/2 + 170 = 180°, that is π.
                average = ( (-avSo - avNo + (2 * Math.PI)) * numbAngleSouth) /
                    (numbAngleNorth + numbAngleSouth) + avNo;
                // Weighting can push the result past π; subtracting 2π maps it back into (-π, π].
                if (average > Math.PI) {
                    average -= 2 * Math.PI;
                }
            }

        } else {
          if (numbAngleNorth > 0) {
            average = avNo;
            System.err.println("LT: result = northAngle");
          } else {
              if (numbAngleSouth > 0) {
                average = -avSo;
                System.err.println("LT: result = southAngle");
              } else {
                // Positive infinity marks "no connecting edge"; callers must test for it before
                // using the value as an angle.
                average = Double.POSITIVE_INFINITY;
                System.err.println("LT: result = not connected");
              }
          }
        }

        System.err.println("LT: SUPERNODE ANGLE=" + average + " degree=" +
            Math.toDegrees(average));

        return average;
    }

    /**
     * Same measurement as the supernode overload, but over the edges that
     * sgT.incomingEdges(sgCycle) and sgT.outgoingEdges(sgCycle) return, measured from cycleGeom's
     * point.
     */
    double calcAngle(Graph2D g, Subgraph sgCycle, Geometry cycleGeom,
        Subgraph sgT) {
        System.err.println("LT: calcAngle(..) started");
        Geometry cycle = cycleGeom;
        // For the incoming set the target end of each edge is measured, and for the outgoing set
        // the source end, the same choice calculateCenterOfMass makes.
        EdgeCursor ec = sgT.incomingEdges(sgCycle);
        System.err.println("LT: sg=" + sgT + " in edges size=" + ec.size());

        int numbAngleNorth = 0, numbAngleSouth = 0;
        double angle;
        double angleSouth = 0, angleNorth = 0;

        for (ec.toFirst(); ec.ok(); ec.next()) {
            Node opposite = ec.edge().target();
            angle = Math.atan2(g.getCenterY(opposite) - cycle.y,
                g.getCenterX(opposite) - cycle.x);
            System.err.println("LT:   in angle=" + Math.toDegrees(angle));

            if (angle >= 0) {
                numbAngleNorth++;
                angleNorth += angle;
            } else {
                numbAngleSouth++;
                angleSouth += angle;
            }
        }

        // The same accumulators continue from the incoming loop, so both edge sets feed a single
        // average.
        ec = sgT.outgoingEdges(sgCycle);

        for (ec.toFirst(); ec.ok(); ec.next()) {
            Node opposite = ec.edge().source();
            System.err.println("LT: edge betw cycle and sg=" + ec.edge());
            angle = Math.atan2(g.getCenterY(opposite) - cycle.y,
                g.getCenterX(opposite) - cycle.x);
            System.err.println("LT:   out angle=" + Math.toDegrees(angle));

            if (angle >= 0) {
                numbAngleNorth++;
                angleNorth += angle;
                System.err.println("LT:    angle=north");
            } else {
                numbAngleSouth++;
                angleSouth += angle;
        System.err.println("LT:    angle=south");
            }
        }

        System.err.println("LT: calcAngle(..) finished");

        return getAverageAngle(angleNorth, angleSouth,
            numbAngleNorth, numbAngleSouth);
    }

    /**
     * Looks up the subgraph that superMap stores for supernode and returns its centre-of-mass
     * offset towards the cycle. It returns null when supernode is not a key, so callers must
     * handle null.
     */
    protected Point2D.Double getCenterOfMass(Graph2D graph,
        Subgraph cycle,
        Node supernode, Hashtable superMap) {
        System.err.println("LT: getCenterOfMass(..) started " + cycle);
        System.err.println("LT: super node = " + supernode +
            " superMap.containsKey=" + superMap.containsKey(supernode));

        if (superMap.containsKey(supernode)) {
            Subgraph sg = (Subgraph) superMap.get(supernode);
            return calculateCenterOfMass(graph, cycle, sg);
        }

        System.err.println("LT: getCenterOfMass(..) finished 0,0");
        return null;
    }

    /**
     * Averages the centres of the endpoints that sg.outgoingEdges(cycle) (source ends) and
     * sg.incomingEdges(cycle) (target ends) give, then returns that average minus sg's geometry
     * point. For example, endpoints at (10,0) and (30,20) average to (20,10); with sg's geometry
     * at (5,5) the result is (15,5).
     */
    protected Point2D.Double calculateCenterOfMass(Graph2D graph,
        Subgraph cycle,
        Subgraph sg) {
        Geometry geom = sg.getGeometry();
        EdgeCursor ec = sg.outgoingEdges(cycle);
        double dx = 0, dy = 0;

        for (ec.toFirst(); ec.ok(); ec.next()) {
            Node opposite = ec.edge().source();
            System.err.println("LT: \t out node=" + opposite + " x=" +
                graph.getCenterX(opposite) + " y=" + graph.getCenterY(opposite));

            dx += graph.getCenterX(opposite);
            dy += graph.getCenterY(opposite);
        }

             EdgeCursor ec2 = sg.incomingEdges(cycle);
        for (ec2.toFirst(); ec2.ok(); ec2.next()) {
            Node opposite = ec2.edge().target();
            System.err.println("LT: \t in node=" + opposite + " x=" +
                graph.getCenterX(opposite) + " y=" + graph.getCenterY(opposite));

            dx += graph.getCenterX(opposite);
            dy += graph.getCenterY(opposite);
        }

             System.err.println("LT: out edges.size=" + ec.size() +
            " in=" + ec2.size());
            System.err.println("LT: \t before dx=" + dx + " dy=" + dy);
        // Without any such edge the sums stay 0 and no division happens, so the result is just
        // (-geom.x, -geom.y).
        if ( (ec.size() > 0) || (ec2.size() > 0)) {
            dx = dx / (ec.size() + ec2.size());
            dy = dy / (ec.size() + ec2.size());
        }

        System.err.println("LT: \t dx=" + dx + " dy=" + dy + " geom=" + geom);
        // The offset is relative to sg's geometry point, which calculateRotateAngle then compares
        // against the cycle's width and height.
        dx -= geom.x;
        dy -= geom.y;
        System.err.println("LT: getCenterOfMass(..) finished dx=" + dx + " dy=" +
            dy);

        return new Point2D.Double(dx, dy);
    }

    /**
     * Chooses the angle that turns a cycle so that the side facing a centre-of-mass offset lines
     * up with a fixed direction. The current rotation rotAngle is subtracted from each target
     * direction, so the result is the additional turn to apply.
     */
    protected double calculateRotateAngle(Point2D.Double dxDy,
        double cycleWidth, double cycleHeight,
        double rotAngle) {

        System.err.println("LT: CoM=" + dxDy + " largestWidth=" + cycleWidth +
            " height=" + cycleHeight + " angle=" +
            rotAngle);

        double relpartWidth = 0;
        // The offset is scaled by the cycle's extent, so both ratios are comparable whatever the
        // cycle's shape.
        relpartWidth = dxDy.getX() / cycleWidth;

        double relpartHeight = 0;
        relpartHeight = dxDy.getY() / cycleHeight;

        double angleToMirror = 0;
        System.err.println("LT: relX, relY: " + relpartWidth + "," +
            relpartHeight);

        // The vertical case needs the y ratio to exceed both the x ratio and 0.5 in magnitude; for
        // offset (10,-40) with width 100 and height 50, relX = 0.1 and relY = -0.8, so the "SOUTH"
        // branch gives π/2 - rotAngle.
        if ( (Math.abs(relpartHeight) > Math.abs(relpartWidth)) &&
            (Math.abs(relpartHeight) > 0.5)) {

            // vertical offset dominates
            if (relpartHeight < 0) {
                System.err.println("LT: SOUTH");
                angleToMirror = Math.PI / 2 - rotAngle;
            } else {
                System.err.println("LT: NORTH");
                angleToMirror = -Math.PI / 2 - rotAngle;
            }
        } else {
            // horizontal offset dominates
            if (relpartWidth <= 0) {
                System.err.println("LT: WEST");
                angleToMirror = 0. - rotAngle;
            } else {
                System.err.println("LT: EAST");
                angleToMirror = Math.PI - rotAngle;
            }
        }

        return angleToMirror;
    }

    /**
     * Returns the node with the largest width × height in sgNodes, or null for an empty vector.
     */
    Node findLargestNode(Graph2D g, Vector sgNodes) {
        System.err.println("LT: findLargestNode(..) started");
        if (sgNodes.size() == 0) {
            System.err.println("LT: finshed -> nodes is empty");
            return null;
        } else if (sgNodes.size() == 1) {
            System.err.println("LT: finshed -> nodes contains only one node");
            return (Node) sgNodes.elementAt(0);
        }

        Node largest = (Node) sgNodes.get(0);
        double largestArea = g.getWidth(largest) * g.getHeight(largest);

        for (int n = 1; n < sgNodes.size(); n++) {
            Node temp = (Node) sgNodes.get(n);
            double tempArea = g.getWidth(temp) * g.getHeight(temp);
            // The strict comparison keeps the earliest node among several with equal largest area.
            if (tempArea > largestArea) {
                largest = temp;
                largestArea = tempArea;
            }
        }

        System.err.println("LT: largest super node: " + largest);
        System.err.println("LT: findLargestNode(..) finished");
        return largest;
    }

    /**
     * Rotates the nodes and bends of sgCycle by radian about cycleGeom's point, anticlockwise in
     * the usual maths sense of AffineTransform.
     */
    void rotate(Graph2D g, Subgraph sgCycle, Geometry cycleGeom,
        double radian) {
        System.err.println("LT: rotate(..) started");
        System.err.println("LT: rotating " + sgCycle + " by " +
            Math.toDegrees(radian));
        // A zero angle returns at once, leaving the graph untouched.
        if (radian == 0.) {
            return;
        }

        AffineTransform affineTransform = new AffineTransform();
        // rotate(theta, x, y) pivots about (x, y) rather than the origin, so the cycle turns in
        // place.
        affineTransform.rotate(radian, cycleGeom.x, cycleGeom.y);

        NodeCursor nodes = sgCycle.nodes();
        for (nodes.toFirst(); nodes.ok(); nodes.next()) {
            Node node = nodes.node();
            System.err.println("set label '" + node + "' at " +
                g.getCenterX(node) + "," + g.getCenterY(node));
            Point2D.Double temp = new Point2D.Double(g.getCenterX(node),
                g.getCenterY(node));
            // AffineTransform allows the same point as source and destination, so the centre is
            // rewritten in place before being stored back.
            affineTransform.transform(temp, temp);
            g.setCenter(node, temp.x, temp.y);
            System.err.println("set label '" + node + "' at " +
                g.getCenterX(node) + "," + g.getCenterY(node));
        }

        System.err.println("plot 'data.txt' using 1:2");

        // Only node centres and bend points are transformed; port offsets are relative to their
        // nodes and are left as they are.
        EdgeCursor edges = sgCycle.edges();
        for (edges.toFirst(); edges.ok(); edges.next()) {
            EdgeLayout el = g.getEdgeLayout(edges.edge());
            for (int x = 0; x < el.pointCount(); x++) {
                Point2D.Double ltemp = new Point2D.Double(el.getPoint(x).getX(),
                    el.getPoint(x).getY());
                affineTransform.transform(ltemp, ltemp);
                el.setPoint(x, ltemp.x, ltemp.y);
            }
        }

        System.err.println("LT: rotate(..) finshed");
        return;
    }

    /**
     * Flips node centres and bend points of sgCycle by negating x when mirrorX is set and y when
     * mirrorY is set. With both flags false the transform is the identity and the coordinates are
     * written back unchanged.
     */
    void mirror(Graph2D g, Subgraph sgCycle, boolean mirrorX, boolean mirrorY) {
        System.err.println("LT: mirror(..) started sg=" + sgCycle);
        System.err.println("LT: mirroring " + sgCycle + " about " +
            (mirrorX ? "x" : "") + (mirrorY ? "y" : ""));

        AffineTransform affineTransform = new AffineTransform();

        int scalex = 1, scaley = 1;
        if (mirrorX) {
            scalex = -1;
        }
        if (mirrorY) {
            scaley = -1;
        }

        // AffineTransform(double[]) reads four values as m00, m10, m01, m11, so this array is the
        // diagonal matrix diag(scalex, scaley).
        double [] scaleMatrix = {
            scalex, 0.0, 0.0, scaley};
        AffineTransform mirror = new AffineTransform(scaleMatrix);
        affineTransform.concatenate(mirror);

        // The scale has no translation, so mirroring is about the graph origin (0,0), not about
        // the subgraph's centre; callers that want the subgraph to stay in place must move it back
        // afterwards.
        NodeCursor nodes = sgCycle.nodes();
        for (nodes.toFirst(); nodes.ok(); nodes.next()) {
            Point2D.Double temp = new Point2D.Double(g.getCenterX(nodes.node()),
                g.getCenterY(nodes.node()));
            affineTransform.transform(temp, temp);
            g.setCenter(nodes.node(), temp.x, temp.y);
        }

        EdgeCursor edges = sgCycle.edges();
        for (edges.toFirst(); edges.ok(); edges.next()) {
            EdgeLayout el = g.getEdgeLayout(edges.edge());
            for (int x = 0; x < el.pointCount(); x++) {
                Point2D.Double ltemp = new Point2D.Double(el.getPoint(x).getX(),
                    el.getPoint(x).getY());
                affineTransform.transform(ltemp, ltemp);
                el.setPoint(x, ltemp.x, ltemp.y);
            }
        }

        System.err.println("LT: mirror(..) finshed");
    }

    /**
     * An edge counts as bidirectional when some edge runs from its target back to its source.
     */
    boolean isBidirectional(Edge e) {
        System.err.println("LT: isBidirectional(Edge edge) started");
        Node src = e.source();
        Node trg = e.target();
        System.err.println("LT: isBidirectional(Edge edge) fished");

        if (trg.getEdgeTo(src) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Spreads the ports of edges leaving or entering sgCycle along one side of each cycle node,
     * ordered by the position of the far end so that neighbouring edges do not cross at the node.
     * Nodes to the left or right of the cycle centre get ports spread vertically; nodes above or
     * below get them spread horizontally.
     */
    void setPorts(Graph2D g, Subgraph sgCycle, Geometry cycleGeom) {
        System.err.println("LT: setPorts(..) started");
        System.err.println("LT: setting ports for " + sgCycle);

        Hashtable htEdgesOfNode = new Hashtable();
        Hashtable htNumbBI = new Hashtable();

        // Outgoing edges are grouped by source node, and only here are bidirectional edges counted
        // per node.
        EdgeCursor ec = sgCycle.outgoingEdges();
        for (ec.toFirst(); ec.ok(); ec.next()) {
            if (!htEdgesOfNode.containsKey(ec.edge().source())) {
                htEdgesOfNode.put(ec.edge().source(), new Vector());
            }
            if (!htNumbBI.containsKey(ec.edge().source())) {
                htNumbBI.put(ec.edge().source(), new Integer(0));
            }

            ( (Vector) htEdgesOfNode.get(ec.edge().source())).add(ec.edge());
            if (isBidirectional(ec.edge())) {
                htNumbBI.put(ec.edge().source(),
                    new Integer( ( (Integer) htNumbBI.get(ec.edge().source())).
                    intValue() + 1));
            }
        }

        // Incoming edges are grouped by target node and only get a zero count entry, so a
        // bidirectional pair made of incoming edges does not reduce noDirectedPorts.
        ec = sgCycle.incomingEdges();
        for (ec.toFirst(); ec.ok(); ec.next()) {
            if (!htEdgesOfNode.containsKey(ec.edge().target())) {
                htEdgesOfNode.put(ec.edge().target(), new Vector());
            }

            ( (Vector) htEdgesOfNode.get(ec.edge().target())).add(ec.edge());

            if (!htNumbBI.containsKey(ec.edge().target())) {
                htNumbBI.put(ec.edge().target(), new Integer(0));
            }
        }

        NodeCursor nodes = sgCycle.nodes();

        // Two comparators are prepared once and reused for every node; one orders far ends by x,
        // the other by y.
        Comparator compareX = new EdgeComparator(g, sgCycle, true);
        Comparator compareY = new EdgeComparator(g, sgCycle, false);

        double PI4 = Math.PI / 4;
        double threePI4 = 3 * Math.PI / 4;

        for (nodes.toFirst(); nodes.ok(); nodes.next()) {
            Vector nodeEdges = (Vector) htEdgesOfNode.get(nodes.node());
            if (nodeEdges == null) {
                continue;
            }

            double x = g.getCenterX(nodes.node());
            double y = g.getCenterY(nodes.node());
            double angleX = Math.atan2( -(x - cycleGeom.x), y - cycleGeom.y);
            System.err.println("LT: x angle:" + angleX);
            // y is negated before atan2, so angleY is the node's direction from the cycle centre
            // with y pointing up.
            double angleY = Math.atan2( -(y - cycleGeom.y), x - cycleGeom.x);
            System.err.println("LT: y angle:" + angleY);

            int numbPorts = nodeEdges.size();
            // The slot count is the number of edges minus the bidirectional outgoing edges of this
            // node, so a shared pair slot is not counted twice.
            int noDirectedPorts = numbPorts -
                ( ( (Integer) htNumbBI.get(nodes.node())).intValue());

            System.err.println("LT: No of ports: " + noDirectedPorts);

            // The test is true for angleY in (-PI/4, PI/4] or beyond
            // 3*PI/4 either way, that is within PI/4 of the horizontal on either side.
            if ( ( -PI4 < angleY) && (angleY <= PI4) ||
                (3 * PI4 < angleY) || (angleY <= -3 * PI4)) {
                // Sorting by the far end's y makes the port order along the node's height follow
                // the neighbours' vertical order.
                Collections.sort(nodeEdges, compareY); //sort y
                System.err.println("LT: sorted: " + nodeEdges + ", " +
                    "1st or 3rd quadrant");

                double counter = 0;
                boolean biRecentlyPlaced = false;
                // counter is the 1-based slot number, and a slot's offset is
                // (counter/(noDirectedPorts+1) - 0.5) × node size. With three ordinary edges and
                // height 30 this gives -7.5, 0 and 7.5, evenly spaced and centred on the node.
                for (int n = 0; n < numbPorts; n++) {
                    Edge e = (Edge) nodeEdges.get(n);
                    EdgeLayout el = g.getEdgeLayout(e);

                    // both edges of a bidirectional pair share one port position
                    if (isBidirectional(e)) {
                        // The toggle joins any two bidirectional edges that come one after another
                        // in the sorted order into one slot. For edges [bi, bi, plain] with one
                        // bidirectional outgoing edge, noDirectedPorts is 2 and the counters are
                        // 1, 1, 2.
                        if (biRecentlyPlaced) {
                            biRecentlyPlaced = false;
                        } else {
                            counter++;
                            biRecentlyPlaced = true;
                        }
                    } else {
                        counter++;
                    }

                    // The cycle node may be either end of the edge; only the matching end's
                    // relative port moves, and its x offset is kept.
                    if (nodes.node() == e.source()) {
                        YPoint temp = g.getSourcePointRel(e);
                        temp = new YPoint(temp.getX(),
                            (counter / (noDirectedPorts + 1.0) - 0.5) *
                            g.getHeight(e.source()));
                        g.setSourcePointRel(e, temp);
                        System.err.println("LT: 1/3 source: set port for " + e +
                            " to " + temp.getX() + "," + temp.getY());
                    } else {
                        YPoint temp = g.getTargetPointRel(e);
                        temp = new YPoint(temp.getX(),
                            (counter / (noDirectedPorts + 1.0) - 0.5) *
                            g.getHeight(e.target()));
                        g.setTargetPointRel(e, temp);
                        System.err.println("LT: 1/3 target set port for " + e +
                            " to " + temp.getX() + "," + temp.getY() +
                            " forward=" + counter + " no=" + noDirectedPorts);
                    }
                }
            } else {
                // Nodes above or below the centre get ports spread across their width, ordered by
                // the far ends' x; the y offset of the port is kept.
                Collections.sort(nodeEdges, compareX); //sort x
                System.err.println("LT: sorted: " + nodeEdges + ", " +
                    "2nd or 4th quadrant");

                double counter = 0;
                boolean biRecentlyPlaced = false;
                for (int n = 0; n < numbPorts; n++) {
                    Edge e = (Edge) nodeEdges.get(n);
                    EdgeLayout el = g.getEdgeLayout(e);

                    // both edges of a bidirectional pair share one port position
                    if (isBidirectional(e)) {
                        if (biRecentlyPlaced) {
                            biRecentlyPlaced = false;
                        } else {
                            counter++;
                            biRecentlyPlaced = true;
                        }
                    } else {
                        counter++;
                    }

                    if (nodes.node() == e.source()) {
                        YPoint temp = g.getSourcePointRel(e);
                        temp = new YPoint(
                            (counter / (noDirectedPorts + 1.0) - 0.5) *
                            g.getWidth(e.source()), temp.getY());
                        g.setSourcePointRel(e, temp);
                        System.err.println("LT: set port for " + e + " to " +
                            temp.getX() + "," + temp.getY());
                    } else {
                        YPoint temp = g.getTargetPointRel(e);
                        temp = new YPoint(
                            (counter / (noDirectedPorts + 1.0) - 0.5) *
                            g.getWidth(e.target()), temp.getY());
                        g.setTargetPointRel(e, temp);
                        System.err.println("LT: set port for " + e + " to " +
                            temp.getX() + "," + temp.getY());
                    }
                }
            }
        }

        System.err.println("LT: setPorts(..) finished");
        return;
    }

  /**
   * Comparator for setPorts that orders edges by the coordinate of whichever end lies outside the
   * subgraph sg.
   */
  class EdgeComparator implements Comparator {
        Graph2D g;
        /**
         * true compares centre x, false compares centre y.
         */
        boolean x;
        Subgraph sg;

        EdgeComparator(Graph2D g, Subgraph sg, boolean x) {
            super();
            this.g = g;
            this.x = x;
            this.sg = sg;
        }

        /**
         * Orders edges by the x or y centre of their end outside sg. sign returns 0 for equal
         * coordinates, so ties are reported as equal.
         */
        public int compare(Object o1, Object o2) {
            Edge e1 = (Edge) o1;
            Edge e2 = (Edge) o2;
            Node n1;
            Node n2;

            // If the source is in sg the target is taken as the far end, otherwise the source is;
            // for an edge with both ends outside sg the source is used.
            if (x) {
                if (sg.contains(e1.source())) {
                    n1 = e1.target();
                } else {
                    n1 = e1.source();
                }
                if (sg.contains(e2.source())) {
                    n2 = e2.target();
                } else {
                    n2 = e2.source();
                }

                return sign(g.getCenterX(n1) - g.getCenterX(n2));
            } else { // y!!
                if (sg.contains(e1.source())) {
                    n1 = e1.target();
                } else {
                    n1 = e1.source();
                }
                if (sg.contains(e2.source())) {
                    n2 = e2.target();
                } else {
                    n2 = e2.source();
                }

                return sign(g.getCenterY(n1) - g.getCenterY(n2));
            }
        }
    }

    /**
     * Returns 0 for 0 and NaN, and -1 for negatives.
     */
    int sign(double d) {
        if (d > 0) {
            return 1;
        } else if (d < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Flips the vertical order of sgCS's node levels without changing the set of y values used.
     * Nodes sharing an exact centre y form one level. The top and bottom levels swap, then the
     * next pair inward, and so on. Afterwards all bends of the subgraph's edges are cleared, since
     * their old points no longer match.
     */
    protected void switchYCoordinates(Graph2D g, Subgraph sgCS) {
        System.err.println("LT: switch subgraph=" + sgCS.nodes());



        Hashtable yToNodes = new Hashtable();
        TreeSet ySet = new TreeSet();
        NodeCursor nodes = sgCS.nodes();

        for (nodes.toFirst(); nodes.ok(); nodes.next()) {

            Node node = nodes.node();
            // Levels are keyed by the exact double value, so centres that differ by any amount,
            // however small, form separate levels.
            Double centerY = new Double(g.getCenterY(node));

            HashSet nodesWithEqualY = null;
            if (yToNodes.containsKey(centerY)) {
                nodesWithEqualY = (HashSet) yToNodes.get(centerY);
            } else {
                nodesWithEqualY = new HashSet();
                ySet.add(centerY);
            }

            nodesWithEqualY.add(node);
            yToNodes.put(centerY, nodesWithEqualY);
        }

        System.err.println("LT: switch hastable\n" + yToNodes);

        // For levels 0, 50 and 120 the first pass swaps 0 and 120, both are removed, and the loop
        // stops with 50 left as the unchanged middle; an even number of levels leaves nothing.
        while (ySet.size() > 1) {
            double firstY = ( (Double) ySet.first()).doubleValue();
            double lastY = ( (Double) ySet.last()).doubleValue();

            HashSet firstNodes = (HashSet) yToNodes.get(ySet.first());
            HashSet lastNodes = (HashSet) yToNodes.get(ySet.last());

            System.err.println("LT: switch firstY=" + firstY + " lastY=" + lastY);

            for (Iterator iter = firstNodes.iterator(); iter.hasNext(); ) {
                Node element = (Node) iter.next();
                System.err.println("LT: switch changed node=" + element);
                g.setCenter(element, g.getCenterX(element), lastY);
            }
            for (Iterator iter = lastNodes.iterator(); iter.hasNext(); ) {
                Node element = (Node) iter.next();
                System.err.println("LT: switch changed node=" + element);
                g.setCenter(element, g.getCenterX(element), firstY);
            }
            // Double.equals compares by value, so these removals find the entries even though new
            // objects are built.
            ySet.remove(new Double(firstY));
            ySet.remove(new Double(lastY));

        }

// remove all bends
        EdgeCursor edges = sgCS.edges();
        for (edges.toFirst(); edges.ok(); edges.next()) {
            g.getEdgeLayout(edges.edge()).clearPoints();
        }
    }

    /**
     * Returns the Euclidean distance from point (nx, ny) to the nearest edge of node n's bounding
     * box, or 0 when the point lies within the box.
     */
    double distance(Graph2D g, Node n, double nx, double ny) {
        System.err.println("LT: distance(..) started");
        // getX and getY give the box's upper-left corner, so the box spans from nodeX to nodeX +
        // width and from nodeY to nodeY + height.
        double nodeX = g.getX(n);
        double nodeY = g.getY(n);
        double width = g.getWidth(n);
        double height = g.getHeight(n);

        // The point is passed as a zero-width interval; for a box 0..20 by 0..10 and point
        // (30,25), dx = 10 and dy = 15, giving about 18.03.
        double dx = deltaX(nodeX, nodeX + width, nx, nx);
        double dy = deltaY(nodeY, nodeY + height, ny, ny);

        System.err.println("LT: distance:x/y/w/h/dX/dY/x2/y2: " + nodeX + ", " +
            nodeY + ", " + width + ", " + height + ", " +
            dx + ", " + dy + ", " + nx + ", " +
            ny);

        System.err.println("LT: distance(..) finished");
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Gap between intervals [left1,right1] and [left2,right2]: positive when they are apart on
     * either side, 0 when they touch or overlap.
     */
    double deltaX(double left1, double right1, double left2, double right2) {
        if (left2 > right1) {
            return left2 - right1;
        } else {
            if (left1 > right2) {
                return left1 - right2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same gap rule as deltaX, applied to vertical intervals.
     */
    double deltaY(double upper1, double lower1, double upper2, double lower2) {
        if (upper2 > lower1) {
            return upper2 - lower1;
        } else {
            if (upper1 > lower2) {
                return upper1 - lower2;
            } else {
                return 0;
            }
        }
    }

    /**
     * Counts crossing pairs in the list, checking each unordered pair once; an empty or
     * single-element list gives 0.
     */
    protected int countAllIntersections(Graph2D g, ArrayList edgesToCheck) {

        int intersections = 0;

        // Each edge is compared only with those after it, via startEdgeIndex i+1, and MAX_VALUE
        // disables the early stop.
        for (int i = 0; i < edgesToCheck.size() - 1; i++) {
            Edge edge1 = (Edge) edgesToCheck.get(i);
            intersections += countEdgeIntersections(g, edge1, edgesToCheck,
                i + 1, Integer.MAX_VALUE);
        }

        return intersections;
    }

    /**
     * Counts how many edges from the cursor cross edge1, treating every edge as a straight segment
     * between node centres, so bends are ignored. The count stops as soon as it exceeds
     * maxIntersection, so the result is at most maxIntersection + 1.
     */
    protected int countEdgeIntersections(Graph2D g, Edge edge1,
        EdgeCursor edgesToCheck, int maxIntersection) {
        int intersections = 0;
        Intersection is = new Intersection();

        System.err.println(new StringBuffer().append("LT: \t   edge1 = ").append(
            edge1).toString());

        Node sourceNode = edge1.target();
        Node targetNode = edge1.source();

        LineSegment line1 = new LineSegment(new Point2D.Double(g.getCenterX(
            sourceNode), g.getCenterY(sourceNode)),
            new Point2D.Double(g.getCenterX(targetNode),
            g.getCenterY(targetNode)), null);

        // The cursor is rewound, so the whole cursor is scanned regardless of its position on
        // entry; it is left past its end.
        edgesToCheck.toFirst();

        while (edgesToCheck.ok()) {
            Edge edge2 = edgesToCheck.edge();

            System.err.println(new StringBuffer().append("LT: \t  edge2 = ").
                append(edge2).toString());

            sourceNode = edge2.target();
            targetNode = edge2.source();

            // Edges sharing any end node with edge1, including edge1 itself, are skipped, since
            // segments meeting at a common node would otherwise count as crossings.
            if ( (sourceNode != edge1.source())) {
                if ( (sourceNode != edge1.target())) {
                    if ( (targetNode != edge1.source())) {
                        if ( (targetNode != edge1.target())) {

                            // find intersection
                            LineSegment line2 = new LineSegment(new
                                Point2D.Double(g.getCenterX(sourceNode),
                                g.getCenterY(sourceNode)),
                                new Point2D.Double(g.getCenterX(targetNode),
                                g.getCenterY(targetNode)), null);
                            if (is.findIntersection(line1, line2)) {
                                // edges crossing
                                intersections++;
                                lastIntersectionPoint = is.
                                    getIntersectionPoint();
                                System.err.println(new StringBuffer().append(
                                    "LT: \t  intersection point=").append(
                                    lastIntersectionPoint).toString());

                                // With maxIntersection 0 the method returns 1 at the first
                                // crossing, which lets callers ask "is there any crossing"
                                // cheaply.
                                if (maxIntersection < intersections) {
                                    return intersections;
                                }

                            }
                        }
                    }
                }
            }

            edgesToCheck.next();
        }
        return intersections;
    }

    /**
     * List form of the crossing count: edge1 is tested against the list entries from
     * startEdgeIndex onward, with the same straight-segment model and early stop as the cursor
     * overload.
     */
    protected int countEdgeIntersections(Graph2D g, Edge edge1,
        ArrayList edgesToCheck, int startEdgeIndex, int maxIntersection) {
        int intersections = 0;
        Intersection is = new Intersection();

        System.err.println(new StringBuffer().append("LT: \t   edge1 = ").append(edge1).toString());

        Node targetNode = edge1.target();
        Node sourceNode = edge1.source();

        LineSegment line1 = new LineSegment(new Point2D.Double(g.getCenterX(targetNode),g.getCenterY(targetNode)),
                                            new Point2D.Double(g.getCenterX(sourceNode),g.getCenterY(sourceNode)), null);

        for (int i = startEdgeIndex; i < edgesToCheck.size(); i++) {
            Edge edge2 = (Edge) edgesToCheck.get(i);

            System.err.println(new StringBuffer().append("LT: \t  edge2 = ").append(edge2).toString());

            Node  targetNode2= edge2.target();
            Node  sourceNode2= edge2.source();

            // Edges sharing an end node with edge1 are skipped, for the same reason as in the
            // cursor overload.
            if (targetNode == targetNode2 || targetNode == sourceNode2 || sourceNode == targetNode2 || sourceNode == sourceNode2) {
              continue;
            }

            // find intersection
            LineSegment line2 = new LineSegment(new Point2D.Double(g.getCenterX(targetNode2),g.getCenterY(targetNode2)),
                                                new Point2D.Double(g.getCenterX(sourceNode2),g.getCenterY(sourceNode2)), null);
            if (is.findIntersection(line1,line2)) { // edges crossing
              intersections++;
              lastIntersectionPoint = is.getIntersectionPoint();
              System.err.println(new StringBuffer().append("LT: \t  intersection point=").append(lastIntersectionPoint).toString());

              // The early return fires once the count exceeds maxIntersection, not when it reaches
              // it.
              if (maxIntersection<intersections) {
                return intersections;
              }

            }
        }


        return intersections;
    }

    /**
     * Returns whatever crossing was recorded last by either count method, possibly from an earlier
     * call.
     */
    protected Point2D.Double getLastIntersectionPoint() {
        return lastIntersectionPoint;
    }

    /**
     * Only the width is tested: any node 10 or fewer units wide counts as a dummy, whatever its
     * height.
     */
    boolean isDummyNode(Graph2D g, Node node) {
        return (g.getWidth(node) <= 10);
    }

    /**
     * Detaches doubleNode from the graph. For its edges not coming from copyDoubleNodes, the edge
     * at the end of the doubleEdges chain is unhidden. Each of doubleNode's edges is then removed
     * or just hidden, and finally doubleNode is removed. The same table is returned after it has
     * been changed.
     */
    protected Hashtable joinCopyDoubleNode(Node doubleNode,
        Node copyDoubleNodes,
        Graph2D g, Hashtable doubleEdges, boolean removeFromGraph) {
        System.err.println(new StringBuffer().append("LT:  join double node: ").
            append(doubleNode).append(" and copyNode=").append(
            copyDoubleNodes).toString());

        EdgeCursor ec = doubleNode.edges();
        for (ec.toFirst(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            System.err.println(new StringBuffer().append("\nLT: \t double edge: ").
                append(edge).toString());

            // Edges whose source is copyDoubleNodes do not restore an edge; all others do.
            if (edge.source() != copyDoubleNodes) {
                Edge doEdge = (Edge) doubleEdges.get(edge);
                // doubleEdges can map an edge to an edge that is itself a key, so the lookup is
                // followed until the value has no further entry. Hashtable rejects null keys, so
                // the first lookup must find an entry.
                while (doubleEdges.get(doEdge) != null) {
                    doEdge = (Edge) doubleEdges.get(doEdge);
                }
                System.err.println(new StringBuffer().append("LT: \t orig edge: ").append(doEdge).toString());
                g.unhide(doEdge);
            }

            // Removing deletes both the edge and its table entry; hiding keeps both, so the edge
            // can be unhidden later.
            if (removeFromGraph) {
                System.err.println("LT: \t remove entry from doubleedges");
                doubleEdges.remove(ec.edge());
                g.removeEdge(ec.edge());
            } else {
                g.hide(ec.edge());
            }

        }

        g.removeNode(doubleNode);

        return doubleEdges;
    }

    /**
     * Moves every edge of doubleNode onto copyDoubleNode by creating a replacement edge with the
     * same far end. Each replacement inherits the doubleEdges value of the edge it replaces, and
     * the old edge and its entry are deleted. doubleNode itself stays in the graph.
     */
    protected Hashtable joinTwoDoubleNodes(Graph2D g, Node copyDoubleNode,
        Node doubleNode, Hashtable doubleEdges) {
        System.err.println(new StringBuffer().append(
            "joinTwoDoubleNodes started: stay=").append(copyDoubleNode).append(
            " delete=").append(doubleNode).toString());

        // A fresh yFiles cursor starts at its first element, so no toFirst is needed here.
        EdgeCursor ec = doubleNode.outEdges();
        for (; ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            System.err.println(new StringBuffer().append("PL: edge=").append(
                edge).toString());
            // Hashtable rejects null values, so every edge of doubleNode must already be a key in
            // doubleEdges.
            doubleEdges.put(g.createEdge(copyDoubleNode,
                edge.target()), doubleEdges.get(edge));
            doubleEdges.remove(edge);
            g.removeEdge(edge);
        }

        // In-edges are rebuilt as source → copyDoubleNode, so edge directions are kept.
        EdgeCursor ec2 = doubleNode.inEdges();
        for (; ec2.ok(); ec2.next()) {
            Edge edge = ec2.edge();
            System.err.println(new StringBuffer().append("PL: edge=").append(
                edge).toString());
            Edge newEdge = g.createEdge(edge.source(), copyDoubleNode);
            System.err.println(new StringBuffer().append("PL: newEdge=").append(
                newEdge).toString());
            doubleEdges.put(newEdge, doubleEdges.get(edge));
            doubleEdges.remove(edge);
            g.removeEdge(edge);
        }

        return doubleEdges;
    }

    /**
     * Keyed by the Integer index of an original node, with the twin node as value.
     */
    private HashMap origNodeToTwin = null;
    /**
     * Keyed by the Integer index of a twin node, with the original node as value; getOrigCycle
     * reads only this map.
     */
    private HashMap twinNodeToOrig = null;
    /**
     * Despite its name this holds the original edge as key and the twin edge as value.
     */
    private HashMap twinEdgeToOrig = null;


    // copies the given nodes and the edges between them into a new graph
    public Graph2D createTwinGraph2D(Graph2D g, HashSet cS) {
        System.err.println("LT: createTwinGraph2D() start");
        // All three maps are replaced on each call, so only the most recent twin graph can be
        // mapped back.
        origNodeToTwin = new HashMap();
        twinNodeToOrig = new HashMap();
        twinEdgeToOrig = new HashMap();

        Graph2D graph = new Graph2D();

        NodeCursorImplementation nCs = new NodeCursorImplementation(cS);

        // create structure nodes
    for (Iterator it = cS.iterator(); it.hasNext(); ) {
        Node n = (Node) it.next();
        String label = g.getLabelText(n);
        Node n2 = graph.createNode();
        graph.setLabelText(n2, label);
        // Nodes are mapped by their index at the time of copying, so the maps stay valid only
        // while neither graph changes its node order.
        origNodeToTwin.put(new Integer(n.index()), n2);
        twinNodeToOrig.put(new Integer(n2.index()), n);
        System.err.println(new StringBuffer().append("LT: new graph n=").append(n).append(" twin=").append(n2).toString());
      }


        // create structure edges
        for (Iterator it = cS.iterator(); it.hasNext(); ) {
          Node n = (Node)it.next();
          Node n2 = (Node) origNodeToTwin.get(new Integer(n.index()));

        // Each edge is copied while visiting its target's in-edges, so every edge between two
        // nodes of cS is copied exactly once.
        EdgeCursor ec = n.inEdges();
        for (; ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node newSource = (Node) origNodeToTwin.get(new Integer(edge.source().index()));
        System.err.println(new StringBuffer().append("LT: new graph edge: source=").append(newSource).append(" target=").append(n2).toString());
        System.err.println(new StringBuffer().append("LT: \t copyEdge=").append(edge ).toString());

        // Edges whose source lies outside cS have no twin source and are skipped, as are
        // self-loops.
        if ((newSource != null) && (n2 != newSource)){
          Edge newEdge = graph.createEdge(newSource, n2);
          System.err.println(new StringBuffer().append("LT: \t twinEdge=").append(newEdge).toString());

          twinEdgeToOrig.put(edge, newEdge);
        } else {
          System.err.println("LT: ERROR !!!! couldn't create edge");
        }
      }
    }


        System.err.println(new StringBuffer().append("LT: createTwinGraph2D() end twinNodeToOrigNode=").append(twinNodeToOrig).toString());
        return graph;
    }

    /**
     * Maps a node cursor over the twin graph back to the original nodes. It returns null if
     * createTwinGraph2D has not run yet.
     */
    public NodeCursor getOrigCycle(NodeCursor newCycle) {
        System.err.println(new StringBuffer().append(
            "LT: getOrigCycle(NodeCursor cycle) start twinNodeToOrigNode=").
            append(twinNodeToOrig).toString());

        if (twinNodeToOrig==null) {
          return null;
        }

        // The result is built from a HashSet, so the order of the incoming cursor is not kept and
        // duplicates collapse.
        HashSet origCycle = new HashSet();
        for (newCycle.toFirst(); newCycle.ok(); newCycle.next()) {
        Node twinNode = newCycle.node();
        Node  origNode = (Node) twinNodeToOrig.get(new Integer(twinNode.index()));
        System.err.println(new StringBuffer().append("LT: \tnode=").append(twinNode).append(" origNode=").append(origNode).toString());
        origCycle.add(origNode);
      }

        System.err.println(new StringBuffer().append(
            "LT: getOrigCycle(NodeCursor cycle) end newCycle=").append(origCycle).
            toString());

        return new NodeCursorImplementation(origCycle);
    }

    /**
     * Counts how many nodes have been placed around each anchor; each placement raises the count
     * by one and it never decreases.
     */
    private HashMap nodesToNewLocatedNodes= new HashMap();
    /**
     * Remembers the direction chosen for an anchor's first placement. moveLonelyNodeNew2 keys it
     * by Integer index, the other two moveLonely methods by the Node itself, so their entries are
     * not seen across methods.
     */
    private HashMap nodeAngleToNewLocatedNodes= new HashMap();

    /**
     * Maps an angle in degrees to a side code: 1 north, 2 west, 3 east, 4 south.
     */
    protected int getOrientation (double angle) {
      System.err.println(new StringBuffer().append("LT: getOrientation angle=").append(angle).toString());
      int orientation=0;

      // The ±45 and ±135 boundaries belong to north or south; for example 150 and -170 fall to
      // west, while NaN also ends up west because every test fails.
      if (45 <= angle && angle <= 135) {
        orientation= 1; // north
      } else if (-135 <= angle && angle <= -45) {
        orientation= 4; // south
      } else if (-45 < angle && angle < 45) {
        orientation= 3; // east
      } else {
        orientation= 2; // west
      }

      System.err.println(new StringBuffer().append("LT: \torientation=").append(orientation).toString());
      return orientation;
    }

    /**
     * Finds a node in sg that is the twin of n: either a copy with the same marked label and the
     * same doubleNodes entry, or the original whose label is n's label without its marker part. It
     * returns null if none matches or doubleNodes is empty.
     */
    protected Node checkCycleForFamilyNode(Graph2D g, Subgraph sg, Node n,
        Hashtable doubleNodes) {
        System.err.println(new StringBuffer().append("\nLT: checkCycleForFamilyNode started\nLT: sg=").append(sg).append("\nLT:\t node=").append(n).toString());
        System.err.println(new StringBuffer().append("LT:  doublenodes=").append(doubleNodes).toString());

        if (doubleNodes.size()==0) {
          return null;
        }

        String nodeLabel= g.getLabelText(n);
        System.err.println(new StringBuffer().append("LT: nodeLabel=").append(nodeLabel).toString());

        NodeCursor nc= sg.nodes();

        if (nodeLabel.indexOf("!double!")>-1) {
          // The copy label is the text after the first '-'; with no '-' indexOf gives -1 and the
          // whole label is used.
          String copyNodeLabel= nodeLabel.substring(nodeLabel.indexOf("-")+1);
          System.err.println(new StringBuffer().append("LT: copyNodeLabel=").append(copyNodeLabel).toString());
          for (nc.toFirst(); nc.ok(); nc.next()) {
            Node currentNode= nc.node();
            String currentLabel= g.getLabelText(currentNode);
            System.err.println(new StringBuffer().append("LT: currentLabel=").append(currentLabel).toString());
            // n itself is not excluded here, so if n lies in sg it can match itself on its own
            // label.
            if (currentLabel.equals(nodeLabel)) {
              // check if doublenode
              Node currentDN= (Node) doubleNodes.get(n);
              Node nodeDN= (Node) doubleNodes.get(currentNode);
              if (currentDN.index()==nodeDN.index()) {
                return currentNode;
              }
            } else if (currentLabel.equals(copyNodeLabel)) {
              if (((Node)doubleNodes.get(n)).index()==currentNode.index()) {
                return currentNode;
              }
            }
          }
        } else {
          // For an unmarked n, the search looks for a marked node in sg whose stripped label
          // equals n's and whose doubleNodes entry is n.
          for (nc.toFirst(); nc.ok(); nc.next()) {
            Node currentNode= nc.node();
            String currentLabel= g.getLabelText(currentNode);
            if (currentLabel.indexOf("!double!")>-1) {
              String copyNodeLabel= currentLabel.substring(currentLabel.indexOf("-")+1);
              System.err.println(new StringBuffer().append("LT: currentLabel=").append(copyNodeLabel).toString());
              if (copyNodeLabel.equals(nodeLabel)) {
                if (((Node)doubleNodes.get(currentNode)).index()==n.index()) {
                  return currentNode;
                }
              }
            }
          }
        }

        return null;
    }

    /**
     * Same search as checkCycleForFamilyNode, but a candidate with n's own index is skipped, so
     * only a second node can be returned. There is no shortcut for an empty doubleNodes.
     */
    protected Node containsSGSameNodes(Graph2D g, Subgraph sg, Node n,
        Hashtable doubleNodes) {
        System.err.println(new StringBuffer().append("LT: containsSGTwoSameNodes started sg=").append(sg).toString());

        String nodeLabel= g.getLabelText(n);
        System.err.println(new StringBuffer().append("LT: nodeLabel=").append(nodeLabel).toString());

        NodeCursor nc= sg.nodes();

        if (nodeLabel.indexOf("!double!")>-1) {
          String copyNodeLabel= nodeLabel.substring(nodeLabel.indexOf("-")+1);
          System.err.println(new StringBuffer().append("LT: copyNodeLabel=").append(copyNodeLabel).toString());
          for (nc.toFirst(); nc.ok(); nc.next()) {
            Node currentNode= nc.node();
            String currentLabel= g.getLabelText(currentNode);
            System.err.println(new StringBuffer().append("LT: currentLabel=").append(currentLabel).toString());
            if (currentLabel.equals(nodeLabel) && (currentNode.index()!= n.index())) {
              // check if different doublenodes
              Node currentDN= (Node) doubleNodes.get(n);
              Node nodeDN= (Node) doubleNodes.get(currentNode);
              if (currentDN.index()==nodeDN.index()) {
                return currentNode;
              }
            } else if (currentLabel.equals(copyNodeLabel) && (currentNode.index()!= n.index())) {
              if (((Node)doubleNodes.get(n)).index()==currentNode.index()) {
                return currentNode;
              }
            }
          }
        } else {
          for (nc.toFirst(); nc.ok(); nc.next()) {
            Node currentNode= nc.node();
            String currentLabel= g.getLabelText(nc.node());
            if (currentLabel.indexOf("!double!")>-1) {
              String copyNodeLabel= currentLabel.substring(currentLabel.indexOf("-")+1);
              System.err.println(new StringBuffer().append("LT: currentLabel=").append(copyNodeLabel).toString());
              if (copyNodeLabel.equals(nodeLabel) && (currentNode.index()!= n.index())) {
                if (((Node)doubleNodes.get(currentNode)).index()==n.index()) {
                  return currentNode;
                }
              }
            }
          }
        }

        return null;
    }


    /**
     * Places n1 around the anchor node1 at a distance that grows with each node already placed
     * there. The first placement chooses a direction, in degrees, away from node1's cycle
     * neighbours; later placements reuse it, alternating 10° either side. The bends of edge are
     * then cleared.
     */
    protected void moveLonelyNodeNewOld(Graph2D g, Subgraph cycle, Node n1, Node node1, Edge edge) {
        System.err.println("LT: moveLonelyNode started");

        // sum up all angles from cycle to n1;

        double x = g.getCenterX(node1);
        double y = g.getCenterY(node1);
        System.err.println(new StringBuffer().append("LT:  opposite=").append(node1).append(" X=").append(x).append(" Y=").append(y).toString());

        double sumAngle = 0.;
        double sumAngleAbs = 0.;
        double counter = 0.;

        double angle = 0;

        // Reads and raises node1's placement count, so the first node placed gets no = 1.
        double no = 0.;
        if (nodesToNewLocatedNodes.containsKey(node1)) {
          no = ((Integer) nodesToNewLocatedNodes.get(node1)).doubleValue();
        }
        no++;
        Integer arity = new Integer( (int) no);
        nodesToNewLocatedNodes.put(node1, arity);

        // Only the first placement measures directions; later ones reuse the stored angle so
        // siblings share a side.
        if (no >1) {
          angle= ((Double) nodeAngleToNewLocatedNodes.get(node1)).doubleValue();
        } else {
          EdgeCursor ec = node1.inEdges();
          ec.toFirst();
          while (ec.ok()) {
            Node source = ec.edge().source();
            System.err.println(new StringBuffer().append("LT:   source=").append(source).append(" x=").append(g.getCenterX(source)).append(" y=").append(g.getCenterY(source)).toString());
            // Only neighbours inside the cycle count; each angle, in degrees, points from node1
            // towards that neighbour.
            if (cycle.contains(source)) {
              angle = Math.toDegrees(Math.atan2(g.getCenterY(source) - y, g.getCenterX(source) - x));
              sumAngle += angle;
              sumAngleAbs += Math.abs(angle);
              counter++;
              System.err.println(new StringBuffer().append("LT:     add angle=").append(angle).toString());
            }
            ec.next();
          }

          ec = node1.outEdges();
          ec.toFirst();
          while (ec.ok()) {
            Node source = ec.edge().target();
            System.err.println(new StringBuffer().append("LT:   target=").append(source).append(" x=").append(g.getCenterX(source)).append(" y=").append(g.getCenterY(source)).toString());
            if (cycle.contains(source)) {
              angle = Math.toDegrees(Math.atan2(g.getCenterY(source) - y, g.getCenterX(source) - x));
              sumAngle += angle;
              sumAngleAbs += Math.abs(angle);
              counter++;
              System.err.println(new StringBuffer().append("LT:     add angle=").append(angle).toString());
            }
            ec.next();
          }

          System.err.println(new StringBuffer().append("LT: sum angle=").append(sumAngle).toString());
          // A zero sum includes the case with no cycle neighbour, which avoids dividing by a zero
          // counter and sends the node to 180°.
          if (sumAngle == 0.) {
            angle = 180.;
          } else if (counter == 2. && sumAngleAbs > 180. && sumAngleAbs != sumAngle) {
            angle = sumAngle / 2.;
            System.err.println(new StringBuffer().append("LT: angleAbs=").append(sumAngleAbs).append(" / countEdges").toString());
          } else {
            // mean angle
            angle = sumAngle / counter;
            System.err.println(new StringBuffer().append("LT: average angle=").append(angle).toString());
            // angle on the other side
            angle = angle > 0.0 ? angle - 180.0 : angle + 180.0;
          }
          nodeAngleToNewLocatedNodes.put(node1, new Double(angle));
        }

        System.err.println(new StringBuffer().append("LT: used angle=").append(angle).toString());

        // With n1 height 20 the first node sits 50 units away at angle + 10°, the second 80 units
        // away at angle - 10°.
        double radius = 30. * no + g.getHeight(n1);

        // alternate the position by -10 / +10 degrees
        if (no % 2 == 0) {
          System.err.println("LT: -10Grad");
          angle -= (10.);
        } else {
          System.err.println("LT: +10Grad");
          angle += (10.);
        }

        x += radius * Math.cos(Math.toRadians(angle));
        y += radius * Math.sin(Math.toRadians(angle));

        System.err.println(new StringBuffer().append("LT: radius=").append(radius).append(" angle=").append(angle).append("\nLT: move node=").append(n1).append(" to x=").append(x).append(" y=").append(y).toString());
        g.setCenter(n1, x, y);
        // Old bends would no longer fit the new position, so edge is redrawn as a straight line.
        g.setPoints(edge, new YList());

        System.err.println("LT: moveLonelyNode finished");
    }


    /**
     * Places n around anchor node1 in the direction opposite the average centre of node1's cycle
     * neighbours, working in radians. It uses the same growing radius and ±10° alternation as the
     * other placement methods.
     */
    protected void moveLonelyNodeNew2(Graph2D g, Subgraph cycle, Node n, Node node1, Edge edge) {
        System.err.println(new StringBuffer().append("LT: moveLonelyNodeNew2 started: node=").append(n).toString());

        double x = g.getCenterX(node1);
        double y = g.getCenterY(node1);
        System.err.println(new StringBuffer().append("LT:  opposite=").append(node1).append(" X=").append(x).append(" Y=").append(y).toString());

        double sumX = 0.;
        double sumY = 0.;

        double angle = 0;

        double no = 0.;

        if (nodesToNewLocatedNodes.containsKey(node1)) {
          no = ((Integer) nodesToNewLocatedNodes.get(node1)).doubleValue();
        }

        no++;
        System.err.println(new StringBuffer().append("LT:   number of nodes=").append((int) no).toString());

        Integer arity = new Integer( (int) no);
        nodesToNewLocatedNodes.put(node1, arity);

        if (no >1) {
          System.err.println(new StringBuffer().append("LT:   index=").append(node1.index()).append(" angles=").append(nodeAngleToNewLocatedNodes).toString());
          // This method stores and reads angles under the anchor's Integer index.
          angle= ((Double) nodeAngleToNewLocatedNodes.get(new Integer(node1.index()))).doubleValue();
        } else {
          boolean parallel= false;
          EdgeCursor ec = node1.inEdges();
          double counter = 0.;
          sumX= 0.;
          sumY= 0.;
          ec.toFirst();
          while (ec.ok()) {
            Node source = ec.edge().source();
            if (cycle.contains(source)) {
              System.err.println(new StringBuffer().append("LT:   source=").append(source).append(" x=").append(g.getCenterX(source)).append(" y=").append(g.getCenterY(source)).toString());
              // parallel is set when some cycle neighbour's centre x equals node1's x truncated to
              // an integer, that is, when they sit in one vertical line.
              if (!parallel && (int)x==g.getCenterX(source)) {
                parallel= true;
              }
              sumX+=g.getCenterX(source);
              sumY+=g.getCenterY(source);
              counter++;
            }
            ec.next();
          }

          ec = node1.outEdges();
          ec.toFirst();
          while (ec.ok()) {
            Node source = ec.edge().target();
            if (cycle.contains(source)) {
              System.err.println(new StringBuffer().append("LT:   target=").append(source).append(" x=").append(g.getCenterX(source)).append(" y=").append(g.getCenterY(source)).toString());
              if (!parallel && (int)x==g.getCenterX(source)) {
                parallel= true;
              }
              sumX+=g.getCenterX(source);
              sumY+=g.getCenterY(source);
              counter++;
            }
            ec.next();
          }

          System.err.println(new StringBuffer().append("LT:    allX=").append(sumX).append(" allY=").append(sumY).toString());

          double averageX=sumX/counter;
          double averageY=sumY/counter;
          double newX=x;
          double newY=y;

          // If the average lies in line with node1 on either axis, reflecting it would give a poor
          // direction. Instead a point half of n's height below (when parallel) or half its width
          // to the right is taken.
          if ((int)averageX==(int)x || (int)averageY==(int)y) {
            if (parallel) {
              newY+=g.getHeight(n)/2;
            } else {
              newX+=g.getWidth(n)/2;
            }
            System.err.println(new StringBuffer().append("LT:   newX=").append(newX).append(" newY=").append(newY).toString());
          } else {
            System.err.println(new StringBuffer().append("LT:    averageX=").append(averageX).append(" averageY=").append(averageY).toString());
            // Otherwise the average is reflected through node1; for node1 at (100,100) and an
            // average of (40,70) the new point is (160,130), giving about 26.6°.
            newX-=(averageX-x);
            newY-=(averageY-y);
          }

          System.err.println(new StringBuffer().append("LT:   newX=").append(newX).append(" newY=").append(newY).toString());

          System.err.println(new StringBuffer().append("LT:  opposite=").append(node1).append(" X=").append(x).append(" Y=").append(y).toString());
          angle = Math.atan2(newY - y, newX - x);
          System.err.println(new StringBuffer().append("LT:    angle=").append(Math.toDegrees(angle)).toString());

          nodeAngleToNewLocatedNodes.put(new Integer(node1.index()), new Double(angle));
        }

        // The radius rule matches moveLonelyNodeNewOld: 30 units per placed node plus n's height.
        double radius = 30. * no + g.getHeight(n);

        // alternate the position by -10 / +10 degrees
        if (no % 2 == 0) {
          System.err.println("LT: -10Grad");
          angle -= (Math.toRadians(10.));
        } else {
          System.err.println("LT: +10Grad");
          angle += (Math.toRadians(10.));
        }

        x += radius * Math.cos(angle);
        y += radius * Math.sin(angle);

        System.err.println(new StringBuffer().append("LT: move node=").append(n).append(" to x=").append(x).append(" y=").append(y).toString());
        g.setCenter(n, x, y);
        g.setPoints(edge, new YList());

        System.err.println("LT: moveLonelyNodeNew2 finished");
    }


    /**
     * Placement like moveLonelyNodeNewOld, but the first direction comes from getAverageAngle, so
     * neighbours on both sides of ±180° are averaged correctly before turning 180° away.
     */
    protected void moveLonelyNodeNew(Graph2D g, Subgraph cycle, Node n1, Node node1, Edge edge) {
        System.err.println("LT: moveLonelyNode started");

        // sum up all angles from cycle to n1;

        double angle = 0;
        double angleSouth = 0;
        double angleNorth = 0;

        double numbAngleNorth = 0;
        double numbAngleSouth = 0;

        double x = g.getCenterX(node1);
        double y = g.getCenterY(node1);
        System.err.println(new StringBuffer().append("LT:  opposite=").append(node1).append(" X=").append(x).append(" Y=").append(y).toString());


        double no = 0.;
        if (nodesToNewLocatedNodes.containsKey(node1)) {
          no = ((Integer) nodesToNewLocatedNodes.get(node1)).doubleValue();
        }
        no++;
        Integer arity = new Integer( (int) no);
        nodesToNewLocatedNodes.put(node1, arity);

        if (no >1) {
          angle= ((Double) nodeAngleToNewLocatedNodes.get(node1)).doubleValue();
        } else {
          EdgeCursor ec = node1.inEdges();
          ec.toFirst();
          while (ec.ok()) {
            Node source = ec.edge().source();
            System.err.println(new StringBuffer().append("LT:   source=").append(source).append(" x=").append(g.getCenterX(source)).append(" y=").append(g.getCenterY(source)).toString());
            if (cycle.contains(source)) {
              angle = Math.toDegrees(Math.atan2(g.getCenterY(source) - y, g.getCenterX(source) - x));
              // Angles here are in degrees, but the split into non-negative and negative groups
              // matches the one getAverageAngle expects.
              if ((angle >= 0)) {
                numbAngleNorth++;
                angleNorth += angle;
              } else {
                numbAngleSouth++;
                angleSouth += angle;
              }
              System.err.println(new StringBuffer().append("LT:     add angle=").append(angle).toString());
            }
            ec.next();
          }


          ec = node1.outEdges();
          ec.toFirst();
          while (ec.ok()) {
            Node source = ec.edge().target();
            System.err.println(new StringBuffer().append("LT:   target=").append(source).append(" x=").append(g.getCenterX(source)).append(" y=").append(g.getCenterY(source)).toString());
            if (cycle.contains(source)) {
              angle = Math.toDegrees(Math.atan2(g.getCenterY(source) - y, g.getCenterX(source) - x));
              if ((angle >= 0)) {
                numbAngleNorth++;
                angleNorth += angle;
              } else {
                numbAngleSouth++;
                angleSouth += angle;
              }
              System.err.println(new StringBuffer().append("LT:     add angle=").append(angle).toString());
            }
            ec.next();
          }

          // The sums are converted to radians for getAverageAngle and the result back to degrees;
          // the counts need no conversion.
          angle= Math.toDegrees(getAverageAngle (Math.toRadians(angleNorth), Math.toRadians(angleSouth), numbAngleNorth, numbAngleSouth));
          // The mean points towards the cycle neighbours; subtracting 180° gives the opposite
          // direction.
          angle-=180.;
          nodeAngleToNewLocatedNodes.put(node1, new Double(angle));
        }

        System.err.println(new StringBuffer().append("LT: used angle=").append(angle).toString());

        double radius = 30. * no + g.getHeight(n1);

        // alternate the position by -10 / +10 degrees
        if (no % 2 == 0) {
          System.err.println("LT: -10Grad");
          angle -= (10.);
        } else {
          System.err.println("LT: +10Grad");
          angle += (10.);
        }

        x += radius * Math.cos(Math.toRadians(angle));
        y += radius * Math.sin(Math.toRadians(angle));

        System.err.println(new StringBuffer().append("LT: radius=").append(radius).append(" angle=").append(angle).append("\nLT: move node=").append(n1).append(" to x=").append(x).append(" y=").append(y).toString());
        g.setCenter(n1, x, y);
        g.setPoints(edge, new YList());

        System.err.println("LT: moveLonelyNode finished");
    }

    /**
     * Moves sgCycle so that it sits beside the opposite box, on the side where geomOfCycle lies
     * relative to it. It aligns with the cycle's centre on the other axis and returns the side
     * code from getOrientation.
     */
    protected int moveLonelySubgraph(Subgraph sgCycle, Geometry geomOfSubgraph,
        Geometry geomOfOpposite, Geometry geomOfCycle) {
        // The direction runs from the opposite box to the cycle, in degrees, so the subgraph goes
        // on the cycle's side.
        double angle = Math.toDegrees(Math.atan2(geomOfCycle.y -
            geomOfOpposite.y,
            geomOfCycle.x -
            geomOfOpposite.x));
        System.err.println(new StringBuffer().append("LT: moveLonelySubgraph angle=").append(angle).toString());
        double x= 0, y= 0;

        int orientation= getOrientation(angle);

        switch (orientation) {
          case 1:
            System.err.println("LT: opposite in the north");
            x= geomOfCycle.x;
            // Treating each Geometry's x, y as a centre and width, height as full extents, the two
            // boxes end up 25 units apart. For an opposite box at (0,0) sized 40×40 and a subgraph
            // 60 high, y = 0 + 20 + 30 + 25 = 75.
            y= geomOfOpposite.y+(geomOfOpposite.height/2.0)+
                                (geomOfSubgraph.height/2.0)+25;
            break;
          case 2:
            System.err.println("LT: opposite in the west");
            x= geomOfOpposite.x-(geomOfOpposite.width/2.0)-
                                (geomOfSubgraph.width/2.0)-25;
            y= geomOfCycle.y;
            break;
          case 3:
            System.err.println("LT: opposite in the east");
            x= geomOfOpposite.x+(geomOfOpposite.width/2.0)+
                                (geomOfSubgraph.width/2.0)+25;
            y= geomOfCycle.y;
            break;
          case 4:
            System.err.println("LT: opposite in the south");
            x= geomOfCycle.x;
            y= geomOfOpposite.y-(geomOfOpposite.height/2.0)-
                        (geomOfSubgraph.height/2.0)-25;
            break;
          default:
              break;
        }

        // The shift is the difference between the target centre and the subgraph's current centre,
        // so the subgraph moves by translation only.
        sgCycle.moveSubgraph (x-geomOfSubgraph.x, y-geomOfSubgraph.y);
        return orientation;
    }

    /**
     * Builds a lookup from each node to the component subgraph containing it. If a node lies in
     * several components, the one met last in the set's iteration order wins.
     */
    protected HashMap setNodeToGraphComponent(HashSet components) {
        System.err.println("LT: setNodeToGraphComponent started.");
        HashMap nodeToGraphComponent = new HashMap();


        for (Iterator iter = components.iterator(); iter.hasNext(); ) {
            Subgraph element = (Subgraph) iter.next();
      NodeCursor nc= element.nodes();
      for (nc.toFirst(); nc.ok(); nc.next()) {
        nodeToGraphComponent.put(nc.node(),element);
      }
        }


        System.err.println(new StringBuffer().append("LT:  nodeToGraphComponent=").append(nodeToGraphComponent).toString());
        System.err.println("LT: setNodeToGraphComponent finished.");

        return nodeToGraphComponent;
    }

    /**
     * Joins two cycles at a shared node. Both cycles are turned so that copyDoubleNode2 and
     * doubleNode1 face each other, and cycle1 is shifted so that doubleNode1's position falls on
     * copyDoubleNode2. The method returns cycle1's nodes without doubleNode1.
     */
    protected HashSet joinTwoCycles(Graph2D g, Subgraph sgCycle1,
        Node doubleNode1,
        Subgraph sgCycle2, Node copyDoubleNode2) {
        System.err.println("LT: joinTwoCycles started");

        Geometry geomCycle2 = sgCycle2.getGeometry();
        Geometry geomCycle1 = sgCycle1.getGeometry();

        double angle = Math.atan2(g.getCenterY(copyDoubleNode2) -
            geomCycle2.y,
            g.getCenterX(copyDoubleNode2) -
            geomCycle2.x);
        System.err.println(new StringBuffer().append("LT:  copy node cycle angle=").append(Math.toDegrees(angle)).toString());
        // Turning by -angle puts copyDoubleNode2 at angle 0 from cycle2's centre, on the positive
        // x side.
        rotate(g, sgCycle2, geomCycle2, -angle);

        angle = Math.atan2(g.getCenterY(doubleNode1) - geomCycle1.y,
            g.getCenterX(doubleNode1) -
            geomCycle1.x);
        System.err.println(new StringBuffer().append("LT:  double node cycle angle=").append(Math.toDegrees(angle)).toString());
    // Both branches bring doubleNode1 to angle ±π, on the negative x side: angle + (π - angle) =
    // π, and angle - (π + angle) = -π.
    if (angle>=0) {
            rotate(g, sgCycle1, geomCycle1, Math.PI-angle);
    } else {
            rotate(g, sgCycle1, geomCycle1, -(Math.PI+angle));
    }

        // move the double node center onto the copy node center
        double dx = g.getCenterX(copyDoubleNode2) - g.getCenterX(doubleNode1);
        double dy = g.getCenterY(copyDoubleNode2) - g.getCenterY(doubleNode1);
        System.err.println(new StringBuffer().append("LT: \t dx=").append(dx).
            append("\tdy=").append(dy).toString());
        // doubleNode1 is taken out of the subgraph before the shift, so it stays where it was and
        // is left out of the returned node set.
        boolean removed0 = sgCycle1.remove(doubleNode1);
        System.err.println(new StringBuffer().append("LT: doubleNode removed=").
            append(removed0).append(" subgraph before move=").append(sgCycle1).
            toString());

        sgCycle1.moveSubgraph(dx, dy);

        HashSet newCycleNodes= new HashSet();
        // The nodes are copied into a new HashSet, so later changes to sgCycle1 do not alter the
        // returned set.
        newCycleNodes.addAll (sgCycle1.nodesSet());
        System.err.println(new StringBuffer().append("PL: newCycleNodes=").append(newCycleNodes).toString());
        System.err.println("LT: joinTwoCycles finished");
        return newCycleNodes;
    }


    /**
     * Tells whether any edge, in either direction, joins n1 and n2.
     */
    public boolean areNodesConnected(Node n1, Node n2) {
        System.err.println("LT: areNodesConnected started");

        EdgeCursor ec1 = n1.edges();
        EdgeCursor ec2 = n2.edges();

        // Only the shorter edge list is scanned, since either list holds the joining edge if one
        // exists; on a tie n2's list is used.
        if (ec1.size() < ec2.size()) {
            ec1.size();
            for (; ec1.ok(); ec1.next()) {
                if (ec1.edge().opposite(n1) == n2) {
                    return true;
                }
            }
        }
        else {
            ec2.size();
            for (; ec2.ok(); ec2.next()) {
                if (ec2.edge().opposite(n2) == n1) {
                    return true;
                }
            }

        }

        System.err.println("LT: areNodesConnected finished");
        return false;
    }
}
