/*
 * Implements the yFiles EdgeCursor interface over a Vector of edges, using an index pos. The
 * Vector constructor shares the caller's vector, while the HashSet constructor copies the set in
 * its iteration order.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util;

import java.util.HashSet;
import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;

public class EdgeCursorImplementation implements EdgeCursor {
	Vector v = new Vector();
	int pos;
	
	public EdgeCursorImplementation(Vector v) {
	    this.v = v;
		pos=0;
	}
	
	public EdgeCursorImplementation(HashSet c) {
	    v.addAll( c );
	    pos=0;
	}
	
	public Vector getVector() {
		return v;
	} 
	
	public void add(Edge e) {
		v.add(e);
	}
	
	public Edge edge() {
		// Throws ArrayIndexOutOfBoundsException when ok() is false.
		return (Edge)v.get(pos);
	}
	
	
	public void cyclicNext() {
		// Wraps at the ends. For example, with size 3 and pos 2 the next position is 0. With an
		// empty vector pos becomes 0 and ok() stays false.
		if (pos>= v.size()-1) pos=0;
		else pos++;
	}
	
	public void cyclicPrev() {
		if (pos<=0) pos=v.size()-1;
		else pos--;
	}
	
	public boolean ok() {
		return ((0 <= pos)&&(pos<=v.size()-1));
	}
	
	public void next() {
		// Steps past either end freely; callers detect the end with ok().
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
		return edge();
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
