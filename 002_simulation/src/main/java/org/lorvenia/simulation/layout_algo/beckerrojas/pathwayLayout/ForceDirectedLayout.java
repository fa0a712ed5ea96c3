package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.module.LayoutModule;
import y.view.Graph2D;

/**
 * Force-directed layout of a subgraph: edges act as springs, nodes repel each other.
 * The layout can be run via <code>doLayout()</code> or by calling
 * <code>doForceDirectedLayout()</code> directly.
 */
public class ForceDirectedLayout extends LayoutModule{

	/**
	 * NodeWrapper holds a node together with its position and size
	 * for use within the layout algorithm.
	 */
	class NodeWrapper{
		Node node; 		// the wrapped node
		double x;		// the x-value of the center of this node
		double y;		// the y-value of the center of this node
		double width;
		double height;

		/**
		 * Position and size are copied once, here; the layout moves these copies and writes them
		 * back to the graph only at the end of doForceDirectedLayout().
		 */
		NodeWrapper(Node n){
			node = n;
			Graph2D graph = (Graph2D) n.getGraph();
			System.err.println("FDL: NW: node=" + n);
			System.err.println("FDL: NW: x=" + graph.getCenterX(n) + " y=" + graph.getCenterY(n));
			x=graph.getCenterX(n);
			y=graph.getCenterY(n);
			width=graph.getWidth(n);
			height=graph.getHeight(n);
		}

		public String toString(){
			return node.toString();
		}

		// temporary data for the layouting
		double inertia=1;
		double dx=0.0;
		double dy=0.0;
		double cOfMDx=0.0;
		double cOfMDy=0.0;
	}

	class EdgeWrapper {
		Edge edge;
		NodeWrapper source;
		NodeWrapper target;

		EdgeWrapper(Edge e, NodeWrapper s, NodeWrapper t){
			System.err.println("egde=" + e );
			System.err.println("source=" + s);
			System.err.println("target=" + t );
			edge = e;
			source = s;
			target = t;
		}
		/**
		 * A value of 0 or less means "not set", and length() then uses defaultLength.
		 */
		double length=0;
	}

	NodeWrapper[] nodeArray;
	EdgeWrapper[] edgeArray;
	double defaultLength = 100;
	int iterations = 300;
	Rectangle2D bounds = new Rectangle2D.Double(-5000,-5000,10000,10000);
	Graph2D g;
	Subgraph subgraph;
	public ForceDirectedLayout(Graph2D _g, Subgraph _subgraph)
	{	super("ForceDirectedLayout", "Jane Sample", "edges as springs, repulsive nodes");
		System.err.println("ForceDirectedLayout(Graph2D g, Subgraph subgraph) start");
		System.err.println("ForceDirectedLayout: subgraph="+_subgraph);
		g = _g;
		subgraph=_subgraph;
		NodeCursor nc = subgraph.nodes();
		// Keyed by node so each edge below can find the wrappers of its two endpoints.
		Hashtable nodeHashtable = new Hashtable();
		for (nc.toFirst(); nc.ok(); nc.next())
		{
			nodeHashtable.put(nc.node(), new NodeWrapper(nc.node()));
		}
		EdgeCursor ec=subgraph.edges();
		Vector edges = new Vector();
		for (ec.toFirst(); ec.ok(); ec.next())
		{
			System.err.println("ForceDirectedLayout: add="+ec.edge());
			edges.add(new EdgeWrapper(ec.edge(),(ForceDirectedLayout.NodeWrapper) nodeHashtable.get(ec.edge().source()), (ForceDirectedLayout.NodeWrapper) nodeHashtable.get(ec.edge().target())));
		}

		// Node order in nodeArray follows the Hashtable's iteration order, not the order of the
		// subgraph.
		nodeArray = new NodeWrapper[nodeHashtable.size()];
		nodeArray = (NodeWrapper[]) nodeHashtable.values().toArray(nodeArray);
		edgeArray = new EdgeWrapper[edges.size()];
		edgeArray = (EdgeWrapper[]) edges.toArray(edgeArray);
		System.err.println("ForceDirectedLayout(Graph2D g, Subgraph subgraph) end");
	}

	/**
	 * Linear search by identity; returns null if the edge is not in the subgraph.
	 */
	EdgeWrapper getEdgeWrapper(Edge edge)
	{
		System.err.println("ForceDirectedLayout: edgeArray size = "+edgeArray.length);
		for (int i =0; i<edgeArray.length;i++)
		{
			System.err.println("ForceDirectedLayout: array edge="+edgeArray[i].edge);
			if (edgeArray[i].edge==edge)
				return edgeArray[i];
		}
		return null;
	}

