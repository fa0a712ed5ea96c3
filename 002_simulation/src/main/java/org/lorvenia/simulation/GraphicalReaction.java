package org.lorvenia.simulation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * represents a reaction in the context of graphical display. It contains information related to<br>
 * <Ul>
 * <LI>The distribution of this reactions nodes in different categories like nodes where <br>
 * the reaction starts (substrates) and where the reaction ends (products).
 * <LI>Edges that are contained in the reaction
 * </ul>
 * 
 * @see org.lorvenia.simulation.GraphicalNode
 */
public class GraphicalReaction
{

	/** substrates have reference to node class and coordinates of positions on screen */
	private Vector substrates, products, modifiers, pseudoNodes;

	/** holds reference to the edges in this reaction */
	private HashMap edges;

	/** holds inverse reference to the edges in this reaction */
	private HashMap inverseEdges = null;

	/** id of the reaction the graphical node is derived from */
	private String id;

	/** flag that indicates whether this reaction is reversible or not */
	private boolean reversible = false;

	/**
	 * Edges are kept in a map from start node to a HashSet of the edges leaving it. The id stays
	 * null and the reaction is not reversible.
	 */
	public GraphicalReaction()
	{
		substrates = new Vector(3,3);
		products = new Vector(3,3);
		modifiers = new Vector(1,2);
		pseudoNodes = new Vector(2);
		edges = new HashMap(8);

	}

	/**
	 * Each non-null argument is copied shallowly, so the nodes and edges themselves are shared. A
	 * null argument leaves that field null. Values in edges must be HashSets of GraphicalEdge
	 * keyed by start node, because getEdges casts them.
	 */
	public GraphicalReaction(String id, Vector substrates, Vector products, Vector modifiers, Vector pseudoNodes,
			HashMap edges)
	{
		this.id = id;

		if (substrates != null)
			this.substrates = new Vector(substrates);

		if (products != null)
			this.products = new Vector(products);

		if (modifiers != null)
			this.modifiers = new Vector(modifiers);

		if (pseudoNodes != null)
			this.pseudoNodes = new Vector(pseudoNodes);

		if (edges != null)
			this.edges = new HashMap(edges);
	}

	/**
	 * @return holds the reactants in the left hand side of the reaction expression
	 */
	public Vector getSubstrates()
	{
		// Returns the live vector, so changes made by the caller change this reaction.
		return substrates;
	}

	/**
	 * defines reactants in the left hand side of the reaction expression
	 */
	public void setSubstrates(Vector substrates)
	{
		// The vector is stored as given, not copied.
		this.substrates = substrates;
	}

	/**
	 * @return holds the reactants in the rights hand side of the reaction expression
	 */
	public Vector getProducts()
	{
		return products;
	}

	/**
	 * defines reactants in the right hand side of the reaction
	 */
	public void setProducts(Vector products)
	{
		this.products = products;
	}

	/**
	 * @return holds the modifiers that are activators or inhibitors of this reaction
	 */
	public Vector getModifiers()
	{
		return modifiers;
	}

	/**
	 * defines the subs that influence this reactions execution like inhibitors, activators
	 */
	public void setModifiers(Vector modifiers)
	{
		this.modifiers = modifiers;
	}

	/**
	 * @return holds the nodes that are neither pure substrates nor products but somehow involved into this reaction
	 */
	public Vector getPseudoNodes()
	{
		return pseudoNodes;
	}

	/**
	 * defines the pseudo nodes that are needed to draw edges for showing the trace of complicated edges ( like one
	 * substrate is also a modifier).
	 */
	public void setPseudoNodes(Vector pseudoNodes)
	{
		this.pseudoNodes = pseudoNodes;
	}

	/**
	 * @return all graph nodes that are involved into the place transition graph for this reaction.
	 */
	public Vector getNodes()
	{
		// Order is substrates, products, modifiers, pseudo nodes. A node listed in two categories
		// appears twice, since a Vector keeps duplicates.
		Vector all = new Vector(substrates);
		all.addAll(products);
		all.addAll(modifiers);
		all.addAll(pseudoNodes);
		return all;
	}

