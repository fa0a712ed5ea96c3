package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.EdgeCursorImplementation;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout.beckerrojas.pathwayLayout.util.NodeCursorImplementation;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.view.Graph2D;

public class Subgraph
{

  private int             finishTime   = 0;
  private int             discoverTime = 0;
  private NodeCursor      subGraph;
  private Graph2D         g;

  /**
   * It holds a copy of the nodes so that the test whether a node is contained
   * or not becomes much faster.
   */
  private HashSet         nodeSet;

  /**
   * compound - nodes duplikates (for copy nodes)
   */
  private Hashtable       doubleedges;
  private Hashtable       doublenodes;
  protected boolean       checkConnectivity = false;

  public Subgraph(Graph2D g, NodeCursor subGraph)
  {
    System.out.println("Subgraph(Graph2D g, NodeCursor subGraph) start");
    this.g = g;
    nodeSet = new HashSet();
    doublenodes = new Hashtable();
    doubleedges = new Hashtable();
    setSubgraph(subGraph);
    System.out.println("Subgraph(Graph2D g, NodeCursor subGraph) end");
  }

  public Subgraph(Graph2D g)
  {
    this(g, g.nodes());
  }


  /**
   * The cursor itself is kept, not copied. Every method rewinds and advances it, so its position
   * is not preserved across calls, and nested loops over subGraph interfere with one another.
   */
  public void setSubgraph(NodeCursor subGraph)
  {
    System.out.println("setSubgraph(NodeCursor subGraph) start");
    this.subGraph = subGraph;
    nodeSet.clear();
    subGraph.toFirst();
    while(subGraph.ok())
    {
      nodeSet.add(subGraph.node());
      subGraph.next();
    }
    System.out.println("setSubgraph(NodeCursor subGraph) end");
  }

  public NodeCursor getSubgraph()
  {
    return subGraph;
  }

  public NodeCursor nodes()
  {
    return getSubgraph();
  }

  public int size()
  {
    return subGraph.size();
  }

  /**
   * Computes strongly connected components in two passes. A directed DFS assigns finish times,
   * every edge of the whole graph is reversed, and a second DFS runs on the reversed graph in
   * decreasing finish order. Each tree of the second pass is one component. The edges are reversed
   * back before returning, so the graph's edge directions are the same afterwards.
   */
  public NodeCursor[] getStronglyConnectedComponents()
  {
    System.out.println("getStronglyConnectedComponents() start");

    /*
     * First find all finish times
     */
    NodeMap finished = computeFinishTimes(true);

    /*
     * Reverse all edges
     */
    reverseEdges(g.edges());

    /*
     * Sort the nodes according to their finish times
     */
    Node[] nodes = new Node[subGraph.size()];
    subGraph.toFirst();
    while(subGraph.ok())
    {
      // Places each node at the slot of its finish time. With three nodes finishing a=0, c=1, b=2
      // the array becomes [a, c, b], and the loop below starts with b.
      nodes[finished.getInt(subGraph.node())] = subGraph.node();
      subGraph.next();
    }
    g.disposeNodeMap(finished);

    Vector SCC = new Vector();
    NodeMap marked = g.createNodeMap();

    for(int i = subGraph.size() - 1; i >= 0; i--)
    {
      if(!marked.getBool(nodes[i]))
      {
        SCC.add(toNodeCursor(DFS(nodes[i], marked, null, null, true)));
      }
    }
    // The direction restore must come after the second DFS, because that DFS has to follow the
    // reversed edges.
    g.disposeNodeMap(marked);
    reverseEdges(g.edges());

    NodeCursor result[] = new NodeCursor[SCC.size()];
    for(int i = 0; i < SCC.size(); i++)
    {
      result[i] = (NodeCursor) SCC.get(i);
    }

    for(int i = 0; i < result.length; i++)
    {
      System.out.println("scc nodecursor i=" + i);
      NodeCursor n = result[i];
      while(n.ok())
      {
        System.out.print(n.node() + ", ");
        n.next();
      }
      System.out.println();
    }

    System.out.println("getStronglyConnectedComponents() end");

    return result;
  }

  /**
   * Treats edges as undirected and follows only nodes in nodeSet. Every returned cursor holds at
   * least its start node.
   */
  public NodeCursor[] getConnectedComponents()
  {
    System.out.println("getConnectedComponents() start");
    Vector CC = new Vector();
    NodeMap marked = g.createNodeMap();
    subGraph.toFirst();

    while(subGraph.ok())
    {
      if(!marked.getBool(subGraph.node()))
      {
        CC.add(toNodeCursor(DFS(subGraph.node(), marked, null, null, false)));
      }
      subGraph.next();
    }
    g.disposeNodeMap(marked);

    NodeCursor result[] = new NodeCursor[CC.size()];
    for(int i = 0; i < CC.size(); i++)
    {
      result[i] = (NodeCursor) CC.get(i);
    }

    for(int i = 0; i < result.length; i++)
    {
      System.out.println("cc nodecursor i=" + i);
      NodeCursor n = result[i];
      while(n.ok())
      {
        System.out.print(n.node() + ", ");
        n.next();
      }
      System.out.println();
    }

    System.out.println("getConnectedComponents() end");
    return result;
  }

