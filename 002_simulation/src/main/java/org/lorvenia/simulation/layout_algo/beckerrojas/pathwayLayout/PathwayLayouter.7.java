package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.NodeCursorImplementation;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.CanonicMultiStageLayouter;
import y.view.Graph2D;

public class PathwayLayouter extends CanonicMultiStageLayouter {

  /** those edges which this layouter has added (which do not exist in the original graph)
   * (target node, edge)*/
  private Hashtable doubleedges = null;
  /** those nodes which this layouter has added (which do not exist in the original graph)
   * (original node, duplicated node)*/
  private Hashtable doublenodes = null;
  /** holds at least nodes which represent second matrices*/
  private HashSet compoundKey = null;
  /** holds at least nodes which represent second matrices including its substances*/
  private HashSet compoundKeyText = null;
  /** holds all found cycles */
  private HashSet foundCycles = null;
  /** holds all found hierarchical subgraphs */
  private HashSet foundHiers = null;
  /** holds all found biggest lonely nodes which can be arranged around the rim (leafs within the graph) */
  private HashSet foundLonelyNodes = null;

  /** those tools which methanet uses mostly */
  private LayoutTools layoutTools = null;
  /** holds all substances per reaction which can be arranged around the rim */
  private  ListOfSideCompounds sideCompounds= null;
  /** maps a reaction to all of its neighbores (substances)*/
  private HashMap reactionNodes = null;

  /** tells for each node whether it is a first or second matrix*/
  private NodeMap isMainNodeMap = null;

  private LayoutOptions options = new LayoutOptions();

