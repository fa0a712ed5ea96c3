package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.view.Graph2D;

/** PathwayLayouter is a layout algorithm for pathway graphs.
  * It extends CanonicMultiStageLayouter (core stub of the layout algorithm).
  * Cycles and hierarchies are represented by supernodes which stand for
  * their subgraphs; the supernodes are later replaced by the subgraphs again.
  */

public class PathwayLayouter extends CanonicMultiStageLayouter {

  // keep track of which supernode is which subgraph
  Hashtable superMap;
  private HashSet foundCycles = null;
  private HashSet foundHiers = null;
  private LayoutTools layoutTools = null;



  /**
   * This method replaces any super node by the subgraph it represents.
   * The nodes are visited in the order given by uorder.
   * A replaced cycle is rotated if one of its edges to a neighbouring
   * cycle or hierarchy crosses the cycle's own edges.
   * @param graph is the diagram whose nodes are replaced if they are supernodes
   *         this method works only for one level,
   *         this means, that this method shall be called as many times as
   *         there are supergraphs
   * @param uorder nodes of the original graph order
   * @param subgraphMap maps nodes to the subgraphs they belong to
   */
  void replaceSuperNodes(Graph2D graph, Vector uorder,HashMap subgraphMap){
    System.err.println("PL: replaceSuperNodes(..) started");
    System.err.println("PL: entered replaceSuperNodes for "+uorder);
    for(int i=0;i<uorder.size();i++){
      Node orig= (Node) uorder.get(i);
      // foundCycles, foundHiers, layoutTools and superMap have to be set before this runs; only
      // nodes stored as keys in superMap, as makeSuperNode stores them, are replaced.
      if(superMap.containsKey(orig)){
        System.err.println(orig+" is a supernode!");
        Subgraph subgraph=(Subgraph)superMap.get(orig);
        // The supernode's center has to be read here, before removeNode below deletes the node
        // from the graph.
        subgraph.moveTo(graph.getCenterX(orig), graph.getCenterY(orig));

        System.err.println("PL: replace it by "+subgraph);


        // Once the entry is gone, a later call with the same order passes over this node, because
        // it is no longer found in superMap.
        superMap.remove(orig);
        graph.removeNode(orig);

        System.err.println("PL: supernode replaced");
        System.err.println("PL: is cycle="+foundCycles.contains(subgraph));
        System.err.println("PL: is hiers="+foundHiers.contains(subgraph));
        // Only cycles are rotated, and only when a subgraphMap is given; hierarchies stay
        // unrotated at the supernode's former center.
        if (foundCycles.contains(subgraph)) {
          if (subgraphMap!=null) {
            int linesCross=0;
            double preferredLine1=0,preferredLine2=0,preferredLine3=0,preferredLine4=0;
            EdgeCursor ee=subgraph.incomingEdges();
            for (;ee.ok();ee.next()) {
              Node m=ee.edge().target();
              Subgraph s=(Subgraph)subgraphMap.get(ee.edge().source());
              // Edges whose other end lies outside any mapped cycle or hierarchy are skipped; a
              // node absent from subgraphMap yields null, which neither set contains.
              if (foundHiers.contains(s)||foundCycles.contains(s)) {
              linesCross=
                                                     layoutTools.
                                                            countEdgeIntersections(
                                                            graph, ee.edge(),
                                                            subgraph.edgesList(),
                                                            0,
                                                            0);
                if (linesCross>0) {


                                      Point2D.Double centerSubgraphIntersectionPoint=
                                      layoutTools.calculateCenterOfMass(graph,subgraph,s);
                                      Geometry geoCurrent=subgraph.getGeometry();
                                      double angle=layoutTools.calcAngle(graph,subgraph,geoCurrent,s);
                                      Geometry geoLast=s.getGeometry();

                                      double newAngle=layoutTools.calculateRotateAngle(centerSubgraphIntersectionPoint
                                                                                  ,geoLast.width,geoLast.height,angle);

                                      layoutTools.rotate(graph, subgraph, geoCurrent, newAngle);

                  // Only the first crossing incoming edge leads to a rotation; the outgoing loop
                  // below may still rotate the same cycle once more.
                  break;
                }
                // once an intersection has been found and handled,
                // no more searching is needed.
              } else {
                continue;
              }
            }
            ee=subgraph.outgoingEdges();
            for (;ee.ok();ee.next()) {
              Node n=ee.edge().source();
              // This loop repeats the incoming case with the edge's target as the neighbouring
              // subgraph, again with at most one rotation.
              Subgraph s=(Subgraph) subgraphMap.get(ee.edge().target());
              if(foundHiers.contains(s) || foundCycles.contains(s)){
              linesCross=
                                                     layoutTools.
                                                            countEdgeIntersections(
                                                            graph,
                                                            ee.edge(),
                                                            subgraph.edgesList(),
                                                            0,
                                                            0);
                  if (linesCross>0) {

                                      Point2D.Double CD=layoutTools.calculateCenterOfMass(graph,subgraph,s);
                                      Geometry geoCurrent=subgraph.getGeometry();
                                      double angle=layoutTools.calcAngle(graph,subgraph,geoCurrent,s);
                                      Geometry geoLast=s.getGeometry();
                                      double newAngle=layoutTools.calculateRotateAngle(CD,geoLast.width,geoLast.height,angle);
                                      layoutTools.rotate(graph, subgraph, geoCurrent, newAngle);



                  break;

                }
                // once an intersection has been found and handled,
                // no more searching is needed.
              } else {
                continue;
              }
            }
          }


        }

      }
      System.err.println("PL: replaceSuperNodes(..) finshed");
    }
  }


