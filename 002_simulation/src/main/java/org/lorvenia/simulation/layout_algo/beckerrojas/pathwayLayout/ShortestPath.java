package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.util.HashMap;
import java.util.HashSet;

import y.base.Node;
import y.base.NodeCursor;

/**
 * Finds a path from the start node to the end node over the given node array, with every edge
 * weighing 1.
 */
public class ShortestPath {
    /**
     * Index 0 is always the start. Seeding and the final walk back both end there, not at
     * startNode's own index.
     */
    private final short start = 0;
    
    private Node[] nodes;
    private Node startNode;
    private Node endNode;
    private HashMap nodeToArrayNumber = new HashMap();
    private HashSet bestpath = new HashSet();
    private int[] distance;
    private short[] predecessor;
    private short k;

    public ShortestPath( Node[] nodes, Node start, Node end ) {
        this.nodes = nodes;
        // Indices are kept in shorts, so the array may hold at most 32767 nodes.
        this.k = (short)nodes.length;
        System.out.println("SP: size="+k);
        distance = new int[k];
        predecessor = new short[k];
        this.startNode = start;
        this.endNode = end;
        // Counting down means that for a node listed twice, the lowest index is the one kept.
        for (int i=k-1; i>=0; i--) nodeToArrayNumber.put( nodes[i], new Integer(i) );
        
        System.out.println("SP:  nodeToArrayNumber="+nodeToArrayNumber);
    }
    
    public void initialiseSingleSource() {
        for (int i=k-1; i>=0; i--) {
            // Unreached nodes start at Integer.MAX_VALUE, so any reached distance beats them in
            // relax. Unreached nodes are never relaxed from, so MAX_VALUE + 1 is never computed.
            distance[i] = Integer.MAX_VALUE;
            predecessor[i] = 0;
        }
        
        // Neighbours of the start node are seeded with distance 1 directly; only nodes in the
        // array are counted.
        NodeCursor nc = startNode.neighbors();
        nc.toFirst();
        while ( nc.ok() ) {
            if ( nodeToArrayNumber.containsKey( nc.node() ) ) {
                Integer nr = (Integer)nodeToArrayNumber.get( nc.node() );
                System.out.println("SP:  nr="+nr);
                distance[nr.shortValue()] = 1;
            }
            nc.next();
        }
        distance[start] = 0;
        predecessor[start] = -1;
    }

    public void relax( short u, short v ) {
        if ( distance[u] == Integer.MAX_VALUE ) return;
        int dist = distance[u] + 1;
        System.out.println("SP: v="+v+" old dist="+distance[v]+" new distance="+dist);
        // Keeps the smaller distance. For example, an old distance of 3 and a new one of 2 replaces
        // it.
        if ( distance[v] > dist ) {
            distance[v] = dist;
            predecessor[v] = u;
        }
    }
    
    public HashSet getBestPath() {
        bestpath.clear();
        initialiseSingleSource();
        // relax the edges of every node except the start node
        for ( short source = 1; source < nodes.length; source++ ) {
            // every successor is the succ and pred of the source node
            NodeCursor nc = nodes[source].neighbors();
            // get first successor
            System.out.println("SP: u="+source);
            nc.toFirst();
            while ( nc.ok() && !nodeToArrayNumber.containsKey( nc.node() ) )
                nc.next();
            
            Integer v = nc.ok() ? (Integer)nodeToArrayNumber.get( nc.node() ) : new Integer(-1);
            // -1 marks the end of this node's neighbours in the array.
            while ( v.shortValue() > -1 ) {
                System.out.println("SP: while v="+v);
                relax( source, v.shortValue() );
                nc.next();
                while ( nc.ok() && !nodeToArrayNumber.containsKey( nc.node() ) ) 
                    nc.next();
                if ( nc.ok() ) v = (Integer)nodeToArrayNumber.get( nc.node() );
                else v = new Integer(-1);
            }
        }
        
        // walk back from the end node along the predecessors
        short e = new Short( ((Integer)nodeToArrayNumber.get(endNode)).shortValue() ).shortValue();
        // Predecessors default to 0, so a node never relaxed leads straight back to the start.
        while ( e != start ) {
            System.out.println("SP: bestpath add="+e);
            bestpath.add(new Integer(e));
            e = predecessor[e];
        }
        bestpath.add(new Integer(start));
        return bestpath;
    }
    
    public HashSet getBestpath() { return this.bestpath; }
    public int getDistance( short v ) { return distance[v]; }
    public int getArrayIndex( Node n ) { return ((Integer)nodeToArrayNumber.get(n)).intValue(); }
}