    NodeWrapper getNodeWrapper(Node node)
	{
		for (int i =0; i<nodeArray.length;i++)
		{
			if (nodeArray[i].node==node)
				return nodeArray[i];
		}
		return null;
	}

    /**
    * Sets the preferred length of the specified edge to <code>length</code>,
    * overwriting the default length specified by setDefaultPreferredEdgeLength().
    */
	public void setPreferredEdgeLength(Edge e, double l)
	{
		System.err.println("edgelength: "+e+" l="+l);
		getEdgeWrapper(e).length=l;
	}

	/**
	 * Sets the default length for all edges. Edges that do not
	 * have their preferred length explicitly set have this length.
	 * The default value before this method is first called is 100.
	 */
	public void setDefaultPreferredEdgeLength(double length)
	{
		defaultLength=length;
	}

	/**
	 * Sets the number of iterations to <code>x</code>.
	 * Iterations specify the number of runs the algorithm
	 * makes to "smooth" the graph and remove overlaps.
	 * The default value is set to 300.
	 */
	public void setIterations(int x)
	{
		iterations = x;
	}

	/**
	 * Sets the bounding box for the area in which
	 * the algorithm operates. Default is the rectangle
	 * (-5000,-5000) (5000,5000).
	 * Node positions outside the box are clamped to its border.
	 */
	public void setBounds(Rectangle2D r)
	{
		bounds = r;
	}

	/**
	 * Sets the inertia of node <code>n</code> to <code>x</code>.
	 * Every node has inertia 1 by default.
	 * Nodes with higher inertia are less easily moved than
	 * other nodes.
	 * A node with infinite inertia never moves.
	 */
	public void setInertia(Node n, double x)
	{
		getNodeWrapper(n).inertia=x;
	}

	public void setCenterOfMass(Node n, double x, double y)
	{
		NodeWrapper nw= getNodeWrapper(n);
		nw.cOfMDx=x;
		nw.cOfMDy=y;
	}

	/**
	 * Unset lengths are resolved here on every call, so a later setDefaultPreferredEdgeLength()
	 * still affects all edges without an explicit length.
	 */
	double length(EdgeWrapper e)
	{
		double result=e.length;
		if (result<=0)
		{
			result = defaultLength;
		}
		return result;

	}

	public boolean canLayout(Graph2D graph)
	{	return true;
	}

	/**
	 * The argument is not used; the layout always works on the graph and subgraph given to the
	 * constructor.
	 */
	public void doLayout(Graph2D graph)
	{	doForceDirectedLayout();
	}

