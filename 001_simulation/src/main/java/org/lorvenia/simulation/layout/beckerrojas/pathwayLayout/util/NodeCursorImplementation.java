package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import y.base.Node;
import y.base.NodeCursor;

/**
 * Implementation of the nodecursor vector
 */
public class NodeCursorImplementation implements NodeCursor {
    //vector of nodes in the cursor
    Vector v = new Vector();
    //actual position of the cursor
    int pos;


    /**
     * constructor
     *
     * @param v initiating vector with given nodes
     */
    public NodeCursorImplementation(Vector v){
        // This replaces the field's initial empty vector with the caller's vector, so both share
        // the same vector.
        this.v = v;
        pos=0;
    }


    /**
     * constructor
     * creates a cursor with all nodes in the set
     * @param set set with all nodes to be added
     */
    public NodeCursorImplementation(HashSet set){
        // Nodes are appended to the field's own new vector. The order follows the HashSet's
        // iteration order, which is not defined.
        Iterator it = set.iterator();
        while(it.hasNext()){
            v.addElement(it.next());
        }
        pos=0;
    }


    /**
     * constructor to create a NodeCursor out of a Array List,
     * the nodes are taken in reverse order
     *
     * @param list list with the nodes
     */
    public NodeCursorImplementation(ArrayList list){
        // Reversed: a list [a, b, c] gives a cursor over c, b, a, starting at c.
        for(int i=list.size()-1;i>=0;i--){
            v.addElement(list.get(i));
        }
        pos=0;
    }

    public Vector getVector(){
        return v;
    }

    /**
     * method to add a node
     *
     * @param node node to add
     */
    public void add(Node node){
        v.add(node);
    }

    /**
     * method to get the actual node
     *
     * @return node node at the current position
     */
    public Node node(){
        // Throws ArrayIndexOutOfBoundsException when ok() is false.
        return (Node)v.get(pos);
    }

    /**
     * method to go one step forward if it is at the
     * end of the  vector go to the first position
     */
    public void cyclicNext(){
        // On an empty vector, pos becomes 0 and ok() remains false.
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
        // No bounds check is made here; callers test ok() before reading node().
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
        // On an empty vector, pos becomes -1.
        pos=(v.size()-1);
    }

    /**
     * method to get the object at the actual position
     */
    public Object current(){
        return node();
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