  /**
   * Simple helper method which convert the given Vector to a NodeCursor.
   * The nodes have to exist inside graph to result a valid NodeCursor.
   */
  NodeCursor toNodeCursor(Vector nodes)
  {
    return new NodeCursorImplementation(nodes);
  }

  /**
   * Returns only edges whose source and target both lie in the subgraph. Each edge is taken once,
   * from its source's out edges, and self loops are included.
   */
  public EdgeCursor edges()
  {
    System.out.println("edges() start");
    Vector edges = new Vector();

    subGraph.toFirst();
    while(subGraph.ok())
    {
      EdgeCursor outEdges = subGraph.node().outEdges();
      outEdges.toFirst();
      while(outEdges.ok())
      {
        if(nodeSet.contains(outEdges.edge().target()))
        {
          edges.add(outEdges.edge());
        }
        outEdges.next();
      }
      subGraph.next();
    }
    System.out.println("edges() end");
    return new EdgeCursorImplementation(edges);
  }

  public ArrayList edgesList()
  {
    System.out.println("edges() start");
    ArrayList edges = new ArrayList();

    subGraph.toFirst();
    while(subGraph.ok())
    {
      EdgeCursor outEdges = subGraph.node().outEdges();
      outEdges.toFirst();
      while(outEdges.ok())
      {
        if(nodeSet.contains(outEdges.edge().target()))
        {
          edges.add(outEdges.edge());
        }
        outEdges.next();
      }
      subGraph.next();
    }
    System.out.println("edges() end");
    return edges;
  }

  /**
   * created twin to create a layout before the "real" layout.
   * The twin has the same x, y and widht, height properties
   */
  Hashtable twinNodeTable = null;
  Hashtable twinEdgeTable = null;

  /**
   * Builds a separate graph with one node per subgraph node, with the same position and size, and
   * one edge per internal edge. Labels and bend points are not copied. The two tables map each
   * original node and edge to its twin and are replaced on every call.
   */
  public Graph2D createTwin()
  {
    System.out.println("createTwin() start");
    twinNodeTable = new Hashtable();
    twinEdgeTable = new Hashtable();

    Graph2D twinGraph = new Graph2D();
    Node n;
    subGraph.toFirst();
    while(subGraph.ok())
    {
      n = subGraph.node();
      double x = g.getX(n);
      double y = g.getY(n);
      double width = g.getWidth(n);
      double height = g.getHeight(n);
      g.getLabelText(n);

      Node twinNode = twinGraph.createNode();
      twinGraph.setLocation(twinNode, x, y);
      twinGraph.setSize(twinNode, width, height);
      twinNodeTable.put(n, twinNode);
      subGraph.next();
    }
    EdgeCursor edges = (EdgeCursor) edges();
    edges.toFirst();
    while(edges.ok())
    {
      Node source = (Node) twinNodeTable.get(edges.edge().source());
      Node target = (Node) twinNodeTable.get(edges.edge().target());
      Edge twinedge = twinGraph.createEdge(source, target);
      twinEdgeTable.put(edges.edge(), twinedge);
      edges.next();
    } // end of while(edges.ok())

    System.out.println("createTwin() end");
    return twinGraph;
  }

  /**
   * Does nothing until createTwin has been called. The subgraph nodes and internal edges must be
   * the same as at twin creation, otherwise a lookup in the twin tables has no entry.
   */
  public void synchronizeWithTwin(Graph2D twinGraph)
  {
    System.out.println("synchronizeWithTwin(Graph2D twinGraph) start");
    if(twinNodeTable == null || twinEdgeTable == null)
    {
      return;
    }

    subGraph.toFirst();
    while(subGraph.ok())
    {
      Node node = subGraph.node();
      Node twinNode = (Node) twinNodeTable.get(node);
      double x = twinGraph.getX(twinNode);
      double y = twinGraph.getY(twinNode);
      double width = twinGraph.getWidth(twinNode);
      double height = twinGraph.getHeight(twinNode);
      g.setLocation(node, x, y);
      g.setSize(node, width, height);
      subGraph.next();
    }
    EdgeCursor edges = (EdgeCursor) edges();
    edges.toFirst();
    while(edges.ok())
    {
      Edge edge = edges.edge();
      Edge twinedge = (Edge) twinEdgeTable.get(edge);

      // Ports are copied before the bends. The old bends are cleared so the edge ends up with
      // exactly the twin's bend points.
      g.setSourcePointAbs(edge, twinGraph.getSourcePointAbs(twinedge));
      g.setTargetPointAbs(edge, twinGraph.getTargetPointAbs(twinedge));

      EdgeLayout edgelayout = g.getEdgeLayout(edge);
      edgelayout.clearPoints();

      EdgeLayout twinlayout = twinGraph.getEdgeLayout(twinedge);
      for(int i = 0; i < twinlayout.pointCount(); i++)
      {
        YPoint point = twinlayout.getPoint(i);
        edgelayout.addPoint(point.getX(), point.getY());
      } // end of for()
      edges.next();
    } // end of while(edges.ok())

    System.out.println("synchronizeWithTwin(Graph2D twinGraph) end");
    return;
  }