  /**
   * This method is the core implementation of this layouting algorithm. Here split methanet's graph into its substructures.
   * The general approach of this method is to select distinctive subgraphs which are then typically either cycles or hierarchical structures.
   * @param subGraph the part of the graph currently under consideration.
   * @param firstCall pass <tt>true</tt> on first call of doComplexLayout, pass <tt>false</tt> on every recursive call of doComplexLayout.
   * @param sideCheck pass <tt>true</tt> if sides should be considered, pass <tt>false</tt> if not.
   */
  protected void doComplexLayout(final Graph2D graph, Subgraph subGraph, boolean firstCall,boolean sideCheck){
    System.err.println("\n\nPL: doComplexLayout started");
    Subgraph currSubgraph = subGraph;
    Node node;
    EdgeCursor ec;
    NodeCursor nc;

    System.err.println("PL: Entered complex layout on "+currSubgraph);
    System.err.println("PL: subgraph size="+currSubgraph.size());

    for(nc = graph.nodes(); nc.ok(); nc.next() ){
      node = nc.node();
      System.err.println("PL: node: "+node+" coord: center x="+graph.getCenterX(node)+" y="+graph.getCenterY(node));

      for (ec = node.outEdges(); ec.ok(); ec.next() ){
        graph.getEdgeLayout(ec.edge());
        System.err.println("\tPL: out: "+ec.edge().target());
      }

    }

    System.err.println();

    Subgraph cycleSG;
    NodeCursor cycleNC;
    // try to find a set of 3 nodes
    if(currSubgraph.nodes().size() < 3){
      // (sub)graph was already found to be a hierarchic
      cycleNC = currSubgraph.nodes();
      // Fewer than three nodes cannot form a cycle, so the size check below always takes the
      // hierarchic branch for this subgraph.
      cycleSG = currSubgraph;
    }
    else {
      // (sub)graph must be examined to find cycles
      NodeCursor ncMains = currSubgraph.nodes();;
      // are there any reaction with MORE than 1 main substance connected (or main substances)
      // if so, it is essential to try to find a cycle containing a reaction with two main substances.
      // if so, hierarchies have to be tolerated in the layouting of that cycle
      // TODO: improve this approach (so far only a test)

      // check if only mains nodes are available
      HashSet mains = new HashSet();
      int countMainCompounds = 0;
      for(ncMains.toFirst(); ncMains.ok(); ncMains.next()){
        Node main = ncMains.node();
        System.err.println("\nPL: test of main node="+main);
        String label = graph.getLabelText(main);
        if( label.indexOf("!double!") > -1){
          // A node whose label holds "!double!" is tested through its doublenodes entry, but the
          // node from the cursor itself is what goes into mains.
          main = (Node)doublenodes.get(main);
        }
        System.err.print("PL: nach if label="+label);

        if(isMainNodeMap.getBool(main)){
          System.err.println("	: true");
          mains.add(ncMains.node());
          countMainCompounds++;
        }
        else if(reactionNodes.containsKey(label)){
          System.err.println("	: true");
          // reactions are also main nodes
          mains.add(ncMains.node());
        }
      }

      System.err.println("PL: mains="+mains+"\nPL: firstCall="+firstCall);

      /*
      if some main nodes are in graph (at least two reactions or reactions with 2 main substances)
      try to find a cycle containing the reaction with 2 neighbors.
      That cycle might be broken to open up hierarchies at that "weak point".
      */
      //TODO was ist mit einem cycle, der keine 2 main nodes enthält?
      System.err.println("nc.size="+ncMains.size()+" countMainCompounds="+countMainCompounds);
      if( countMainCompounds > 1 && ncMains.size()>=mains.size()) {
        System.err.println("PL: only mains");
        // The first cycle search runs on a twin graph built only from main compounds and
        // reactions, so side compounds cannot be part of this cycle.
        Graph2D mainsG2D = layoutTools.createTwinGraph2D(graph, mains);
        Subgraph mainsSG = new Subgraph(mainsG2D);

        // just test
        NodeCursor test;
        test = graph.nodes();
        while(test.ok()){
          Node mainTest = test.node();
          System.err.println("	"+mainTest+" bool="+isMainNodeMap.getBool(mainTest));
          test.next();
        }

        // Only the smallest-cycle search takes the compound filters and the minimum number of
        // compounds. The longest-cycle search uses none of them.
        if(options.useSmallestCycle){
          cycleNC = mainsSG.getSmallestCycle(
              compoundKeyText,
              reactionNodes, sideCompounds, sideCheck,
              options.minNumberOfCompoundsInCycles,
              options.useConnectedComponents);	/*only cycle*/
        }else{
          cycleNC = mainsSG.getLongestCycle();
        }

        System.err.println("PL: longestCycleNC="+cycleNC+" foundCycles.size()"+foundCycles.size());
        if(cycleNC.size() >= 3){
          System.err.println("PL: cycle found");
          // Nodes found on the twin graph are mapped back to nodes of the original graph before a
          // Subgraph is built from them.
          cycleNC = layoutTools.getOrigCycle(cycleNC);
        }
        else if(foundCycles.size() > 0 & !firstCall)	{
          System.err.println("PL: use mains and sides");
          // This fallback searches the whole current subgraph, side compounds included. It is
          // reached only on recursive calls, after at least one cycle has been recorded.
          if(options.useSmallestCycle){
            cycleNC = currSubgraph.getSmallestCycle(
                compoundKeyText,
                reactionNodes, sideCompounds, sideCheck,
                options.minNumberOfCompoundsInCycles,
                options.useConnectedComponents);
          }else{
            cycleNC = currSubgraph.getLongestCycle();
          }
        }
        else {
          System.err.println("PL: no cycle -> hierarchical");
          // An empty cursor has size 0, which forces the hierarchic branch below.
          cycleNC = new NodeCursorImplementation(new HashSet());
          System.err.println("PL: after getCycle: ");
        }
      }
      else if(foundCycles.size() > 0 && !firstCall)	{
        System.err.println("PL: mains and sides");
        if(options.useSmallestCycle){
          cycleNC = currSubgraph.getSmallestCycle(
              compoundKeyText,
              reactionNodes, sideCompounds, sideCheck,
              options.minNumberOfCompoundsInCycles,
              options.useConnectedComponents);
        }else{
          cycleNC = currSubgraph.getLongestCycle();
        }
        System.err.println("PL: after getCycle");
      }
      else{
        System.err.println("do not start bfs");
        cycleNC = new NodeCursorImplementation(new HashSet());
      }
      cycleSG = new Subgraph(graph,cycleNC);
    }

    if( cycleNC.size() < 3 /* i.e. no cycle found*/){
      System.err.println("PL: no cycle found.");

      // =====================================
      // perform layout for hierarchic subgraph currSG
      boolean layoutDone = true;
      // A subgraph as large as the whole graph marks the root call, and only there are sides split
      // off during the hierarchic layout.
      if( currSubgraph.size() == graph.nodes().size() ){
        // root
        layoutDone = doHierLayoutAndSplitSides(graph,currSubgraph);
      }
      else {
        layoutDone = doHierarchicLayout(graph,currSubgraph);
      }

      if(layoutDone){
        checkConnectivityOfHierSG(graph, currSubgraph);
      }
      else{
        // When the hierarchic layout reports false, a single node is kept as a lonely node and
        // larger subgraphs are kept as hierarchies for later passes.
        if( currSubgraph.size() == 1 ){
          NodeCursor ncTest = currSubgraph.nodes();
          ncTest.toFirst();
          foundLonelyNodes.add(ncTest.node());
        }
        else {
          foundHiers.add(currSubgraph);
        }
      }
      System.err.println("PL: after doHier sg="+currSubgraph);

    }
    // perform layout for void subgraph currSG
    else if(cycleNC.size() == currSubgraph.getSubgraph().size()){
      /*** base case ***/
      System.err.println("PL: cycle base case");
      // The cycle spans the whole subgraph, so nothing is left over and there is no recursion.
      doCircularLayout(graph,cycleSG,0);
      foundCycles.add(currSubgraph);
    }
    else {
      // first: calculate not subgraph
      NodeCursor restNC = subGraph.invertNodeCursor(
          cycleNC,
          doublenodes,
          doubleedges,
          cycleSG.outgoingEdges(),
          cycleSG.incomingEdges(),
          compoundKey,
          isMainNodeMap);
      System.err.println("PL: restNC="+restNC);

      // invertNodeCursor may replace the duplicate maps and the main-node map held by the
      // subgraph, so the fields are read back here; later main-node tests and "!double!" lookups
      // then use the updated maps. currSubgraph and subGraph are the same object.
      doublenodes = currSubgraph.getDoublenodes();
      doubleedges = currSubgraph.getDoubleedges();
      isMainNodeMap = currSubgraph.getIsMainNodeMap();

      System.err.println("PL: after invertNC: isMainNodeMap:");
      NodeCursor test = graph.nodes();
      while(test.ok()){
        Node mainTest = test.node();
        System.err.println("	"+mainTest+" bool="+isMainNodeMap.getBool(mainTest));
        test.next();
      }

      Subgraph restSG = new Subgraph(graph,restNC);
      System.err.println("PL: restSG="+restSG);

      // do layout
      NodeCursor[] components = restSG.getConnectedComponents();

      doCircularLayout(graph,cycleSG,0);
      System.err.println("save longest cycle subgraph="+cycleSG);
      // The cycle is stored in foundCycles before the components recurse. Those calls pass
      // firstCall as false, so each of them may fall back to searching cycles among mains and
      // sides.
      foundCycles.add(cycleSG);

      // call layout for other components
      int count = components.length;
      for(int i=0; i<count; i++){
        Subgraph currCompSG  = new Subgraph(graph,components[i]);
        NodeCursor currCompNC = currCompSG.nodes();
        // Single-node components are not laid out here. They are collected for placement around
        // the rim.
        if(currCompNC.size() == 1){
          currCompNC.toFirst();
          System.err.println("PL: only one node -> next component="+currCompNC.node());
          this.foundLonelyNodes.add(currCompNC.node());
        }
        else {
          doComplexLayout(graph, currCompSG,false,false);
        }
      }

    }

    System.err.println("PL: doComplexLayout finished");
  }