  /** method rotates the subgraph represented by the supernode cNode about its
   *  center by the angle between cNode and the intersection point, printing
   *  gnuplot debug output before and after the rotation.
   */
  protected void rotateSubgraph(Graph2D graph, Node cNode, Subgraph subgraph,Point2D.Double intersectionPoint){
    System.err.println("PL: rotateSubgraph started");
    Geometry geometry=subgraph.getGeometry();
    // This output and the similar lines below form gnuplot labels, plot commands and data, printed
    // once before and once after the rotation.
    System.err.println("\n rotate subgraph:");
                NodeCursor nc=subgraph.nodes();
                for(nc.toFirst();nc.ok();nc.next()){
                      System.err.println("set label \""+nc.node()+"v\" at "+
                      graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
                }
                      System.err.println("set label \"M\" at "+
                      geometry.x+","+geometry.y);

    // geometry.x and geometry.y serve as the subgraph's center, the same point makeSuperNode uses
    // as the supernode's center.
    double angle_node=Math.atan2(graph.getCenterY(cNode)-geometry.y,
                                 graph.getCenterX(cNode)-geometry.x);

    // When no point is passed, the last intersection point held by layoutTools is used instead.
    if(intersectionPoint==null)intersectionPoint=layoutTools.getLastIntersectionPoint();

    System.err.println("set label \"IntP\" at "+
                      intersectionPoint.getX()+","+intersectionPoint.getY());
    System.err.println("plot \"nodes.dat\" using 2:3\n");
    System.err.println("# subgraph node: \tx: \ty:");
    for(nc=subgraph.nodes(),nc.toFirst();nc.ok();nc.next()){
          System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+
                  graph.getCenterY(nc.node()));
    }
    System.err.println("M \t"+geometry.x+"\t"+geometry.y);
     System.err.println("IntP\t"+intersectionPoint.getX()+"\t"+
                      intersectionPoint.getY()+"\n");

    double angle_IPoint=Math.atan2(intersectionPoint.getY()
                                   -geometry.y,intersectionPoint.getX()
                                   -geometry.x);

    System.err.println("PL:  cycleNode="+cNode+
                      " x="+graph.getCenterX(cNode)+
                      " y="+graph.getCenterY(cNode)+
                      " angleNode="+Math.toDegrees(angle_node)+"");
    System.err.println("PL:  intPoint="+intersectionPoint+
                      " angle="+Math.toDegrees(angle_IPoint));
    // Rotating by the difference of the two angles turns the direction from the center towards
    // cNode onto the direction towards the intersection point; e.g. cNode at 0 degrees and the
    // point at 90 degrees give a quarter turn.
    layoutTools.rotate(graph,subgraph, geometry, angle_IPoint-angle_node);
    System.err.println("\n# subgraph:");
                for(nc=subgraph.nodes(),nc.toFirst();nc.ok();nc.next()){
                      System.err.println("set label \""+nc.node()+"\" at "+
                      graph.getCenterX(nc.node())+","+graph.getCenterY(nc.node()));
                }
                      System.err.println("set label \"M\" at "+
                      geometry.x+","+geometry.y);

    System.err.println("plot \"nodes.dat\" using 2:3\n");
    System.err.println("# subgraph node: \tx: \ty:");
    for(nc=subgraph.nodes(),nc.toFirst();nc.ok();nc.next()){
          System.err.println(nc.node()+"\t"+graph.getCenterX(nc.node())+"\t"+
          graph.getCenterY(nc.node()));
      }
    System.err.println("M \t"+geometry.x+"\t"+geometry.y);
    System.err.println("PL: rotateSubgraph finished");
    return;
  }


