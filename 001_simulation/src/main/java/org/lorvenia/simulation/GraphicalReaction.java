package org.lorvenia.simulation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/*
* this class deals with a model of a reaction.
* You can access the elements via four different defined vectors.
* there are also edges but they serve to illustrate how to draw a reaction they are not part 
* of the simulator as those elements already defined in the four vectors represent the model.
* Note: the edge data structure contains graphical elements.
*/


public class GraphicalReaction{
	
	private Vector substrates;
	private Vector products;
	private Vector modifiers;
	private Vector pseudoNodes;
	
	/*
	* the edge information is stored in a hash map:
	* the key is the start element the value is a set of edges
	*/ 
	private HashMap edges;	//graphicaledge HashSet elements to each key-startnode

	private HashMap inverseEdges=null;

	private boolean reversible=false;
	private String id;

	public GraphicalReaction(){

		substrates=new Vector(3,3);
		products=new Vector(3,3);
		modifiers=new Vector(1,2);
		pseudoNodes=new Vector(2);
		edges=new HashMap(8);
	}


	/**
	 * Copies each Vector and the map, but the HashSet values stay shared with the argument map. A
	 * null argument leaves that field null, unlike the no-arg constructor.
	 */
	public GraphicalReaction(String id,Vector substrates,Vector products,Vector modifiers,Vector pseudoNodes,HashMap edges){
		this.id=id;
		if(substrates!=null)this.substrates=new Vector(substrates);
		if(products!=null)this.products=new Vector(products);
		if(modifiers!=null)this.modifiers=new Vector(modifiers);
		if(pseudoNodes!=null)this.pseudoNodes=new Vector(pseudoNodes);
		if(edges!=null)this.edges=new HashMap(edges);
	}

	public Vector getSubstrates(){
		return substrates;
	}
	public void setSubstrates(Vector substrates){
		this.substrates=substrates;
	}
	public Vector getProducts(){
		return products;
	}
	public void setProducts(Vector products){
		this.products=products;
	}

	public Vector getModifiers(){
		return modifiers;
	}
	public void setModifiers(Vector modifiers){
		this.modifiers=modifiers;
	}

	public Vector getPseudoNodes(){
		return pseudoNodes;
	}
	public void setPseudoNodes(Vector pn){
		pseudoNodes=pn;
	}

	/*
	* returns substrates, products, modifiers and pseudo nodes combined in one vector.
	*/ 
	public Vector getNodes(){
		Vector nodes = new Vector(substrates);
		nodes.addAll(products);
		nodes.addAll(modifiers);
		nodes.addAll(pseudoNodes);
	
		return nodes;
	}

	/*
	* returns all edge elements in this model.
	*/ 
	public HashSet getEdges(){
		Collection allSets=edges.values();
		HashSet set=new HashSet(allSets.size()*2);
		Iterator it = allSets.iterator();
		while(it.hasNext()){
			set.addAll((HashSet)it.next());
		}
		
		return set;
	}

	/*
	* stores all edges elements in the model.
	*/ 
	public void addEdge(GraphicalEdge edge){
		HashSet set=null;
		Object obj=edges.get(edge.getStartNode());
		if(obj==null){
			set=new HashSet(2);
		}
		else{
			set=(HashSet)obj;
		}
		set.add(edge);
		edges.put(edge.getStartNode(),set);
		inverseEdges=null;
	}

	/*
	* returns all edges with the startpoint n.
	*/
	public HashSet getEdgesWithStartPoint(GraphicalNode n){
		Object obj=edges.get(n);
		HashSet set=null;
		if(obj!=null){
			set=(HashSet)obj;
		}
		return set;
	}

	public String getID(){	
		return id;
	}

	/**
	 * Only edges whose start node is listed in one of the four vectors are printed.
	 */
	public String toString(){
		String s="Reaction: \n";		
		HashSet set=null;
		Object obj=null;
		s+="Substrates:\n";
		if(substrates!=null)
			for(int i=0;i<substrates.size();i++){
				GraphicalNode grNode=(GraphicalNode)substrates.get(i);
				s+=grNode.toString();									
				obj=edges.get(grNode);
				if(obj!=null){
					set=(HashSet)obj;
					Iterator it = set.iterator();
					while(it.hasNext()){
						s+="\nedge:  "+((GraphicalEdge)it.next()).toString();
					}
				}
			}
		s+="\nProducts:\n";
		if(products!=null)
			for(int i=0;i<products.size();i++){
				GraphicalNode grNode=(GraphicalNode)products.get(i);
				s+=grNode.toString();									
				obj=edges.get(grNode);
				if(obj!=null){
					set=(HashSet)obj;
					Iterator it = set.iterator();
					while(it.hasNext()){
						s+="\nedge:  "+((GraphicalEdge)it.next()).toString();
					}
				}
			}
		s+="\nModifiers:\n";
		if(modifiers!=null)
			for(int i=0;i<modifiers.size();i++){
				GraphicalNode grNode=(GraphicalNode)modifiers.get(i);
				s+=grNode.toString();		
				
				obj=edges.get(grNode);
				if(obj!=null){
					set=(HashSet)obj;
					Iterator it = set.iterator();
					while(it.hasNext()){
						s+="\nedge:  "+((GraphicalEdge)it.next()).toString();
					}
				}
			}
		s+="\nPseudoNodes:\n";
		if(pseudoNodes!=null)
			for(int i=0;i<pseudoNodes.size();i++){
				GraphicalNode grNode=(GraphicalNode)pseudoNodes.get(i);
				s+=grNode.toString();					
				obj=edges.get(grNode);
				if(obj!=null){
					set=(HashSet)obj;
					Iterator it = set.iterator();
					while(it.hasNext()){
						s+="\nedge:  "+((GraphicalEdge)it.next()).toString();
					}
				}
			}
		s+="\n";	

		return s;
	}

	public boolean isReversible(){
		return reversible;
	}
	
	/**
	 * Same grouping as addEdge but on a caller's map, e.g. to build the edges argument for the
	 * constructor.
	 */
	public static void addEdgeElement(HashMap edgeMap,GraphicalEdge edge){
		HashSet set=null;
		Object obj=edgeMap.get(edge.getStartNode());
		if(obj==null){
			set=new HashSet(2);
		}
		else{
			set=(HashSet)obj;
		}
		set.add(edge);
		edgeMap.put(edge.getStartNode(),set);
	}

	/**
	 * Inverse of the edge map: each end node maps to the set of edges ending there.
	 */
	public HashMap createEndNodeMap(){
		HashMap endNodeMap = new HashMap(this.edges.size());
		Iterator it = getEdges().iterator();
		while(it.hasNext()){
			GraphicalEdge edge = (GraphicalEdge)it.next();
			GraphicalNode endNode = edge.getEndNode();
			HashSet edges;
			if(endNodeMap.containsKey(endNode)){
				edges = (HashSet)endNodeMap.get(endNode);
			}else{
				edges = new HashSet();
			}
			edges.add(edge);
			endNodeMap.put(endNode,edges);
		}
		return endNodeMap;
	}

	public HashSet getEdgesWithEndNode(GraphicalNode n){
		// The map is built on the first call and reused until an edge is added.
		if(inverseEdges==null)inverseEdges=createEndNodeMap();
		Object obj=inverseEdges.get(n);
		HashSet set=null;
		if(obj!=null){
			set=(HashSet)obj;
		}
		return set;
	}

}
