/*
 * Implements the yFiles NodeCursor interface over a Vector of nodes, using an index pos. The
 * Vector constructor shares the given vector, and the HashSet and ArrayList constructors copy
 * their elements. add appends nodes without moving pos.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import y.base.Node;
import y.base.NodeCursor;

public class NodeCursorImplementation implements NodeCursor {
	Vector v = new Vector();
	int pos;
	
	public NodeCursorImplementation() {
		v.clear();
		pos=0;
	}
	
	public NodeCursorImplementation(Vector v) {
	    this.v = v;
		pos=0;
	}
	
	public NodeCursorImplementation(HashSet n) {
	    v.addAll( n );
	    pos=0;
	}
	
	public NodeCursorImplementation(ArrayList n) {
	    v.addAll( n );
	    pos=0;
	}
	
	public Vector getVector() {
		return v;
	} 
	
	public void add(Node n) {
		v.add(n);
	}
	
	public Node node() {
		// Throws ArrayIndexOutOfBoundsException unless ok() holds.
		return (Node)v.get(pos);
	}
	
	
	public void cyclicNext() {
		// For example, with size 4 and pos 3 the next position is 0. cyclicPrev from pos 0 on an
		// empty vector sets pos to -1, so ok() is false.
		if (pos>=v.size()-1) pos=0;
		else pos++;
	}
	
	public void cyclicPrev() {
		if (pos<=0) pos=v.size()-1;
		else pos--;
	}
	
	public boolean ok() {
		return ((0 <= pos)&&(pos<v.size()));
	}
	
	public void next() {
		// next and prev may leave the valid range; iteration loops stop on ok().
		pos++;
	}
	
	public void prev() {
		pos--;
	}
	
	public void toFirst() {
		pos=0;
	} 
	
	public void toLast() {
		pos=v.size()-1;
	}
	
	public Object current() {
		return node();
	}
	
	public int size() {
	    return v.size();
	}
	
	public String toString() {
	    String s = "";
	    for (int i=0; i<v.size(); i++) {
	        s += v.get(i).toString()+";";
	    }
	    return s;
	}
}