 /**
  * creates a super node for the specified subgraph and returns its node.
  * The rest of the information about the subgraph is stored in a hashmap
  * in which the node
  * is the key and the whole prior information of the subgraph is object.
  */
  static int s=1;
  public  Node makeSuperNode(Graph2D graph, Subgraph sGraph) {
    System.err.println("PL: makeSuperNode(..) started");
    System.err.println("PL: entered makeSuperNode of "+sGraph);

    EdgeCursor edges = sGraph.outgoingEdges();
    EdgeCursor incomingEdges = sGraph.incomingEdges();
    Node node = graph.createNode();



    Geometry box=sGraph.getGeometry();

    System.err.println("PL: subgraph w="+box.width+" h="+box.height+" x="+box.x+" y="+box.y);
    // The condition reduces to "a hierarchy that is not a cycle": such a node keeps the subgraph's
    // width and height, while cycles and all other subgraphs get a square with the longer side,
    // e.g. a 40 by 20 box gives a 40 by 40 node.
    if(!foundCycles.contains(sGraph) && (foundCycles.contains(sGraph) || foundHiers.contains(sGraph))){
         graph.setSize(node, box.width,box.height);
    } else if(box.width>=box.height){
         graph.setSize(node, box.width,box.width);
    } else {
         graph.setSize(node, box.height,box.height);
    }

    graph.setCenter(node,box.x,box.y);


   superMap.put(node,sGraph);//stack subgraph sGraph with node as key
   // The counter is static, so the numbering continues across all layouter instances and graphs.
   graph.setLabelText(node,"s"+(s++));//label node with "s"+consecutive number

    // Every edge leaving or entering the subgraph gets its own new edge at the supernode, so
    // several edges to the same outside node become parallel edges.
    edges.toFirst();
    while(edges.ok()){
      graph.createEdge(node,edges.edge().target());
      edges.next();
    }
    incomingEdges.toFirst();
    while(incomingEdges.ok()) {
      graph.createEdge(incomingEdges.edge().source(),node);
      incomingEdges.next();
    }
    System.err.println(node+"-->"+sGraph);
    System.err.println("PL: makeSuperNode(..) finshed");
    return node;
  }




 /** returns true if (this) EdgeLayouter has a core that actually performs
  * calculations during the {@link #doLayout} stage.
  * @return  true if there is a core that performs calculations during the
  * {@link #doLayout} stage.
  */
  public boolean canLayoutCore (LayoutGraph graph) {
    // With false here, the core stage does no layout work, which matches the empty doLayoutCore
    // below.
    return false;
  }

  /** This is an empty implementation.
  */
  public void doLayoutCore (LayoutGraph graph) {

  }


}
