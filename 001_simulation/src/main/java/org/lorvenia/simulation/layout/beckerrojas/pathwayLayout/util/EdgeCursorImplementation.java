package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util;

import java.util.Vector;

import y.base.Edge;
import y.base.EdgeCursor;

/**
 * Implementation of the edgecursor vector
 */
public class EdgeCursorImplementation implements EdgeCursor {
    //vector of edges in the cursor
    Vector v;
    //actual position of the cursor
    int pos;


    /**
     * constructor
     *
     * @param v initiating vector with given edges
     */
    public EdgeCursorImplementation(Vector v){
        // The given vector is kept as is, so add() and later changes by the caller both affect the
        // same vector.
        this.v = v;
        pos=0;
    }

    public Vector getVector(){
        return v;
    }

    /**
     * method to add an edge
     *
     * @param edge edge to add
     */
    public void add(Edge edge){
        v.add(edge);
    }

    /**
     * method to get the actual edge
     *
     * @return edge
     */
    public Edge edge(){
        // Throws ArrayIndexOutOfBoundsException when ok() is false, for example after next() past
        // the last edge.
        return (Edge)v.get(pos);
    }

    /**
     * method to go one step forward if it is at the
     * end of the  vector go to the first position
     */
    public void cyclicNext(){
        // On an empty vector, size()-1 is -1, so pos becomes 0 and ok() stays false.
        if(pos>=v.size()-1)pos=0;
        else pos++;
    }


    /**
     * method to go one step backward if it is at the
     * start of the vector go to the last position
     */
    public void cyclicPrev(){
        // On an empty vector, this sets pos to -1.
        if(pos<=0)pos=(v.size()-1);
        else pos--;
    }


    /**
     * method to check if the cursor is in the range of the vector
     *
     * @return true if in the range otherwise false
     */
    public boolean ok(){
        return (pos>=0) && (pos<=v.size()-1);
    }

    /**
     * method to go one step further
     */
    public void next(){
        // Does not wrap or clamp; check ok() before calling edge().
        pos++;
    }

    /**
     * method to go one step back
     */
    public void prev(){
        pos--;
    }

    /**
     * method to go to the first position
     */
    public void toFirst(){
        pos=0;
    }

    /**
     * method to go at the end of the vector
     */
    public void toLast(){
        // On an empty vector, pos becomes -1, so ok() is false.
        pos=(v.size()-1);
    }

    /**
     * method to get the object at the actual position
     */
    public Object current(){
        return edge();
    }

    /**
     * method to get the number of objects in the cursor
     *
     * @return number of objects in the vector
     */
    public int size(){
        return v.size();
    }

    /**
     * method to print the cursor
     */
    public String toString(){
        String s = "";
        for(int i=0;i<v.size();i++)s+=v.get(i).toString()+";";
        return s;
    }
}
