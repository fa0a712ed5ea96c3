/*
 * Loads an SVG file with JDOM and turns each top-level child of the root into a ReactionBox of
 * named nodes, pseudo nodes and edges. A child element that contains a circle is read as a node.
 * Any other child is read as an edge from the processing instruction in its content, which gives
 * line type, arrow type, base points and the ids of its end nodes. Nodes are cached by circle id
 * in allNodes across all groups, so a repeated id yields the same Node object, and edges find
 * their end nodes in that map. The circle ids and the "pseudo" name follow the form SVGMovieWriter
 * writes.
 */
package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.ProcessingInstruction;
import org.jdom.input.SAXBuilder;

/**
 * Reads a svg file. After creating the SVGReader, call readDocument and hope for the
 * best;
 */
public class SVGReader {

  /**
   * Stays null when the file could not be parsed.
   */
  Document doc;
  /**
   * Node cache keyed by circle id. readNode fills it, readEdge looks up end nodes in it, and it is
   * kept across readDocument calls.
   */
  HashMap  allNodes;

  public SVGReader (String filename) {
    allNodes = new HashMap(500);
    initDocument(filename);
  }
  /**
   * parses the svg file and returns a vector holding all reactionbox objects
   * for this svg pathway
   * @return the vector holding reatcion box objects, or null if the file could not be parsed
   */
  public Vector readDocument() {
    if (doc == null) {
      return null;
    }
    List allElements           = doc.getRootElement().getChildren();
    Vector boundingElements    = new Vector(allElements.size());
    ListIterator liAllElements = allElements.listIterator();

    /* jede reaction in einer eigenen gruppe
     im svg */
    while (liAllElements.hasNext()) {
      Element curElement = (Element)liAllElements.next();
      ListIterator liReaction = curElement.getChildren().listIterator();
      Vector edges    = new Vector(allElements.size());
      Vector nodes    = new Vector(allElements.size());
      Vector pseudo   = new Vector(allElements.size());

      while (liReaction.hasNext()) {
        Element reactionElement = (Element)liReaction.next();
        // getChild looks only one level down and only in the child's own namespace, so a circle
        // must sit directly inside the child element.
        Element dummy = reactionElement.getChild("circle",reactionElement.getNamespace());
        if (dummy != null) { // nodes are defined as 'circle' elements
          /* create node object and all
          stuff */
          Node    node = readNode(dummy) ;
          // A node named "pseudo" is stored with an empty name and kept apart from the named
          // nodes.
          if (node.getName().equals("pseudo")) {
            node.setName("");
            pseudo.add(node);
          } else {
            nodes.add(node);
          }
        } else {
          edges.add(readEdge(reactionElement.getContent()));
        }
      }
      // A group without any node is dropped together with its edges.
      if ((nodes.size()+pseudo.size()) > 0) {
        // there are reactants in this pathway
        Vector nodesOfThisReaction = new Vector(nodes.size()+pseudo.size());
        nodesOfThisReaction.addAll(nodes);
        nodesOfThisReaction.addAll(pseudo);
        // Entries 0 and 1 become the box origin and are subtracted from entries 2 and 3 for width
        // and height; {10, 20, 110, 70} gives a box at (10, 20) of 100 by 50.
        double[] minAndMax = Utils.getMinAndMaxXYCoordinates(nodesOfThisReaction,edges);
        boundingElements.add(new ReactionBox(nodes,pseudo,edges,(int)(minAndMax[0]),
                                                                (int)minAndMax[1],
                                                            (int)(minAndMax[2]-minAndMax[0]),
                                                            (int)(minAndMax[3]-minAndMax[1]))) ;
      }
    }
    return boundingElements;
}

  private void initDocument(String filename) {
    SAXBuilder saxb = new SAXBuilder();
    // External entities are not expanded. If parsing fails, doc stays null and readDocument returns
    // null.
    saxb.setValidation(false);
    // do not resolve external entities
    saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    File f = new File(filename);
    try {
      doc = saxb.build(f);
      System.out.println("Document is well formed.");
    }
    catch (JDOMException | java.io.IOException e) {
      System.out.println("Document is not well formed.");
      System.out.println(e.getMessage());
    }
  }