	/**
	 * Kept as fields, so the tension sum keeps growing across passes until a convergence check
	 * resets it.
	 */
	double edgeTension = 0;
	double oldTension = 0;
	public void doForceDirectedLayout()
	{
		System.err.println(" doForceDirectedLayout() start");
		edgeTension = 0;
		oldTension = 0;
		// Runs iterations + 1 passes (0 to iterations inclusive), unless the convergence check
		// breaks out earlier.
		for (int i=0; i<=iterations; i++)
		{
			// go through edges and displace nodes at the edge endpoints
			for (int j=0; j<edgeArray.length; j++)
			{
				EdgeWrapper e = edgeArray[j];
				double dx = e.target.x + e.target.cOfMDx - (e.source.x + e.source.cOfMDx);
				double dy = e.target.y + e.target.cOfMDy - (e.source.y + e.source.cOfMDy);

				// l is the gap between the two node rectangles, floored at 0.001 to avoid dividing
				// by zero; once the gap exceeds 30, the center distance is used instead.
				double l = Math.max(Math.sqrt(distanceSqr(e.source, e.target)),0.001);
				if (l>30)
					l = Math.sqrt(dx*dx +dy*dy);
				double s;
				// Example: preferred length 100 and centers 50 apart along x give s = 50/100 =
				// 0.5, so dx = 25; source moves -25 and target +25, which closes the 50
				// difference.
				s= (length(e)-l)/(l*2.0);

				edgeTension+=s;

				dx*=s;
				dy*=s;

				e.source.dx-=dx;
				e.source.dy-=dy;
				e.target.dx+=dx;
				e.target.dy+=dy;
			}

					// calculate forces for nodes
			for (int j=0; j<nodeArray.length; j++)
			{
				NodeWrapper nw = nodeArray[j];
				// Nodes with infinite inertia get no repulsion, and the move step divides their
				// push by infinity, so they stay put.
				if (nw.inertia != Double.POSITIVE_INFINITY)
				{
					double vdx=0;
					double vdy=0;
					for (int k=0; k<nodeArray.length; k++)
					{
						if (j!=k)
						{
							NodeWrapper nk = nodeArray[k];
							double dx = nw.x + nw.cOfMDx - (nk.x + nk.cOfMDx);
							double dy = nw.y + nw.cOfMDy - (nk.y + nk.cOfMDy);
							double l = this.distanceSqr(nw,nk);
							// l is a squared gap, so pairs more than 100 apart do not repel.
							if (l>10000) continue;
							// nodes that are very close push each other apart strongly
							if (l<20*20)
							{
								l=0.1;
								nw.dx/=(25.0);
								nw.dy/=(25.0);
								if (dx==0 && dy==0)
								{
									dx=Math.random()*10;
									dy=Math.random()*10;
								}
							}
		    				// The center difference divided by the squared gap makes the push
		    				// weaker with distance.
		    				vdx+=dx/l;
							vdy+=dy/l;
						}
					}
					// Dividing by F scales the summed push to length 30; for example, vdx=3 and
					// vdy=4 give F=5/30 and a push of (18,24). The floor keeps F nonzero when no
					// neighbour contributes.
					double F = Math.max(Math.sqrt(vdx*vdx+vdy*vdy)/30.0,0.00001);
		    		nw.dx+=vdx/F;
		    		nw.dy+=vdy/F;
		    	}
			}

			// do moves
			for	(int j=0; j<nodeArray.length; j++)
			{
				NodeWrapper nw = nodeArray[j];
				double inertia = nw.inertia;
				// Higher inertia shrinks the step, for example inertia 2 halves it; each step is
				// then clamped to at most 5 per axis.
				double dx = Math.max(-5,Math.min(5,nw.dx/inertia));
				double dy = Math.max(-5,Math.min(5,nw.dy/inertia));


				double x2 = nw.x + dx;
				double y2 = nw.y + dy;

				// Positions are clamped to bounds, so nodes can pile up on its border.
				if (x2 > bounds.getMaxX())
					x2 = bounds.getMaxX();
				else if (x2 < bounds.getMinX())
					x2 = bounds.getMinX();

				if (y2 > bounds.getMaxY())
					y2 = bounds.getMaxY();
				else if (y2 < bounds.getMinY())
					y2 = bounds.getMinY();

				nw.x = x2;
				nw.y = y2;

				// decay
				nw.dx/=2.0;
				nw.dy/=2.0;
			}

			// Convergence is checked on passes 40, 81, 122, ... and on the last one; the loop
			// stops when the tension change per edge is below 0.001. With no edges the quotient is
			// NaN, so it only stops at i == iterations.
			if (((i % 41)==40) || (i==iterations))
			{
				if (Math.abs((edgeTension-oldTension)/((double)edgeArray.length))<0.001 || i==iterations)
				{
					System.err.println("iterations: "+ i+", "+(edgeTension-oldTension)/((double)edgeArray.length));
					break;
				}
				else
				{
					oldTension = edgeTension;
					edgeTension = 0;
				}
			}
		}
		// The only write-back to the graph; positions are centers.
		for (int i=0; i<nodeArray.length; i++)
		{
			NodeWrapper nw = nodeArray[i];
			g.setCenter(nw.node,nw.x,nw.y);
		}
		System.err.println(" doForceDirectedLayout() end");
	}

	/**
	 * Gap between the intervals [p1,p2] and [p3,p4], or 0 if they overlap; for example, [0,10] and
	 * [15,20] give 5.
	 */
	double deltaX(double p1,double p2,double p3,double p4)
	{
		if (p3>p2)
			return p3-p2;
		if (p1>p4)
			return p1-p4;
		return 0;
	}

	double deltaY(double p1,double p2,double p3, double p4)
	{
		if (p3>p2)
			return p3-p2;
		if (p1>p4)
			return p1-p4;
		return 0;
	}

	/**
	 * Returns 0 whenever the rectangles overlap, however far apart their centers are.
	 */
	double distanceSqr(NodeWrapper n, NodeWrapper m)
	{
		// squared distance between the bounding rectangles of the two nodes
		double dx = deltaX(n.x-n.width/2,n.x+n.width/2,m.x-m.width/2,m.x+m.width/2);
		double dy = deltaY(n.y-n.height/2, n.y+n.height/2, m.y-m.height/2, m.y+m.height/2);
		return dx*dx+dy*dy;
	}

	protected void mainrun() {
	}
}
