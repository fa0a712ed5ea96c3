package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * A compound (or, with an empty name, a pseudo node) of the reaction graph. The position is the center of the
 * node, the size its diameter.
 *
 * In circle view the shape is a circle around the center and the name is written to the right of it; in label
 * view (renderObject(BufferedImage)) the shape of a named node is the rectangle around its name.
 *
 * Nodes are compared by name, so that Graph can sort them and look them up with binary search; the key may be
 * a Node or a String. equals and hashCode stay those of Object, because nodes with the same name are
 * different nodes.
 */
public class Node implements Renderable, Serializable, Comparable {
	// fixed, so that saved .bin graphs stay readable when the class changes
	private static final long serialVersionUID = 1L;

	// defaults and the mapping range of the animator
	public static Color initialNodeColor = SimColors.cadetBlue;
	public static double initialNodeSize = 15;
	public static double minNodeSize = 5;
	public static double maxNodeSize = 40;
	public static double minValue = minNodeSize;
	public static double maxValue = maxNodeSize;
	public static double oldMinValue = minValue;

	// font of the node names, shared by all nodes
	private static double fontSize = 12;
	private static Font font = new Font("SansSerif", Font.PLAIN, 12);
	private static FontMetrics fontMetrics;

	private static final int LABEL_MARGIN = 3;

	private Point2D.Double center;
	private double size;
	private String name;
	private Color color;
	private Color currentColor = initialNodeColor;
	private Shape shape;
	private int id;
	private String stringID;
	private int role = 0; // 0 pseudo node, 1 substrate, 2 product, 3 reversible substrate, 4 shared or joined node
	private boolean sideCompound = false;
	private boolean toShow = true; // name is drawn
	private double value; // last value mapped onto the node by the animator (a diameter)


	/** A placeholder node at (0,0) without a name. */
	public Node() {
		this(0, 0, initialNodeSize, "", initialNodeColor);
	}

	/** A key to search nodes by name; it has no id and no shape. */
	public Node(String name) {
		this.name = name;
		center = new Point2D.Double();
	}