  /**
   * Returns the cached Node for the circle id if one exists. Otherwise it builds one from cx, cy,
   * r, the fill colour and the name part of the id, and caches it. A missing or non-numeric
   * attribute throws.
   */
  private Node readNode(Element nodeElement) {
    Node  result = null;
    String id    = nodeElement.getAttributeValue("id");
    result       = (Node)allNodes.get(id);
    if (result == null) {
      double cx      = Double.valueOf(nodeElement.getAttributeValue("cx")).doubleValue();
      double cy      = Double.valueOf(nodeElement.getAttributeValue("cy")).doubleValue();
      double r       = Double.valueOf(nodeElement.getAttributeValue("r")).doubleValue();
      String style   = nodeElement.getAttributeValue("style");
      // Takes the six hex digits after the first '#' that follows "fill". "stroke: #000000; fill:
      // #ff8000;" yields Color(255, 128, 0).
      int    hashPos = style.indexOf("#",style.indexOf("fill"));
      String sColor  = style.substring(hashPos+1,hashPos+7);
      int red        = Integer.parseInt(sColor.substring(0,2),16) ;
      int green      = Integer.parseInt(sColor.substring(2,4),16) ;
      int blue       = Integer.parseInt(sColor.substring(4),16) ;
      Color nodeColor = new Color(red,green,blue) ;
      // The name is the id up to its last underscore, so "a_b_3" yields "a_b". An id without an
      // underscore throws.
      String nodename = id.substring(0,id.lastIndexOf("_"));
      result = new Node(cx,cy,r,nodename,nodeColor);
      allNodes.put(id,result);
    }
    return result;
  }

  /**
   * Builds an edge from the content of one group child, using the last processing instruction
   * found there; other content is ignored. If no instruction is present, the edge keeps the
   * defaults: no arrow, polygon line, null base points and two new empty Nodes.
   */
  private Edge readEdge(List pathEdge) {
    Edge result          = null;
    ListIterator liEdge  = pathEdge.listIterator();
    int    arrowType     = Edge.ARROWTYPE_NONE;
    int    lineType      = Edge.LINETYPE_POLYGON;
    Point2D.Double[] lineBasePoints = null;
    Node   startNode     = new Node();
    Node   endNode       = new Node();
    Object curObject     = null;
    while (liEdge.hasNext()) {
      curObject = liEdge.next();
      if (curObject instanceof Element) {
        Element edgeElement = (Element)curObject;
        String pathString = edgeElement.getName() ;
        if (pathString.equals("path")) {
        }
      } else if (curObject instanceof ProcessingInstruction) {
        ProcessingInstruction pInst = (ProcessingInstruction)curObject;
        // lineType and arrowType must be integer pseudo-attributes of the instruction.
        lineType  = Integer.parseInt(pInst.getValue("lineType"));
        arrowType = Integer.parseInt(pInst.getValue("arrowType"));
        String basePointsValue = pInst.getValue("basePoints") ;
        // Da basepoints in Java mit double-Werten verarbeitet werden
        // macht hier die Wandlung in Double schon Sinn.
        StringTokenizer stLine = new StringTokenizer(basePointsValue," ") ;
        Vector baseCoords  = new Vector(5);
        while (stLine.hasMoreElements()) {
          double x = Double.parseDouble(stLine.nextToken());
          double y = Double.parseDouble(stLine.nextToken());
          baseCoords.add(new Point2D.Double(x,y)) ;
        }
        lineBasePoints = new Point2D.Double[baseCoords.size()];
        for (int i = 0; i < lineBasePoints.length; i++) {
          lineBasePoints[i] = (Point2D.Double)baseCoords.get(i);
        }
        String startNodeId = pInst.getValue("startNode") ;
        // Ids are looked up among nodes already read; an id not yet in allNodes gives null.
        startNode          = (Node)allNodes.get(startNodeId);
        String endNodeId   = pInst.getValue("endNode") ;
        endNode            = (Node)allNodes.get(endNodeId);
      }
    }
    result = new Edge(null,startNode,endNode,arrowType,lineType);
    // Base points are set before renderObject and updateLineBox are called.
    result.setBasePoints(lineBasePoints) ;
    result.renderObject() ;
    result.updateLineBox() ;
    return result;
  }

  /**
   * Prints the name of each direct child element, one per line.
   */
  private void listChildren(Element aElement) {
    ListIterator liChildren = aElement.getChildren().listIterator();
    while (liChildren.hasNext()) {
      Element aChildElement = (Element)liChildren.next();
      System.out.println("name: "+aChildElement.getName());
    }
  }


}
