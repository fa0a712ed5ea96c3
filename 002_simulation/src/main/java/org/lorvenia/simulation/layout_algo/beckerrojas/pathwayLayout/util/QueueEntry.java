package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util;

import y.base.Node;

/**
 * Holds a node together with a path number and a depth, all set once in the constructor with no
 * setters. toString prints them on one line that ends with a newline.
 */
public class QueueEntry {
    
    private int pathNo;
    private int depth;
    private Node node;
    
    public QueueEntry(int pathNo, Node node, int depth ) {
        this.pathNo = pathNo;
        this.node = node;
        this.depth = depth;
    }
    
    public int getPathNo() { return pathNo; }
    public int getDepth() { return depth; }
    public Node getNode() { return node; }
    
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("node=");
        // Throws NullPointerException if the entry was built with a null node.
        s.append(node.toString());
        s.append(" pathNo=");
        s.append(pathNo);
        s.append(" depth=");
        s.append(depth);
        s.append("\n");
        return s.toString();
    }
    
}
