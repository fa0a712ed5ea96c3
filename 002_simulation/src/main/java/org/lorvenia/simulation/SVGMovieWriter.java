/*
 * Builds an SVG document with JDOM that draws a pathway. Each edge becomes a path, each node a
 * group with a circle and a text label, and animated nodes also get animate children that change
 * the circle radius over time. The constructor does all the building, so writeSVGDocument only
 * serializes the document held in doc. A circle id is the node name and id joined by an
 * underscore, with an empty name written as "pseudo", which is the form SVGReader splits apart
 * again.
 */
package org.lorvenia.simulation;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SVGMovieWriter {
  /**
   * Set by initDocument; fillDocument appends every element to root.
   */
  Document doc;
  Element  root;

  public SVGMovieWriter(Vector edges, Vector nodes,Vector animatedNodes, HashMap animations, int width, int height) {
    initDocument(width, height);
    fillDocument(edges,nodes,animatedNodes,animations);
  }

  /**
   * Initializes the svg document.
   */
  private void initDocument(int width, int height) {
    root = new Element("svg");

    // The displayed size is fixed at 400 by 400 while viewBox spans width by height, so a drawing
    // of any size is scaled to fit that square.
    root.setAttribute("width","400");
    root.setAttribute("height","400");

    root.setAttribute("viewBox","0 0 "+ String.valueOf(width) + " " + String.valueOf(height));

    doc = new Document(root);

    DocType docType = new DocType("svg",
                                  "-//W3C//DTD SVG 1.0//EN",
                                  "http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd");
    doc.setDocType(docType);
  }

  /**
   * Edges are added first, then plain nodes, then animated nodes; SVG paints later elements over
   * earlier ones, so nodes lie on top of edges.
   */
  private void fillDocument (Vector edges, Vector nodes, Vector animatedNodes, HashMap animations) {
    Element svgElement;
    for (int i = 0;i< edges.size();i++){
      svgElement = createSVGEdgeElement ((Edge)edges.get(i));
      root.addContent(svgElement);
    }
    for (int i = 0; i < nodes.size(); i++) {
      svgElement = createSVGNodeElement((Node)nodes.get(i),null);
      root.addContent(svgElement);
    }
    for (int i = 0; i < animatedNodes.size(); i++) {
      svgElement = createSVGNodeElement((Node)animatedNodes.get(i), animations);
      root.addContent(svgElement);
    }

  }

  public Element createSVGEdgeElement(Edge edge) {
    Element edgeElement = createPathElement(edge);
    edgeElement.setAttribute("id",String.valueOf(edge.getID()));
    return edgeElement;
  }

  private Element createPathElement (Edge edge) {
    Element pathElement = new Element("path");

    edge.getLineType();

    pathElement.setAttribute ("d",createPathStringForElement(edge.getLine()));
    pathElement.setAttribute("style","stroke: #" + Utils.createHexCode(edge.getColor()) + ";" +
                             " fill: " + "none" + ";");
    return pathElement;
  }

  /**
   * Writes "M x y" for the first segment and ", L x y" for each later one. Each segment
   * contributes only its first coordinate pair, truncated to int, so a path from (10.7, 20.2) to
   * (30, 40) gives "M 10 20, L 30 40".
   */
  private String createPathStringForElement(GeneralPath gp) {
    String sMovePosition = new String();
    sMovePosition = "M ";
    double points[] = new double[6];
    double x;
    double y;
    PathIterator pIter = gp.getPathIterator(null);
    pIter.currentSegment(points);
    x = points[0];
    y = points[1];
    sMovePosition = sMovePosition +  String.valueOf((int)x) + " " + String.valueOf((int)y);
    pIter.next();

    while (!pIter.isDone()) {
      pIter.currentSegment(points);
      x = points[0];
      y = points[1];
      sMovePosition = sMovePosition + ", L " +  String.valueOf((int)x) + " "
          + String.valueOf((int)y);
      pIter.next();

    }
    return sMovePosition;
  }

  /**
   * animations maps node names to a Vector of NodeDataSet. A null map, a missing name or fewer
   * than two sets gives a circle with no animation.
   */
  public Element createSVGNodeElement(Node node, HashMap animations){
    Element nodeElement   = new Element("g");
    Element circleElement = new Element("circle");
    Element textElement   = new Element("text");

    String nodeName;
    // Only the id uses "pseudo"; the label text keeps the real, empty name.
    if ("".equals(node.getName())) {
      nodeName = "pseudo";
    } else {
      nodeName = node.getName();
    }
    circleElement.setAttribute("id",String.valueOf(nodeName+"_"+node.getID()));

    circleElement.setAttribute("cx",String.valueOf(node.getX()));
    circleElement.setAttribute("cy",String.valueOf(node.getY()));

    circleElement.setAttribute("r",String.valueOf((node.getSize()/2)));
    String strokeColor = Utils.createHexCode(SimColors.outlineColor);
    circleElement.setAttribute("style","stroke: #" + strokeColor + ";" +
                              " fill: #" + Utils.createHexCode(node.getColor()) + ";");
    if (animations != null) {
      Vector nodeData = (Vector)animations.get(node.getName());
      if (nodeData != null) {
        if (nodeData.size() > 1)  {
          // Each animate runs from the previous set's size to its own, and base starts at the
          // first set's size. Sizes 10, 20 and 16 give radii 5 to 5, 5 to 10, then 10 to 8.
          int base         = ((NodeDataSet)nodeData.get(0)).getSize() ;
          for (int timeStep = 0; timeStep < nodeData.size()-1; timeStep++) {
            NodeDataSet ds = (NodeDataSet)nodeData.get(timeStep);
            Element     animElement = createAnimateData(ds,base) ;
            base = ds.getSize();
            circleElement.addContent(animElement) ;
          }
          Element     animElement = createAnimateData((NodeDataSet)nodeData.get(nodeData.size()-1),base) ;
          // "freeze" keeps the final radius after the last animation ends instead of returning to
          // the static r.
          animElement.setAttribute("fill","freeze") ;
          circleElement.addContent(animElement) ;
        }
      }
    }
    // The label sits right of the node, at x plus size plus 5, on the centre's y, both truncated
    // to int.
    textElement.setAttribute("x",String.valueOf((int)(node.getX()+node.getSize()+5)));
    textElement.setAttribute("y",String.valueOf((int)(node.getY())));

    textElement.setText(node.getName());

    nodeElement.addContent(circleElement);
    nodeElement.addContent(textElement);

    return nodeElement;
  }

  private Element createAnimateData(NodeDataSet dataSet, int base) {
    Element animElement = new Element("animate");
    animElement.setAttribute("attributeName","r") ;
    animElement.setAttribute("attributeType","XML") ;

    animElement.setAttribute("begin",String.valueOf(dataSet.getStartTime()) + "ms") ;
    // A set running from 1000 to 1500 starts at 1000 ms and lasts 500 ms.
    animElement.setAttribute("dur",  String.valueOf((dataSet.getStopTime() - dataSet.getStartTime()))+"ms") ;
    // The sizes are diameters, like the node size that gives the circle's radius.
    animElement.setAttribute("from", String.valueOf(base/2.0)) ;
    animElement.setAttribute("to",   String.valueOf(dataSet.getSize()/2.0)) ;
    return animElement ;
  }

  /** Returns false, after printing the error, when the file could not be written. */
  public boolean writeSVGDocument(String fileName) {
    XMLOutputter 	outputter;
    outputter = new XMLOutputter();
    File svgFile = new File(fileName);
    try {
      // Output is indented by three spaces, with line breaks between elements.
      outputter.setIndent("   ");
      outputter.setNewlines(true);

      FileOutputStream out = new FileOutputStream(svgFile);
      try {
        outputter.output(doc, out);
      } finally {
        // The stream is closed even when output throws; the IOException is then handled below.
        out.close();
      }
    }
    catch (IOException e) {
        System.err.println(e);
        e.printStackTrace();
        return false;
    }
    return true;
  }
}