	public Node(double x, double y, double size, String name, Color color) {
		center = new Point2D.Double(x, y);
		this.size = size;
		this.value = size;
		this.name = name;
		this.color = color;
		id = Utils.createID();
		Utils.nodeCreated(id);
		stringID = String.valueOf(id);
		// in the editor's label view a new named node is a label at once, as edges built next expect
		if (ReactionGraphPanel.compoundViewMode == ReactionGraphPanel.CIRCLE_VIEW) renderObject();
		else renderObject(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	}

	/** A node with the id it has in a (SBML) layout; size and color are set afterwards. */
	public Node(double x, double y, String stringID, String name) {
		this(x, y, initialNodeSize, name, initialNodeColor);
		this.stringID = stringID;
	}


	public int compareTo(Object o) {
		String otherName = (o instanceof Node) ? ((Node) o).name : (String) o;
		return name.compareTo(otherName);
	}

	public String toString() {
		return "node " + name + " (" + id + ") at " + center.getX() + ", " + center.getY() + ", size " + size;
	}

	//*********************************************************************************
	// getters and setters

	public double getX() { return center.getX(); }

	public double getY() { return center.getY(); }

	/** Returns the center; it is always the same object, moves change it in place. */
	public Point2D.Double getCenter() { return center; }

	public double getSize() { return size; }

	/** The shape is not rendered again, callers render afterwards. */
	public void setSize(double size) {
		this.size = size;
		this.value = size;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public int getID() { return id; }

	public String getStringID() { return stringID; }

	/** true if n is this node, i.e. has the same id */
	public boolean identical(Node n) { return n != null && n.getID() == id; }

	public int getRole() { return role; }

	public void setRole(int role) { this.role = role; }

	public boolean isPseudoNode() { return name == null || name.length() == 0; }

	public boolean isSideCompound() { return sideCompound; }

	public void setSideCompoundFlag(boolean flag) { sideCompound = flag; }

	public Shape getShape() { return shape; }

	public void setShape(Shape shape) { this.shape = shape; }

	/** the color the node is drawn with */
	public Color getColor() { return color; }

	public void setColor(Color color) { this.color = color; }

	/** the color chosen for the animation, kept while the node is drawn grey or in data colors */
	public Color getCurrentColor() { return currentColor; }

	public void setCurrentColor(Color color) { currentColor = color; }

	public boolean contains(double x, double y) { return shape != null && shape.contains(x, y); }

	public void setToShow() { toShow = true; }

	public void unsetToShow() { toShow = false; }

	/** true if the node name is one of the compounds of the loaded time course */
	public boolean coveredBySimData() {
		return SimSummaryInfo.reactantNames != null && SimSummaryInfo.findPosOfNameInReactantNames(name) != -1;
	}

	/** width of the name label in pixels, measured with the font metrics of the panel */
	public int getLabelWidth(ReactionGraphPanel panel) {
		return name == null ? 0 : panel.getFontMetrics(font).stringWidth(name);
	}

	//*********************************************************************************
	// moving and scaling; callers render afterwards

	public void moveNodeBy(double dx, double dy) {
		center.setLocation(center.getX() + dx, center.getY() + dy);
	}

	public void moveNodeTo(double x, double y) {
		center.setLocation(x, y);
	}

	/** scales position (about the origin, as Edge.rescaleEdge does) and size */
	public void rescaleNode(double factor) {
		center.setLocation(center.getX() * factor, center.getY() * factor);
		setSize(size * factor);
	}

	/** scales the position separately in x and y, the size by the larger factor */
	public void rescaleNode(double factorX, double factorY) {
		center.setLocation(center.getX() * factorX, center.getY() * factorY);
		setSize(size * Math.max(factorX, factorY));
	}

	/** as rescaleNode, but the size is kept between minNodeSize and maxNodeSize */
	public void rescaleNodeWithMinMax(double factor) {
		rescaleNode(factor);
		setSize(Math.min(maxNodeSize, Math.max(minNodeSize, size)));
	}

	public void rescaleNodeWithMinMax(double factorX, double factorY) {
		rescaleNode(factorX, factorY);
		setSize(Math.min(maxNodeSize, Math.max(minNodeSize, size)));
	}

	//*********************************************************************************
	// rendering

	/** circle view: a circle of diameter size around the center */
	public void renderObject() {
		shape = new Ellipse2D.Double(center.getX() - size / 2.0, center.getY() - size / 2.0, size, size);
	}

	/** label view: a named node becomes the rectangle around its name, a pseudo node stays a circle */
	public void renderObject(BufferedImage image) {
		if (isPseudoNode()) {
			renderObject();
			return;
		}
		FontMetrics fm = getFontMetrics((Graphics2D) image.getGraphics());
		double w = fm.stringWidth(name) + 2 * LABEL_MARGIN,
		       h = fm.getAscent() + fm.getDescent() + 2 * LABEL_MARGIN;
		shape = new Rectangle2D.Double(center.getX() - w / 2.0, center.getY() - h / 2.0, w, h);
	}

	/**
	 * Maps a value of the animation onto the node: in mode 0 (size) the value is the diameter and the node is
	 * drawn in its current color, in mode 1 (color) the value gives the color (blue for minNodeSize to red for
	 * maxNodeSize) and the node has the initial size.
	 */
	public void renderObject(double value, int mode) {
		this.value = value;
		renderObject(mode);
	}

	/** renders again with the value last mapped onto the node */
	public void renderObject(int mode) {
		if (mode == 0) {
			size = value;
			color = currentColor;
		} else {
			size = initialNodeSize;
			color = valueToColor(value);
		}
		renderObject();
	}

	/** sets size (mode 0) or color (mode 1) from a concentration, scaled as the animator does */
	public void updateNode(double speciesConc, int mode) {
		double scale = SimParameters.nodeScalingMode == 0 ?
				SimParameters.nodeScale : ((Double) SimParameters.nodeScales.get(name)).doubleValue();
		value = speciesConc * scale + minValue;
		if (mode == 0) size = value;
		else color = valueToColor(value);
	}

	private static Color valueToColor(double value) {
		int hue = (int) (240.0 - ((value - minNodeSize) / (maxNodeSize - minNodeSize)) * 240.0);
		return new Color(Color.HSBtoRGB(hue / 360f, 1.0f, 1.0f));
	}

	//*********************************************************************************
	// drawing; the shape is drawn as it was last rendered

	public void drawObject(BufferedImage image) {
		fillObject(image);
		outlineObject(image);
	}

	public void fillObject(BufferedImage image) {
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setColor(color);
		g.fill(shape);
		g.dispose();
	}

	/** draws the outline and the name */
	public void outlineObject(BufferedImage image) {
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setColor(SimColors.outlineColor);
		g.draw(shape);
		if (toShow && !isPseudoNode()) {
			FontMetrics fm = getFontMetrics(g);
			g.setFont(font);
			float baseY = (float) (center.getY() + (fm.getAscent() - fm.getDescent()) / 2.0);
			if (shape instanceof Rectangle2D)
				g.drawString(name, (float) (center.getX() - fm.stringWidth(name) / 2.0), baseY);
			else
				g.drawString(name, (float) (center.getX() + size / 2.0 + LABEL_MARGIN), baseY);
		}
		g.dispose();
	}

	//*********************************************************************************
	// copies

	/** an independent copy, with the same ids */
	public Node copyNode() {
		Node copy = copyBasicNode();
		Utils.nodeDeleted(copy.id);
		copy.id = id;
		copy.stringID = stringID;
		copy.currentColor = currentColor;
		copy.sideCompound = sideCompound;
		copy.toShow = toShow;
		copy.value = value;
		if (shape instanceof Rectangle2D) copy.shape = (Shape) ((Rectangle2D) shape).clone();
		else copy.renderObject();
		return copy;
	}

	/** a new node (new id) with the position, size, name, color and role of this one */
	public Node copyBasicNode() {
		Node copy = new Node(center.getX(), center.getY(), size, name, color);
		copy.role = role;
		return copy;
	}

	//*********************************************************************************
	// font of the node names

	private static FontMetrics getFontMetrics(Graphics2D g) {
		if (fontMetrics == null || fontMetrics.getFont() != font) fontMetrics = g.getFontMetrics(font);
		return fontMetrics;
	}

	/** takes the font metrics of the name font from the graphics of image */
	public static void setFontMetrics(BufferedImage image) {
		fontMetrics = image.getGraphics().getFontMetrics(font);
	}

	public static int getFontSize() {
		return (int) Math.round(fontSize);
	}

	public static void setFontSize(int newSize) {
		fontSize = newSize;
		font = font.deriveFont((float) fontSize);
	}

	public static void rescaleFontSize(double factor) {
		fontSize *= factor;
		font = font.deriveFont((float) fontSize);
	}

	public static void rescaleFontSize(double factorX, double factorY) {
		rescaleFontSize(Math.max(factorX, factorY));
	}

	public static void setMinValue(double value) {
		oldMinValue = minValue;
		minValue = value;
	}

	public static void setMaxValue(double value) {
		maxValue = value;
	}
}