  public void reverseEdges(EdgeCursor ec)
  {
    ec.toFirst();
    while(ec.ok())
    {
      g.reverseEdge(ec.edge());
      ec.next();
    }
  }


  /**
   * The extra boolean parameter should hold true if the edges of the graph should be viewed
   * as directed during the DFS-search. Otherwise it should hold false.
   * It is false when computing cycles or connected components. It is true when computing the
   * finish times before reversing all edges.
   */
  public NodeMap computeFinishTimes(boolean directed)
  {
    System.out.println("computeFinishTimes(boolean directed) start");
    final NodeMap marked = g.createNodeMap();
    final NodeMap finished = g.createNodeMap();
    resetFinishTime();
    subGraph.toFirst();
    while(subGraph.ok())
    {
      if(!marked.getBool(subGraph.node()))
      {
        DFS(subGraph.node(), marked, null, finished, directed);
      }
      subGraph.next();
    }
    g.disposeNodeMap(marked);
    resetFinishTime();
    System.out.println("computeFinishTimes(boolean directed) end");
    return finished;
  }


  protected void resetFinishTime()
  {
    finishTime = 0;
  }


  protected void resetDiscoverTime()
  {
    discoverTime = 0;
  }

  /**
   * The extra boolean parameter should hold true if the edges should be viewed as directed during
   * the depth-first-search. If the edges should be viewed also in the against-direction it should
   * hold false.
   * It is false when computing cycles or connected components and it is true when computing
   * finish times before reversing all edges.
   */

  protected Vector DFS(Node node, NodeMap marked, NodeMap discovered, NodeMap finished, boolean directed)
  {
    marked.setBool(node, true);
    final Vector component;
    component = new Vector();
    component.add(node);
    if(discovered != null)
    {
      discovered.setInt(node, discoverTime++);
    }
    NodeCursor nc;
    if(directed)
    {
      nc = node.successors();
    }
    else
    {
      nc = node.neighbors();
    }

    while(nc.ok())
    {
      if(nodeSet.contains(nc.node()))
      {
        if(!marked.getBool(nc.node()))
        {
          component.addAll(DFS(nc.node(), marked, discovered, finished, directed));
        }
      }
      nc.next();
    }
    if(finished != null)
    {
      finished.setInt(node, finishTime++);
    }
    for(int i = 0; i < component.size(); i++)
    {
      System.out.print(" " + (Node) component.elementAt(i));
    }
    return component;
  }

  public NodeCursor[] getAllCycles()
  {
    return getCycles(false);
  }

  /**
   * Backtracking search. Unmarking a node on return lets it be reached again along other paths, so
   * every simple path from the start is explored, and the running time can grow exponentially with
   * the component size. After the call returns, every node it marked is unmarked again. Because
   * neighbors() is undirected, the node the search just came from is always marked. That edge
   * yields a two-node entry.
   */
  protected void cycleDFS(Node node, NodeMap marked, HashSet curSubGraph, int curDepth, Stack curBranch, Hashtable result, boolean longestOnly)
  {
    marked.setBool(node, true);
    curBranch.push(node);
    NodeCursor nc = node.neighbors();

    Object key;
    while(nc.ok())
    {
      if(curSubGraph.contains(nc.node()))
      {
        if(!marked.getBool(nc.node()))
        {
          cycleDFS(nc.node(), marked, curSubGraph, curDepth + 1, curBranch, result, longestOnly);
        }
        else
        {
          int length = 0;
          // Stack.search gives the 1-based distance from the top. With branch [a,b,c,d] and
          // neighbour b, the length is 3 and subList(1,4) gives [b,c,d].
          length = curBranch.search(nc.node());
          NodeCursor cycle = toNodeCursor(new Vector(curBranch.subList(curBranch.size() - length, curBranch.size())));
          // With longestOnly every cycle shares one key, so the table keeps only the largest. A
          // cycle replaces the entry only when it is strictly larger, so on a tie the first one
          // found stays.
          if(longestOnly)
          {
            key = new Integer(0);
          }
          else
          {
            key = cycle;
          }

          if(result.get(key) == null || ((NodeCursor) result.get(key)).size() < cycle.size())
          {
            result.put(key, cycle);
          }
        }
      }
      nc.next();
    }

    marked.setBool(node, false);
    curBranch.pop();
  }


