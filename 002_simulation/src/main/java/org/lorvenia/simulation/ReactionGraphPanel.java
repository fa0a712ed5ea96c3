/*
 * Lays out chemical-style reactions as graphs and lets the user edit them with the mouse.
 * Substrate nodes sit in a top row and product nodes in a bottom row, and the two rows are joined
 * through two unnamed centre pseudo-nodes. The graph state is held in several parallel structures
 * that every structural change must keep in step: nodeList, pseudoNodeList, lineBoxList (edges
 * wrapped in LineBox objects), reactionList of ReactionBox, neighbourList (node to adjacent nodes)
 * and lineMap (node to NodeLines of incident edges and opposite nodes). Handlers change the model,
 * drawObjectsToBuffer re-renders it into the shared off-screen image, and paint copies that image
 * to the screen. Mouse handlers dispatch on the parent's actionMode and selectionMode strings, and
 * serializeGraph/loadSerializedGraph write and read the model in one fixed order.
 */
package org.lorvenia.simulation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The colour constants used below without qualification, such as panelBackgroundColor, gainsboro
 * and defaultLineColor, are inherited from the SimColors interface; the panel handles its own
 * mouse events through the two listener interfaces.
 */
public class ReactionGraphPanel extends JPanel
                                implements SimColors, MouseListener, MouseMotionListener {
  /**
   * Running product of the factors entered through the "Zoom free" menu entry; only that entry
   * updates it, so Zoom in, Zoom out and Fit into Panel leave it unchanged. The dialog proposes
   * its reciprocal as the default.
   */
  private static double zoomFactor = 1.0d;
  
  public static final int CIRCLE_VIEW = 0;
  public static final int TEXT_VIEW = 1;
  /**
   * Static, so the mode is shared by all panels; it decides whether nodes are re-rendered with
   * renderObject() or renderObject(imageBuffer), and mapView is the method that switches it.
   */
  public static int compoundViewMode = CIRCLE_VIEW;// circle = 0, text = 1
  
  // current selection
  private Vector selectedNodes = new Vector(1);
  /**
   * ReactionBox objects currently marked in reaction selection mode; markReactionParts and
   * unmarkReactionParts keep their colours in step with this list.
   */
  private Vector selectedReactions = new Vector(1);
  /**
   * drawObjectsToBuffer checks membership here to pick the selected drawing style for each edge.
   */
  private Vector selectedEdges = new Vector(1);//  contains Linebox-objects

  /**
   * Runs parallel to selectedEdgeNodes: entry i is the Edge that owns the point at index i. One
   * edge's points form a contiguous run of start point, base points, end point, so an edge with
   * two base points occupies four consecutive slots.
   */
  private Vector nodeRefs = new Vector(4);
  /**
   * Edge whose point was grabbed by mousePressed in edge/move mode, or null when the press hit no
   * listed point.
   */
  private Edge edgeToMove;
  private Vector selectedEdgeNodes = new Vector(4);
  /**
   * Offset of the grabbed point inside its edge's run: 0 means the start node, the value for which
   * lastPoint is true means the end node, anything else a base point, and -1 means nothing is
   * grabbed.
   */
  private int selectedEdgePointIndex = -1;

  /**
   * Named compound nodes, unnamed pseudo-nodes and edge wrappers; the second constructor argument
   * of each Vector is its growth increment.
   */
  private Vector nodeList = new Vector(40, 40),
                 pseudoNodeList = new Vector(20, 20),
                 lineBoxList = new Vector(200, 40);  // list of LineBox-objects
  /**
   * neighbourList maps a Node to a Vector of adjacent Nodes; lineMap maps a Node to NodeLines
   * pairing its incident edges with the nodes at their other ends. Both stay null until
   * initEmptyPanel, initReactions or reinitLists creates them.
   */
  private HashMap neighbourList, 
                  lineMap;
  /**
   * Holds one ReactionBox per laid-out or loaded reaction; elements that belong to no reaction are
   * kept in globalReaction instead.
   */
  private Vector reactionList = new Vector(10, 10);

  /**
   * Static, so all panels share one buffer; both constructors, the init methods, resizing and
   * zooming replace it, and paint always copies whichever buffer was created last.
   */
  private static BufferedImage imageBuffer = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
  /**
   * reactionHeight is the vertical distance between a reaction's substrate row and product row;
   * reactionMargin is the gap above each row of reactions and after the rightmost one.
   */
  private int reactionHeight = 150,
              reactionMargin = 60;
  /**
   * Layout sizes: compoundMargin is the horizontal gap between neighbouring compound nodes and
   * also the left margin of each reaction; pseudoNodeSize is used for centre nodes and inserted
   * pseudo-nodes.
   */
  public static int nodeSize = 15,
                    pseudoNodeSize = 5,
                    compoundMargin = 45;

							
  /**
   * Extent of the drawn area; drawObjectsToBuffer clears, fills and frames only this rectangle,
   * and most methods size the buffer from these values.
   */
  private int maxY = 0,
              maxX = 0;
							
  /**
   * Built only by the constructor that receives a parent; mousePressed and mouseReleased show it
   * on a popup trigger.
   */
  private JPopupMenu graphPopup;
  
  /**
   * In edge delete mode a base point is removed only when the click lies within this distance of
   * it.
   */
  public static float boxWidth = 5.0f;//default width of selectin boxes around lines

  /**
   * graphBackgroundColor fills the drawing area, backgroundColor fills the panel area outside the
   * buffer in paint, and foregroundColor draws the frame.
   */
  private Color graphBackgroundColor = panelBackgroundColor,
                backgroundColor = gainsboro,
                foregroundColor = defaultLineColor;
  
  /**
   * Static defaults: unmark and reset methods restore nodes to nodeColor or pseudoNodeColor and
   * edges to edgeColor, while highlightColor marks selected elements.
   */
  public static Color nodeColor = SimColors.cadetBlue,
                      edgeColor = SimColors.NavyBlue,
                      highlightColor = SimColors.red,
                      selectColor = SimColors.green,
                      pseudoNodeColor = Color.blue;
  
  // globally stored information (from last search for a node name, for example)
  private String searchNodeName = "";
  
  /**
   * Supplies the actionMode and selectionMode strings that the mouse handlers dispatch on and
   * receives the enable/disable calls for join and split.
   */
  private ReactionLayouter parent;
  private int dragCount = 0;
  
  // left over from dragging
  private double oldX, oldY,
                 initPosX, initPosY;
  /**
   * dragOccurred is set by mouseDragged and cleared by mouseReleased, so a release only finishes
   * work after a drag really happened; popupWasDown makes the next mouseClicked ignore the click
   * that belonged to the popup.
   */
  private boolean dragOccurred = false,
                  popupWasDown = false;
  private boolean curveP = false;
  
  
  // fields needed for area selection and insertion of edges
  private Rectangle areaRectangle = null;
  /**
   * Dashed preview line shown while dragging from a node in insedge mode; mouseReleased clears it
   * whether or not an edge was created.
   */
  private Line2D.Double plannedEdge = null;
  /**
   * Set by mousePressed in insedge mode when the press lands on a node or pseudo-node; startPoint
   * is that node.
   */
  private boolean startPointFound = false;
  private Node startPoint,
               endPoint;
	
  /**
   * A one-element dash array gives equal on and off lengths, so the stroke alternates 10 px drawn
   * and 10 px gap.
   */
  private final static float[] dash1 = { 10.0f };
	/**
	 * Used for the area-selection rectangle and the planned edge so that both overlays look
	 * distinct from real edges.
	 */
	private final static BasicStroke dashed = 
			new BasicStroke( 1.0f,
											 BasicStroke.CAP_BUTT,
											 BasicStroke.JOIN_MITER,
											 10.0f,
											 dash1,
											 0.0f);
	
  /**
   * Collects nodes inserted or copied by hand and edges drawn in insedge mode; it is static, so it
   * is shared across panels and replaced on every init or load.
   */
  private static ReactionBox globalReaction = new ReactionBox();  // contains those elements that do not belong to any reaction

  /**
   * Directory last used by writeImageToFile; the empty string means the user's home directory is
   * chosen on first use.
   */
  private static String currentDir = "";  
  
  //*********************************************************************************
  // Constructors

  public ReactionGraphPanel(int maxX, int maxY) {
    // Only allocates the buffer; no parent is set and no popup menu is built.
    super();
    imageBuffer = new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
	}
								
  /**
   * Main constructor: the parent provides the modes, and the popup menu is built right away.
   */
  public ReactionGraphPanel(ReactionLayouter parent, int maxX, int maxY) {
    imageBuffer = new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
    this.parent = parent;
    // The popup is only created here, so any panel that should react to popup triggers needs this
    // constructor.
    initPopupMenu();
	}

  //*********************************************************************************
  private void initPopupMenu() {
    // All items share one GraphMenuListener that dispatches on the item text, so each label here
    // must match the string compared in actionPerformed exactly.
    GraphMenuListener graphListener = new GraphMenuListener();
    JMenuItem item;
    Font menuFont = SimColors.menuFont;
    graphPopup = new JPopupMenu();

		item = new JMenuItem("Zoom in");
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);
		
    item = new JMenuItem("Zoom out");
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);
		
    // This exact text is compared in GraphMenuListener; changing the label without changing the
    // comparison disables the entry.
    String nStr = "Zoom free (0..1)";
    item = new JMenuItem(nStr);
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);
		
    item = new JMenuItem("Fit into Panel");
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);

		graphPopup.addSeparator();

    item = new JMenuItem("Set size of all nodes");
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);

    item = new JMenuItem("Set size of all pseudonodes");
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);

    item = new JMenuItem("Set size of node name font");
    item.setFont(menuFont);
    item.addActionListener(graphListener);
		graphPopup.add(item);

  }


	//*********************************************************************************
	//initializes a panel, only necessary fields are set, nothing else
  public JPanel initEmptyPanel(int maxX, int maxY) {
    // Resets selections and every model structure, creating the maps lazily, then sizes the buffer
    // to the given extent and draws the empty frame.
    resetAllSelectionsWithoutRepaint();
    if (neighbourList == null) neighbourList = new HashMap(100, .75f);
		else neighbourList.clear();
    
    if (lineMap == null) lineMap = new HashMap(2000, .75f);
		else lineMap.clear();
   
    nodeList.removeAllElements();
    pseudoNodeList.removeAllElements();
    reactionList.removeAllElements();
    // Replaced with a fresh empty box rather than cleared; because the field is static this also
    // affects other panels.
    globalReaction = new ReactionBox();
    lineBoxList.removeAllElements();
		
    this.maxX = maxX;
    this.maxY = maxY;
    // The buffer is sized exactly to maxX by maxY, the same area drawObjectsToBuffer clears and
    // frames.
    imageBuffer = new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
    setPreferredSize(new Dimension(maxX, maxY));
    drawObjectsToBuffer(imageBuffer);
    return this;
	}	

	
  //*********************************************************************************
  public JPanel initReactions(Reaction[] reactions) {
    // Clears everything as initEmptyPanel does, with map capacities scaled by the number of
    // reactions (10 neighbour entries and 20 line entries per reaction).
    resetAllSelectionsWithoutRepaint();
    if (neighbourList == null) neighbourList = new HashMap(reactions.length * 10, .75f);
		else neighbourList.clear();
    
    if (lineMap == null) lineMap = new HashMap(reactions.length * 20, .75f);
		else lineMap.clear();
   
    nodeList.removeAllElements();
    pseudoNodeList.removeAllElements();
    reactionList.removeAllElements();
    globalReaction = new ReactionBox();
    lineBoxList.removeAllElements();
		
		// The row break is tested after placing a reaction, so a row holds columns 0 to noPerRow,
		// i.e. noPerRow + 1 reactions. With 5 reactions noPerRow is 3: reactions 0 to 3 fill row 0
		// and reaction 4 starts row 1.
		int noPerRow = (int) Math.ceil(Math.sqrt(reactions.length)),// a new row is started after this column index
				row = 0,
				col = 0,
        xStartPos = compoundMargin,
        nxPos = xStartPos;

		for (int i = 0; i < reactions.length; i++) {
      // Reaction widths differ, so x positions accumulate from the value each layout call returns
      // instead of following fixed grid columns.
      nxPos = initReactionLayout(reactions[i], row, col, nxPos);
      if (col == noPerRow) {
        // Before the next row starts at the left margin, maxX keeps the right end of the widest
        // row seen so far.
        maxX = Math.max(maxX, nxPos);
        nxPos = xStartPos;
				col = 0;
				row++;
			} else col++;
    }
    // The last row never reaches the break test, so its width is taken here.
    maxX = Math.max(maxX, nxPos);
		
		// maxY is not computed here; initReactionLayout sets it from the row of the last reaction
		// placed, which is the bottom row.
		int xSize = maxX,
        ySize = maxY;
				  
    // The buffer is rebuilt at the final extent and the preferred size updated so an enclosing
    // scroll pane can size itself.
    imageBuffer = new BufferedImage(xSize, ySize, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
    setPreferredSize(new Dimension(xSize, ySize));
    drawObjectsToBuffer(imageBuffer);
    return this;
	}	

	
  //*********************************************************************************
	//returns the new xPos to start the next object
  public int initReactionLayout(Reaction reaction, int row, int column, 
                                int xPos) {
    // A side with n compounds spans (n - 1) * (nodeSize + compoundMargin) + nodeSize, and an empty
    // side counts as nodeSize. With defaults, 3 substrates span 2 * 60 + 15 = 135 and 1 product
    // spans 15, so the product row is shifted right by (135 - 15) / 2 = 60 to centre it. Row 0
    // puts substrates at y 60 and products at 210; row 1 at 270 and 420.
    int substWidth = Math.max(0, reaction.getSubstrateNames().size() - 1) * (nodeSize + compoundMargin) + nodeSize,//total substrate width
        prodWidth = Math.max(0, reaction.getProductNames().size() - 1) * (nodeSize + compoundMargin) + nodeSize,//total product width
        currentSubstXPos = xPos + compoundMargin + (int) (substWidth > prodWidth ? 0d : (prodWidth - substWidth) / 2d),
        substYPos = row * (reactionHeight + reactionMargin) + reactionMargin,
        currentProdXPos = xPos + compoundMargin + (int) (substWidth > prodWidth ? (substWidth - prodWidth) / 2d : 0d),
        prodYPos = substYPos + reactionHeight;

    // The box starts half a node up and left of the first substrate and spans both rows: with
    // defaults its height is (prodYPos + 7) - (substYPos - 7) = 150 + 14 = 164 because nodeSize /
    // 2 is integer division.
    int xMid = (int) ((currentSubstXPos + substWidth) / 2d),
        xProdMid = (int) ((currentProdXPos + prodWidth) / 2d),
        boxXPos = currentSubstXPos - nodeSize / 2,
        boxYPos = substYPos - nodeSize / 2,
        boxWidth = 0,
        boxHeight = (prodYPos + nodeSize / 2) - (substYPos - nodeSize / 2);
    
    Node substCenter, prodCenter;

    // subLines gathers every edge of this reaction for the ReactionBox; boxNodes and
    // pseudoBoxNodes gather its compound and centre nodes.
    Vector substNames = new Vector(reaction.getSubstrateNames()),
           subNodes = new Vector(substNames.size()),
           prodNames = new Vector(reaction.getProductNames()),
           prodNodes = new Vector(prodNames.size()),
           boxNodes = new Vector(prodNames.size() + substNames.size()),
           pseudoBoxNodes = new Vector(2), // intermediate variable
           subLines = new Vector(prodNames.size() + substNames.size() + 1);
    
    // Each substrate steps right by nodeSize + compoundMargin, so after the loop currentSubstXPos
    // points one step past the last node; the width and return-value arithmetic below relies on
    // that overshoot.
    for (int i = 0; i < substNames.size(); i++) {
      Node node = new Node(currentSubstXPos, substYPos, nodeSize, 
                           (String) substNames.get(i), nodeColor);
      node.setRole(1);// substrate
      nodeList.add(node);
      boxNodes.add(node);
      subNodes.add(node);
      currentSubstXPos += nodeSize + compoundMargin;
    }
    
    for (int i = 0; i < prodNames.size(); i++) {
      Node node = new Node(currentProdXPos, prodYPos, nodeSize, 
                           (String) prodNames.get(i), nodeColor);
      node.setRole(2);// product
      nodeList.add(node);
      boxNodes.add(node);
      prodNodes.add(node);
      currentProdXPos += nodeSize + compoundMargin;
    }
    

		// Placeholders so the centre variables are never null; they are replaced below whenever a
		// side has compounds.
		substCenter = new Node();
		prodCenter = new Node();
    
    // A substrate centre sits midway between the first and last substrate (or under the only one),
    // one third of reactionHeight below the substrate row, i.e. 50 px with defaults.
    if (subNodes.size() >= 2) {
      substCenter = new Node((((Node) subNodes.get(subNodes.size() - 1)).getX() + 
															((Node) subNodes.get(0)).getX()) / 2d, 
															 substYPos + reactionHeight / 3,
															 pseudoNodeSize, "", pseudoNodeColor);
      pseudoNodeList.add(substCenter);
      pseudoBoxNodes.add(substCenter);
    } else if (subNodes.size() == 1) {
      substCenter = new Node(((Node) subNodes.get(0)).getX(), 
															 substYPos + reactionHeight / 3,
															 pseudoNodeSize, "", pseudoNodeColor);
      pseudoNodeList.add(substCenter);
      pseudoBoxNodes.add(substCenter);
    }
			
    // The product centre mirrors the substrate centre: midway across the products and one third of
    // reactionHeight above the product row.
    if (prodNodes.size() >= 2) {
      prodCenter = new Node((((Node) prodNodes.get(prodNodes.size() - 1)).getX() + 
														 ((Node) prodNodes.get(0)).getX()) / 2d, 
														 prodYPos - reactionHeight / 3,
														 pseudoNodeSize, "", pseudoNodeColor);
      pseudoNodeList.add(prodCenter);
      pseudoBoxNodes.add(prodCenter);
    } else if (prodNodes.size() == 1) {
      prodCenter = new Node(((Node) prodNodes.get(0)).getX(), 
														 prodYPos - reactionHeight / 3,
														 pseudoNodeSize, "", pseudoNodeColor);
      pseudoNodeList.add(prodCenter);
      pseudoBoxNodes.add(prodCenter);
    }

		// A side without compounds still needs a centre so the centre-to-centre edge exists; it
		// takes the x of the other centre. Insertion at index 0 keeps the substrate centre first
		// in pseudoBoxNodes.
		if (subNodes.size() == 0) {
      substCenter = new Node(prodCenter.getX(), substYPos + reactionHeight / 3, 
														 pseudoNodeSize, "", pseudoNodeColor);
      pseudoNodeList.add(substCenter);
      pseudoBoxNodes.add(0, substCenter);
    } else if (prodNodes.size() == 0) {
      prodCenter = new Node(substCenter.getX(), 	
														 prodYPos - reactionHeight / 3,
														 pseudoNodeSize, "", pseudoNodeColor);
      pseudoNodeList.add(prodCenter);
      pseudoBoxNodes.add(prodCenter);
    }
    
    
    // substCenterNeighbours ends up as all substrate nodes followed by prodCenter, in the same
    // order as substCenterLines, so index k of the lines pairs with index k of the nodes in the
    // NodeLines built below; the product side follows the same pattern.
    Vector substCenterNeighbours = new Vector(subNodes.size() + 1, 2),
           prodCenterNeighbours = new Vector(prodNodes.size() + 1, 2),
           substCenterLines = new Vector(subNodes.size() + 1),
           prodCenterLines = new Vector(prodNodes.size() + 1),
           substClickBoxes = new Vector(subNodes.size() + 1),
           prodClickBoxes = new Vector(subNodes.size() + 1),
           substCenterList = new Vector(),
           prodCenterList = new Vector(1),
           nbList,
           neighbours;
    // Single-element vectors naming the centre; they become the node half of each compound's
    // NodeLines.
    substCenterList.add(substCenter);
    prodCenterList.add(prodCenter);
    
    // For each substrate: one edge to the substrate centre with a backward arrow, a neighbour
    // vector holding just the centre, a LineBox for hit testing, and a lineMap entry pairing that
    // edge with the centre.
    for (int i = 0; i < subNodes.size(); i++) {
      nbList = new Vector(1);
				
      Edge subSubLine = new Edge((Node) subNodes.get(i), substCenter, Edge.ARROWTYPE_BACKWARD);
      neighbours = new Vector(2, 2);
      neighbours.add(substCenter);
      substCenterNeighbours.add(subNodes.get(i));
      // Overwrites any earlier entry for this node object; layout nodes are newly created above,
      // so each gets exactly one entry here.
      neighbourList.put(subNodes.get(i), neighbours);
      nbList.add(subSubLine);
      substCenterLines.add(subSubLine);
      subLines.add(subSubLine);
      substClickBoxes.add(subSubLine.getClickBox());
      lineBoxList.add(new LineBox((Node) subNodes.get(i), substCenter, 
																	subSubLine));
      lineMap.put(subNodes.get(i), new NodeLines(nbList, substCenterList));
    }
    
    // Products are wired to the product centre exactly as substrates are wired to theirs.
    for (int i = 0; i < prodNodes.size(); i++) {
      Vector sProdLines = new Vector(1);
      Edge prodSubLine = new Edge((Node) prodNodes.get(i), prodCenter, Edge.ARROWTYPE_BACKWARD);
      neighbours = new Vector(2, 2);
      neighbours.add(prodCenter);
      prodCenterNeighbours.add(prodNodes.get(i));
      neighbourList.put(prodNodes.get(i), neighbours);
      subLines.add(prodSubLine);
      sProdLines.add(prodSubLine);
      prodCenterLines.add(prodSubLine);
      prodClickBoxes.add(prodSubLine.getClickBox());
      lineBoxList.add(new LineBox((Node) prodNodes.get(i), prodCenter, 
																	prodSubLine));
      lineMap.put(prodNodes.get(i), new NodeLines(sProdLines, prodCenterList));
		}
    
    // line connecting substrate center and product center
    Edge subLine = new Edge(substCenter, prodCenter);
    // The two centres become neighbours of each other, and the centre edge is appended last to
    // both centres' line vectors so the index pairing with the neighbour vectors holds.
    substCenterNeighbours.add(prodCenter);
    prodCenterNeighbours.add(substCenter);
    neighbourList.put(substCenter, substCenterNeighbours);
    neighbourList.put(prodCenter, prodCenterNeighbours);
    subLines.add(subLine);
    substCenterLines.add(subLine);
    prodCenterLines.add(subLine);
    substClickBoxes.add(subLine.getClickBox());
    prodClickBoxes.add(subLine.getClickBox());
    lineBoxList.add(new LineBox(substCenter, prodCenter, subLine));
    // Each centre's NodeLines pairs its compound edges plus the centre edge with its compound
    // nodes plus the opposite centre.
    lineMap.put(substCenter, new NodeLines(substCenterLines, substCenterNeighbours));
    lineMap.put(prodCenter, new NodeLines(prodCenterLines, prodCenterNeighbours));

    nodeList.trimToSize();
    pseudoNodeList.trimToSize();

    // Set from this reaction's product row; since rows are laid out top to bottom, the last call
    // leaves maxY at the bottom of the grid plus the margin.
    this.maxY = prodYPos + reactionMargin;
		
		// Width measured from the box's left edge to the last node of the wider row. Example with
		// defaults, xPos 45, 3 substrates and 1 product: substrates start at 90, boxXPos is 83,
		// the loops end at 270 and 210, so diffX = 270 - 60 - (83 - 7) = 134 before the label
		// width is added.
		int diffX = Math.max(currentSubstXPos, currentProdXPos) - 
                        (nodeSize + compoundMargin) - (boxXPos - nodeSize / 2);
    
    int xAdd;
    
    // The label of the last node on the side with more compounds is added so a long name stays
    // inside the box; with equal counts the wider of the two last labels is used.
    if (substNames.size() == prodNames.size())
			xAdd = Math.max(((Node) subNodes.get(subNodes.size() - 1)).getLabelWidth(this), 
											((Node) prodNodes.get(prodNodes.size() - 1)).getLabelWidth(this));
    else 
			xAdd = (substNames.size() > prodNames.size() ?	
							(Node) subNodes.get(subNodes.size() - 1) : 
							(Node) prodNodes.get(prodNodes.size() - 1)).getLabelWidth(this);
		diffX += xAdd;
																		
		// With no substrates, the top third of the box holds only the pseudo centre, so the box
		// starts lower by reactionHeight / 3 (50 px) and is shortened by the same amount.
		if (substNames.size() == 0) {				
			boxYPos += reactionHeight / 3;
			boxHeight -= reactionHeight / 3;;
		}
		
		// With no products, the box is shortened from the bottom by one third of reactionHeight.
		if (prodNames.size() == 0)
			boxHeight -= reactionHeight / 3;


    // The box receives the compound nodes, centre pseudo-nodes and all edges of this reaction
    // together with the bounds computed above.
    ReactionBox box = 
      (prodNames.size() == 0 || substNames.size() == 0) ?
        new ReactionBox(boxNodes, pseudoBoxNodes, subLines, 
                        boxXPos, boxYPos, 
                        diffX, 
                        boxHeight)
        : new ReactionBox(boxNodes, pseudoBoxNodes, subLines, 
                          boxXPos, boxYPos, 
                          diffX,
                          boxHeight);
    
    // Registered so hit testing, selection, zoom and serialization see this reaction.
    reactionList.add(box);
		// Next reaction starts after the right end of the wider row (already one step past its
		// last node) plus reactionMargin; in the example above that is max(270, 210) + 60 = 330.
		return Math.max(currentSubstXPos, currentProdXPos) + reactionMargin;
  }
  
  
	//*********************************************************************************
  private void initDataStructures() {
    nodeList = new Vector(40, 40);
    pseudoNodeList = new Vector(20, 20);
    lineBoxList = new Vector(200, 40);// list of LineBox-objects
	}
	
	
	//*********************************************************************************
	//computes the max number of all compounds in all rows for a given partition "nCols"
	//		of all reactions "reactions", is needed for computation of layout
  private int maxNumberOfCompoundsPerRow(int nCols, Reaction[] reactions) {
	  // Sums, for each group of nCols consecutive reactions, the larger of each reaction's
	  // substrate and product counts, and returns the largest group sum.
	  int resMax = 0,
        tmpMax = 0;
		// Example with nCols 2 and per-reaction maxima 3, 1, 2: the groups give 3 + 1 = 4 and 2,
		// so the result is 4; a trailing partial group is still counted.
		for (int i = 0; i < reactions.length; i += nCols) {
      for (int k = 0; k < nCols && i + k < reactions.length; k++) 
			  tmpMax += Math.max(reactions[i + k].getSubstrateNames().size(), 
													 reactions[i + k].getProductNames().size());
			resMax = Math.max(resMax, tmpMax);
			tmpMax = 0;
		}
		return resMax;
	}

	
  //*********************************************************************************
  // draws the objects into the buffer
  //
  public void drawObjectsToBuffer(BufferedImage image) {
    // Redraws the whole model on each call, so the colour stored on each node and edge is what
    // persists; direct drawObject calls made elsewhere are overwritten by the next call here.
    Graphics2D gcanvas = (Graphics2D) image.getGraphics();
    gcanvas.clearRect(0, 0, maxX, maxY);
    gcanvas.setColor(graphBackgroundColor);
    gcanvas.fillRect(0, 0, maxX, maxY);
    
    gcanvas.setColor(foregroundColor);
    // The frame is drawn one pixel inside the extent so its right and bottom sides stay inside the
    // image.
    gcanvas.drawRect(1, 1, maxX - 2, maxY - 2);
    
    LineBox lBox;
    
    // Label widths are measured against this image so text placement matches where it is drawn.
    Node.setFontMetrics(image);

    // Named nodes are drawn first, then pseudo-nodes, then edges, so edges end up on top of node
    // shapes.
    for (int i = 0; i < nodeList.size(); i++)
      ((Node) nodeList.get(i)).drawObject(image);

    for (int i = 0; i < pseudoNodeList.size(); i++)
      ((Node) pseudoNodeList.get(i)).drawObject(image);
		
		Edge line;
    // Each edge is drawn in the selected style when its LineBox is in selectedEdges.
    for (int i = 0; i < lineBoxList.size(); i++) {
			lBox = (LineBox) lineBoxList.get(i);
			line = lBox.getLine();
			gcanvas.setColor(lBox.getColor());
			// Membership is tested by LineBox, so selection survives only as long as the same
			// LineBox object stays in lineBoxList.
			boolean selected = selectedEdges.contains(lBox);
			line.drawObject(imageBuffer, selected);
    }
		
    System.out.println("jonas RGP: areaRectangle=" + areaRectangle);
		// Overlays are drawn last: the selection rectangle during an area drag (or one set through
		// setAreaRectangle) and the planned edge during an insedge drag.
		if (areaRectangle != null) {
			gcanvas.setStroke(dashed);
			gcanvas.draw(areaRectangle);
		}
    if (plannedEdge != null) {
      gcanvas.setStroke(dashed);
      gcanvas.draw(plannedEdge);
		}
    // Releases the graphics context obtained from the image at the start of this method.
    gcanvas.dispose();
  }
	
	
	//*********************************************************************************
	// components graphics is put into component g
  public void paint(Graphics g) {
    
		// When the argument is null, drawing falls back to a graphics context on the buffer
		// itself, so nothing reaches the screen.
		Graphics2D g2D = (Graphics2D) g;
		if (g2D == null) g2D = imageBuffer.createGraphics();
		
		// this for ensuring, that the whole panel is painted correctly	
		Dimension size = getSize();
		// Panel area minus buffer area: when the panel is larger than the image this leaves an
		// L-shaped strip, which is filled with backgroundColor so stale pixels do not remain
		// there.
		Area rect = new Area(new Rectangle(0,0,(int) size.getWidth(), 
																			   (int) size.getHeight()));
		rect.subtract(new Area(new Rectangle(0,0,imageBuffer.getWidth(), 
                                             imageBuffer.getHeight())));		
		g2D.setColor(this.backgroundColor);
		g2D.fill(rect);
		// The buffer is copied at the origin; it holds the last render, so callers redraw it with
		// drawObjectsToBuffer first when the model changed.
		g2D.drawImage(imageBuffer, 0, 0, this);
  }
	

  //*********************************************************************************
  // is called in order to repaint the existent buffer
  //
  public void update(Graphics g) {
		// Overridden so an update request only re-renders the model into the buffer; it does not
		// copy anything to the screen.
		Graphics2D g2D = (Graphics2D) g;
    // Callers that need the result visible call paint afterwards.
    drawObjectsToBuffer(imageBuffer);
  }

	
  //*********************************************************************************
  public Node searchNodeList(int x, int y) {
    // Linear scan in list order: with overlapping nodes the earliest added wins, and null is
    // returned when no node contains the point.
    Node node = null, 
         tmp;
    for (int i = 0; i < nodeList.size(); i++)
      if ((tmp = (Node) nodeList.get(i)).contains(x, y)) {
        node = tmp;
        break;
      } else
        tmp = null;
    return node;
  }
	
	
  //*********************************************************************************
  public Node searchNodeList(double x, double y) {
    // Double-coordinate variant used by handlers that keep mouse positions as doubles.
    Node node = null, 
         tmp;
    for (int i = 0; i < nodeList.size(); i++)
      if ((tmp = (Node) nodeList.get(i)).contains(x, y)) {
        node = tmp;
        break;
      } else 
        tmp = null;
    return node;
  }


  //*********************************************************************************
  private Node searchPseudoNodeList(int x, int y) {
    // Callers search named nodes first and fall back to this list, so a named node wins over a
    // pseudo-node at the same spot.
    Node node = null, 
         tmp;
    for (int i = 0; i < pseudoNodeList.size(); i++)
      if ((tmp = (Node) pseudoNodeList.get(i)).contains(x, y)) {
        node = tmp;
        break;
      } else
        tmp = null;
    return node;
  }


  //*********************************************************************************
  private Node searchPseudoNodeList(double x, double y) {
    Node node = null, 
         tmp;
    for (int i = 0; i < pseudoNodeList.size(); i++)
      if ((tmp = (Node) pseudoNodeList.get(i)).contains(x, y)) {
        node = tmp;
        break;
      } else
        tmp = null;
    return node;
  }
  
  
  //*********************************************************************************
  // returns the lineBox (object id) for coordinates pair (x, y)
  private LineBox searchLineBoxList(int x, int y) {
    // Returns the first LineBox whose click area contains the point, or null; earlier entries in
    // lineBoxList win on overlap.
    boolean determined = false;
    LineBox lineBox = null,
            tmpLineBox;
    for (int i = 0; i < lineBoxList.size() && !determined; i++) 
      if ((tmpLineBox = (LineBox) lineBoxList.get(i)).contains(x, y)) {
        determined = true;
        lineBox = tmpLineBox;
      } else tmpLineBox = null;
    return lineBox;
	}

  //*********************************************************************************
  // returns the lineBox (object id) of edge, null if no lineBox with edge as 
  //			attribute was found
  private LineBox searchLineBoxList(Edge edge) {
    // Matches by identity on the wrapped edge; null when no LineBox wraps it.
    boolean determined = false;
    LineBox lineBox = null,
            tmpLineBox;
    for (int i = 0; i < lineBoxList.size() && !determined; i++) 
      if ((tmpLineBox = (LineBox) lineBoxList.get(i)).getLine() == edge) {
        determined = true;
        lineBox = tmpLineBox;
      } else tmpLineBox = null;
    return lineBox;
  }


	//*********************************************************************************
  public void resetAllSelectionsWithoutRepaint() {
    // Empties every selection vector but leaves node and edge colours and the buffer untouched;
    // used before the model lists are rebuilt, where repainting would be wasted.
    selectedNodes.removeAllElements();
    selectedReactions.removeAllElements();
    selectedEdges.removeAllElements();
    selectedEdgeNodes.removeAllElements();
    nodeRefs.removeAllElements();
	}
	
	
	//*********************************************************************************
  public void resetSelections(String what) {
    // Restores default colours of selected nodes, reactions and edges and clears those selections.
    // When what is "reaction" and the mode is not "edge", the nodes of the formerly selected
    // reactions become the new highlighted node selection.
    int i;
    Node node;
		Vector rParts = null;
    Rectangle r;
		LineBox lineBox;
    ReactionBox rBox;
    
    // Font metrics must be set before nodes draw themselves so their labels are measured
    // correctly.
    Node.setFontMetrics(imageBuffer);
		for (i = 0; i < selectedNodes.size(); i++) {
			node = (Node) selectedNodes.get(i);
      if (pseudoNodeList.contains(node))
        node.setColor(pseudoNodeColor);
      else
				node.setColor(nodeColor);
			node.drawObject(imageBuffer);
		}
    selectedNodes.removeAllElements();
    
    // The reaction nodes are collected before unmarkReactionParts runs, because unmarking resets
    // their colours and the selected list is cleared afterwards.
    if (!parent.selectionMode.equals("edge") && what.equals("reaction")) {
      rParts = new Vector(selectedReactions.size() * 5);
      for (i = 0; i < selectedReactions.size(); i++) {
        rParts.addAll(((ReactionBox) selectedReactions.get(i)).getNodes());
      }
    }
    // Resets the colours of all nodes, pseudo-nodes and edges of each selected reaction.
    for (i = 0; i < selectedReactions.size(); i++) {
			unmarkReactionParts((ReactionBox) selectedReactions.get(i));
    }
    selectedReactions.removeAllElements();
    
    // Re-highlighting happens after unmarking, otherwise the unmark pass would overwrite the
    // highlight.
    if (rParts != null) {
			Node.setFontMetrics(imageBuffer);
			for (i = 0; i < rParts.size(); i++) {
				node = (Node) rParts.get(i);
        node.setColor(highlightColor);
				node.drawObject(imageBuffer);
			}
			selectedNodes.addAll(rParts);
    }


		// Edge selection and the parallel point lists are cleared together so their index pairing
		// stays consistent.
		for (i = 0; i < selectedEdges.size(); i++) {
			lineBox = (LineBox) selectedEdges.get(i);
			unmarkLine(lineBox);
		}
    selectedEdges.removeAllElements();
    selectedEdgeNodes.removeAllElements();
    nodeRefs.removeAllElements();
    
    // A full redraw is needed because drawObjectsToBuffer would otherwise still show the old
    // selection style on edges.
    drawObjectsToBuffer(imageBuffer);
		paint(this.getGraphics());
  }
  
  
	//*********************************************************************************
  public void markReactionParts(ReactionBox box) {
		// Sets highlightColor on every compound node, pseudo-node and edge of the box and draws
		// them into the buffer; the stored colour is what keeps the highlight through later full
		// redraws.
		Graphics2D g = (Graphics2D) this.getGraphics();
		Vector rParts = box.getNodes();
		Vector pseudoParts = box.getPseudoNodes();
		Vector edges = box.getEdges();
		
    Node node;
    Edge edge;
		Node.setFontMetrics(imageBuffer);
		// Nodes draw with the current font metrics, set just above.
		for (int i = 0; i < rParts.size(); i++) {
			node = (Node) rParts.get(i);
      node.setColor(highlightColor);
			node.drawObject(imageBuffer);
		}
    
    for (int i = 0; i < pseudoParts.size(); i++) {
			node = (Node) pseudoParts.get(i);
      node.setColor(highlightColor);
			node.drawObject(imageBuffer);
    }
			
    for (int i = 0; i < edges.size(); i++) {
			edge = (Edge) edges.get(i);
      edge.setColor(highlightColor);
			edge.drawObject(imageBuffer);
    }
  }

	
	//*********************************************************************************
  public void unmarkReactionParts(ReactionBox box) {
		// Inverse of markReactionParts: restores nodeColor, pseudoNodeColor and edgeColor, which
		// also replaces any custom colour chosen in an edit dialog.
		Graphics2D g = (Graphics2D) this.getGraphics();
		Vector rParts = box.getNodes();
		Vector pseudoParts = box.getPseudoNodes();
		Vector edges = box.getEdges();
		
    Node node;
    Edge edge;
		Node.setFontMetrics(imageBuffer);
		for (int i = 0; i < rParts.size(); i++) {
			node = (Node) rParts.get(i);
      // Named nodes return to the default node colour regardless of their colour before being
      // marked.
      node.setColor(nodeColor);
			node.drawObject(imageBuffer);
		}
    
    for (int i = 0; i < pseudoParts.size(); i++) {
			node = (Node) pseudoParts.get(i);
      node.setColor(pseudoNodeColor);
			node.drawObject(imageBuffer);
    }
			
    for (int i = 0; i < edges.size(); i++) {
			edge = (Edge) edges.get(i);
      edge.setColor(edgeColor);
			edge.drawObject(imageBuffer);
    }
  }
	
	
	//*********************************************************************************
  public void markLine(LineBox lineBox) {
		// Stores the highlight colour on the LineBox and draws its edge into the buffer in the
		// selected style.
		lineBox.setColor(highlightColor);
		lineBox.drawObject(imageBuffer, true);
	}

	
	//*********************************************************************************
  public void unmarkLine(LineBox lineBox) {
		// Restores edgeColor and the unselected style.
		lineBox.setColor(edgeColor);
		lineBox.drawObject(imageBuffer, false);
	}

	//*********************************************************************************
	// returns all reaction boxes in which coordinates x, y are contained
	private Vector searchBoxList(int x, int y) {
    // Returns every reaction box containing the point, in reactionList order, so overlapping
    // reactions yield several hits; globalReaction is not searched.
    ReactionBox box;
		Vector boxVector = new Vector(2, 1);
    Rectangle r;
    for (int i = 0; i < reactionList.size(); i++) {
      box = ((ReactionBox) reactionList.get(i));
      if (box.contains(x, y)) 
        boxVector.add(box); 
    }
		return boxVector;
	}
  

  //*********************************************************************************
  // returns all nodes with the given name from the nodeList
  public Vector searchAllNodesWithName(String nodeName) {
    // Exact, case-sensitive name match over named nodes only; pseudo-nodes are not searched.
    Vector newVec = new Vector(1);
    for (int i = 0, k = 0; i < nodeList.size(); i++) {
      Node node = (Node) nodeList.get(i);
      if (node.getName().equals(nodeName)) 
        newVec.add(node);
    }
    return newVec;
  }
  

  //*********************************************************************************
  // marks and selects all nodes matching "name"
  //
  public void setSearchName(String name) {
    // The trimmed name is stored even when empty, but an empty name changes neither selection nor
    // display.
    name = name.trim();
    this.searchNodeName = name;// to have global access

    // A non-empty name replaces the node selection with all nodes of that name, highlighted.
    if (!name.equals("")) {
      Node.setFontMetrics(imageBuffer);
      Node node;
      for (int i = 0; i < selectedNodes.size(); i++) {
        node = (Node) selectedNodes.get(i);
        if (pseudoNodeList.contains(node))
          node.setColor(pseudoNodeColor);
        else
          node.setColor(nodeColor);
        node.drawObject(imageBuffer);
      }
      selectedNodes.removeAllElements();
      
      // Matching nodes become the whole selection, so several nodes sharing the name can be joined
      // right away.
      Vector newVec = this.searchAllNodesWithName(name);
      for (int i = 0, k = 0; i < newVec.size(); i++) {
        node = (Node) newVec.get(i);
        node.setColor(highlightColor);
        node.drawObject(imageBuffer);
        selectedNodes.add(node);
      }

			// Several matches enable join (they all share the name by construction); one match
			// enables split only when it has more than one neighbour.
			if (selectedNodes.size() > 1)
				parent.enableJoin();
			else {
				parent.disableJoin();
 				if (selectedNodes.size() == 1 && 
						selectedNodeIsSplittableP((Node) selectedNodes.get(0))) 
					parent.enableSplit();
				else 
					parent.disableSplit();
			}

      drawObjectsToBuffer(imageBuffer);
			paint(this.getGraphics());
    }
  }	


	//*********************************************************************************
	// moves all nodes and corresponding lines by addX, addY
  public void moveNodesWithAllEdges(Vector nodes, double addX, double addY) {
    // Moves each distinct node once, re-renders its shape, and collects its incident edges through
    // lineMap; then moves each distinct edge once, passing the full node vector so the edge can
    // tell which endpoints moved. Offsets of 0, 0 are used elsewhere just to re-fit edges after
    // node sizes change.
    Edge[] lines;
    Edge edge;
		Vector movedNodes = new Vector(nodes.size()),
					 movedEdges = new Vector(nodes.size()),
					 tmpEdges = new Vector(nodes.size());
    NodeLines nLine;

    Node node;
    for (int i = 0; i < nodes.size(); i++) {
      node = (Node) nodes.get(i);
      // Duplicates in the input vector are moved only once, so a node shared by two selected
      // reactions is not displaced twice.
      if(!movedNodes.contains(node)) {
        node.moveNodeBy(addX, addY);
        if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
        movedNodes.add(node);
        // Nodes without a lineMap entry have no edges to follow.
        if ((nLine = (NodeLines) lineMap.get(node)) != null) {
					lines = nLine.getLines();
					for (int k = 0; k < lines.length; k++) {
						tmpEdges.add(lines[k]);
					}
				}
      }
    }
    
    // An edge reached from both of its endpoints is collected twice but moved only once.
    for (int i = 0; i < tmpEdges.size(); i++) {
      if(!movedEdges.contains(tmpEdges.get(i))) {
        edge = (Edge) tmpEdges.get(i);
        // The edge is given the whole moved-node vector, not just one endpoint, so it can handle
        // both ends moving together.
        edge.moveEdgeBy(addX, addY, nodes);
        movedEdges.add(tmpEdges.get(i));
      }
    }
	}
	
	//*********************************************************************************
	// returns a vector with all reactionBoxes that contain n
	private Vector getReactionsOfNode(Node n) {
    // Returns every reaction box holding n, plus globalReaction when it holds n; a joined node can
    // belong to several reactions.
    ReactionBox box;
		Vector result = new Vector(2);
    for (int i = 0; i < reactionList.size(); i++) 
			if ((box = (ReactionBox) reactionList.get(i)).contains(n))
				result.add((ReactionBox) reactionList.get(i));

		// The global box is checked last, so it is always the final element when present.
		if (globalReaction.contains(n)) result.add(globalReaction);
		return result;
	}


	//*********************************************************************************
	// returns a vector with all reactionBoxes that contain e
	private Vector getReactionsOfEdge(Edge e) {
    // Same lookup as for nodes, applied to an edge.
    ReactionBox box;
		Vector result = new Vector(2);
    for (int i = 0; i < reactionList.size(); i++) 
			if ((box = (ReactionBox) reactionList.get(i)).contains(e))
				result.add((ReactionBox) reactionList.get(i));

		if (globalReaction.contains(e)) result.add(globalReaction);
		return result;
 	}
	
	
	//*********************************************************************************
	// returns true, if node has more than one neighbour
	private boolean selectedNodeIsSplittableP(Node node) {
    // True only with more than one neighbour; a node without a neighbourList entry is not
    // splittable.
    Vector neighbours = (Vector) neighbourList.get(node);
		if (neighbours != null && neighbours.size() > 1) return true;
		else return false;
	}
	
	
	//*********************************************************************************
	// returns true iff all selected nodes have the same name
	private boolean allSelectedNodesHaveSameName() {
		// Requires at least one selected node, since index 0 is read without a check; callers test
		// that the selection size exceeds one first.
		boolean sameName = true;
		int i = 0;
		String nodeName = ((Node) selectedNodes.get(0)).getName();
		while (sameName && i < selectedNodes.size()) {
			sameName = sameName && 
                 nodeName.equals(((Node) selectedNodes.get(i)).getName());
			i++;
		}
		return sameName;
	}
	
	
	//*********************************************************************************
	// returns true iff nodeName occurs at most once in nodeList
	private boolean nodeNameOccursOnlyOnce(String nodeName) {
    // Counts occurrences in a copy of nodeList; returns true for zero or one occurrence.
    Node node;
		Vector cNodeList = new Vector(nodeList);
		int noOfOccurrences = 0;
		for (int i = 0; i < cNodeList.size(); i++) {
			if (nodeName.equals(((Node) cNodeList.get(i)).getName())) {
				noOfOccurrences++;
			}
		}
		return !(noOfOccurrences > 1);
	}
	
	
	//*********************************************************************************
	// returns the point that lies on edge and is 25.0 from node away
	private Point2D.Double createNewCenter(Node n, Edge e) {
    // Returns the point on the straight line from the edge's end node towards n that stops 25
    // units short of n.
    Point2D.Double newCenter;
    double finalX = n.getX(),
           finalY = n.getY(),
           startX = e.getEndNode().getX(),
           startY = e.getEndNode().getY();
    // The edge's shortestPathLength is used as the distance; the interpolation factor is (lambda -
    // 25) / lambda.
    double lambda = e.shortestPathLength();
		// Example: end node at (0, 0), n at (100, 0) and a length of 100 give factor 0.75 and the
		// point (75, 0), i.e. 25 units from n towards the other end.
		newCenter = 
			new Point2D.Double(startX + ((lambda - 25.0d) / lambda) * (finalX - startX),
												 startY + ((lambda - 25.0d) / lambda) * (finalY - startY));
		return newCenter;
	}
	
  
	//*********************************************************************************
  // splits all selected nodes: for every neighbour a copy of the node is put
  //    on the connecting edge, afterwards the original node is deleted
  //
  public void splitNodes() {
		// For each selected node, one copy (same name, size and role) is created per neighbour,
		// placed 25 units from the original towards that neighbour and connected to it; the copy
		// enters both maps, nodeList and every reaction that holds the neighbour. The original is
		// then deleted and the parent told how many copies were made.
		Node node;
		Edge[] lines;
		NodeLines nLine;
		int noOfSplits;//number of splits, for undo action needed
    for (int i = 0; i < selectedNodes.size(); i++) {
			node = (Node) selectedNodes.get(i);
			noOfSplits = 0;
			// A node without a lineMap entry has no neighbours, so it produces no copies and is
			// simply deleted.
			if ((nLine = (NodeLines) lineMap.get(node)) != null) {
				Node[] ndArr = nLine.getNodes();
				noOfSplits = ndArr.length;
				Vector newCenters = new Vector(ndArr.length);
				for (int k = 0; k < ndArr.length; k++) {
					// The edge to this neighbour locates the copy; getLineOfNode relies on the
					// index pairing of lines and nodes inside NodeLines.
					Point2D.Double pt = createNewCenter(node, nLine.getLineOfNode(ndArr[k]));
					Node newNode = new Node(pt.getX(), pt.getY(), 
																	node.getSize(), node.getName(), nodeColor);
          // Role and object information are copied from the original so the copy stands for the
          // same compound.
          newNode.setRole(node.getRole());
          SBMLUtils.updateObjectsInfo(newNode, node);
					// Each copy gets its own edge to the neighbour, and the neighbour's neighbour
					// vector and NodeLines gain the copy.
					Edge e = new Edge(newNode, ndArr[k]);
					lineBoxList.add(new LineBox(ndArr[k], newNode, e));
					((Vector) neighbourList.get(ndArr[k])).add(newNode);
					
					// Every copy has exactly one neighbour and one edge, so its neighbour vector
					// and NodeLines each hold a single entry.
					Vector gNeighbours = new Vector(1, 1);
					gNeighbours.add(ndArr[k]);//NOTE every copy has only one neighbour
					
					neighbourList.put(newNode, gNeighbours);
					newCenters.add(newNode);
					nodeList.add(newNode);
					((NodeLines) lineMap.get(ndArr[k])).add(e, newNode);
					Vector gNodes = new Vector(1, 1),
                 gLines = new Vector(1, 1);
					gNodes.add(ndArr[k]);
					gLines.add(e);
					lineMap.put(newNode, new NodeLines(gLines, gNodes));
					
					// The copy and its edge join every reaction of the neighbour, so moving or
					// selecting that reaction carries them along.
					Vector boxes = getReactionsOfNode(ndArr[k]);
					// add new nodes to box
					for (int j = 0; j < boxes.size(); j++) {
						ReactionBox box = (ReactionBox) boxes.get(j);
						box.addElement(e);
						box.addElement(newNode, false);
					}
				}
			}
      // Deletion comes after the copies are wired because it removes the original's edges, and
      // with them the original from each neighbour's neighbour vector and NodeLines.
      deleteNode(node, false);
      // noOfSplits is the neighbour count read from NodeLines, or zero when the node had none.
      parent.addSplitItem(node.getName(), noOfSplits);
			drawObjectsToBuffer(imageBuffer);
			paint(this.getGraphics());
		}
  }


	//*********************************************************************************
  // joins all nodes that occur more than once in network
	//
  public void joinAllPossibleNodes() {
		// For each name that occurs more than once, all nodes with that name are merged into one
		// node at their centroid.
		Vector doubles = checkForDoubleNodeNames(), aNodes, tmpLines;
		String nodeName;
		selectedNodes.removeAllElements();
		for (int i = 0; i < doubles.size(); i++) {
      aNodes = getAllNodesWithGivenName((String) doubles.get(i));
			// joinNodes removes the merged nodes from nodeList but does not add the result, so it
			// is added on the next line.
			Node node = joinNodes(aNodes);
      // Without this add the merged node would be missing from drawing, search and serialization.
      nodeList.add(node);
      parent.removeJoinedItem(node.getName());
		}
    
    parent.disableJoin();
    parent.disableSplit();

		drawObjectsToBuffer(imageBuffer);
		paint(this.getGraphics());
  }
  
  
	//*********************************************************************************
  // joins all selected nodes
	// the newly created node is put to the centroid of the selected nodes
  public void joinNodes() {
    // Merges the selected nodes; the result becomes the only selected, highlighted node, so split
    // is offered right away.
    Node newNode = joinNodes(selectedNodes);
    selectedNodes.removeAllElements();
    newNode.setColor(highlightColor);
    selectedNodes.add(newNode);
    nodeList.add(newNode);
    // The parent's join entry for this name is removed only once the name no longer occurs more
    // than once.
    if (nodeNameOccursOnlyOnce(newNode.getName())) parent.removeJoinedItem(newNode.getName());
    parent.enableSplit();
		
    drawObjectsToBuffer(imageBuffer);
		paint(this.getGraphics());
	}
	
	
	//*********************************************************************************
  // joins all nodes in vector nodes into a single node
	// the newly created node is put to the centroid of the nodes
  public Node joinNodes(Vector nodes) {
    // Precondition: nodes is non-empty, every node has a lineMap entry and every incident edge has
    // a LineBox. Edges of the merged nodes are re-attached to the new node, and the neighbour and
    // line structures of their neighbours are rewritten to point at it.
    Node newNode, node;
    NodeLines nLine;
    Edge[] lines;
    Vector joinedNeighbours, 
           cmpVector;
    double xVal = 0d, 
           yVal = 0d;
    
		// Centroid of the merged nodes: (0, 0), (10, 20) and (20, 10) give (10, 10).
		for (int i = 0; i < nodes.size(); i++) {
			xVal += ((Node) nodes.get(i)).getX();
			yVal += ((Node) nodes.get(i)).getY();
		}
		
    // Division by the node count; the precondition of a non-empty vector avoids dividing by zero.
    xVal /= nodes.size();
    yVal /= nodes.size();
    
    // Takes the name of the first node; the new node starts highlighted and with the default
    // nodeSize, not the size of the merged nodes.
    newNode = 
      new Node(xVal, yVal, nodeSize, ((Node) nodes.get(0)).getName(), highlightColor);
    // Role 4 is set for joined nodes, distinct from substrate 1 and product 2 used in the layout.
    newNode.setRole(4);
    SBMLUtils.updateObjectsInfo(newNode, nodes);
		
		Vector nodeLines = new Vector(5, 5),
           joinedNodes = new Vector(nodes.size()),
           clickBox = new Vector(nodes.size()),
           lineBoxes = new Vector(5),
           ndLs;
    joinedNeighbours = new Vector(5, 5);
    for (int i = 0; i < nodes.size(); i++) {
			node = (Node) nodes.get(i);
      // Dereferenced without a null check, so every merged node must have a lineMap entry.
      nLine = (NodeLines) lineMap.get(node);
      Node[] ndArr = nLine.getNodes();
      lines = nLine.getLines();
      for (int k = 0; k < ndArr.length; k++) {
        joinedNodes.add(ndArr[k]);
        // Re-attaches the edge so it runs between the new node and the original neighbour, then
        // refreshes its click box.
        lines[k].moveEdge(newNode, ndArr[k]);
        nodeLines.add(lines[k]);
        lines[k].updateLineBox();
        clickBox.add(lines[k].getClickBox());
        // The LineBox must also point at the new node or later lookups and deletions would still
        // see the old endpoint.
        searchLineBoxList(lines[k]).replaceNewNode(ndArr[k], newNode);
      }
        
				// Each neighbour swaps the old node for the new one in its neighbour vector and,
				// in place, in the node array of its NodeLines.
				if ((cmpVector = (Vector) neighbourList.get(node)) != null) {
					joinedNeighbours.addAll(cmpVector);
          Vector tmp;
          for (int j = 0; j < cmpVector.size(); j++) {// for cmpVector -> neighbourList
            tmp = (Vector) neighbourList.get(cmpVector.get(j));
						tmp.remove(node);
						tmp.add(newNode);
            nLine = (NodeLines) lineMap.get(cmpVector.get(j));
						int ind = 0;
						if ((ind = nLine.indexOfNode(node)) != -1)
							nLine.getNodes()[ind] = newNode;
          }
        }
			
      // Old entries are removed from both maps and nodeList so no structure still refers to a
      // merged node.
      neighbourList.remove(node);
			
			// Each reaction holding the old node now holds the new one, and its bounding box is
			// reset from its current bounds.
			Vector boxes = getReactionsOfNode(node);
      // replace all references to node with newNode
			for (int j = 0; j < boxes.size(); j++) {
				ReactionBox box = (ReactionBox) boxes.get(j);
				box.remove(node);
				box.add(newNode);
        Rectangle oldBounds = box.getBounds();
        box.setBoundingBox((int) oldBounds.getX(), (int) oldBounds.getY(), 
                           (int) oldBounds.getWidth(), (int) oldBounds.getHeight());
      }
    
      // Removing from nodeList here is why callers must add the returned node themselves.
      lineMap.remove(node);
      nodeList.remove(node);
      neighbourList.remove(node);
    }
    
    // Neighbour vectors of all merged nodes are concatenated, so a neighbour shared by two merged
    // nodes appears twice.
    neighbourList.put(newNode, joinedNeighbours);
    // Lines and joined nodes were added in matching order, preserving the index pairing NodeLines
    // relies on.
    lineMap.put(newNode, new NodeLines(nodeLines, joinedNodes));
    
    return newNode;
	}
	
	
	//*********************************************************************************
	// removes the stored points of edge from the edge node list, which is
	//		needed for selection processes
	private void removeNodesFromEdgeNodeList(Edge edge) {
		// Finds the first slot owned by the edge and removes 1 + numberOfBasePoints + 1 entries at
		// that same index, since each removal shifts the rest down; an edge with two base points
		// loses four slots. Relies on the run being contiguous and its length matching the edge's
		// current base point count.
		int ind;
		if ((ind = nodeRefs.indexOf(edge)) != -1) {
			// Both vectors shrink at the same index so the pairing between points and owning edges
			// is kept.
			selectedEdgeNodes.removeElementAt(ind);
			nodeRefs.removeElementAt(ind);
			for (int k = 0; k < edge.numberOfBasePoints(); k++) {
					selectedEdgeNodes.removeElementAt(ind);
					nodeRefs.removeElementAt(ind);
			}
			selectedEdgeNodes.removeElementAt(ind);
			nodeRefs.removeElementAt(ind);
		}	
	}


	//*********************************************************************************
	// stores the points of edge in the edge node list, which is
	//		needed for selection processes
	private void addNodesToEdgeNodeList(Edge edge) {
		// Appends the run start point, base points, end point, recording the edge once per point
		// in nodeRefs.
		selectedEdgeNodes.add(edge.getStartNodePoint());
		nodeRefs.add(edge);
    Point2D.Double[] basePoints = edge.getBasePoints();
		// An edge without base points contributes just its two end points.
		if (basePoints != null) 
		for (int k = 0; k < basePoints.length; k++) {
				selectedEdgeNodes.add(basePoints[k]);
				nodeRefs.add(edge);
		}
		selectedEdgeNodes.add(edge.getEndNodePoint());
		nodeRefs.add(edge);
	}


	//*********************************************************************************
	// returns index of first point of Edge "edge" in vector selectedEdgeNodes
	private int getIndexOfStartNode(Edge edge) {
		// indexOf matches by equality, so another edge's run starting at the same point can be
		// found first; the loop skips forward until the owner is this edge. Precondition: the
		// edge's run is present in the list.
		int ind = selectedEdgeNodes.indexOf(edge.getStartNodePoint());
		// If the edge were missing, indexOf would return -1 and nodeRefs.get(-1) would throw.
		while (nodeRefs.get(ind) != edge) {
			ind = selectedEdgeNodes.indexOf(edge.getStartNodePoint(), ind + 1);
		}
		return ind;
	}


	//*********************************************************************************
	//  returns all node names that occur more than once
	//	
  public Vector checkForDoubleNodeNames() {
    // Repeatedly removes the first remaining node and every later node with the same name,
    // recording the name when at least one other was removed. Each duplicated name is reported
    // once, in order of first occurrence: names A, B, A, C, A give [A].
    Vector resultVec = new Vector(5, 5),
           compareVec = new Vector(nodeList);
    String name;
    int i;
    // k stays 0 because the front element is removed on every pass; the loop ends when the copy is
    // empty.
    for (int k = 0, rev1, rev2; k < compareVec.size(); ) {
      name = ((Node) compareVec.get(k)).getName();
      compareVec.removeElementAt(k);
      i = 0;
      rev1 = rev2 = 0;
      while (i < compareVec.size()) 
        if (name.equals(((Node) compareVec.get(i)).getName())) {
          rev1++;
          compareVec.removeElementAt(i);
        } else {
          rev2++;
          i++;
        }
      // rev1 counts the other nodes that shared the name; any count above zero marks a duplicate.
      if (rev1 > 0) resultVec.add(name);
    }
    return resultVec;
  }
  
  
  //*********************************************************************************
  // returns all nodes in nodeList that have the given name
  public Vector getAllNodesWithGivenName(String nodeName) {
    // Same exact-match scan as searchAllNodesWithName, with a larger initial capacity.
    Vector returnVec = new Vector(20, 10);
    Node node;
    for (int i = 0; i < nodeList.size(); i++) {
      node = (Node) nodeList.get(i);
      if (node.getName().equals(nodeName))
        returnVec.add(node);
    }
    return returnVec;
  }


  //*********************************************************************************
	// returns all nodes from the nodeList
  public Vector getNodes() {
    // Returns the live list, not a copy, so changes made through it change the panel's model.
    return nodeList;
	}


  //*********************************************************************************
	// returns all reactions from the reactionList, optionally with the global reaction
  public Vector getReactions(boolean includeEdges) {
    // A new vector of the reaction boxes; with includeEdges the global box holding hand-made
    // elements is appended last.
    Vector result = new Vector(reactionList.size() + 1);
    for (int i = 0; i < reactionList.size(); i++) {
      result.add(reactionList.get(i));
    }
    if (includeEdges) result.add(globalReaction);
    return result;
	}
	

	//*********************************************************************************
	//serializes the nodes, pseudoNodes, edges, and reactions into a file, that can be
	//			read lates, in order to re-obtain the current view of the graph
	//
  public void serializeGraph(String fileName) {
		// Stream layout: Integer count then nodes, Integer count then pseudo-nodes, Integer count
		// then the Edge of each LineBox, Integer count then ReactionBoxes, then a Boolean flag
		// followed by globalReaction only when the flag is true. loadSerializedGraph reads in
		// exactly this order, so any change must be made in both methods.
		File serializedFile = new File(fileName);
		FileOutputStream fOutStream = null;
		try {
			// create a file output stream and an object output stream
			fOutStream = new FileOutputStream(serializedFile);
			ObjectOutputStream oOutStream = new ObjectOutputStream(fOutStream);
			// for the nodes -----------------------------------------------------
			// write the length of the nodeList to the stream, i.e. the number 
			//			of nodes to follow
			oOutStream.writeObject(new Integer(nodeList.size()));
			// write all nodes to the stream
			for (int i = 0; i < nodeList.size(); i++) {
				oOutStream.writeObject((Node) nodeList.get(i));
			}
			// for the pseudo-nodes ----------------------------------------------
			// write the length of the pseudoNodeList to the stream, i.e. the number 
			//			of nodes to follow
			oOutStream.writeObject(new Integer(pseudoNodeList.size()));
			// write all pseudonodes to the stream
			for (int i = 0; i < pseudoNodeList.size(); i++) {
				oOutStream.writeObject((Node) pseudoNodeList.get(i));
			}
			// for the edges -----------------------------------------------------
			// write the length of the lineBoxList to the stream, i.e. the number  
			//			of edges to follow
			oOutStream.writeObject(new Integer(lineBoxList.size()));
			// write all edges to the stream
			for (int i = 0; i < lineBoxList.size(); i++) {
				oOutStream.writeObject(((LineBox) lineBoxList.get(i)).getLine());
			}
			// for the reactions -------------------------------------------------
			// write the length of the reactionList to the stream, i.e. the number 
			//			of reactions to follow
			oOutStream.writeObject(new Integer(reactionList.size()));
			// write all reactions to the stream
			for (int i = 0; i < reactionList.size(); i++) {
				oOutStream.writeObject((ReactionBox) reactionList.get(i));
			}
      // An empty global box is written as the flag false alone, which loading turns back into a
      // fresh empty box.
      if (globalReaction.emptyReaction()) 
        oOutStream.writeObject(new Boolean(false));
      else {
        oOutStream.writeObject(new Boolean(true));
        oOutStream.writeObject(globalReaction); 
      }
			// flush and close the stream
			oOutStream.flush();
			// Closing the object stream also closes the underlying file stream; the finally block
			// closes it again in case of an earlier failure.
			oOutStream.close();
		} catch (IOException e) {
      System.out.println("I/O exception during serialization");
      e.printStackTrace();
      // On failure the user is told; an already created file may remain partly written.
      JOptionPane.showMessageDialog(this, "The graph could not be saved to\n" + fileName);
		} finally {
			if (fOutStream != null) {
				try {
					fOutStream.close();
				} catch (IOException ce) {}
			}
		}
	}


	//*********************************************************************************
  // shows only the reactions given in reactionPositions
  //
  public JPanel showReactions(Vector reactionPositions) {
    // Rebuilds the model from only the given reaction boxes. Compound nodes are deduplicated
    // because a joined node can belong to several reactions; pseudo-nodes and edges are appended
    // as they are.
    Vector nodes = new Vector(reactionPositions.size() * 5),// heuristic, curerntly 4 nodes per reaction expected
           pseudoNodes = new Vector(reactionPositions.size() * 5),// heuristic, curerntly 2 pseudoNodes per reaction expected (1 substrate-, 1 product-center)
           edges = new Vector(reactionPositions.size() * 5);// heuristic, curerntly 4 edges per reaction expected
    ReactionBox box;
    Rectangle reactionsArea;
    for (int i = 0; i < reactionPositions.size(); i++) {
      box = (ReactionBox) reactionPositions.get(i);
      Vector bnodes = box.getNodes();
      for (int k = 0; k < bnodes.size(); k++) {
        Node node = (Node) bnodes.get(k);
        // Deduplication keeps shared nodes from being listed, drawn or moved twice.
        if (!nodes.contains(node)) nodes.add(node);
      }
      pseudoNodes.addAll(box.getPseudoNodes());
      edges.addAll(box.getEdges());
    }
    // Replaces the panel's lists and rebuilds lineBoxList, neighbourList and lineMap from the
    // collected edges.
    reinitLists(nodes, pseudoNodes, edges, reactionPositions);

    reactionsArea = getReactionsArea(reactionPositions);
    // When the area starts left of or above the origin, everything is shifted so both coordinates
    // start at reactionMargin or later. Example: x = -30 gives movX = min(-90, 0) = -90, a shift
    // of 90 to the right, so the area starts at 60; an x of 60 or more gives movX = 0.
    if (reactionsArea.getX() < 0 || reactionsArea.getY() < 0) {
      double movX = Math.min(reactionsArea.getX() - reactionMargin, 0),
             movY = Math.min(reactionsArea.getY() - reactionMargin, 0);
      //move all nodes to new, valid positions
      Vector movedNodes = new Vector(7 * reactionPositions.size());
      for (int i = 0; i < reactionPositions.size(); i++) {
        box = (ReactionBox) reactionPositions.get(i);
        movedNodes.addAll(box.getNodes());
        movedNodes.addAll(box.getPseudoNodes());
      }
      
      // Offsets are negated because movX and movY are zero or negative.
      moveNodesWithAllEdges(movedNodes, -movX, -movY);
      //update all reactionBoxes
      for (int i = 0; i < reactionPositions.size(); i++) {
        box = (ReactionBox) reactionPositions.get(i);
        Vector bedges = box.getEdges();
        if (bedges != null) {
          for (int k = 0; k < bedges.size(); k++) {
            ((Edge) bedges.get(k)).updateLineBox();
          }
        }
        // Click boxes of the moved edges are refreshed first, then each box's bounding box is
        // reset from its updated bounds.
        box.setBoundingBox(box.getBounds());
      }
      // The area is shifted arithmetically instead of being recomputed from the boxes.
      reactionsArea = new Rectangle((int) (reactionsArea.getX() - movX), 
                                    (int) (reactionsArea.getY() - movY), 
                                    (int) reactionsArea.getWidth(), 
                                    (int) reactionsArea.getHeight());
    }
    
    // Extent ends reactionMargin past the right and bottom of the shown reactions.
    maxX = (int) (reactionsArea.getX() + reactionsArea.getWidth() + reactionMargin);
    maxY = (int) (reactionsArea.getY() + reactionsArea.getHeight() + reactionMargin);
    
    // A new buffer at the new extent; preferred size is set before and after drawing.
    imageBuffer =
      new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied

    System.out.println("Dimensions:  " + maxX + "  " + maxY);
    
    this.setPreferredSize(new Dimension(maxX, maxY));
    drawObjectsToBuffer(imageBuffer);
    paint(this.getGraphics());
    this.setPreferredSize(new Dimension(maxX, maxY));
    return this;
  }
	
	
	
  //*********************************************************************************
	// deserializes a given file and puts the read nodes into nodeList, 
  //			the edges into edgeList, the reactions into reactionList
  //
  public void loadSerializedGraph(String fileName) {
		// Reads the sections in the order serializeGraph writes them; a class-cast or read error
		// in any section aborts the rest of the load.
		File serFile = new File(fileName);
		FileInputStream fInStream = null;
		try {
			// create a file input stream and a reader...
			fInStream = new FileInputStream(serFile);
			ObjectInputStream oInStream = new ObjectInputStream(fInStream);
			// for the nodes -----------------------------------------------------
			// read the length of the vector
			int counter = ((Integer) oInStream.readObject()).intValue();
			Vector vectorOfNodes = new Vector(counter);
			// reproduce all nodes from the stream
			Node node;
			for (int i = 0; i < counter; i++) {
				node = (Node) oInStream.readObject();
				vectorOfNodes.add(node);
        // Node and edge IDs read from the file are passed to Utils.updateIDCounter; pseudo-node
        // IDs are not.
        Utils.updateIDCounter(node.getID());
			}
			// for the pseudoNodes -----------------------------------------------------
			// read the length of the vector
			counter = ((Integer) oInStream.readObject()).intValue();
			Vector vectorOfPseudoNodes = new Vector(counter);
			// reproduce all pseudonodes from the stream
			for (int i = 0; i < counter; i++) {
				vectorOfPseudoNodes.add((Node) oInStream.readObject());
			}
			// for the edges -----------------------------------------------------
			// read the length of the vector
			counter = ((Integer) oInStream.readObject()).intValue();
			Vector vectorOfEdges = new Vector(counter);
			// reproduce all edges from the stream
			Edge edge;
			for (int i = 0; i < counter; i++) {
				edge = (Edge) oInStream.readObject();
        vectorOfEdges.add(edge);
        Utils.updateIDCounter(edge.getID());
			}
			// for the reactions -------------------------------------------------
			// read the length of the vector
			counter = ((Integer) oInStream.readObject()).intValue();
			Vector vectorOfReactions = new Vector(counter);
			// reproduce all reactions from the stream
			for (int i = 0; i < counter; i++) {
				vectorOfReactions.add((ReactionBox) oInStream.readObject());
			}
      // Each box resolves its stored references against the freshly read vectors and then computes
      // its bounding box; this must happen before the boxes are used for the area below.
      for (int i = 0; i < vectorOfReactions.size(); i++) {
        ((ReactionBox) vectorOfReactions.get(i)).mapIdToObject(vectorOfNodes, 
                                                               vectorOfPseudoNodes, 
                                                               vectorOfEdges);
        ((ReactionBox) vectorOfReactions.get(i)).calculateBoundingBox(this);
      }
      Boolean globReaction;
      // The flag decides whether a global box follows in the stream; otherwise a fresh empty box
      // replaces the current one.
      if ((globReaction = (Boolean) oInStream.readObject()).booleanValue()) {
        globalReaction = (ReactionBox) oInStream.readObject();
        globalReaction.mapIdToObject(vectorOfNodes, 
                                     vectorOfPseudoNodes, 
                                     vectorOfEdges);
        globalReaction.calculateBoundingBox(this);
      } else {
        globalReaction = new ReactionBox();
      }
        // reinitialize lists
      reinitLists(vectorOfNodes, vectorOfPseudoNodes, vectorOfEdges, 
                  vectorOfReactions);
      // Extent is the union of all reaction bounds plus reactionMargin to the right and below;
      // unlike showReactions, negative coordinates are not shifted here.
      Rectangle areaSize = getReactionsArea(vectorOfReactions);
      maxX = (int) (areaSize.getX() + areaSize.getWidth() + reactionMargin);
			maxY = (int) (areaSize.getY() + areaSize.getHeight() + reactionMargin);

      imageBuffer = 
        new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
      this.setPreferredSize(new Dimension(maxX, maxY));
      drawObjectsToBuffer(imageBuffer);
      paint(this.getGraphics());

		} catch (IOException e) {  
      // Load errors are only printed to the console, unlike save errors, which also show a dialog.
      System.out.println("I/O exception while reading from stream");
      e.printStackTrace();
    } catch (ClassNotFoundException e) {   
      System.out.println("class not found");
      e.printStackTrace();
    } finally {
      if (fInStream != null) {
        try {
          fInStream.close();
        } catch (IOException ce) {}
      }
    }
  }


  //*********************************************************************************
  //  returns the position of top left point and the width and height of
  //            the minimum bounding box of all reactions in reactionVec
  //
  private Rectangle getReactionsArea(Vector reactionVec) {
    // Returns the bounding rectangle of the union of the given boxes' bounding boxes plus the
    // global box when it is non-empty; with nothing to add the empty Area yields a rectangle of
    // zero size at the origin.
    Rectangle rect = null;
    Area newArea = new Area(),
         tmpArea;
    if (reactionVec != null) {
      for (int i=0; i < reactionVec.size(); i++) {
        tmpArea = new Area((rect = ((ReactionBox) reactionVec.get(i)).getBoundingBox()));
        newArea.add(tmpArea);
      }
    }
    // Hand-made elements count towards the area even when they belong to no reaction.
    if (!globalReaction.emptyReaction()) {
      tmpArea = new Area((rect = globalReaction.getBoundingBox()));
      newArea.add(tmpArea);
    }
    
    // getBounds of the union is the smallest integer rectangle enclosing all the added boxes.
    return new Rectangle(newArea.getBounds());
 }


  //*********************************************************************************
	// reinitializes the view when a network is loaded
	// all local selections are set to defaults, the new lists of nodes, edges, reactions
  //    are initialized, obsolete links from lineMap and neighbourList are deleted
  //
  public void reinitLists(Vector vecOfNodes, Vector vecOfPseudonodes, 
                          Vector vecOfEdges, Vector vecOfReactions) {
    // The existing Vector objects are emptied and refilled rather than replaced, so references
    // obtained earlier, for example through getNodes, see the new contents.
    resetAllSelectionsWithoutRepaint();
    
    // Lists are replaced wholesale; the maps are then rebuilt only from the edges, so nodes
    // without edges get no map entries.
    nodeList.removeAllElements();
    nodeList.addAll(vecOfNodes);
    pseudoNodeList.removeAllElements();
    pseudoNodeList.addAll(vecOfPseudonodes);
    reactionList.removeAllElements();
    reactionList.addAll(vecOfReactions);

    lineBoxList.removeAllElements();
    // Default capacities are used when the maps do not exist yet.
    if (neighbourList == null) neighbourList = new HashMap(100, .75f);
		else neighbourList.clear();
    
    if (lineMap == null) lineMap = new HashMap(100, .75f);
		else lineMap.clear();
    
    // Each edge registers both directions. For an edge A to B: neighbourList gets A: [B] and B:
    // [A], and lineMap gets A: (edge, B) and B: (edge, A), appending when an entry already exists.
    for (int i = 0; i < vecOfEdges.size(); i++) {
      Edge edge = (Edge) vecOfEdges.get(i);
			Node start = edge.getStartNode();
			Node end = edge.getEndNode();
			
			lineBoxList.add(new LineBox(start, end, edge));
      
			Object tmp = neighbourList.get(start);
			if (tmp == null) {
				Vector neighbours = new Vector();
				neighbours.add(end);
				neighbourList.put(start, neighbours);
			} else {
				((Vector) tmp).add(end);
			}
			
			tmp = neighbourList.get(end);
			if (tmp == null) {
				Vector neighbours = new Vector();
				neighbours.add(start);
				neighbourList.put(end, neighbours);
			} else {
				((Vector) tmp).add(start);
			}
			
			// Line and node are added to NodeLines together so their indices stay paired.
			tmp = lineMap.get(start);
			if (tmp == null) {
        Vector tmplines = new Vector();
				tmplines.add(edge);
        Vector tmpNodes = new Vector();
        tmpNodes.add(end);
        NodeLines nodeLines = new NodeLines(tmplines, tmpNodes);
				lineMap.put(start, nodeLines);
			} else {
        ((NodeLines) tmp).add(edge, end);
      }

			tmp = lineMap.get(end);
			if (tmp == null) {
				Vector tmplines = new Vector();
				tmplines.add(edge);
				Vector tmpNodes = new Vector();
        tmpNodes.add(start);
        NodeLines nodeLines = new NodeLines(tmplines, tmpNodes);
				lineMap.put(end, nodeLines);
      } else {
        ((NodeLines) tmp).add(edge, start);
      }
		}
  }
	
	
	
	//*********************************************************************************
	// returns true, if a node is already contained in the list: this is the case,
	// 		if a node with the same id is already contained in "selectedNodes"
	// returns false, if node is definitely new, i.e. if no node with id is contained in list
	//
	private boolean nodeAlreadySelectedP(Node node) {
		// Compares with identical(), which the method comment ties to node IDs, and stops at the
		// first match.
		boolean contained = false;
		int i = 0;
		while (!contained && i < selectedNodes.size()) {
			contained = contained || node.identical((Node) selectedNodes.get(i));
			i++;
		}
		return contained;
	}
	
	
  //*********************************************************************************
  public void mouseClicked(MouseEvent e) {
		// Dispatches on the parent's modes: in select mode the branch is chosen by selectionMode;
		// otherwise the combination of actionMode and selectionMode picks an editing action.
		int x = e.getX(),
        y = e.getY(),
        i;
    Node node;   
    LineBox lineBox;
    // The click that closed a popup is swallowed once and the flag is reset.
    if (popupWasDown){// in that case no "action" should be carried out
      popupWasDown = false;
    }	else if (parent.actionMode.equals("select")) {// => SELECTION MODE ---------
      // Node selection: a plain click replaces the selection, a click with Shift or Control
      // toggles the clicked node.
      if (parent.selectionMode.equals("node")) {// nodes are selected
        // Named nodes take precedence over pseudo-nodes at the same position.
        if ((node = searchNodeList(x, y)) == null) {
          node = searchPseudoNodeList(x, y);
        }
        if (node != null) {
          boolean selectionOccured = false;//if the one and only selected node is clicked, nothing happened
          // selectionOccured marks a plain click on the only selected node. Trace: X alone is
          // selected and clicked, the loop sets the flag and clears the selection, X is then no
          // longer selected and the flag stops it from being re-added, so X ends up deselected.
          if (!e.isShiftDown() && !e.isControlDown()) {
            Node tmpnode;
            Node.setFontMetrics(imageBuffer);
            for (i = 0; i < selectedNodes.size(); i++) {
              tmpnode = (Node) selectedNodes.get(i);
              if (pseudoNodeList.contains(tmpnode)) 
                tmpnode.setColor(pseudoNodeColor);
              else
                tmpnode.setColor(nodeColor);
              tmpnode.drawObject(imageBuffer);
              // The flag is set only when exactly one node was selected and it is the clicked one.
              if (selectedNodes.size() == 1 && tmpnode == node) {
                selectionOccured = true;
              }
            }
            selectedNodes.removeAllElements();
          }
          
          // With a modifier, an already selected node is deselected and any other node is added.
          if (nodeAlreadySelectedP(node)) {//node is already selected
            Node.setFontMetrics(imageBuffer);
            if (pseudoNodeList.contains(node)) 
              node.setColor(pseudoNodeColor);
            else
              node.setColor(nodeColor);
            node.drawObject(imageBuffer);
            selectedNodes.remove(node);
          } else if (!selectionOccured){
            Node.setFontMetrics(imageBuffer);
            node.setColor(highlightColor);
            node.drawObject(imageBuffer);
            selectedNodes.add(node);
          }
        } else {
          // A click on empty space clears the node selection.
          Node.setFontMetrics(imageBuffer);
          for (i = 0; i < selectedNodes.size(); i++) {
            node = (Node) selectedNodes.get(i);
            if (pseudoNodeList.contains(node)) 
              node.setColor(pseudoNodeColor);
            else 
              node.setColor(nodeColor);
            node.drawObject(imageBuffer);
          }
          selectedNodes.removeAllElements();
        }
        drawObjectsToBuffer(imageBuffer);
        paint(this.getGraphics());
        
        // Join is offered only when several selected nodes share one name.
        if (selectedNodes.size() > 1 && allSelectedNodesHaveSameName())
          parent.enableJoin();
        else
          parent.disableJoin();
        
        // Split is offered only for a single selected node with more than one neighbour.
        if (selectedNodes.size() == 1 && 
            selectedNodeIsSplittableP((Node) selectedNodes.get(0)))
          parent.enableSplit();
        else
          parent.disableSplit();
      } else if (parent.selectionMode.equals("reaction")) { // box mode --------------------
        // Reaction selection: hit testing can return several overlapping boxes, each handled in
        // turn.
        Vector boxVec;
        // A click outside every box clears the reaction selection.
        if ((boxVec = searchBoxList(x, y)).size() == 0) {	
          //selecting nothing resets the current selection and frees the selectedBox
          for (int k = 0; k < selectedReactions.size(); k++) 
            unmarkReactionParts((ReactionBox) selectedReactions.get(k));
          selectedReactions.removeAllElements();
        } else {
          ReactionBox box;
          for (i = 0; i < boxVec.size(); i++) {
            box = (ReactionBox) boxVec.get(i);
            int boxSize = selectedReactions.size(),
                indOfBox = 0;
        
            // Shift, Control, or a click on the only selected box toggles the box.
            if (e.isShiftDown() || e.isControlDown() || 
                (boxSize == 1 && selectedReactions.contains(box))) {//with shift --------
              if (selectedReactions.contains(box)) {
                unmarkReactionParts(box);
                selectedReactions.remove(box);
              } else {
                markReactionParts(box);
                selectedReactions.add(box);
              }
            } else {// no shift ---------------------------------------------------------
              // On the first hit box, only selected boxes under the cursor are kept and all others
              // are unmarked. Trace: with A selected and a plain click on B alone, A is unmarked,
              // the selection empties, and B is then added and marked.
              if (i == 0) {
                Vector tmpRBoxes = new Vector(boxVec.size());
                for (int k = 0; k < boxVec.size(); k++) {
                  if (selectedReactions.contains(boxVec.get(k))) 
                    tmpRBoxes.add(boxVec.get(k));
                }  
                for (int k = 0; k < selectedReactions.size(); k++) {
                  if (!boxVec.contains(selectedReactions.get(k)))
                    unmarkReactionParts((ReactionBox)selectedReactions.get(k));
                }
                selectedReactions.removeAllElements();
                selectedReactions.addAll(tmpRBoxes);
              }
              // Each hit box toggles: a kept box is deselected, a new one is selected.
              if ((indOfBox = selectedReactions.indexOf(box)) != -1){
                selectedReactions.remove(box);
                unmarkReactionParts(box);
              } else {
                selectedReactions.add(box);
                markReactionParts(box);
              }
            }
          }
        }
        drawObjectsToBuffer(imageBuffer);
        paint(this.getGraphics());
      // Edge mode ------------------------------------------------------------------------
      } else if (parent.selectionMode.equals("edge")){
        // Edge selection works on LineBoxes and keeps selectedEdgeNodes and nodeRefs in step with
        // it.
        if ((lineBox = searchLineBoxList(x, y)) != null) {
          int indOfLine = -1;
          
          // Shift, Control or a click on the only selected edge toggles it, adding or removing its
          // point run.
          if (e.isShiftDown() || e.isControlDown() || 
              (selectedEdges.size() == 1 && selectedEdges.contains(lineBox))) {
            if (selectedEdges.contains(lineBox)) {
              selectedEdges.remove(lineBox);
              removeNodesFromEdgeNodeList(lineBox.getLine());
              unmarkLine(lineBox);
            } else {
              selectedEdges.add(lineBox);
              addNodesToEdgeNodeList(lineBox.getLine());
              markLine(lineBox);
            }
          } else {// without shift
            // A plain click makes the clicked edge the sole selection; if it was already selected
            // it is taken out first so the unmark loop below does not clear its highlight.
            if ((indOfLine = selectedEdges.indexOf(lineBox)) != -1) {
              lineBox = (LineBox) selectedEdges.remove(indOfLine);
            } else {
              markLine(lineBox);
            }
            for (i = 0; i < selectedEdges.size(); i++) {
              unmarkLine((LineBox) selectedEdges.get(i));
            }
            selectedEdges.removeAllElements();
            // The clicked edge is re-added after the clear, so it is the only selected edge.
            selectedEdges.add(lineBox);
        
            // The point list is rebuilt with just this edge's run.
            selectedEdgeNodes.removeAllElements();
            nodeRefs.removeAllElements();
            addNodesToEdgeNodeList(lineBox.getLine());
          }
          drawObjectsToBuffer(imageBuffer);
        } else {
          // A click on empty space clears edge selection and both point lists.
          if (selectedEdges != null && selectedEdges.size() > 0) {
            for (i = 0; i < selectedEdges.size(); i++) {
              unmarkLine((LineBox) selectedEdges.get(i));
            }
            selectedEdges.removeAllElements();
        
            nodeRefs.removeAllElements();
        
            selectedEdgeNodes.removeAllElements();
            drawObjectsToBuffer(imageBuffer);
          }
        }
        // Repaints even when nothing changed.
        paint(this.getGraphics());
      }
     
    // ACTION MODE -----------------------------------------------------------------------
    } else if (parent.selectionMode.equals("reaction")) {// => ONLY REACTION MODE -------
      // Acts on the selected reactions, or on the boxes under the cursor when none are selected.
      Vector boxVec = (selectedReactions.size() != 0 ? 
                          selectedReactions : searchBoxList(x, y));

      for (int k = 0; k < boxVec.size(); k++){
        ReactionBox box = (ReactionBox) boxVec.get(k);
        Vector nodeVector = new Vector(box.getNodes());
        nodeVector.addAll(box.getPseudoNodes());
        // Mirror about the vertical axis through the nodes' middle x: each node moves by 2 * (mid
        // - x), landing at 2 * mid - x; with mid 100 a node at 70 moves by 60 to 130.
        if (parent.actionMode.equals("mirrorv")) {// mirror around middle vertical axis
          // Pseudo-nodes are part of nodeVector, so centres are mirrored along with the compounds.
          double xMid = Utils.getMidX(nodeVector);
          
          Vector visitedLines = new Vector(nodeVector.size() * 3);//heuristic: every node has an average degree of about 3
          for (i = 0; i < nodeVector.size();i++) {
            Node nd = (Node) nodeVector.get(i);
            // Nodes are moved directly here; their edges are collected and mirrored afterwards.
            nd.moveNodeBy(2.0 * (xMid - nd.getX()), 0);
            if (compoundViewMode == CIRCLE_VIEW) nd.renderObject();
            else nd.renderObject(imageBuffer);
            Edge[] lines;
            NodeLines nLine;
            // Each incident edge is collected once even when several of its nodes are mirrored.
            if ((nLine = (NodeLines) lineMap.get(nd)) != null) {
              lines = nLine.getLines();
              for (int j = 0; j < lines.length; j++)
                if (!visitedLines.contains(lines[j]))
                  visitedLines.add(lines[j]);
            }
          }
          // Utils.moveInnerEdge mirrors the edges' inner points about the axis (true for
          // vertical), then their click boxes are refreshed.
          for (i = 0; i < visitedLines.size(); i++) {
            Utils.moveInnerEdge((Edge) visitedLines.get(i), xMid, true);
            ((Edge) visitedLines.get(i)).updateLineBox();
          }
							
        } else if (parent.actionMode.equals("mirrorh")) {// mirror around middle horizontal axes
          // Horizontal counterpart: y becomes 2 * mid - y and edges are mirrored with the flag
          // false.
          double mid = Utils.getMidY(nodeVector);
          
          Vector visitedLines = new Vector(nodeVector.size() * 3);//heuristic: every node has an average degree of about 3
          for (i = 0; i < nodeVector.size();i++) {
            Node nd = (Node) nodeVector.get(i);
            // Same reflection rule applied to y: with mid 200 a node at 230 moves by -60 to 170.
            nd.moveNodeBy(0, 2.0 * (mid - nd.getY()));
            if (compoundViewMode == CIRCLE_VIEW) nd.renderObject();
            else nd.renderObject(imageBuffer);
            Edge[] lines;
            NodeLines nLine;
            if ((nLine = (NodeLines) lineMap.get(nd)) != null) {
              lines = nLine.getLines();
              for (int j = 0; j < lines.length; j++)
                if (!visitedLines.contains(lines[j]))
                  visitedLines.add(lines[j]);
            }
          }

          for (i = 0; i < visitedLines.size(); i++) {
            Utils.moveInnerEdge((Edge) visitedLines.get(i), mid, false);
            ((Edge) visitedLines.get(i)).updateLineBox();
          }
        }
      }
        
      drawObjectsToBuffer(imageBuffer);
      paint(this.getGraphics());
    
    // add a point to an existing edge ----------------------------------------------------------
		} else if (parent.actionMode.equals("insert") && parent.selectionMode.equals("edge")) {
			// Inserts a base point into a selected edge: first a selected LineBox that contains
			// the click is tried.
			Edge edge = null;
			boolean errorP = true;
			
			// first try: test for enclosing line boxes
			int j = 0;
			// Stops at the first selected LineBox containing the click.
			while (errorP && j < selectedEdges.size()) {
				if (((LineBox) selectedEdges.get(j)).contains(x, y)) {
					edge = ((LineBox) selectedEdges.get(j)).getLine();
					errorP = false;
				}
				j++;
			}
			
			// second try: no direct click on line boxes: test if click is inside of hull
			if (edge == null) {
				// Second try: a selected Bezier or B-spline edge whose hull contains the click;
				// the last match wins.
				j = 0;
				while (j < selectedEdges.size()) {
					Edge line = ((LineBox) selectedEdges.get(j)).getLine();
					System.out.println(line.getLineType());
					// Only curve types are tested against a hull, since their drawn path can lie
					// far from the control polygon.
					if ((line.getLineType() == Edge.LINETYPE_BSPLINE || line.getLineType() == Edge.LINETYPE_BEZIER) && 
							Utils.createHull(line).contains(x, y)) {
						edge = line;
					}
					j++;	
				}
			}
			
			// The new point is placed between the nearest neighbouring points of the edge on
			// either side of the click.
			if (edge != null) {
				Point2D.Double[] neighbours;
				Point2D.Double pt = null;
				// neighbours[0] and neighbours[1] bracket the click along the edge.
				neighbours = 
          edge.getNearestLeftAndRightNeighbour(x, y);
				int inPos;

				// Polygon edges: the click is projected onto the segment between its neighbours by
				// intersecting the segment with a line through the click along the segment's
				// normal.
				if (edge.getLineType() == Edge.LINETYPE_POLYGON) {
					Point2D.Double p1 = Utils.normOfLine(neighbours[0], neighbours[1]);
					pt = Utils.intersect(neighbours[0], 
															 neighbours[1], 
															 new Point2D.Double(x, y), 
															 new Point2D.Double(x + p1.getX(), y + p1.getY()));
				} else if (edge.getLineType() == Edge.LINETYPE_CUBICSPLINE) {
					
					Point2D.Double leftNeighbour, rightNeighbour;

					// For cubic splines, node centres are replaced by the first and last points of
					// the drawn line, then the closest segment of the drawn line is used for the
					// projection.
					if (neighbours[0] == edge.getStartNode().getCenter()) {
						leftNeighbour = edge.getFirstPointOfLine();
					} else {
						leftNeighbour = neighbours[0];
					}
					if (neighbours[1] == edge.getEndNode().getCenter()) {
						rightNeighbour = edge.getLastPointOfLine();
					} else {
						rightNeighbour = neighbours[1];
					}
					
					// The closest rendered segment is searched between the two bracketing points.
					Point2D.Double[] leftRight = 
						Utils.getEndPointsOfClosestLineSegment(leftNeighbour, rightNeighbour, 
                                                edge.getLine(), 
                                                new Point2D.Double(x, y));
					Point2D.Double p1 = Utils.normOfLine(leftRight[0], leftRight[1]);
					pt = Utils.intersect(leftRight[0], 
															 leftRight[1], 
															 new Point2D.Double(x, y), 
															 new Point2D.Double(x + p1.getX(), y + p1.getY()));
				} else 	pt = new Point2D.Double(x, y);
					
				// insertPoint returns the new point's position counted from the start point as 0,
				// so its base point index is inPos - 1.
				inPos = edge.insertPoint(pt, neighbours);
				edge.renderObject();
				edge.updateLineBox();
				// Inserting at startInd + inPos keeps the edge's run in point order. Example: a
				// run starting at 4 with the new point at position 1 puts it at index 5, right
				// after the start point.
				int startInd = getIndexOfStartNode(edge);
				// nodeRefs receives the edge at the same index so the two lists stay paired.
				selectedEdgeNodes.insertElementAt(edge.getBasePoints()[inPos - 1], inPos + startInd);
				nodeRefs.insertElementAt(edge, inPos + startInd);
				drawObjectsToBuffer(imageBuffer);
				paint(this.getGraphics());
			}
    } else if (parent.actionMode.equals("delete") && parent.selectionMode.equals("edge")) {
      // Deletes the base point nearest the click among selected edges' interior points, if it is
      // within boxWidth.
      int tmpIndex = 0,
				  index0 = -1,
				  index1 = -1,
				  nrPoints = 0;
			double maxDist = 100;
      double cmp;
      Point2D.Double tmpPt, 
                     iPt = new Point2D.Double((float) x, (float) y);
			// Candidates are points whose neighbours on both sides belong to the same edge, which
			// excludes the start and end of every run; a run with no base points has no
			// candidates.
			for (i = 1; i < selectedEdgeNodes.size() - 1; i++) {
        tmpPt = (Point2D.Double) selectedEdgeNodes.get(i);
				cmp = Utils.distance(tmpPt, iPt);
				// The closest candidate under the current maxDist wins; the starting value of 100
				// bounds the search.
				if (nodeRefs.get(i - 1) == nodeRefs.get(i) && 
					  nodeRefs.get(i) == nodeRefs.get(i + 1) && 
					  cmp < maxDist) {
					maxDist = cmp;
					index0 = i;
					// k walks back to the first slot of this edge's run.
					int k = i;
					while (k > 0 && nodeRefs.get(k - 1) == nodeRefs.get(k)) {
						k--;
					}
					// Example: a run starting at k = 4 and the nearest point at i = 6 gives index1
					// = 1, the edge's second base point.
					index1 = i - k - 1;//i - k is number of previous basePoints
				}
			}
			// With no candidate, maxDist stays 100, which exceeds boxWidth, so nothing is deleted.
			if (maxDist <= boxWidth) {
				Edge edge = (Edge) nodeRefs.get(index0);
				edge.deleteBasePoint(index1);
				selectedEdgeNodes.removeElementAt(index0);
				nodeRefs.removeElementAt(index0);
				edge.renderObject();
				edge.updateLineBox();
				drawObjectsToBuffer(imageBuffer);
				paint(this.getGraphics());
			}
    } else if (parent.actionMode.equals("insert") && 
               (parent.selectionMode.equals("node") || 
                parent.selectionMode.equals("name"))) {
      // Inserts a node at the click through a dialog; in name mode the dialog is pre-filled with
      // the parent's current node name.
      NodeContentPanel nodeInfoPane;
			// In name mode the name comes from the parent, otherwise the user types it.
			if (parent.selectionMode.equals("name")) {
        String newName = parent.getNodeName();
				nodeInfoPane = new NodeContentPanel(newName, x, y, imageBuffer.getWidth(), imageBuffer.getHeight());
      } else {
        nodeInfoPane = new NodeContentPanel(x, y, imageBuffer.getWidth(), imageBuffer.getHeight());
      }

			if (JOptionPane.showOptionDialog(null, nodeInfoPane, "Edit node information",
                                         JOptionPane.OK_CANCEL_OPTION, 
                                         JOptionPane.PLAIN_MESSAGE, 
                                         null, null, null) == JOptionPane.OK_OPTION) {
        Node newNode;
        // Pseudo-nodes get the default pseudo size, no name and pseudoNodeColor; named nodes take
        // size, name and colour from the dialog.
        if (nodeInfoPane.isPseudoNode()) {
          newNode = new Node(nodeInfoPane.getNodeXCoord(), 
                             nodeInfoPane.getNodeYCoord(), 
                             pseudoNodeSize, 
                             "", 
                             pseudoNodeColor);
          pseudoNodeList.add(newNode);
          globalReaction.addElement(newNode, true);
        } else {
          newNode = new Node(nodeInfoPane.getNodeXCoord(), 
                             nodeInfoPane.getNodeYCoord(), 
                             nodeInfoPane.getNodeSize(), 
                             nodeInfoPane.getNodeName(), 
                             nodeInfoPane.getNodeColor());
          nodeList.add(newNode);
          globalReaction.addElement(newNode, false);
        }
        // The new node is drawn straight into the buffer and painted without a full redraw; it has
        // no edges and belongs only to globalReaction.
        newNode.drawObject(imageBuffer);
				paint(this.getGraphics());
			}
    
    // node editing --------------------------------------------------------------------------
    } else if (parent.actionMode.equals("edit") && 
               (parent.selectionMode.equals("node") || 
                parent.selectionMode.equals("name"))) {
      // Edits the clicked node; isPseudoNode becomes true whenever the named search missed, but a
      // null result skips everything below.
      boolean isPseudoNode = false;
      if ((node = searchNodeList(x, y)) == null) {
        node = searchPseudoNodeList(x, y);
        isPseudoNode = true;
      }
			if (node != null) {
          double oldSize = node.getSize();
          
          // The dialog works on a copy, so Cancel leaves the node untouched.
          NodeContentPanel pane = 
            new NodeContentPanel(node.copyBasicNode(), isPseudoNode,
                                 imageBuffer.getWidth(), imageBuffer.getHeight());
          
          if (JOptionPane.showOptionDialog(null, pane, 
                                             "Edit node information",
                                             JOptionPane.OK_CANCEL_OPTION, 
                                             JOptionPane.PLAIN_MESSAGE, null, null, 
                                             null) == JOptionPane.OK_OPTION) {
            // The node is first moved with its edges by the coordinate difference, then its
            // attributes are applied; switching between pseudo and named moves it between the two
            // lists.
            if (pane.isPseudoNode()) {
              Vector tmpVec = new Vector(1);
              tmpVec.add(node);
              moveNodesWithAllEdges(tmpVec, 
                                    pane.getNodeXCoord() - node.getX(), 
                                    pane.getNodeYCoord() - node.getY());
              node.setName("");
              node.setSize(pseudoNodeSize);
              node.setColor(pseudoNodeColor);
              node.renderObject();
              // Only a node that came from nodeList moves to pseudoNodeList.
              if (!isPseudoNode) {
                nodeList.remove(node);
                pseudoNodeList.add(node);
              }
            } else {
              Vector tmpVec = new Vector(1);
              tmpVec.add(node);
              moveNodesWithAllEdges(tmpVec, 
                                    pane.getNodeXCoord() - node.getX(), 
                                    pane.getNodeYCoord() - node.getY());
              node.setName(pane.getNodeName());
              node.setColor(pane.getNodeColor());
              node.setSize(pane.getNodeSize());
              if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
              
              if (isPseudoNode) {
                pseudoNodeList.remove(node);
                nodeList.add(node);
              }
            }
            // Moving happened before the size change, so edges are re-fitted here when the size
            // differs.
            if (node.getSize() != oldSize) {
              NodeLines nLine;
              Edge[] lns;// update connecting edges if node size changed
              if ((nLine = (NodeLines) lineMap.get(node)) != null) {
                lns = nLine.getLines();
                for (int j = 0; j < lns.length; j++) 
                  lns[j].moveEdge();
              }
            }

            drawObjectsToBuffer(imageBuffer);
            paint(this.getGraphics());
          }
				}
    } else if (parent.actionMode.equals("copy") && parent.selectionMode.equals("node")) {
      // Copies the clicked node without its edges, offset 20 right and 20 down, into the same list
      // type.
      boolean isPseudoNode = false;
      if ((node = searchNodeList(x, y)) == null) {
        node = searchPseudoNodeList(x, y);
        isPseudoNode = true;
      }
			if (node != null) {
				// copyBasicNode produces the copy, which has no lineMap or neighbourList entries.
				Node addNode = node.copyBasicNode();
        addNode.moveNodeBy(20.0, 20.0);
        if (compoundViewMode == CIRCLE_VIEW) addNode.renderObject();
				else addNode.renderObject(imageBuffer);
        
        if (isPseudoNode) 
          pseudoNodeList.add(addNode);
        else
          nodeList.add(addNode);
        // The copy belongs only to globalReaction, not to the original's reactions.
        globalReaction.addElement(addNode, isPseudoNode);
        
        // The copy is highlighted and added to the selection without clearing earlier selected
        // nodes.
        addNode.setColor(highlightColor);
        selectedNodes.add(addNode);
    	  drawObjectsToBuffer(imageBuffer);
        paint(this.getGraphics());
			}

    // edge editing ----------------------------------------------------------------------------
    } else if (parent.actionMode.equals("edit") && parent.selectionMode.equals("edge")) {
			// Edits the clicked edge through a dialog that works on a copy.
			if ((lineBox = searchLineBoxList(x, y)) != null) {
				Edge edge = lineBox.getLine();
        // Cancel leaves the real edge untouched because the dialog edits copyEdge's result.
        EdgeContentPanel edgePanel = new EdgeContentPanel(edge.copyEdge());
				if (JOptionPane.showOptionDialog(null, edgePanel, 
																					 "Edit edge information", 
																					 JOptionPane.OK_CANCEL_OPTION, 
                                           JOptionPane.PLAIN_MESSAGE, 
                                           null, null, null) == JOptionPane.OK_OPTION) {
          Edge pEdge = edgePanel.getEdge();

          edge.setColor(pEdge.getColor());
          edge.setArrow(pEdge.getArrowType());
					// Colour and arrow are applied directly; a changed line type also re-routes
					// the edge and refreshes its click box.
					if (edge.getLineType() != pEdge.getLineType()) {
						edge.setLineType(pEdge.getLineType());
						edge.moveEdge();
						edge.updateLineBox();
					}
					drawObjectsToBuffer(imageBuffer);
				  paint(this.getGraphics());
				}
			}
		
    // deletion of nodes -----------------------------------------------------------------------
    } else if (parent.actionMode.equals("delete") && parent.selectionMode.equals("node")) {
      // Deletes the clicked node with all its edges; the flag tells deleteNode which list holds
      // it.
      boolean isPseudoNode = false;
      if ((node = searchNodeList(x, y)) == null) {
        node = searchPseudoNodeList(x, y);
        isPseudoNode = true;
      }
			if (node != null) {
        // Removes its edges first, then its reaction membership and list entry.
        deleteNode(node, isPseudoNode);
        		
        drawObjectsToBuffer(imageBuffer);
		    paint(this.getGraphics());

			}

    // edge deletion ---------------------------------------------------------------------------
    } else if (parent.actionMode.equals("deledge") && parent.selectionMode.equals("edge")) {
			// Deletes only the clicked edge; its end nodes stay in place.
			LineBox clickedLineBox;
			if ((clickedLineBox = this.searchLineBoxList(x, y)) != null) {
        deleteEdge(clickedLineBox);
		
        drawObjectsToBuffer(imageBuffer);
				paint(this.getGraphics());
			}
		}
  }

	//*********************************************************************************
  // delete node from all relevant data structures
  //
  private void deleteNode(Node node, boolean pseudoNodeP) {
    // Deletes the node's edges through their LineBoxes, which also removes the node from its
    // neighbours' vectors and NodeLines, then removes it from its reactions, its list and the
    // selection.
    NodeLines cLines;
    // A node without a lineMap entry has no edges to remove.
    if ((cLines = (NodeLines) lineMap.get(node)) != null) {
      Edge[] lines = cLines.getLines();
      for (int k = 0; k < lines.length; k++) {
        deleteEdge(searchLineBoxList(lines[k]));
      }
    }
    // Reaction membership must be found before the node leaves its list.
    Vector rNeighbours = getReactionsOfNode(node);
    for (int k = 0; k < rNeighbours.size(); k++) {
      ((ReactionBox) rNeighbours.get(k)).removeElement(node, pseudoNodeP);
    }
    if (pseudoNodeP)
      pseudoNodeList.removeElement(node);
    else 
      nodeList.removeElement(node);
          
    selectedNodes.removeElement(node);

    // The node's ID is reported to Utils after all local removals.
    Utils.nodeDeleted(node.getID());
  }


	//*********************************************************************************
  // deletes Edge from all relevant data structures
  //
  private void deleteEdge(LineBox tmpLineBox) {
    // Removes the edge from every reaction holding it, from both endpoints' NodeLines and
    // neighbour vectors, from the selection and from lineBoxList. Both endpoints must have entries
    // in both maps.
    Edge eLine = tmpLineBox.getLine();
		Vector boxes = getReactionsOfEdge(eLine);
		
    for (int k = 0; k < boxes.size(); k++) 
			((ReactionBox) boxes.get(k)).removeElement(eLine);

		// Endpoints are taken from the LineBox, which joinNodes keeps current with replaceNewNode.
		Node startNode = tmpLineBox.getFirstNode(),
				 endNode = tmpLineBox.getSecondNode();
				
		((NodeLines) lineMap.get(startNode)).remove(eLine);
		((NodeLines) lineMap.get(endNode)).remove(eLine);

		((Vector) neighbourList.get(startNode)).remove(endNode);
		((Vector) neighbourList.get(endNode)).remove(startNode);

    // Removing from selectedEdges keeps drawObjectsToBuffer from looking up a deleted box.
    selectedEdges.remove(tmpLineBox);
		lineBoxList.remove(tmpLineBox);
  }
	

  //*********************************************************************************
  public void mouseEntered(MouseEvent e) {
  }

  //*********************************************************************************
  public void mouseExited(MouseEvent e) {
  }

  //*********************************************************************************
  public void mousePressed(MouseEvent e) {
    // Records the press point both as the drag reference and as the corner of an area selection.
    Node n = null;
    double x = e.getX(),
           y = e.getY();
    // oldX/oldY are updated during the drag, while initPosX/initPosY stay at the press point.
    oldX = initPosX = x;
    oldY = initPosY = y;
		
	  // Popup triggers are checked here and in mouseReleased, since platforms report them on press
	  // or on release.
	  if (e.isPopupTrigger()) {
      graphPopup.show(e.getComponent(), e.getX(), e.getY());
      popupWasDown = true;
    } else if (parent.selectionMode.equals("edge") && parent.actionMode.equals("move")) {
			// Edge move: finds the first listed point within 5 pixels of the press.
			int i = 0;
      Point2D.Double tmpPt;
			// The first point in list order within 5 pixels wins.
			while (i < selectedEdgeNodes.size() && 
						 Utils.distance((tmpPt = (Point2D.Double) selectedEdgeNodes.get(i)), x, y) > 5) 
          i++;
			if (i < selectedEdgeNodes.size()) {
				// Counts back to the start of the point's run. Example: a run starting at 3 and a
				// hit at 5 stops with k = 3, so the index within the edge is 2.
				int k = 1;
				while ( k <= i && nodeRefs.get(i - k) == nodeRefs.get(i)) {
					k++;
				}
				// Offset 0 is the start node; the grabbed edge is the owner of the hit point.
				selectedEdgePointIndex = k - 1;
				edgeToMove = (Edge) nodeRefs.get(i);
			} else {
				selectedEdgePointIndex = -1;
				edgeToMove = null;
			}
	  } else if (parent.selectionMode.equals("edge") && parent.actionMode.equals("insedge")) {
      // Insedge: a press on a node or pseudo-node becomes the start of the planned edge.
      if ((n = searchNodeList(x, y)) == null) {
        n = searchPseudoNodeList(x, y);
      }
      // A press elsewhere leaves the start point unchanged.
      if (n != null) {
        startPointFound = true;
        startPoint = n;
      }
		}
  }

	
	//*********************************************************************************
	//
  public void mouseReleased(MouseEvent e) {

    double[] tmpCB = new double[6];
    float[] tmpFl1 = new float[2],
            tmpFl2 = new float[2];
    
    // Release also checks the popup trigger, since some platforms report it only here.
    if (e.isPopupTrigger()) {
      graphPopup.show(e.getComponent(), e.getX(), e.getY());
			popupWasDown = true;
    } else if (dragOccurred) {// i.e. if dragging actually created movement
      // Edge and reaction modes, as opposed to node and name modes handled below.
      if (!parent.selectionMode.equals("node") && !parent.selectionMode.equals("name")) {
        if (parent.selectionMode.equals("reaction")) {
          // After a reaction drag, click boxes of all edges touching the boxes' nodes are
          // refreshed and each bounding box is reset from its current bounds.
          for (int i = 0; i < selectedReactions.size(); i++) {
            ReactionBox box = (ReactionBox) selectedReactions.get(i);
            Edge[] lns;
            Vector boxList = new Vector(box.getNodes());
            boxList.addAll(box.getPseudoNodes());
            for (int k = 0; k < boxList.size(); k++) {
              Node nd = (Node) boxList.get(k);
              // Every node of a moved box must have a lineMap entry, since it is dereferenced
              // directly.
              lns = ((NodeLines) lineMap.get(nd)).getLines();
              for (int j = 0; j < lns.length; j++)
                lns[j].updateLineBox();
            }
            // Bounds are read from the box and written back as its bounding box.
            Rectangle r = box.getBounds();
            box.setBoundingBox((int) r.getX(), (int) r.getY(), 
                                    (int) r.getWidth(), (int) r.getHeight());
          }
        } else if (parent.selectionMode.equals("edge")) {
          // Insedge: releasing over a node creates a forward-arrow edge from the start node to it.
          if (parent.actionMode.equals("insedge")) {
            // Release coordinates come from the event, not from the drag reference.
            int tmpX = e.getX(),
                tmpY = e.getY();
            Node n = null;
            if ((n = searchNodeList(tmpX, tmpY)) == null) {
              n = searchPseudoNodeList(tmpX, tmpY);
            }
            if (n != null && startPoint != null) {
              endPoint = n;
              // Forward arrow points from the node where the drag began to the one where it ended.
              Edge e0 = new Edge(startPoint, endPoint, Edge.ARROWTYPE_FORWARD);
              NodeLines a;
						
              // Both endpoints get NodeLines entries created or extended, keeping edges and
              // opposite nodes paired.
              a = (NodeLines) lineMap.get(startPoint);
              if (a == null) {
                Vector v = new Vector(1);
                v.add(e0);
                Vector t =  new Vector(1, 5);
                t.add(endPoint);
                a = new NodeLines(v, t);
                lineMap.put(startPoint, a);
              } else {
                a.add(e0, endPoint);
              }
						
              a = (NodeLines) lineMap.get(endPoint);
              if (a == null) {
                Vector v = new Vector(1);//need a new vector here
                v.add(e0);
                Vector t =  new Vector(1, 5);
                t.add(startPoint);
                a = new NodeLines(v, t);
                lineMap.put(endPoint, a);
              } else {
                a.add(e0, startPoint);
              }

              // A LineBox is needed for hit testing, drawing and serialization.
              LineBox lBox = new LineBox(startPoint, endPoint, e0);
              lineBoxList.add(lBox);
						
              // Both endpoints' neighbour vectors are created or extended symmetrically.
              Vector v = (Vector) neighbourList.get(startPoint);
              if (v == null) {
                Vector nBours = new Vector(1, 5);
                nBours.add(endPoint);
                neighbourList.put(startPoint, nBours);
              } else {
                v.add(endPoint);
              }
						
              v = (Vector) neighbourList.get(endPoint);
              if (v == null) {
                Vector nBours = new Vector(1, 5);
                nBours.add(startPoint);
                neighbourList.put(endPoint, nBours);
              } else {
                v.add(startPoint);
              }
						
              // The drawn edge belongs to no reaction, so it joins globalReaction.
              globalReaction.addElement(e0);
            }
            // Planned-edge state is cleared whether or not an edge was created.
            plannedEdge = null;
            startPointFound = false;
            startPoint = null;
            endPoint = null;
          } else {
            // After dragging edge points, the selected edges' click boxes are refreshed.
            LineBox lineBox;
            for (int i = 0; i < selectedEdges.size(); i++) {
              lineBox = (LineBox) selectedEdges.get(i);
              lineBox.getLine().updateLineBox();
            }
					
            Node node = null;
            // If the grabbed point was an end node, the node itself moved, so all of its edges are
            // refreshed too.
            if (edgeToMove != null) {
              // Offset 0 is the start node; an offset for which lastPoint is true is the end node.
              if (selectedEdgePointIndex == 0) {
                node = edgeToMove.getStartNode();
              } else if (edgeToMove.lastPoint(selectedEdgePointIndex)) {
                node = edgeToMove.getEndNode();
              }
              if (node != null) {
                Edge[] lns = ((NodeLines) lineMap.get(node)).getLines();
                for (int i = 0; i < lns.length; i++)
                  lns[i].updateLineBox();
              }
            }
          }
        }
      } else if (areaRectangle != null) {// node or name mode: finish area selection
        // Finishes an area selection: nodes and pseudo-nodes whose centres lie inside the
        // rectangle are highlighted and added to the selection.
        if (parent.selectionMode.equals("node")) {
          for (int i = 0; i < nodeList.size(); i++) {
            Node node = (Node) nodeList.get(i);
            // Only the centre counts, so a partly enclosed node is selected when its centre is
            // inside.
            if (areaRectangle.contains(node.getCenter())) {
              node.setColor(highlightColor);
              selectedNodes.add(node);
            }
          }
          for (int i = 0; i < pseudoNodeList.size(); i++) {
            Node node = (Node) pseudoNodeList.get(i);
            if (areaRectangle.contains(node.getCenter())) {
              node.setColor(highlightColor);
              selectedNodes.add(node);
            }
          }
					
          // Join and split availability follow the same rules as for click selection.
          if (selectedNodes.size() > 1 && allSelectedNodesHaveSameName())
            parent.enableJoin();
          else
            parent.disableJoin();

          if (selectedNodes.size() == 1 && 
              selectedNodeIsSplittableP((Node) selectedNodes.get(0)))
            parent.enableSplit();
          else
            parent.disableSplit();
        
          // The rectangle is cleared only here, so the dashed outline disappears with the next
          // redraw.
          areaRectangle = null;
        }
      } else {// node or name mode: update the edges and reactions of moved nodes
        // After moving nodes, the edges of each selected node are re-fitted, and the bounding
        // boxes of reactions touching selected nodes are recalculated.
        for (int i = 0; i < selectedNodes.size(); i++) {
          Node n = (Node) selectedNodes.get(i);
          NodeLines nLine;
          if ((nLine = (NodeLines) lineMap.get(n)) != null) {
            Edge[] lns = nLine.getLines();
            for (int j = 0; j < lns.length; j++) {
              // moveEdge re-fits the edge to the moved nodes before its click box is refreshed.
              lns[j].moveEdge();
              lns[j].updateLineBox();
            }
            boolean[] updatedReactions = new boolean[reactionList.size()];

            Vector v = new Vector(2);
            ReactionBox box;
            // Bounding boxes of every reaction touching a selected node are reset from current
            // bounds.
            for (int j = 0; j < selectedNodes.size(); j++) {
              v = getReactionsOfNode((Node) selectedNodes.get(j));
              for (int k = 0; k < v.size(); k++) {
                box = (ReactionBox) v.get(k);
                Rectangle boxRect = box.getBounds();
                box.setBoundingBox((int) boxRect.getX(), (int) boxRect.getY(), 
                                   (int) boxRect.getWidth(), 
                                   (int) boxRect.getHeight());
              }
            }
          }
        }
      }
      // Reset so a later click without a drag does not repeat this work.
      dragOccurred = false;
      drawObjectsToBuffer(imageBuffer);
      paint(this.getGraphics());
		}
	}

	
	//*********************************************************************************
  public void mouseDragged(MouseEvent e) {
		// Handles a drag event by moving, selecting or previewing, depending on the modes.
		int x = e.getX(),
        y = e.getY();
    
		// AWT also reports meta as down while the right mouse button is held, so right-button
		// drags are ignored.
		if (!e.isMetaDown()) {
			// Movement uses the delta since the previous drag event.
			if (parent.actionMode.equals("move")) {// => action mode: MOVEMENT
        // Deltas are per event, so the sum over a drag equals the total pointer motion.
        double xDist = x - oldX, 
               yDist = y - oldY;

        // The reference is updated at once so the next event measures only new motion.
        oldX = x;
        oldY = y;
      
        // Node and name modes move the selected nodes together with their edges.
        if (parent.selectionMode.equals("node") || parent.selectionMode.equals("name")) {
          if (selectedNodes.size() != 0) {
            moveNodesWithAllEdges(selectedNodes, xDist, yDist);
          }
        } else if (parent.selectionMode.equals("reaction")) {
          Node n;
          Vector moveNodes = new Vector(7);
          
          // Reaction mode moves all nodes and pseudo-nodes of the selected boxes; shared nodes are
          // moved once by moveNodesWithAllEdges.
          for (int i = 0; i < selectedReactions.size(); i++) {
            ReactionBox box = (ReactionBox) selectedReactions.get(i);
            moveNodes.addAll(box.getNodes());
            moveNodes.addAll(box.getPseudoNodes());
          }

          moveNodesWithAllEdges(moveNodes, xDist, yDist);
				} else if (parent.selectionMode.equals("edge") && selectedEdgePointIndex != -1) {
					// Dragging an end point moves its node with all edges, while an interior point
					// moves alone within the edge.
					if (selectedEdgePointIndex == 0) {
            Vector mNodes = new Vector(1);
						mNodes.add(edgeToMove.getStartNode());
            moveNodesWithAllEdges(mNodes, xDist, yDist);
					} else if (edgeToMove.lastPoint(selectedEdgePointIndex)) {
            Vector mNodes = new Vector(1);
						mNodes.add(edgeToMove.getEndNode());
            moveNodesWithAllEdges(mNodes, xDist, yDist);
					} else
						edgeToMove.moveEdgePoint(selectedEdgePointIndex, xDist, yDist);
				}
			} else if (parent.actionMode.equals("select")) {//SELECTION --------------
				// Select mode in node selection draws a selection rectangle from the press point
				// to the pointer.
				if (parent.selectionMode.equals("node")) {
					// A plain drag clears the old selection colours once; the list is then empty
					// on later events.
					if (selectedNodes.size() > 0 && !e.isShiftDown() && !e.isControlDown()) {
						Node node;
						for (int i = 0; i < selectedNodes.size(); i++) {
							node = (Node) selectedNodes.get(i);
							if (pseudoNodeList.contains(node))
								node.setColor(pseudoNodeColor);
							else
								node.setColor(nodeColor);
						}
						selectedNodes.removeAllElements();
					}
					
					// The rectangle is normalised so dragging left or up works: press (100, 100)
					// and pointer (40, 130) give x 40, y 100, width 60, height 30.
					int dispX = (int) (initPosX < x ? initPosX : x),
							dispY = (int) (initPosY < y ? initPosY : y),
							dispWidth = x > initPosX ? (int) (x - initPosX) : (int) (initPosX - x),
							dispHeight = y > initPosY ? (int) (y - initPosY) : (int) (initPosY - y);
					areaRectangle = new Rectangle(dispX, dispY, dispWidth, dispHeight);
				}
        
			} else if (parent.actionMode.equals("insedge") && 
                 parent.selectionMode.equals("edge") && 
                 startPointFound) {
					// Dashed preview from the press point to the pointer; drawn only once a start
					// node was hit.
					plannedEdge = new Line2D.Double(initPosX, initPosY, x, y);
			}
      
      
      // Redraws on every drag event so movement and overlays follow the pointer.
      drawObjectsToBuffer(imageBuffer);
	  	paint(this.getGraphics());
      // Marks that a real drag happened so mouseReleased finishes it.
      dragOccurred = true;
		}
	}
	

	//*********************************************************************************
  // returns dimensions of imageBuffer in pixels
  //
	public int[] getImageSize() {
		// Returns the current buffer size as width then height.
		return new int[] {imageBuffer.getWidth(), imageBuffer.getHeight()};
	}
	
	//*********************************************************************************
  // sets the size of the imageBuffer (the size in which the image is painted) and
  //            paints the image into a new frame
  //
	public void setImageSize(int width, int height) {
    // Changes only the drawing extent; nodes and edges keep their coordinates, unlike zoom.
    maxX = width;
    maxY = height;
    
		// The new buffer is drawn into at once and painted; the parent is told to refresh its
		// view.
		imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
		this.setPreferredSize(new Dimension(width, height));
		drawObjectsToBuffer(imageBuffer);
		paint(this.getGraphics());
		// The panel without a parent only redraws itself.
		if (parent != null) parent.updateView(this);
	}
	
	//*********************************************************************************
  public void mouseMoved(MouseEvent e) {}


	//*********************************************************************************
  public void writeImageToFile(String formatName){
    // The chosen file receives the current buffer in the given ImageIO format name; cancelling the
    // dialog writes nothing.
    try {
      // The first use starts in the user's home directory.
      if (currentDir.equals("")) currentDir = System.getProperty("user.home");
      File actFile = null;
      JFileChooser nFile = new JFileChooser();
      nFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
      nFile.setMultiSelectionEnabled(false);
      nFile.setDialogTitle("Choose a file to write the image to");
      nFile.setCurrentDirectory(new File(currentDir));
      // An open dialog is used to pick the target file, which may be new or existing.
      if (nFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        actFile = nFile.getSelectedFile();
        currentDir = actFile.getParent();
        // The directory is remembered before writing so the next dialog starts there.
        ImageIO.write(imageBuffer,formatName,actFile);
      }
    } catch(IOException e){
      System.out.println("io error");
      JOptionPane.showMessageDialog(this, "Image could not be written: " + e.getMessage());
      return;
    }
  }


	//*********************************************************************************
	// if factor > 1 the size will be increased, if factor < 1 the size will be decreased
  public void zoom(double factor) {
    // Scales node size limit, extent, fonts, every node, pseudo-node and edge, and reaction bounds
    // by one factor, then rebuilds the buffer.
    Node.maxNodeSize *= factor;
    
    // Compound assignment on an int truncates: extent 401 times 1.5 gives 601, not 601.5.
    maxX *= factor;
    maxY *= factor;
    
    // Label fonts are scaled too so text stays proportional to node sizes.
    Node.rescaleFontSize(factor);

    Node node;
    for (int i = 0; i < nodeList.size(); i++) {
      node = (Node) nodeList.get(i);
      node.rescaleNode(factor);
      if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
    }
    for (int i = 0; i < pseudoNodeList.size(); i++) {
      node = (Node) pseudoNodeList.get(i);
      node.rescaleNode(factor);
      if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
    }

    LineBox lBox;
    Edge edge;
    // Edges are rescaled and their click boxes refreshed so hit testing matches the new geometry.
    for (int i = 0; i < lineBoxList.size(); i++) {
      edge = ((LineBox) lineBoxList.get(i)).getLine();
      edge.rescaleEdge(factor);
      edge.updateLineBox();
    }
    
    Rectangle r;
    ReactionBox rBox;
    // Reaction bounds are reset from their current bounds after the contents moved.
    for (int i = 0; i < reactionList.size(); i++) {
      rBox = (ReactionBox) reactionList.get(i);
      r = rBox.getBounds();
      rBox.setBoundingBox((int) r.getX(), (int) r.getY(), 
                          (int) r.getWidth(), (int) r.getHeight());
    }

    // A new buffer at the scaled extent; the parent, if present, refreshes its view.
    imageBuffer = new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
    this.setPreferredSize(new Dimension(maxX, maxY));
    drawObjectsToBuffer(imageBuffer);
    if (parent != null) parent.updateView(this);
 }

  //*********************************************************************************
	// if xFactor > 1 the x-size will be increased, if xFactor < 1 the x-size will be decreased
	// if yFactor > 1 the y-size will be increased, if yFactor < 1 the y-size will be decreased
  public void zoom(double xFactor, double yFactor) {
    // Non-uniform zoom: the node size limit follows the larger factor while fonts receive both
    // factors.
    Node.maxNodeSize *= Math.max(xFactor, yFactor);
    
    // Each axis of the extent scales independently, truncated to int.
    maxX *= xFactor;
    maxY *= yFactor;
    Node.rescaleFontSize(xFactor, yFactor);
    Node node;
    for (int i = 0; i < nodeList.size(); i++) {
      node = (Node) nodeList.get(i);
      node.rescaleNode(xFactor, yFactor);
      if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
    }
    
    for (int i = 0; i < pseudoNodeList.size(); i++) {
      node = (Node) pseudoNodeList.get(i);
      node.rescaleNode(xFactor, yFactor);
      if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
    }
    
    LineBox lBox;
    Edge edge;
    for (int i = 0; i < lineBoxList.size(); i++) {
      edge = ((LineBox) lineBoxList.get(i)).getLine();
      edge.rescaleEdge(xFactor, yFactor);
      edge.updateLineBox();
    }
    
    Rectangle r;
    ReactionBox rBox;
    for (int i = 0; i < reactionList.size(); i++) {
      rBox = (ReactionBox) reactionList.get(i);
      r = rBox.getBounds();
      rBox.setBoundingBox((int) r.getX(), (int) r.getY(), 
                          (int) r.getWidth(), (int) r.getHeight());
    }
    
    imageBuffer = new BufferedImage(maxX, maxY, BufferedImage.TYPE_INT_ARGB);//TYPE_INT_ARGB_PRE for premultiplied
    this.setPreferredSize(new Dimension(maxX, maxY));
    drawObjectsToBuffer(imageBuffer);
    parent.updateView(this);
 }

	
	//*********************************************************************************
  private class GraphMenuListener implements ActionListener {
    
    /**
     * Per-listener state; entry holds the last action command received.
     */
    String entry;
    boolean reallyShow = true;
    int n;
    
    public GraphMenuListener() {}
    
    public void actionPerformed(ActionEvent e) {
      // The action command of a menu item defaults to its text, which is what the branches
      // compare.
      entry = e.getActionCommand();
      // Zoom in uses 1.5 and Zoom out 2/3, so one of each restores the original size apart from
      // int truncation of the extent.
      if (entry.equals("Zoom in")) zoom(1.5d);
      else if (entry.equals("Zoom out")) zoom(2d / 3d);
      else if (entry.equals("Zoom free (0..1)")) {
        ReactionGraphPanel panel = ReactionGraphPanel.this;
				// The default offered is the factor that would undo all earlier free zooms: after
				// entering 2 the dialog proposes 0.5.
				String name = JOptionPane.showInputDialog("Specify zoom factor:", 
																		new Double(1.0d / zoomFactor));
				if (name != null) {
					try {
						double newFactor = Double.parseDouble(name);
            // The entered factor is applied relative to the current size and accumulated in the
            // static zoomFactor.
            zoomFactor *= newFactor;
						zoom(newFactor);
					} catch(NumberFormatException nfe) {
						JOptionPane.showMessageDialog(ReactionGraphPanel.this, 
																					"Number specified is not correct, try again");
					}
				}
      } else if (entry.equals("Fit into Panel")) {
        // Fit scales each axis so the extent roughly matches the visible part of the panel.
        Rectangle r = ReactionGraphPanel.this.getVisibleRect();
        // Example: visible 800 by 600 with extent 1630 by 1230 gives factors 815 / 1630 = 0.5 and
        // 615 / 1230 = 0.5.
        double xZoom = (r.getWidth() + 15.0d) / maxX,
               yZoom = (r.getHeight() + 15.0d) / maxY;
        zoom(xZoom, yZoom);
      } else if (entry.equals("Set size of all nodes")) {
				// Sets one size for all named nodes; the dialog proposes Node.initialNodeSize as
				// the default.
				String name = JOptionPane.showInputDialog("Specify new node size:", 
																		new Double(Node.initialNodeSize));
				if (name != null) {
					try {
						double newSize = Double.parseDouble(name);
            Node node;
            for (int i = 0; i < nodeList.size(); i++) {
              node = (Node) nodeList.get(i);
              node.setSize(newSize);
              if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
            }
            
            // Zero offsets re-fit every edge to the resized node outlines without moving anything.
            moveNodesWithAllEdges(nodeList, 0, 0);
            
            drawObjectsToBuffer(imageBuffer);
            paint(getGraphics());
					} catch(NumberFormatException nfe) {
						JOptionPane.showMessageDialog(ReactionGraphPanel.this, 
																					"Number specified is not correct, try again");
					}
				}				
      } else if (entry.equals("Set size of all pseudonodes")) {
				// Same for pseudo-nodes; the dialog also proposes Node.initialNodeSize as the
				// default.
				String name = JOptionPane.showInputDialog("Specify new pseudonode size:", 
																		new Double(Node.initialNodeSize));
				if (name != null) {
					try {
						double newSize = Double.parseDouble(name);
            Node node;
            for (int i = 0; i < pseudoNodeList.size(); i++) {
              node = (Node) pseudoNodeList.get(i);
              node.setSize(newSize);
              if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
            }
            
            moveNodesWithAllEdges(pseudoNodeList, 0, 0);
            
            drawObjectsToBuffer(imageBuffer);
            paint(getGraphics());
					} catch(NumberFormatException nfe) {
						JOptionPane.showMessageDialog(ReactionGraphPanel.this, 
																					"Number specified is not correct, try again");
					}
				}				
      } else if (entry.equals("Set size of node name font")) {
				// Changes the label font size; the value must parse as an int.
				String name = JOptionPane.showInputDialog("Specify new node size:", 
																		new Integer(Node.getFontSize()));
				if (name != null) {
					try {
						// The font size is static on Node, so it affects every node label.
						Node.setFontSize(Integer.parseInt(name));
            Node node;
            for (int i = 0; i < nodeList.size(); i++) {
              node = (Node) nodeList.get(i);
              if (compoundViewMode == CIRCLE_VIEW) node.renderObject();
				else node.renderObject(imageBuffer);
            }
            // Named nodes are re-rendered because their label size changed, then edges are
            // re-fitted with zero offsets.
            moveNodesWithAllEdges(nodeList, 0, 0);
            
            drawObjectsToBuffer(imageBuffer);
            paint(getGraphics());
					} catch(NumberFormatException nfe) {
						JOptionPane.showMessageDialog(ReactionGraphPanel.this, 
																					"Font size specified is not correct, try again");
					}
				}				
      }
    }
  }		
	
  //*********************************************************************************
  private void printMouseInfo(MouseEvent e, String mousePressedOrReleased) {
    System.out.println("");
    System.out.println(mousePressedOrReleased);
    System.out.println("popup trigger:  " + e.isPopupTrigger());
    System.out.println("meta down:  " + e.isMetaDown());
    System.out.println("shift down:  " + e.isShiftDown());
    System.out.println("control down:  " + e.isControlDown());
    
    
  }


  //*********************************************************************************
  // cycles through all nodes and prints their names and IDs, used for debugging
  //
  public void printNodeIDs() {
    // Prints name and ID of each named node, then of each pseudo-node, whose names are empty.
    Node node;
    for (int i = 0; i < nodeList.size(); i++) {
      node = (Node) nodeList.get(i);
      System.out.println(node.getName() + "  :  " + node.getID());
    }
    
    for (int i = 0; i < pseudoNodeList.size(); i++) {
      node = (Node) pseudoNodeList.get(i);
      System.out.println(node.getName() + "  :  " + node.getID());
    }
  }


  //*********************************************************************************
  // switches the view mode of the compounds and lets all edges follow the
  //    changed node shapes
  //
  public void mapView(int compoundViewMode) {
    // Stores the mode statically, re-renders named nodes in the new shape and re-fits edges;
    // pseudo-nodes are not re-rendered.
    ReactionGraphPanel.compoundViewMode = compoundViewMode;
    
    // Circle view renders without the buffer; text view renders against the buffer to measure
    // labels.
    if (compoundViewMode == CIRCLE_VIEW) {
      for (int i = 0; i < nodeList.size(); i++)
        ((Node) nodeList.get(i)).renderObject();
    } else {
      for (int i = 0; i < nodeList.size(); i++)
        ((Node) nodeList.get(i)).renderObject(imageBuffer);
    }
    
    // Edges are iterated from an array copy of lineBoxList.
    LineBox[] the_box_array = new LineBox[lineBoxList.size()];
    lineBoxList.copyInto(the_box_array);

    for (int i = 0; i < the_box_array.length; i++) {
      Edge e = the_box_array[i].getLine();
      // Straight edges are rebuilt as straight lines; other edges are re-fitted to the new node
      // shapes.
      if (Utils.isStraightLine(e))
        e.makeStraightLine();
      else 
        e.moveEdge();
    }
   
    drawObjectsToBuffer(imageBuffer);
    
    paint(getGraphics());
  }



  //*********************************************************************************
  // returns the graphics2D objects of this panel
  //
  public static Graphics2D getGraphicsComponent() {
    // Static access to a fresh graphics context on the shared buffer; null only when no buffer
    // exists.
    Graphics2D gContext = null;
    if (imageBuffer != null) 
      gContext = (Graphics2D) imageBuffer.getGraphics();
    return gContext;
  }


  public static int getPseudoNodeSize() {
    return pseudoNodeSize;
  }


  public static void setPseudoNodeSize(int pseudoNodeSize) {
    // Affects pseudo-nodes created afterwards; existing ones keep their size.
    ReactionGraphPanel.pseudoNodeSize = pseudoNodeSize;
  }

  
  //*********************************************************************************
  // sets the area rectangle according to the Rectangle "areaRectangle", this
  //              is used for pattern recognition to paint the enclosing rectangle
  //              exactly as it will be used for the pattern
  //
  public void setAreaRectangle(Rectangle areaRectangle) {
    System.out.println("jonas RGP: setAreaRectangle=" + areaRectangle);
    // The rectangle is drawn dashed by the next drawObjectsToBuffer and stays until replaced here
    // or cleared when an area selection in node mode is released.
    this.areaRectangle = areaRectangle;
  }

}