	/**
	 * @return all edges that this reaction contains collected and inserted into a hashset <GraphicalEdge>
	 */
	public HashSet getEdges()
	{
		// collect all edges of this reaction
		// iterate over the edge sets of the mapping and add them to one hashset
		Collection c = edges.values();
		// Capacity is twice the number of start nodes. An edge found under two keys is collected
		// once.
		HashSet all = new HashSet(c.size() * 2);
		Iterator sets = c.iterator();

		while (sets.hasNext())
		{
			// Every map value must be a HashSet, or this cast throws.
			all.addAll((HashSet) sets.next());
		}

		return all;
	}

	/**
	 * adds an edge to the mapping
	 */
	public void addEdge(GraphicalEdge e)
	{
		// Edges are grouped by start node. An existing set is reused, so edges accumulate. Adding
		// an edge already in the set has no effect.
		GraphicalNode start;
		HashSet edgeList = null;
		Object tmp = null;

		// take start coordinates
		start = e.getStartNode();

		// find/create HashSet for the start coords
		tmp = edges.get(start);

		if (tmp == null) edgeList = new HashSet(2);
		else edgeList = (HashSet) tmp;

		// add edge to list
		edgeList.add(e);

		// add hashset under the coords into the mapping
		edges.put(e.getStartNode(), edgeList);
		inverseEdges = null;
	}

	/**
	 * finds the edges that have a specified node as a start 
	 * @param pos node that is the start of all wanted edges
	 * @return all edges leaving this node as HashSet or null
	 */
	public HashSet getEdgesWithStartPoint(GraphicalNode pos)
	{
		// Returns the live set, or null when no edge starts at pos. After removeEdge empties a
		// set, this returns an empty set instead of null.
		HashSet edgeList = null;
		Object tmp = null;

		// find HashSet for the start coords
		tmp = edges.get(pos);

		if (tmp != null) edgeList = (HashSet) tmp;

		return edgeList;
	}

	/**
	 * @return the id of this reaction
	 */
	public String getID()
	{
		return id;
	}

	/**
	 * Lists each category's nodes, each followed by the edges starting at it. An edge whose start
	 * node is in none of the four lists is not printed. A null list prints only its heading.
	 */
	public String toString()
	{
		String gr = "Reaction: \n";
		HashSet edgeList = null;
		Iterator e;
		GraphicalNode n;
		Object edgeListPos = null;

		gr += "Substrates:\n";

		if (substrates != null)
		{
			for (int i = 0; i < substrates.size(); i++)
			{
				n = (GraphicalNode) substrates.get(i);
				gr += n.toString();

				// get edges with current
				edgeListPos = edges.get(n);

				if (edgeListPos != null)
				{
					edgeList = (HashSet) edgeListPos;
					e = edgeList.iterator();

					while (e.hasNext())
					{
						gr += "\nedge:  " + ((GraphicalEdge) e.next()).toString();
					}
				}
			}
		}

		gr += "\nProducts:\n";

		if (products != null)
		{
			for (int i = 0; i < products.size(); i++)
			{
				n = (GraphicalNode) products.get(i);
				gr += n.toString();

				// get edges with current
				edgeListPos = edges.get(n);

				if (edgeListPos != null)
				{
					edgeList = (HashSet) edgeListPos;
					e = edgeList.iterator();

					while (e.hasNext())
					{
						gr += "\nedge:  " + ((GraphicalEdge) e.next()).toString();
					}
				}
			}
		}

		gr += "\nModifiers:\n";

		if (modifiers != null)
		{
			for (int i = 0; i < modifiers.size(); i++)
			{
				n = (GraphicalNode) modifiers.get(i);
				gr += n.toString();

				// get edges with current
				edgeListPos = edges.get(n);

				if (edgeListPos != null)
				{
					edgeList = (HashSet) edgeListPos;
					e = edgeList.iterator();

					while (e.hasNext())
					{
						gr += "\nedge:  " + ((GraphicalEdge) e.next()).toString();
					}
				}
			}
		}

		gr += "\nPseudoNodes:\n";

		if (pseudoNodes != null)
		{
			for (int i = 0; i < pseudoNodes.size(); i++)
			{
				n = (GraphicalNode) pseudoNodes.get(i);
				gr += n.toString();

				// get edges with current
				edgeListPos = edges.get(n);

				if (edgeListPos != null)
				{
					edgeList = (HashSet) edgeListPos;
					e = edgeList.iterator();

					while (e.hasNext())
					{
						gr += "\nedge:  " + ((GraphicalEdge) e.next()).toString();
					}
				}
			}
		}

		gr += "\n";
		return gr;
	}