  /**
   * @param curSubGraph is the connected component derived from the graph
   * @param compoundKey is the keys of the compound nodes which are relevant for the path id.
   */
  public NodeCursor smallestCycleBFS(HashSet curSubGraph, HashSet compoundKey)
  {
    System.out.println("\nsmallestCycleBFS curSubGraph=" + curSubGraph);
    Node startnode;
    Node successor;
    Node currentnode;
    int size = curSubGraph.size();
    int countCompounds;

    Iterator iterator;
    Iterator nodes;

    final NodeMap marked = g.createNodeMap();
    final NodeMap distance = g.createNodeMap();
    final NodeMap predecessor = g.createNodeMap();
    final LinkedList queue = new LinkedList();
    NodeCursor cycle = null;
    HashSet cyclenodes = new HashSet();
    int countCycleCompounds = 0;

    /*
     * Initialize iterator which allows to promenade through the connected component.
     */
    iterator = curSubGraph.iterator();
    while(iterator.hasNext())
    {
      startnode = (Node) iterator.next();

      /*
       * Clear all nodes in the map and initialize with initial default values.
       */
      nodes = curSubGraph.iterator();
      while(nodes.hasNext())
      {
        currentnode = (Node) nodes.next();
        // marked states are 0 unseen, 1 queued and 2 done. MIN_VALUE stands for no distance yet.
        marked.setInt(currentnode, 0);
        distance.setInt(currentnode, Integer.MIN_VALUE);
        predecessor.set(currentnode, null);
      }
      /*
       * Initial start node settings for breadth first search.
       */
      marked.setInt(startnode, 1);
      distance.setInt(startnode, 0);
      queue.addFirst(startnode);

      /*
       * While there are still some nodes in the queue client demand to search further
       */
      while(queue.size() > 0)
      {
        // The head is peeked, not polled. It leaves the queue only at the remove below, which runs
        // inside the neighbour loop. So every reached node needs at least one neighbour, which
        // holds inside a connected component of more than one node.
        currentnode = (Node) queue.getFirst();
        NodeCursor nc = currentnode.neighbors();
        /*
         * Promenade through the neighbors of the marked node.
         */
        while(nc.ok())
        {
          successor = nc.node();
          /*
           * Interesting only for the parameter submitted neighbors
           */
          if(curSubGraph.contains(successor))
          {
            /*
             * If the successor is not marked, mark the node, update distance and predecessor
             * and add the node to the end of the queue.
             */
            if(marked.getInt(successor) == 0)
            {
              marked.setInt(successor, 1);
              distance.setInt(successor, distance.getInt(currentnode) + 1);
              predecessor.set(successor, currentnode);
              queue.add(successor);
            }
            /*
             * If the successors distance to its predecessor is smaller than its current distance
             * we have a cycle. Trace back path from neighbor and current node to the common ancestor.
             */
            else if(distance.getInt(currentnode) <= distance.getInt(successor))
            {
              cyclenodes.clear();
              /*
               * Trace back the path from the current node.
               */
              while(predecessor.get(currentnode) != null)
              {
                cyclenodes.add(currentnode);
                currentnode = (Node) predecessor.get(currentnode);
              }
              cyclenodes.add(currentnode);
              /*
               * Trace back the path from the successor till the point where the two traces were met
               * in the common ancestor.
               */
              while(!cyclenodes.contains(successor) && predecessor.get(successor) != null)
              {
                cyclenodes.add(successor);
                successor = (Node) predecessor.get(successor);
              }
              /*
               * Remove every predecessor of the successor until the beginning of the BFS to the origin.
               */
              while((successor = (Node) predecessor.get(successor)) != null)
              {
                cyclenodes.remove(successor);
              }

              System.out.println("size=" + cyclenodes.size() + " cyclenodes=" + cyclenodes);

              /*
               * Check if cycle contains several compound nodes.
               */
              countCompounds = 0;
              Iterator it = cyclenodes.iterator();
              while(it.hasNext())
              {
                Node node = (Node) it.next();
                if(compoundKey.contains(g.getLabelText(node)))
                {
                  countCompounds++;
                }
              }
              System.out.println("BFS: countCompounds=" + countCompounds + "\tcycle=" + cycle);
              if(cycle == null && cyclenodes.size() > 2)
              {
                if(countCompounds > 1)
                {
                  System.out.println("if (cycle==null)");
                  countCycleCompounds = countCompounds;
                  cycle = new NodeCursorImplementation(cyclenodes);
                }
              }
              else if(cyclenodes.size() > 2 && cyclenodes.size() < cycle.size())
              {
                if(countCompounds > 1)
                {
                  System.out.println("if (size < size)");
                  countCycleCompounds = countCompounds;
                  cycle = new NodeCursorImplementation(cyclenodes);
                }
              }

              if(cycle != null)
              {
                System.out.println("size=" + cycle.size() + " cycle=" + cycle);
                /*
                 * If there are three nodes in the cycle, don't search for smaller ones. We save search time.
                 */
                if(countCycleCompounds == 2 && cycle.size() == 3)
                {
                  g.disposeNodeMap(marked);
                  g.disposeNodeMap(distance);
                  g.disposeNodeMap(predecessor);
                  return cycle;
                }
              }
              // Clearing the queue and breaking ends the BFS from this start node at its first
              // cycle, and the outer loop moves on to the next start node.
              queue.clear();
              break;
            } // else if(distance.getInt(currentnode) <= distance.getInt(successor))
          }
          queue.remove(currentnode);
          marked.setInt(currentnode, 2);
          nc.next();
        } // while(nc.ok())
      } // while(queue.size() > 0)
    } // while (iterator.hasNext())

    g.disposeNodeMap(marked);
    g.disposeNodeMap(distance);
    g.disposeNodeMap(predecessor);

    if(cycle != null)
    {
      return cycle;
    }
    else
    {
      return new NodeCursorImplementation(new Vector());
    }
  }

