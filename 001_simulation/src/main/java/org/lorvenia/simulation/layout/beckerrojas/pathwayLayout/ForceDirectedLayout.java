/*
 * Arranges the nodes of a subgraph by simulation, treating edges as springs pulled toward a
 * preferred length and nearby nodes as mutually repelling boxes. The constructor wraps each
 * subgraph node and edge, copying centers and sizes, so per-edge lengths, inertia and
 * center-of-mass offsets must be set after construction and before doForceDirectedLayout. Each
 * pass adds spring and repulsion forces into the wrappers' dx and dy, moves nodes by a capped step
 * inside the bounds, then halves the leftover force; the final centers are written back to the
 * graph given to the constructor.
 */
package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout;

import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.module.LayoutModule;

/**
 *
 * Force-directed layout algorithm.
 *
 */
public class ForceDirectedLayout extends LayoutModule {

	class NodeWrapper {
		Node node;
		double x, y;
		double width, height;
		NodeWrapper (Node node) {
			this.node = node;
			this.x = ((LayoutGraph) node.getGraph()).getCenterX (node);
			this.y = ((LayoutGraph) node.getGraph()).getCenterY (node);
			this.width = ((LayoutGraph) node.getGraph()).getWidth (node);
			this.height = ((LayoutGraph) node.getGraph()).getHeight (node);
		}

		/**
		 * Each step is divided by this, so a node with infinite inertia stays put and gets no
		 * repulsion, though others still feel it.
		 */
		double inertia = 1; /* infinity = node is not moved */
		double dx = 0;
		double dy = 0;
		/**
		 * Added to the center whenever forces are computed, shifting where the node acts without
		 * moving its stored center.
		 */
		double cOfMDx = 0; /* center of mass */
		double cOfMDy = 0;
	}
	class EdgeWrapper {
		Edge edge;
		NodeWrapper source, target;
		EdgeWrapper (Edge edge, NodeWrapper source, NodeWrapper target) {
			this.edge = edge;
			this.source = source;
			this.target = target;
		}

		double length = 0; /* preferred length, <= 0 means default */
	}

	NodeWrapper[] nodeArray;
	EdgeWrapper[] edgeArray;

	double defaultLength = 100;
	int iterations = 300;
	Rectangle2D bounds = new Rectangle2D.Double (-5000, -5000, 10000, 10000);

	LayoutGraph g;
	Subgraph subgraph;

	public ForceDirectedLayout (LayoutGraph g, Subgraph subgraph) {
		super ("ForceDirectedLayout", "Alex Sample", "edges as springs, repulsive nodes");
System.out.println("ForceDirectedLayout(LayoutGraph g, Subgraph subgraph) start");
System.out.println("ForceDirectedLayout: subgraph="+subgraph);
		this.g = g;

		/* build the model. */
		this.subgraph = subgraph;

		// Nodes are keyed by graph node so each edge can look up its endpoint wrappers; an
		// endpoint outside the subgraph's nodes yields a null wrapper.
		NodeCursor nodes = subgraph.nodes ();
		Hashtable nodeTable = new Hashtable ();
		for (nodes.toFirst(); nodes.ok(); nodes.next()) {
			nodeTable.put (nodes.node(), new NodeWrapper (nodes.node()));
		}

		EdgeCursor edges = subgraph.edges ();
		Vector edgeV = new Vector ();
		for (edges.toFirst(); edges.ok(); edges.next()) {
System.out.println("ForceDirectedLayout: add="+edges.edge());
			edgeV.add (new EdgeWrapper (edges.edge(),
									   (NodeWrapper) nodeTable.get (edges.edge().source()),
									   (NodeWrapper) nodeTable.get (edges.edge().target())));
		}

		nodeArray = new NodeWrapper [nodeTable.size()];
		nodeArray = (NodeWrapper[]) nodeTable.values().toArray (nodeArray);

		edgeArray = new EdgeWrapper [edgeV.size()];
		edgeArray = (EdgeWrapper[]) edgeV.toArray (edgeArray);
System.out.println("ForceDirectedLayout(LayoutGraph g, Subgraph subgraph) end");

	}