  /**
   * In prevision to newer findCycles, the most top hierarchic structure
   * has to change its layout (from bottom to top)
   */
  protected void afterForceDirected(final Graph2D graph, Subgraph subGraph, HashSet foundEl){
    System.err.println("\nPL: afterForceDirected started\n" +
    		"PL: #graph coordinates:\n" +
    "# node: \t  x \t y");
    NodeCursor nc;
    Node n;

    for(nc = graph.nodes(); nc.ok(); nc.next()){
      n = nc.node();
      System.err.println(n+"\t"+graph.getCenterX(n)+"\t"+graph.getCenterY(n));
    }

    ArrayList<Integer> usefulHiers = new ArrayList();
    ArrayList allEdges = new ArrayList();

    // relatively easy, detect only those hierarchical orientations
    // which have to be switched
    // i.e. at each subgraph count intersections at every edge
    // of higher cycle and switch the hierarchic orientation
    // here call countIntersection with stack of all edges (of that cycle)
    // also consider the incoming edge of the cycle!!
    System.err.println("PL: \nIntersections:\ncycle="+subGraph);
    EdgeCursor ecTest = subGraph.outgoingEdges();
    while(ecTest.ok()){
      allEdges.add(ecTest.edge());
      ecTest.next();
    }


    // Each hierarchy starts from a fresh clone of the cycle's outgoing edges, so edges of one
    // hierarchy never carry over into the count for the next.
    for(Iterator it = foundHiers.iterator(); it.hasNext();){
      // holds all outgoing edges of subGraph
      ArrayList stack = (ArrayList)allEdges.clone();
      Subgraph foundSG = (Subgraph)it.next();
      // at this point it should be sufficient to consider only hierarchic (sub)graphs which are proper, i.e.
      // whose root node is not just one reaction node
      // if one node is moved, that would cause changes at highest cycle!
      if(!foundHiers.contains(foundSG) || foundSG.nodes().size() <= 1){
        continue;
      }
      System.err.println("PL: subgraph="+foundSG);
      EdgeCursor ec = foundSG.outgoingEdges();
      while(ec.ok()){
        stack.add(ec.edge());
        ec.next();
      }
      // count all intersections
      int cInt = layoutTools.countAllIntersections(graph,stack);

      System.err.println("PL: edges = "+stack.size()+" intersection = "+cInt);
      // Only exactly one crossing flips the hierarchy vertically. Zero crossings, or two and more,
      // leave it unchanged.
      if(cInt == 1){
        // switch one edge !
        System.err.println("PL: bottom to top="+foundSG);
        layoutTools.switchYCoordinates(graph,foundSG);
      }
    }
  }