  /**
   * Searches the smallest cycle over all connected components.
   */

  @SuppressWarnings("unchecked")
  protected NodeCursor getSmallestCycle(HashSet compoundKey)
  {
    System.out.println("getSmallestCycle() start");
    long time = System.currentTimeMillis();

    NodeCursor nc;
    NodeCursor[] components = getConnectedComponents();
    Node node;
    Stack currentBranch;
    HashSet curSubGraph;
    NodeCursor nodes;
    NodeCursor cycle = null;

    for(int i = 0; i < components.length; i++)
    {

      nodes = components[i];
      System.out.println("getSmallestCycle() component i=" + i);
      nodes.toFirst();

      while(nodes.ok())
      {
        node = (Node) nodes.node();
        System.out.println("node: " + node + " coord: x=" + g.getCenterX(node) + " y=" + g.getCenterY(node));
        EdgeCursor ec = node.outEdges();
        while(ec.ok())
        {
          EdgeLayout el = g.getEdgeLayout(ec.edge());
          System.out.println("out: " + ec.edge().target());
          for(int l = 0; l < el.pointCount(); l++)
          {
            System.out.println("x=" + el.getPoint(l).getX() + " y=" + el.getPoint(l).getY());
          }
          ec.next();
        }
        nodes.next();
      }

      /*
       * Don't bother with components too small to contain a cycle.
       */
      if(nodes.size() > 2)
      {
        currentBranch = new Stack();
        curSubGraph = new HashSet();
        nodes.toFirst();

        while(nodes.ok())
        {
          curSubGraph.add(nodes.node());
          nodes.next();
        }

        nodes.toFirst();
        System.out.println("Subgraph: getSmallestCycle: curSubGraph size=" + curSubGraph.size());

        nc = smallestCycleBFS(curSubGraph, compoundKey);
        if(cycle != null && cycle.size() > 0)
        {
          if(nc.size() > 2 && nc.size() < cycle.size())
          {
            cycle = nc;
          }

          /*
           * Don't search for smaller smallCycle.
           */
          if(cycle.size() == 3)
          {
            break;
          }
        }
        else
        {
          cycle = nc;
        }

        System.out.println("Subgraph: getSmallestCycle: cycle=" + cycle);

      }
    }

    long time2 = System.currentTimeMillis();
    System.out.println("Time: " + (time2 - time) + " ms");
    System.out.println("getSmallCycles(boolean longestOnly) end cycle=" + cycle);
    if(cycle == null)
    {
      return new NodeCursorImplementation(new Vector());
    }
    else
    {
      return cycle;
    }
  }

  /**
   * The definition of the longest cycle is pretty simple: the result weight
   * of a cycle corresponds to the number of distinct nodes in it
   *
   */
  @SuppressWarnings("unchecked")
  public NodeCursor getLongestCycle()
  {
    System.out.println("getLongestCycle() start");
    NodeCursor[] nc = getCycles(true);
    if(nc.length == 0)
    {
      return new NodeCursorImplementation(new Vector());
    }
    else
    {
      System.out.println("getLongestCycle() end");
      return nc[0];
    }
  }

