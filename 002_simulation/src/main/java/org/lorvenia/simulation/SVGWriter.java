package org.lorvenia.simulation;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.ProcessingInstruction;
import org.jdom.output.XMLOutputter;

/**
 * Writes the editor's graph as an SVG document that SVGReader reads back into the same reactions.
 * Each reaction box becomes one group on the root. In it, every node is a group holding a circle
 * (and its name as text), written before the edges; every edge is a group holding its path and a
 * processing instruction with the data SVGReader rebuilds the edge from. The whole document is
 * built in the constructor, and writeSVGDocument only serializes it.
 */
public class SVGWriter {
  private static final Namespace SVG_NS = Namespace.getNamespace("http://www.w3.org/2000/svg");

  Document doc;
  Element  root;

  /** ids of the nodes already written, to tell whether an edge's ends can be resolved */
  HashMap  writtenNodes;

  public SVGWriter(Vector reactions, int width, int height) {
    writtenNodes = new HashMap(500);
    initDocument(width, height);
    fillDocument(reactions);
  }

  private void initDocument(int width, int height) {
    root = new Element("svg", SVG_NS);

    root.setAttribute("width", String.valueOf(width));
    root.setAttribute("height", String.valueOf(height));
    root.setAttribute("viewBox", "0 0 " + String.valueOf(width) + " " + String.valueOf(height));

    // No DOCTYPE, unlike SVGMovieWriter: SVGReader's parser would try to fetch the external DTD
    // and fail without network access. The namespace alone marks the file as SVG.
    doc = new Document(root);
  }

  private void fillDocument(Vector reactions) {
    for (int i = 0; i < reactions.size(); i++) {
      ReactionBox box = (ReactionBox)reactions.get(i);
      Element reactionElement = new Element("g", SVG_NS);

      Vector nodes = new Vector(box.getNodes());
      nodes.addAll(box.getPseudoNodes());
      for (int k = 0; k < nodes.size(); k++) {
        reactionElement.addContent(createSVGNodeElement((Node)nodes.get(k)));
      }

      // The reader resolves an edge's ends only among the nodes read so far, so an end node not
      // written before is written here first. It also drops a group without nodes together with
      // its edges; a box without nodes (the editor's box of elements outside any reaction may hold
      // only inserted edges) therefore carries the compound end nodes of its edges again. A
      // pseudo node is not written twice: read a second time, it would come back as a compound
      // node.
      boolean boxWithoutNodes = nodes.size() == 0;
      Vector edges = box.getEdges();
      if (edges != null) {
        for (int k = 0; k < edges.size(); k++) {
          Edge edge = (Edge)edges.get(k);
          Node[] ends = {edge.getStartNode(), edge.getEndNode()};
          for (int j = 0; j < ends.length; j++) {
            String id = getSVGNodeId(ends[j]);
            if (!nodes.contains(ends[j]) &&
                (!writtenNodes.containsKey(id) || (boxWithoutNodes && !id.startsWith("pseudo_")))) {
              reactionElement.addContent(createSVGNodeElement(ends[j]));
              nodes.add(ends[j]);
            }
          }
        }
        for (int k = 0; k < edges.size(); k++) {
          reactionElement.addContent(createSVGEdgeElement((Edge)edges.get(k)));
        }
      }
      root.addContent(reactionElement);
    }
  }

  /**
   * The circle id is name_ID, with "pseudo" for the name of a pseudo node; SVGReader takes the
   * text before the last '_' as the name and turns "pseudo" back into a pseudo node.
   */
  private String getSVGNodeId(Node node) {
    String nodeName = node.getName();
    if (nodeName == null || "".equals(nodeName)) {
      nodeName = "pseudo";
    }
    return nodeName + "_" + node.getID();
  }