  /**
   * This method looks at the found cycle until nothing changes.
   * It tries to find partial components which might belong to the cycle such
   * as to constitute a (big) cycle encompassing nodes outside the cycle.
   */
  protected void findNewCycles(final Graph2D graph,HashSet cyclesEl, HashSet foundEl){
    System.err.println("PL: findNewCycles started");

    Subgraph cycleSG;
    Subgraph hierSG;

    // just test; the numbering continues in the listings printed further below
    int count=1;
    {
      for(Iterator i = cyclesEl.iterator();i.hasNext();count++){
        System.err.println("PL: cycle "+count+": "+i.next());
      }
      for(Iterator i = foundEl.iterator();i.hasNext();count++){
        System.err.println("PL: hierarchic "+count+": "+i.next());
      }
    }

    EdgeCursor ec;
    ArrayList cycles= new ArrayList();
    // The sets are copied into lists. The cycle loop re-reads cycles.size() on every pass, so a
    // cycle appended by makeCycle is visited later in the same call, and hiers can shrink without
    // changing foundEl.
    for(Iterator i = cyclesEl.iterator();i.hasNext();)
      cycles.add(i.next());

    // moveHier: hier, cycles, moveEdge, multiple edges are between cycle and hier
    ArrayList hiers = new ArrayList();
    for(Iterator i = foundEl.iterator(); i.hasNext();)
      hiers.add(i.next());
    Subgraph newCycle;
    HashMap moveHierHM=new HashMap();

    // iterate over all cycle
    for(int c=0; c<cycles.size(); c++){
      cycleSG = (Subgraph)cycles.get(c);
      System.err.println("PL: next cycle="+cycleSG);

      boolean newFound=false;

      for(int i=0; i<hiers.size(); i++){
        // if one new cycle has been made (for this cycle)
        // do not open new cycles from this on (in that call) (it is too difficult to decide where)

        // hopefully an updated v.
        hierSG = (Subgraph)hiers.get(i);
        System.err.println("PL:   hierSG="+hierSG);

        ec = hierSG.edges(cycleSG);

        System.err.println("PL:  commonEdges="+ec.size());

        // edges: of root and leaf for one subgraph for one margin
        // detect only if two substances can be combined
        if(ec.size() > 1){
          // This point is reached only with at least two shared edges. A two-node hierarchy whose
          // nodes are both reactions, with exactly two edges to the cycle, is queued for moving
          // inside the cycle and is not merged into a new cycle.
          if(hierSG.nodes().size() == 2 && ec.size() == 2){
            // are these two-valent main compounds?
            NodeCursor hierNC = hierSG.nodes();
            hierNC.toFirst();
            Node firstNode = hierNC.node();
            if(reactionNodes.containsKey(graph.getLabelText(firstNode))){
              hierNC.next();
              Node secondNode = hierNC.node();
              String label = graph.getLabelText(secondNode);
              if(reactionNodes.containsKey(label)){
                // put hier into moveHierIn and then edges!
                moveHierHM.put(hierSG, ec);
                System.err.println("PL:  add to moveHierInCycle");
                // hierachical subgraph must be moved as well!
                hiers.remove(hierSG);
                continue;
              }
            }
          }

          // At most one new cycle is built from each cycle per call. newFound is reset for every
          // cycle.
          if(!newFound){
            System.err.println("PL:   before hiers.size()="+hiers.size()+" found="+foundEl.size());
            // compute resulting cycles
            newCycle = makeCycle(graph,cycleSG, hierSG, ec, hiers);
            System.err.println("PL:   after hiers.size()="+hiers.size()+" found="+foundEl.size());
            if(newCycle != null){
              // new cycle has been produced
              System.err.println("PL: cycles="+cycles);
              cycles.add(newCycle);
              for(Iterator iter = cyclesEl.iterator();iter.hasNext();count++){
                System.err.println("PL: cycle "+count+": "+iter.next());
              }
              for(Iterator iter = foundEl.iterator();iter.hasNext();count++){
                System.err.println("PL: hierarchic "+count+": "+iter.next());
              }
              newFound = true;
            }
          }

        }
        // if cycle could not be merged with hier (considering edge tuple)
        // merge with edge independent
        // TODO

      }

    }

    // consider moveHierIn (via multiple edge)
    if(moveHierHM.size() > 0){
      // Queued hierarchies are moved only after every cycle has been scanned.
      moveHierInsideCycles(graph,moveHierHM);
    }

    System.err.println("PL: findNewCycles finshed");
  }

  /** just for debugging and testing hier */
  ArrayList cycleNodes = new ArrayList();

}