	/**
	 * @return true or false related to whether this graphical reaction description is of a reversible reaction
	 */
	public boolean isReversible()
	{
		return reversible;
	}

	/**
	 * adds an edge to the mapping
	 */
	public static void addEdgeElement(HashMap map, GraphicalEdge e)
	{
		GraphicalNode start;
		HashSet edgeList = null;
		Object tmp = null;

		// take start coordinates
		start = e.getStartNode();

		// find/create HashSet for the start coords
		tmp = map.get(start);

		if (tmp == null) edgeList = new HashSet(2);
		else edgeList = (HashSet) tmp;

		// add edge to list
		edgeList.add(e);

		// add hashset under the coords into the mapping
		map.put(e.getStartNode(), edgeList);
	} // end of addEdgeElement

	/**
	 * as the edges are allready organized as a hashmap it is possible but somehow expensive to query for all edges that
	 * have a specific endnode. This method creates for each node in the network all edges that end on this node.
	 * 
	 * @return inverse hashmap with endnodes as keys and as values a set of edges for each node.
	 */
	public HashMap createEndNodeMap()
	{
		// Keys are end nodes. Each edge appears once, since it comes from the set built by
		// getEdges.
		HashMap m = new HashMap(edges.size());
		HashSet edgeSet = null;
		HashSet allEdges = getEdges();
		Iterator es = allEdges.iterator();
		GraphicalNode endNode;
		GraphicalEdge e;

		while (es.hasNext())
		{
			e = (GraphicalEdge) es.next();
			endNode = e.getEndNode();

			// All edges with the same end node share one set, which is reused once created.
			if (m.containsKey(endNode))
			{
				edgeSet = (HashSet) m.get(endNode);
			}
			else
			{
				edgeSet = new HashSet();
			}
			edgeSet.add(e);
			m.put(endNode, edgeSet);
		}
		return m;
	}

	/**
	 * finds the edges that have a specified node as an endpoint. The inverse mapping is built on first use.
	 * 
	 * @param pos node where the wanted edges end
	 * @return all edges ending at this node as HashSet or null
	 */
	public HashSet getEdgesWithEndNode(GraphicalNode pos)
	{
		HashSet edgeList = null;
		Object tmp = null;

		// find HashSet for the end node
		if (inverseEdges == null) inverseEdges = createEndNodeMap();
		tmp = inverseEdges.get(pos);

		if (tmp != null) edgeList = (HashSet) tmp;

		return edgeList;
	}

	/**
	 * removes the specified edge from the set of edges leaving its start node.
	 */
	public void removeEdge(GraphicalEdge e)
	{

		// Does nothing when no edge starts at the edge's start node. A set that becomes empty
		// stays in the map.
		HashSet edgeList = null;
		Object tmp = null;

		// find HashSet for the start coords
		tmp = edges.get(e.getStartNode());

		if (tmp == null)
		{
			return;
		}

		// remove the edge and put the hashset back under the start node
		edgeList = (HashSet) tmp;
		edgeList.remove(e);
		edges.put(e.getStartNode(), edgeList);
		inverseEdges = null;
	} // end removeEdge
}