  /**
   * Searches all cycles inside the graph.
   * The extra boolean parameter should hold true if the user is only interested in the longest cycle.
   * Otherwise it should hold false. We decide if a cycle is a superCycle by counting the number of
   * its nodes.
   */
  @SuppressWarnings("unchecked")
  protected NodeCursor[] getCycles(boolean longestOnly)
  {
    System.out.println("getCycles(boolean longestOnly) start");
    long time = System.currentTimeMillis();

    final Hashtable result = new Hashtable();
    final NodeMap marked = g.createNodeMap();
    final NodeCursor[] components = getConnectedComponents();

    Stack currentBranch;
    HashSet curSubGraph;
    NodeCursor nodes;
    for(int i = 0; i < components.length; i++)
    {
      nodes = components[i];
      currentBranch = new Stack();
      curSubGraph = new HashSet();
      nodes.toFirst();
      while(nodes.ok())
      {
        curSubGraph.add(nodes.node());
        nodes.next();
      }
      nodes.toFirst();

      cycleDFS(nodes.node(), marked, curSubGraph, 1, currentBranch, result, longestOnly);
    }

    g.disposeNodeMap(marked);
    Iterator iter = result.values().iterator();
    NodeCursor[] cycleArray = new NodeCursor[result.size()];
    long time2 = System.currentTimeMillis();
    System.out.println("Time: " + (time2 - time) + " ms");
    for(int i = 0; i < result.size(); i++)
    {
      cycleArray[i] = (NodeCursor) iter.next();
      System.out.println(i + ". " + cycleArray[i]);
    }
    System.out.println("getCycles(boolean longestOnly) end ");
    return cycleArray;
  }

  /**
   * The result holds every node of the whole graph that is not in nodeSet. It is a new Subgraph
   * over the same graph.
   */
  public Subgraph invert()
  {
    System.out.println("invert() start");
    Vector v = new Vector();
    NodeCursor allNodes = g.nodes();
    while(allNodes.ok())
    {
      if(!nodeSet.contains(allNodes.node()))
      {
        v.add(allNodes.node());
      }
      allNodes.next();
    }
    NodeCursor newSubGraph = new NodeCursorImplementation(v);
    System.out.println("invert() end");
    return new Subgraph(g, newSubGraph);
  }


  /**
   * Duplicates collapse in the set, so shared nodes appear once, in an unspecified order.
   */
  public Subgraph union(Subgraph ga)
  {
    System.out.println("union(Subgraph ga) start");
    HashSet set;
    set = new HashSet(nodeSet);
    ga.subGraph.toFirst();
    while(ga.subGraph.ok())
    {
      set.add(ga.subGraph.node());
      ga.subGraph.next();
    }
    NodeCursor nc = new NodeCursorImplementation(new Vector(set));
    System.out.println("union(Subgraph ga) end");
    return new Subgraph(g, nc);
  }

  private Vector outteredges = new Vector();

  /**
   * @param selection the nodecursor which has to be split
   * @param pdoublenodes global hashtable to save the mapping from the doublenode to the original compound nodes.
   * @param pdoubleedges global hastable
   * @param outgoingedges all outgoing edges of the complete graph
   * @param incomingedges see outgoingedges
   * @param compoundKey the keyset of the compoundnodes.
   * @return the invert NodeCursor
   */
  public NodeCursor invertNodeCursor(NodeCursor selection, Hashtable pdoublenodes, Hashtable pdoubleedges, EdgeCursor outgoingedges, EdgeCursor incomingedges, HashSet compoundKey)
  {
    System.out.println("invertNodeCursor(NodeCursor selection) start");

    Node currentnode;
    Node doublenode;
    Edge originaledge;
    Edge doubleedge;
    HashSet selectionSet = new HashSet();
    HashSet helpSet = new HashSet();
    HashSet nodesWithOneOutEdge = new HashSet();
    doublenodes = pdoublenodes;
    doubleedges = pdoubleedges;

    selection.toFirst();
    while(selection.ok())
    {
      selectionSet.add(selection.node());
      selection.next();
    }

    selection.toFirst();
    while(selection.ok())
    {
      outteredges.clear();
      currentnode = (Node) selection.node();
      outgoingedges.toFirst();
      while(outgoingedges.ok())
      {
        if(outgoingedges.edge().source() == currentnode)
        {
          outteredges.add(outgoingedges.edge());
        }
        outgoingedges.next();
      }

      incomingedges.toFirst();
      while(incomingedges.ok())
      {
        if(incomingedges.edge().target() == currentnode)
        {
          outteredges.add(incomingedges.edge());
        }
        incomingedges.next();
      }

      System.out.println("currentnode=" + currentnode + " edges size=" + outteredges.size());

      /*
       * Compound nodes with more than one outer edge are split; their outer edges
       * are moved to the double node.
       */
      if(outteredges.size() > 1 && compoundKey.contains(currentnode))
      {
        doublenode = splitNode(currentnode);
        doublenodes.put(doublenode, currentnode);

        // Each outer edge is recreated on the double node. The original is hidden rather than
        // removed, and mapped to its replacement so it can be restored from doubleedges.
        for(int i = outteredges.size() - 1; i >= 0; i--)
        {
          originaledge = (Edge) outteredges.elementAt(i);
          if(originaledge.source() == currentnode)
          {
            doubleedge = g.createEdge(doublenode, originaledge.target());
          }
          else
          {
            doubleedge = g.createEdge(originaledge.source(), doublenode);
          }
          doubleedges.put(doubleedge, originaledge);
          g.hide(originaledge);
        }
        helpSet.add(doublenode);
      }
      else if(outteredges.size() == 1)
      {
        nodesWithOneOutEdge.add(currentnode);
      }
      selection.next();
    } // end of while(selection.ok())

    // setSubgraph rebuilds nodeSet, so the new double nodes count as members for every later
    // query.
    setSubgraph(unionNodeCursor(new NodeCursorImplementation(helpSet), subGraph));
    helpSet.clear();

    subGraph.toFirst();
    while(subGraph.ok())
    {
      if(!selectionSet.contains(subGraph.node()))
      {
        helpSet.add(subGraph.node());
      }
      subGraph.next();
    }

    System.out.println("invertNodeCursor(NodeCursor selection) end");
    // Returns the subgraph nodes outside the selection, including the double nodes just added.
    return new NodeCursorImplementation(helpSet);
  }