	/**
	 * Linear search by identity; the setters dereference the result directly, so the edge or node
	 * passed to them must belong to the subgraph.
	 */
	EdgeWrapper getEdgeWrapper(Edge e) {
System.out.println("ForceDirectedLayout: edgeArray size = "+edgeArray.length);
		for (int i = 0; i < edgeArray.length; i++) {
System.out.println("ForceDirectedLayout: array edge="+edgeArray[i].edge);
			if (edgeArray[i].edge == e)
				return edgeArray[i];
		}
		return null;
	}

	NodeWrapper getNodeWrapper(Node n) {
		for (int i = 0; i < nodeArray.length; i++)
			if (nodeArray[i].node == n) return nodeArray [i];
		return null;
	}

	public void setPreferredEdgeLength(Edge e, double length) {
System.out.println("edgelength: "+e+" l="+length);
		getEdgeWrapper(e).length = length;
	}

	public void setDefaultPreferredEdgeLength(double length) {
		this.defaultLength = length;
	}

	/**
	 *
	 * you should choose this count depending on the average number
	 * of number of edges of each node and total count of nodes
	 *
	 */
	public void setIterations(int n) {
		this.iterations = n;
	}

	public void setBounds (Rectangle2D r) {
		this.bounds  = r;
	}

	public void setInertia(Node node, double inertia) {
		getNodeWrapper(node).inertia = inertia;
	}

	public void setCenterOfMass(Node node, double dx, double dy) {
		NodeWrapper nw = getNodeWrapper(node);
		nw.cOfMDx = dx;
		nw.cOfMDy = dy;

	}

	/**
	 * A length of zero or less falls back to defaultLength, e.g. 0 becomes 100 under the default.
	 */
	double length (EdgeWrapper e) {
		double length = e.length;
		if(length<=0)length = defaultLength;
		return length;
	}


    public boolean canLayout(LayoutGraph g) {
        return true;
    }

    public void doLayout (LayoutGraph ignoreArgument) {
        doForceDirectedLayout ();
    }