  /**
   * SVGReader passes r to the Node constructor as the node size, so r is the size, not half of
   * it as in SVGMovieWriter; otherwise every save and load would halve the nodes.
   */
  private Element createSVGNodeElement(Node node) {
    Element nodeElement   = new Element("g", SVG_NS);
    Element circleElement = new Element("circle", SVG_NS);

    String id = getSVGNodeId(node);
    circleElement.setAttribute("id", id);
    circleElement.setAttribute("cx", String.valueOf(node.getX()));
    circleElement.setAttribute("cy", String.valueOf(node.getY()));
    circleElement.setAttribute("r", String.valueOf(node.getSize()));
    circleElement.setAttribute("style", "stroke: #" + Utils.createHexCode(SimColors.outlineColor) + ";" +
                               " fill: #" + Utils.createHexCode(node.getColor()) + ";");
    nodeElement.addContent(circleElement);

    if (!id.startsWith("pseudo_")) {
      // Places the label to the right of the circle.
      Element textElement = new Element("text", SVG_NS);
      textElement.setAttribute("x", String.valueOf((int)(node.getX() + node.getSize() + 5)));
      textElement.setAttribute("y", String.valueOf((int)(node.getY())));
      textElement.setText(node.getName());
      nodeElement.addContent(textElement);
    }
    writtenNodes.put(id, node);
    return nodeElement;
  }

  /**
   * The path is for display only; SVGReader rebuilds the edge from the processing instruction:
   * line type, arrow type, base points as space-separated x y pairs (empty if there are none),
   * and the circle ids of the start and end node.
   */
  private Element createSVGEdgeElement(Edge edge) {
    Element edgeElement = new Element("g", SVG_NS);
    String color = "#" + Utils.createHexCode(edge.getColor());

    if (edge.getLine() != null) {
      Element pathElement = new Element("path", SVG_NS);
      pathElement.setAttribute("d", createPathString(edge.getLine()));
      pathElement.setAttribute("style", "stroke: " + color + "; fill: none;");
      edgeElement.addContent(pathElement);
    }
    if (edge.getArrowType() != Edge.ARROWTYPE_NONE && edge.getArrow() != null) {
      Element arrowElement = new Element("path", SVG_NS);
      arrowElement.setAttribute("d", createPathString(edge.getArrow()));
      arrowElement.setAttribute("style", "stroke: " + color + "; fill: " + color + ";");
      edgeElement.addContent(arrowElement);
    }

    String basePoints = "";
    Point2D.Double[] points = edge.getBasePoints();
    if (points != null) {
      for (int i = 0; i < points.length; i++) {
        basePoints = basePoints + (i > 0 ? " " : "") + points[i].getX() + " " + points[i].getY();
      }
    }
    // Kept in insertion order, so the written pseudo-attributes read as listed.
    LinkedHashMap data = new LinkedHashMap();
    data.put("lineType", String.valueOf(edge.getLineType()));
    data.put("arrowType", String.valueOf(edge.getArrowType()));
    data.put("basePoints", basePoints);
    data.put("startNode", getSVGNodeId(edge.getStartNode()));
    data.put("endNode", getSVGNodeId(edge.getEndNode()));
    edgeElement.addContent(new ProcessingInstruction("edge", data));

    return edgeElement;
  }

  /**
   * Converts a path into SVG path data, segment by segment: M, L, Q, C and Z.
   */
  private String createPathString(GeneralPath gp) {
    StringBuffer d = new StringBuffer();
    String[] commands = {"M", "L", "Q", "C", "Z"};
    // Number of points per segment type, in PathIterator's order of segment types.
    int[] pointCount = {1, 1, 2, 3, 0};
    double[] coords = new double[6];
    for (PathIterator pIter = gp.getPathIterator(null); !pIter.isDone(); pIter.next()) {
      int type = pIter.currentSegment(coords);
      d.append(d.length() > 0 ? " " : "").append(commands[type]);
      for (int i = 0; i < 2 * pointCount[type]; i++) {
        d.append(" ").append((float)coords[i]);
      }
    }
    return d.toString();
  }

  /** Returns false, after printing the error, when the file could not be written. */
  public boolean writeSVGDocument(String fileName) {
    XMLOutputter outputter = new XMLOutputter();
    File svgFile = new File(fileName);
    try {
      outputter.setIndent("   ");
      outputter.setNewlines(true);

      FileOutputStream out = new FileOutputStream(svgFile);
      try {
        outputter.output(doc, out);
      }
      finally {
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