  /**
   * splits the originalnode into the originalnode and the doublenode. A loop between both nodes
   * represents the valence at this compound node.
   */
  public Node splitNode(Node originalnode)
  {
    System.out.println("SubGraph: originalNode=" + originalnode);
    Node doublenode = g.createNode();

    double x = g.getX(originalnode);
    double y = g.getY(originalnode);
    double width = g.getWidth(originalnode) + 50;
    double height = g.getHeight(originalnode) + 25;
    g.setLocation(doublenode, x, y);
    g.setSize(doublenode, width, height);
    String label = "!double!-" + g.getLabelText(originalnode);
    g.setLabelText(doublenode, label);

    System.out.println("double node created=" + doublenode);
    g.createEdge(originalnode, doublenode);

    return doublenode;
  }

  public Hashtable getDoublenodes()
  {
    return doublenodes;
  }


  public Hashtable getDoubleedges()
  {
    return doubleedges;
  }


  /**
   * Both cursors are rewound and left at their end. Shared nodes appear once, in an unspecified
   * order.
   */
  public NodeCursor unionNodeCursor(NodeCursor nc1, NodeCursor nc2)
  {
    System.out.println("unionNodeCursor(NodeCursor nc1, NodeCursor nc2) start");
    HashSet set = new HashSet();

    nc1.toFirst();
    while(nc1.ok())
    {
      set.add(nc1.node());
      nc1.next();
    }

    nc2.toFirst();
    while(nc2.ok())
    {
      set.add(nc2.node());
      nc2.next();
    }

    System.out.println("unionNodeCursor(NodeCursor nc1, NodeCursor nc2) end");
    return new NodeCursorImplementation(new Vector(set));
  }

  /**
   * Out edges whose other end lies outside nodeSet. The overload below further requires the other
   * end to be in s.
   */
  public EdgeCursor outgoingEdges()
  {
    System.out.println(" outgoingEdges() start");
    Vector v = new Vector();
    subGraph.toFirst();
    while(subGraph.ok())
    {
      EdgeCursor edges = subGraph.node().outEdges();
      edges.toFirst();
      while(edges.ok())
      {
        if(!nodeSet.contains(edges.edge().opposite(subGraph.node())))
        {
          v.add(edges.edge());
        }
        edges.next();
      }
      subGraph.next();
    }
    System.out.println(" outgoingEdges() end");
    return new EdgeCursorImplementation(v);
  }


  public EdgeCursor incomingEdges()
  {
    System.out.println("incomingEdges() start");
    Vector v = new Vector();
    subGraph.toFirst();
    while(subGraph.ok())
    {
      EdgeCursor edges = subGraph.node().inEdges();
      edges.toFirst();
      while(edges.ok())
      {
        if(!nodeSet.contains(edges.edge().opposite(subGraph.node())))
        {
          v.add(edges.edge());
        }
        edges.next();
      }
      subGraph.next();
    }
    System.out.println("incomingEdges() end");
    return new EdgeCursorImplementation(v);
  }

  public EdgeCursor outgoingEdges(Subgraph s)
  {
    System.out.println("outgoingEdges(Subgraph s) start");
    Vector v = new Vector();
    subGraph.toFirst();
    while(subGraph.ok())
    {
      EdgeCursor edges = subGraph.node().outEdges();
      edges.toFirst();
      while(edges.ok())
      {
        if(!nodeSet.contains(edges.edge().opposite(subGraph.node())))
        {
          if(s.nodeSet.contains(edges.edge().opposite(subGraph.node())))
          {
            v.add(edges.edge());
          }
        }
        edges.next();
      }
      subGraph.next();
    }
    System.out.println("outgoingEdges(Subgraph s) end");
    return new EdgeCursorImplementation(v);
  }