	double edgeTension = 0;
	double oldTension = 0;
	public void doForceDirectedLayout () {
System.out.println(" doForceDirectedLayout() start" );
		edgeTension = 0;
		oldTension = 0;
		// The bound is inclusive, so up to iterations+1 passes run.
		for (int iter = 0; iter <= this.iterations; iter++) {

			/* update force on edges */
			for (int j = 0; j < this.edgeArray.length; j++) {
				EdgeWrapper edgeW = edgeArray [j];

				/* spring law */
				double vx = edgeW.target.x + edgeW.target.cOfMDx - (edgeW.source.x + edgeW.source.cOfMDx);
				double vy = edgeW.target.y + edgeW.target.cOfMDy - (edgeW.source.y + edgeW.source.cOfMDy);

				// Uses the gap between node boxes, which is zero when they overlap, floored at
				// 0.001 so the division stays finite; past a gap of 30 the center-to-center
				// distance with offsets is used instead.
				double length = Math.max(Math.sqrt(distanceSqr (edgeW.source, edgeW.target)), 0.001);
				if(length>30)
					length = Math.sqrt (vx * vx + vy * vy);

				double preferredLength = length (edgeW);
				// Relative stretch split between both ends: preferred 100 and length 50 give
				// springF 0.5, pushing each end apart by half the vector; a too-long edge gives a
				// negative value that pulls the ends together.
				double springF = (preferredLength - length) / (2*length);
				edgeTension += springF;
				double dx = springF * vx;
				double dy = springF * vy;

				edgeW.source.dx -= dx;
				edgeW.source.dy -= dy;
				edgeW.target.dx += dx;
				edgeW.target.dy += dy;
			}

			/* update force on nodes */
			for (int j = 0; j < this.nodeArray.length; j++) {
				NodeWrapper nodeW1 = nodeArray [j];
				if (nodeW1.inertia == Double.POSITIVE_INFINITY) continue;
				double dx = 0, dy = 0;
				for (int k = 0; k < this.nodeArray.length; k++) {
					if(j==k)continue;
					NodeWrapper nodeW2 = nodeArray [k];

					/* coloumb gauss law */
					double vx = nodeW1.x + nodeW1.cOfMDx - (nodeW2.x + nodeW2.cOfMDx);
					double vy = nodeW1.y + nodeW1.cOfMDy - (nodeW2.y + nodeW2.cOfMDy);

					double distance = distanceSqr (nodeW1, nodeW2);
					if(distance	> 100*100) continue;

					// For gaps under 20 the divisor drops to 0.1 and the node's accumulated force
					// is cut to 1/25, so repulsion dominates; coincident centers get a random
					// positive offset below 10 per axis so they can separate.
					if(distance < 20*20) {
							distance = 0.1 ;
							nodeW1.dx /= 25;
							nodeW1.dy /= 25;
							if (vx == 0 && vy == 0) {
								vx = Math.random() * 10;
								vy = Math.random() * 10;
							}
					}
					dx += vx / distance;
					dy += vy / distance;
				}
				// Rescales the summed repulsion to magnitude 30 whatever its raw size; the floor
				// keeps a node with no close neighbour at zero instead of dividing by zero.
				double length =Math.sqrt(dx*dx+dy*dy)/30;
				length = Math.max(length,0.00001);
				nodeW1.dx += dx/length;
				nodeW1.dy += dy/length;
			}

			/* translate node positions and set initial forces to half */
			for (int j = 0; j < this.nodeArray.length; j++) {
				NodeWrapper nodeW = nodeArray [j];
				double inertia = nodeW.inertia;
				// Step per axis is force over inertia, capped to plus or minus 5, e.g. dx 40 with
				// inertia 1 moves 5.
				double dx = Math.max(-5.0,Math.min(5.0,nodeW.dx/inertia));
				double dy = Math.max(-5.0,Math.min(5.0,nodeW.dy/inertia));
				double newX = nodeW.x + dx;
				double newY = nodeW.y + dy;

				/* clamp the position to the bounding box */
				if (newX > bounds.getMaxX())
					newX = bounds.getMaxX();
				else if (newX < bounds.getMinX())
					newX = bounds.getMinX();

				if (newY > bounds.getMaxY())
					newY = bounds.getMaxY();
				else if (newY < bounds.getMinY())
					newY = bounds.getMinY();

				nodeW.x = newX;
				nodeW.y = newY;

				nodeW.dx /= 2;
				nodeW.dy /= 2;
			}
			// Checks run on passes 40, 81, 122 and so on, and on the last; the loop stops when the
			// per-edge change in summed tension since the previous check is below 0.001. With no
			// edges that ratio is not a number, so only the last pass ends it.
			if (iter % 41 == 40 || iter == iterations) {
				if (Math.abs ((edgeTension - oldTension) / edgeArray.length) < 0.001 || iter == iterations) {
					System.out.println("iterations: "+ iter+", "+(edgeTension - oldTension) / edgeArray.length);
					break;
				}

				oldTension = edgeTension;
				edgeTension = 0;
			}
		}

		// Results go to the graph from the constructor, because doLayout ignores its argument.
		for (int j = 0; j < nodeArray.length; j++) {
			NodeWrapper nw = nodeArray [j];
			this.g.setCenter(nw.node, nw.x, nw.y);
		}

System.out.println(" doForceDirectedLayout() end" );
	}

	/**
	 * Gap between intervals [x0,x1] and [x2,x3], or 0 when they overlap, e.g. [0,10] and [15,20]
	 * give 5.
	 */
	double deltaX (double x0, double x1, double x2, double x3) {
		if (x2 > x1)
			return x2 - x1;
		if (x0 > x3)
			return x0 - x3;
		return 0;
	}
	double deltaY (double y0, double y1, double y2, double y3) {
		if (y2 > y1)
			return y2 - y1;
		if (y0 > y3)
			return y0 - y3;
		return 0;
	}
	/**
	 * Squared gap between the two boxes built from centers and half sizes; center-of-mass offsets
	 * are not included.
	 */
	double distanceSqr (NodeWrapper nodeW1, NodeWrapper nodeW2) {
		double deltaX = deltaX (nodeW1.x - nodeW1.width / 2, nodeW1.x + nodeW1.width / 2, nodeW2.x - nodeW2.width / 2, nodeW2.x + nodeW2.width / 2);
		double deltaY = deltaY (nodeW1.y - nodeW1.height / 2, nodeW1.y + nodeW1.height / 2, nodeW2.y - nodeW2.height / 2, nodeW2.y + nodeW2.height / 2);
		return deltaX * deltaX + deltaY * deltaY;
	}

	protected void mainrun() {
	}

	
}