  public EdgeCursor incomingEdges(Subgraph s)
  {
    System.out.println("incomingEdges(Subgraph s) start");
    Vector v = new Vector();
    subGraph.toFirst();
    while(subGraph.ok())
    {
      EdgeCursor edges = subGraph.node().inEdges();
      edges.toFirst();
      while(edges.ok())
      {
        if(!nodeSet.contains(edges.edge().opposite(subGraph.node())))
        {
          if(s.nodeSet.contains(edges.edge().opposite(subGraph.node())))
          {
            v.add(edges.edge());
          }
        }
        edges.next();
      }
      subGraph.next();
    }
    System.out.println("incomingEdges(Subgraph s) end");
    return new EdgeCursorImplementation(v);
  }


  /**
   * Moves the Subgraph so that its center
   * is at point (x,y)
   */

  public void moveTo(double x, double y)
  {
    System.out.println("moveTo(double x, double y) start");
    Geometry thisGeom = getGeometry();
    double dx = x - thisGeom.x;
    double dy = y - thisGeom.y;
    moveSubgraph(dx, dy);
    System.out.println("moveTo(double x, double y) end");
  }


  /**
   * Moves the nodes and edge points of the Subgraph
   * by (dx,dy)
   */

  public void moveSubgraph(double dx, double dy)
  {
    System.out.println("moveSubgraph (double dx, double dy) start");
    System.out.println("dx=" + dx + " dy" + dy);

    subGraph.toFirst();
    while(subGraph.ok())
    {
      double x = g.getCenterX(subGraph.node());
      double y = g.getCenterY(subGraph.node());

      g.setCenter(subGraph.node(), x + dx, y + dy);
      subGraph.next();
    }

    EdgeCursor edges = (EdgeCursor) edges();
    edges.toFirst();
    while(edges.ok())
    {
      System.out.println("move edge");
      EdgeLayout el;
      el = g.getEdgeLayout(edges.edge());
      for(int i = 0; i < el.pointCount(); i++)
      {
        YPoint p = el.getPoint(i);
        el.setPoint(i, p.getX() + dx, p.getY() + dy);
      }
      edges.next();
    }
    System.out.println("moveSubgraph end");
  }


  /**
   * @return a Geometry object, which defines the bounding box of this cursor.
   */

  public Geometry getGeometry()
  {
    System.out.println("getGeometry() start + subgraph=" + subGraph);
    double xmin, xmax, ymin, ymax, width, height, x, y, newxmin, newxmax, newymin, newymax;
    Node node;
    if(subGraph.size() == 0)
    {
      return new Geometry(0, 0, 0, 0);
    }
    else
    {
      subGraph.toFirst();
      node = subGraph.node();
      xmin = g.getX(node);
      xmax = g.getX(node) + g.getWidth(node);
      ymin = g.getY(node);
      ymax = g.getY(node) + g.getHeight(node);
      subGraph.toFirst();
      while(subGraph.ok())
      {
        node = subGraph.node();
        newxmin = g.getX(node);
        newxmax = g.getX(node) + g.getWidth(node);
        if(newxmin < xmin)
        {
          xmin = newxmin;
        }
        if(newxmax > xmax)
        {
          xmax = newxmax;
        }

        newymin = g.getY(node);
        newymax = g.getY(node) + g.getHeight(node);
        if(newymin < ymin)
        {
          ymin = newymin;
        }
        if(newymax > ymax)
        {
          ymax = newymax;
        }
        subGraph.next();
      } // end while

      width = xmax - xmin;
      height = ymax - ymin;
      x = xmin + width / 2;
      y = ymin + height / 2;
      System.out.println("getGeometry() end x=" + x + " y=" + y + " w=" + width + " h=" + height);
      return new Geometry(x, y, width, height);

    } // end else
  }


  public boolean contains(Node node)
  {
    return nodeSet.contains(node);
  }

  /**
   * Only nodeSet changes. The cursor still yields the node, so size() and iteration can disagree
   * with contains() afterwards.
   */
  public boolean remove(Node node)
  {
    return nodeSet.remove(node);
  }

  /**
   * is a simple method for the subgraph to print out the stack dot by dot.
   *
   */
  public void printStack(Stack s)
  {
    System.out.println("Stack: ");
    for(int i = 0; i < s.size(); i++)
    {
      System.out.print(s.get(i) + ";");
    }
    System.out.println();
  }


  public String toString()
  {
    String s = "";
    subGraph.toFirst();
    while(subGraph.ok())
    {
      s += subGraph.node() + ";";
      subGraph.next();
    }
    return s;
  }
}
