/*
 * Runs one test per job of the layout editor through LayouterDriver: each test starts the editor's
 * main, usually with REACTIONS as a file argument, acts through menus, buttons, popup and mouse
 * events, and checks the graph panel afterwards. Modal dialogs are opened with the driver's later
 * variants and answered from the test thread. Round trips compare a text description of the graph
 * before and after save and load, so any change in geometry, colour, edges or node count shows as
 * a differing string. A few tests call layout classes directly without starting the editor. The
 * @After method closes the editor and restores the static state it changes.
 */
package org.lorvenia.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.ListDialog;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.OptionsDialog;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.Subgraph;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.util.Geometry;
import org.lorvenia.simulation.layout_algo.tools.Intersection;
import org.lorvenia.simulation.layout_algo.tools.LineSegment;

import y.view.Graph2D;

/**
 * One test per job of the layout editor, and cases for faults on their paths, each run from the
 * editor's main through its menus, popup, panels and mouse actions. The reaction file gives two
 * reactions: A (90,60) + B (150,60) -> C (120,210) with pseudo nodes at (120,110) and (120,160),
 * and C (315,60) -> D (315,210).
 */
public class ReactionLayouterTest {
  /**
   * C appears once in each reaction as two separate nodes until they are joined.
   */
  static final String REACTIONS = "A + B -> C\nC -> D\n";

  /** Species ids differ from their names, as SBML files of other tools have them. */
  static final String MODEL =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<sbml xmlns=\"http://www.sbml.org/sbml/level1\" "
      + "xmlns:sl=\"http://projects.lorvenia.org/bcb/sbml/level1\" level=\"1\" version=\"2\">\n"
      + "<model name=\"t\"><listOfCompartments><compartment name=\"cell\"/></listOfCompartments>\n"
      + "<listOfSpecies>\n"
      + "<species id=\"s1\" name=\"A\"><annotation><sl:listOfNodes>"
      + "<sl:node id=\"1\" x=\"40\" y=\"20\" w=\"20\" h=\"20\"/></sl:listOfNodes></annotation></species>\n"
      + "<species id=\"s2\" name=\"B\"><annotation><sl:listOfNodes>"
      + "<sl:node id=\"2\" x=\"40\" y=\"180\" w=\"20\" h=\"20\"/></sl:listOfNodes></annotation></species>\n"
      + "</listOfSpecies><listOfReactions>\n"
      + "<reaction name=\"R1\"><annotation><sl:connector x1=\"50\" y1=\"80\" x2=\"50\" y2=\"130\"/></annotation>\n"
      + "<listOfReactants><speciesReference species=\"s1\"><annotation><sl:edge nodeRef=\"1\"/></annotation>"
      + "</speciesReference></listOfReactants>\n"
      + "<listOfProducts><speciesReference species=\"s2\"><annotation><sl:edge nodeRef=\"2\"/></annotation>"
      + "</speciesReference></listOfProducts>\n"
      + "</reaction></listOfReactions></model></sbml>\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private LayouterDriver d;

  @After
  public void closeEditor() throws Exception {
    // d stays null when start threw before it was assigned.
    if (d != null) d.close();
  }

  private void start() throws Exception {
    // The path is passed as an argument so the editor's main loads the reactions at start.
    d = LayouterDriver.start(file("r.txt", REACTIONS).getPath());
  }

  private File file(String name, String text) throws Exception {
    return LayouterDriver.write(tmp.getRoot(), name, text);
  }

  private Vector reactions() throws Exception {
    return d.panel().getReactions(false);
  }

  private ReactionBox reaction(int i) throws Exception {
    return (ReactionBox) reactions().get(i);
  }

  private static String names(Vector nodes) {
    StringBuilder sb = new StringBuilder();
    for (Object n : nodes) sb.append(((Node) n).getName()).append(' ');
    return sb.toString().trim();
  }

  /** names and centres of the nodes and the centres of the pseudo nodes, per reaction */
  private String positions() throws Exception {
    // Builds one line per reaction. describe includes the node's colour, so a node still
    // highlighted by a selection would change the string.
    StringBuilder sb = new StringBuilder();
    for (Object o : reactions()) {
      ReactionBox box = (ReactionBox) o;
      for (Object n : box.getNodes()) sb.append(LayouterDriver.describe((Node) n)).append(' ');
      for (Object n : box.getPseudoNodes()) sb.append(LayouterDriver.describe((Node) n)).append(' ');
      sb.append('\n');
    }
    return sb.toString();
  }

  private boolean selected(Node n) {
    // Compares by identity, so a node counts as selected only while its colour is that very
    // highlight colour object.
    return n.getColor() == ReactionGraphPanel.highlightColor;
  }

  private Edge edgeFrom(Node start) throws Exception {
    // getReactions(true) also holds the box of hand-inserted edges, so edges added with Insert
    // edge are found too; the first match is returned, or null when none starts at the node.
    for (Object o : d.panel().getReactions(true))
      for (Object e : ((ReactionBox) o).getEdges())
        if (((Edge) e).getStartNode() == start) return (Edge) e;
    return null;
  }

  @Test
  public void newGraphEmptiesTheCanvas() throws Exception {
    start();
    // New graph also resets the image plane to 400 by 400.
    d.menu("File", "New graph");
    assertTrue(d.panel().getNodes().isEmpty());
    assertTrue(reactions().isEmpty());
    assertArrayEquals(new int[] {400, 400}, d.panel().getImageSize());
  }

  @Test
  public void loadsReactionFileGivenAsArgumentAndFromTheMenu() throws Exception {
    start();
    assertEquals(2, reactions().size());
    assertEquals("A B C", names(reaction(0).getNodes()));
    assertEquals("C D", names(reaction(1).getNodes()));

    d.menuLater("File", "Load ASCII reaction file");
    // Loading from the menu replaces the graph given at start, leaving one reaction of three
    // nodes.
    d.chooseFile(file("s.txt", "X -> Y + Z\n"));
    assertEquals(1, reactions().size());
    assertEquals("X Y Z", names(reaction(0).getNodes()));
    assertEquals(2, reaction(0).getPseudoNodes().size());
    assertEquals(4, reaction(0).getEdges().size());
  }

  @Test
  public void svgSavedAndLoadedGivesTheSameGraph() throws Exception {
    // the SVG ids join name and number with an underscore, which a name may hold too
    d = LayouterDriver.start(file("r.txt", REACTIONS.replace("A", "glc_ext")).getPath());
    // The nodes are joined first, so the round trip must also keep C as one node shared by both
    // reactions.
    d.menu("Graph Layout", "Join all nodes with identical name");
    // describe covers every node and pseudo node with geometry and colour and every edge with its
    // ends, types and base points.
    String before = LayouterDriver.describe(reactions());
    File svg = new File(tmp.getRoot(), "g.svg");
    d.saveAndLoad("SVG graph", svg);
    assertEquals(before, LayouterDriver.describe(reactions()));
    // the node shared by both reactions is still one node
    assertEquals(1, d.nodes("C").size());
  }

  // fresh document
  @Test
  public void sbmlSavedAndLoadedKeepsTheLayout() throws Exception {
    // Started without a file; the reactions come from the menu instead.
    d = LayouterDriver.start();
    // loaded from the menu, which also forgets an SBML document loaded before
    d.menuLater("File", "Load ASCII reaction file");
    d.chooseFile(file("r.txt", REACTIONS));
    String before = positions();
    File xml = new File(tmp.getRoot(), "g.xml");
    d.saveAndLoad("SBML file", xml);
    // positions compares nodes and pseudo nodes, not edges.
    assertEquals(before, positions());
  }

  // into the loaded document
  @Test
  public void sbmlSavedIntoTheLoadedDocument() throws Exception {
    d = LayouterDriver.start();
    d.menuLater("File", "Load SBML file");
    d.chooseFile(file("m.xml", MODEL));
    Node a = d.node("A");
    // A's layout node has its top-left corner at (40,20) and a size of 20, so its centre is
    // (50,30).
    assertEquals(new Point2D.Double(50, 30), a.getCenter());
    // Selects A, switches to Move and drags it 30 pixels to the right.
    d.click(50, 30);
    d.button("Move");
    d.drag(50, 30, 80, 30);

    File out = new File(tmp.getRoot(), "out.xml");
    d.menuLater("File", "Save SBML file");
    d.chooseFile(out);
    String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
    // Saving into the loaded document keeps the species id s1 and the compartment, which the
    // editor does not show.
    assertTrue(text.contains("id=\"s1\" name=\"A\""));
    assertTrue(text.contains("<compartment name=\"cell\""));

    d.menuLater("File", "Load SBML file");
    d.chooseFile(out);
    // The reloaded file shows A at its moved centre (80,30).
    assertEquals(new Point2D.Double(80, 30), d.node("A").getCenter());
  }

  @Test
  public void serializedGraphIsReadBackByTheEditorAndTheAnimator() throws Exception {
    start();
    String before = LayouterDriver.describe(reactions());
    File bin = new File(tmp.getRoot(), "g.bin");
    d.saveAndLoad("serialized graph", bin);
    assertEquals(before, LayouterDriver.describe(reactions()));

    // Utils.loadGraph reads the same file outside the editor; C is listed twice because the nodes
    // were never joined.
    Node[] animatorNodes = Utils.loadGraph(bin.getPath()).getNodeArray();
    assertEquals("A B C C D", names(new Vector(Arrays.asList(animatorNodes))));
  }

  @Test
  public void exitAsksFirstAndCancelKeepsTheEditor() throws Exception {
    start();
    // Exit opens a modal confirmation, so it is clicked later.
    d.menuLater("File", "Exit");
    assertEquals("Do you really want to quit?", d.waitForOptionPane().getMessage());
    // No text to type; this just presses Cancel.
    d.answerOptionPane(null, "Cancel");
    assertTrue(d.frame.isDisplayable());
  }

  @Test
  public void compoundsViewedAsLabelsAndAsCircles() throws Exception {
    start();
    d.menu("View", "View compounds as ...", "labels");
    assertTrue(d.node("A").getShape() instanceof Rectangle2D);
    // The label view changes compound nodes only; pseudo nodes stay ellipses.
    assertTrue(((Node) reaction(0).getPseudoNodes().get(0)).getShape() instanceof Ellipse2D);

    d.menu("View", "View compounds as ...", "circles");
    assertTrue(d.node("A").getShape() instanceof Ellipse2D);
  }

  @Test
  public void sendsTheGraphToTheAnimatorWhichClosesAlone() throws Exception {
    start();
    d.menu("View", "Send to animator tool");
    SimViewer viewer = (SimViewer) d.window(w -> w instanceof SimViewer);
    // Sending stores the graph in the static SimParameters.graph, which holds all five nodes, C
    // twice.
    assertEquals("A B C C D", names(new Vector(Arrays.asList(SimParameters.graph.getNodeArray()))));

    // checked before closing, so that a wrong close operation cannot end the test run
    assertEquals(JFrame.DISPOSE_ON_CLOSE, viewer.getDefaultCloseOperation());
    // Closes the viewer as the window's close button would.
    LayouterDriver.onEdt(() -> {
      viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
      return null;
    });
    assertFalse(viewer.isDisplayable());
    // The editor keeps running after the viewer is gone.
    assertTrue(d.frame.isShowing());
  }

  @Test
  public void joinsAllNodesWithTheSameName() throws Exception {
    start();
    d.menu("Graph Layout", "Join all nodes with identical name");
    assertEquals(1, d.nodes("C").size());
    Node c = d.node("C");
    // centroid of (120,210) and (315,60)
    assertEquals(new Point2D.Double(217.5, 135), c.getCenter());
    // The joined C belongs to both reactions.
    assertTrue(reaction(0).contains(c) && reaction(1).contains(c));
    // Empty means every node name occurs once.
    assertTrue(d.panel().checkForDoubleNodeNames().isEmpty());
  }

  @Test
  public void laysOutThePathwayWithTheChosenOptionsAndSideCompounds() throws Exception {
    // The layouter writes files into the working directory. The names present before are recorded
    // so that the finally block deletes new files only.
    File cwd = new File(System.getProperty("user.dir"));
    Vector<String> filesBefore = new Vector<String>(Arrays.asList(cwd.list()));
    try {
      // ATP and ADP each occur in two reactions, which side compounds would otherwise give a copy
      // in each.
      d = LayouterDriver.start(file("p.txt", "Glc + ATP -> G6P + ADP\nG6P -> F6P\nF6P + ATP -> FBP + ADP\n").getPath());
      d.menu("Graph Layout", "Join all nodes with identical name");
      String before = positions();

      d.menuLater("Graph Layout", "Set layout algorithm options");
      Window options = d.window(w -> w instanceof OptionsDialog);
      LayouterDriver.onEdt(() -> {
        // The option field showing 3 is set to 4; that value shows up in the name of the timing
        // file checked below.
        LayouterDriver.find(options, JTextField.class, f -> "3".equals(f.getText())).setText("4");
        LayouterDriver.find(options, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
        return null;
      });
      d.waitUntilClosed(options);

      // without side compounds ATP and ADP are not copied for each of their reactions
      d.menuLater("Graph Layout", "Change list of side compounds");
      Window sides = d.window(w -> w instanceof ListDialog);
      LayouterDriver.onEdt(() -> {
        JList list = LayouterDriver.find(sides, JList.class, l -> true);
        // Selects every entry and deletes them all, leaving no side compounds.
        list.setSelectionInterval(0, list.getModel().getSize() - 1);
        LayouterDriver.find(sides, JButton.class, b -> "Delete".equals(b.getText())).doClick(0);
        LayouterDriver.find(sides, JButton.class, b -> "Close".equals(b.getText())).doClick(0);
        return null;
      });
      d.waitUntilClosed(sides);

      d.menu("Graph Layout", "Apply layout algorithm");
      // Applying the layout must move at least one node or pseudo node.
      assertNotEquals(before, positions());
      assertEquals(1, d.nodes("ATP").size());
      // the options chosen name the file of timings the layouter writes
      assertTrue(new File(cwd, "timeData-true4truetrue2.txt").exists());
    } finally {
      // Deletes only names absent before the test that match the files the layouter writes.
      for (String name : cwd.list())
        if (!filesBefore.contains(name) && name.matches("output\\.txt|dataBug\\.txt|timeData-.*\\.txt"))
          new File(cwd, name).delete();
    }
  }

  @Test
  public void doubleNamesListSelectsTheNodesToJoin() throws Exception {
    start();
    d.menu("Utils", "Check for double node names");
    // The list holds each name that occurs on more than one node, and only C does here.
    Window window = d.window(w -> w instanceof NodeNameList);
    JList list = LayouterDriver.onEdt(() -> LayouterDriver.find(window, JList.class, l -> true));
    assertEquals(1, list.getModel().getSize());
    assertEquals("C", list.getModel().getElementAt(0));

    // Selecting a name switches the frame's selection mode to "name" and highlights every node
    // with that name.
    LayouterDriver.onEdt(() -> { list.setSelectedIndex(0); return null; });
    assertEquals("name", d.frame.selectionMode);
    assertTrue(selected((Node) d.nodes("C").get(0)) && selected((Node) d.nodes("C").get(1)));

    d.button("Join");
    assertEquals(1, d.nodes("C").size());
    // The list updates after the join and no longer holds C.
    assertEquals(0, list.getModel().getSize());
  }

  @Test
  public void resizesTheImagePlane() throws Exception {
    start();
    int[] old = d.panel().getImageSize();
    d.menuLater("Utils", "Modify size of image plane");
    // The fields hold increments: +50 to the width, -20 to the height.
    d.answerFields("OK", "50", "-20");
    assertArrayEquals(new int[] {old[0] + 50, old[1] - 20}, d.panel().getImageSize());
  }

  @Test
  public void writesTheCanvasAsPng() throws Exception {
    start();
    File png = new File(tmp.getRoot(), "c.png");
    d.menuLater("Utils", "Write png image");
    d.chooseFile(png);
    BufferedImage image = ImageIO.read(png);
    // The PNG is exactly as large as the image plane.
    assertArrayEquals(d.panel().getImageSize(), new int[] {image.getWidth(), image.getHeight()});
    // the centre of node A
    assertEquals(ReactionGraphPanel.nodeColor.getRGB(), image.getRGB(90, 60));
  }

  @Test
  public void popupZoomsAndSetsTheSizes() throws Exception {
    start();
    int[] old = d.panel().getImageSize();
    // Zoom in scales by 1.5: A's centre (90,60) becomes (135,90), its size 15 becomes 22.5, and
    // the plane size is the product truncated to int.
    d.popupItemLater("Zoom in");
    d.idle();
    assertEquals(new Point2D.Double(135, 90), d.node("A").getCenter());
    assertEquals(22.5, d.node("A").getSize(), 1e-9);
    assertArrayEquals(new int[] {(int) (old[0] * 1.5), (int) (old[1] * 1.5)}, d.panel().getImageSize());

    // Each size item opens an option pane whose value applies to all nodes, all pseudo nodes or
    // the name font.
    d.popupItemLater("Set size of all nodes");
    d.answerOptionPane("30", "OK");
    assertEquals(30, d.node("D").getSize(), 0);
    d.popupItemLater("Set size of all pseudonodes");
    d.answerOptionPane("9", "OK");
    assertEquals(9, ((Node) reaction(1).getPseudoNodes().get(0)).getSize(), 0);
    d.popupItemLater("Set size of node name font");
    d.answerOptionPane("20", "OK");
    // The font size is static on Node; the driver restores it on close.
    assertEquals(20, Node.getFontSize());
  }

  @Test
  public void findsNodesByNameAndSelectsNodesReactionsAndEdges() throws Exception {
    start();
    Node a = d.node("A"), b = d.node("B"), dNode = d.node("D");
    // by Name enables the search field, the first enabled text field in the frame; postActionEvent
    // acts as pressing Enter.
    d.button("by Name");
    JTextField field = LayouterDriver.onEdt(() -> LayouterDriver.find(d.frame, JTextField.class, f -> f.isEnabled()));
    LayouterDriver.onEdt(() -> { field.setText("C"); field.postActionEvent(); return null; });
    assertTrue(selected((Node) d.nodes("C").get(0)) && selected((Node) d.nodes("C").get(1)));
    assertTrue(d.buttonEnabled("Join"));

    // In Node(s) mode a plain click selects one node and a shift click adds another.
    d.button("Node(s)");
    d.click(a.getX(), a.getY());
    d.click(b.getX(), b.getY(), InputEvent.SHIFT_DOWN_MASK);
    assertTrue(selected(a) && selected(b) && !selected(dNode));
    // A click on empty canvas clears the selection; the rectangle from (70,40) to (170,80) covers
    // A at (90,60) and B at (150,60) but not C at y 210.
    d.click(5, 5);
    d.drag(70, 40, 170, 80);
    assertTrue(selected(a) && selected(b) && !selected(d.node("C")));

    d.button("Reaction(s)");
    // A click inside the first reaction selects all its nodes, while D in the other reaction stays
    // unselected.
    d.click(100, 150);
    assertTrue(selected(d.node("C")) && selected(a) && !selected(dNode));

    d.button("Edge");
    Edge edge = edgeFrom(dNode);
    // Clicking the first base point of D's edge selects that edge, which then takes the highlight
    // colour.
    Point2D.Double p = edge.getBasePoints()[0];
    d.click(p.x, p.y);
    assertEquals(ReactionGraphPanel.highlightColor, edge.getColor());
  }

  @Test
  public void insertsEditsCopiesDeletesAndMovesNodes() throws Exception {
    start();
    d.button("Insert node");
    // The click opens a modal name dialog, so it is sent later. The node lands at the click point
    // and goes into the last box of getReactions(true).
    d.clickLater(380, 120);
    d.answerFields("OK", "X");
    Node x = d.node("X");
    assertEquals(new Point2D.Double(380, 120), x.getCenter());
    assertTrue(((ReactionBox) d.panel().getReactions(true).lastElement()).contains(x));

    d.button("Edit");
    // Edit on A opens a rename dialog; the new name replaces A at the front of the first reaction.
    d.clickLater(90, 60);
    d.answerFields("OK", "A2");
    assertEquals("A2", names(reaction(0).getNodes()).split(" ")[0]);

    d.button("Copy node");
    d.click(150, 60);
    // The copy of B appears offset by 20 in x and y, from (150,60) to (170,80).
    assertEquals(new Point2D.Double(170, 80), ((Node) d.nodes("B").get(1)).getCenter());

    d.button("Delete node");
    // Deleting D leaves C alone in the second reaction, with two edges remaining.
    d.click(315, 210);
    assertTrue(d.nodes("D").isEmpty());
    assertEquals("C", names(reaction(1).getNodes()));
    assertEquals(2, reaction(1).getEdges().size());

    // Select picks X, and Move then drags it so its centre follows to the drop point.
    d.button("Select");
    d.click(380, 120);
    d.button("Move");
    d.drag(380, 120, 400, 150);
    assertEquals(new Point2D.Double(400, 150), x.getCenter());
  }

  @Test
  public void movesAndMirrorsReactions() throws Exception {
    start();
    Node a = d.node("A"), b = d.node("B"), c = d.node("C");
    d.button("Reaction(s)");
    // The first reaction is selected and dragged by (10,20), so A moves from (90,60) to (100,80)
    // while D in the other reaction stays put.
    d.click(100, 150);
    d.button("Move");
    d.drag(100, 150, 110, 170);
    assertEquals(new Point2D.Double(100, 80), a.getCenter());
    assertEquals(new Point2D.Double(315, 210), d.node("D").getCenter());

    // Flipping mirrors within the reaction: A at x 100 and B at x 160 trade places. Flipping
    // up/down then swaps A's y 80 with C's y 230.
    d.button("Flip left/right");
    d.click(120, 150);
    assertEquals(new Point2D.Double(160, 80), a.getCenter());
    assertEquals(new Point2D.Double(100, 80), b.getCenter());
    d.button("Flip up/down");
    d.click(120, 150);
    assertEquals(new Point2D.Double(160, 230), a.getCenter());
    assertEquals(new Point2D.Double(130, 80), c.getCenter());
  }

  @Test
  public void editsEdgePointsEdgesAndTheirLook() throws Exception {
    start();
    Edge edge = edgeFrom(d.node("D"));
    // Before moving, this is the first base point of the edge that starts at D.
    Point2D.Double first = edge.getBasePoints()[0];
    d.button("Edge");
    d.click(first.x, first.y);

    d.button("Move");
    // The point is dragged 20 pixels to the left; its place is compared rounded to two decimals.
    d.drag(first.x, first.y, first.x - 20, first.y);
    assertEquals(new Point2D.Double(295, 189.17), round(edge.getBasePoints()[0]));
    d.button("Insert point");
    // A click at (315,170) inserts a third base point, and clicking that new point (index 1)
    // deletes it again.
    d.click(315, 170);
    assertEquals(3, edge.getBasePoints().length);
    d.button("Delete point");
    Point2D.Double inserted = edge.getBasePoints()[1];
    d.click(inserted.x, inserted.y);
    assertEquals(2, edge.getBasePoints().length);

    d.button("Edit");
    // The edge dialog is modal, so it is opened later. Its first combo box is the line type and
    // its second the arrow type.
    d.clickLater(295, 189);
    JOptionPane pane = d.waitForOptionPane();
    LayouterDriver.onEdt(() -> {
      Vector<JComboBox> boxes = new Vector<JComboBox>();
      LayouterDriver.collect(pane, JComboBox.class, boxes);
      boxes.get(0).setSelectedItem("B-Spline");
      boxes.get(1).setSelectedIndex(Edge.ARROWTYPE_BOTH);
      return null;
    });
    // the colour swatch opens a colour chooser
    JLabel swatch = LayouterDriver.onEdt(() -> LayouterDriver.find(pane, JLabel.class, l -> l.getIcon() != null));
    // Clicking the colour swatch opens a modal colour chooser, so the click is sent later.
    SwingUtilities.invokeLater(() -> swatch.dispatchEvent(
        new MouseEvent(swatch, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
    Window chooser = d.waitForDialogWith(JColorChooser.class);
    LayouterDriver.onEdt(() -> {
      LayouterDriver.find(chooser, JColorChooser.class, c -> true).setColor(Color.MAGENTA);
      LayouterDriver.find(chooser, JButton.class, bt -> "OK".equals(bt.getText())).doClick(0);
      return null;
    });
    d.waitUntilClosed(chooser);
    // Presses OK on the edge dialog once the chooser is closed.
    d.answerFields("OK");
    assertEquals(Edge.LINETYPE_BSPLINE, edge.getLineType());
    assertEquals(Edge.ARROWTYPE_BOTH, edge.getArrowType());
    assertEquals(Color.MAGENTA, edge.getColor());

    d.button("Insert edge");
    // Dragging from B at (150,60) to D at (315,210) adds one edge to the last box of
    // getReactions(true).
    d.drag(150, 60, 315, 210);
    ReactionBox global = (ReactionBox) d.panel().getReactions(true).lastElement();
    assertEquals(1, global.getEdges().size());
    Edge added = (Edge) global.getEdges().get(0);
    assertTrue(added.getStartNode() == d.node("B") && added.getEndNode() == d.node("D"));
    d.button("Delete edge");
    Point2D.Double p = added.getBasePoints()[0];
    d.click(p.x, p.y);
    assertTrue(global.getEdges().isEmpty());
  }

  private static Point2D.Double round(Point2D.Double p) {
    // Rounds each coordinate to two decimals, e.g. 189.1666 to 189.17.
    return new Point2D.Double(Math.round(p.x * 100) / 100.0, Math.round(p.y * 100) / 100.0);
  }

  @Test
  public void writesGraphMLWithEachNodeOnceAndAllEdges() throws Exception {
    start();
    // Joining first makes C one node, so each node is written once.
    d.menu("Graph Layout", "Join all nodes with identical name");
    File graphml = new File(tmp.getRoot(), "g.graphml");
    d.menuLater("File", "Save GraphML");
    d.chooseFile(graphml);
    String text = new String(Files.readAllBytes(graphml.toPath()), "UTF-8");
    // 4 compound and 4 pseudo nodes, 4 + 3 edges
    assertEquals(8, text.split("<node ", -1).length - 1);
    // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the number of
    // occurrences.
    assertEquals(7, text.split("<edge ", -1).length - 1);
    // C is written with its own id and its default size of 15.0.
    assertTrue(text.contains("<node id=\"" + d.node("C").getID() + "\" size=\"15.0\""));
    // writing leaves the reactions as they were
    assertEquals(3, reaction(0).getNodes().size());
    assertEquals(2, reaction(0).getPseudoNodes().size());
  }

  // the layouter counts edges that cross, and only those
  @Test
  public void layoutCountsCrossingEdgesOnly() {
    // The first pair of segments crosses between their ends.
    Intersection is = new Intersection();
    assertTrue(is.findIntersection(new LineSegment(new Point2D.Double(0, 0), new Point2D.Double(1, 3), null),
                                   new LineSegment(new Point2D.Double(0.1, 1), new Point2D.Double(2, 2), null)));
    // the lines meet beyond the end (2,2) of the first edge
    assertFalse(is.findIntersection(new LineSegment(new Point2D.Double(0, 0), new Point2D.Double(2, 2), null),
                                    new LineSegment(new Point2D.Double(3, 1), new Point2D.Double(1, 4), null)));
  }

  // the box of a subgraph, which the layouter moves cycles by, runs down from the node corners
  @Test
  public void subgraphBoxRunsDownFromTheTopLeftOfItsNodes() {
    Graph2D g = new Graph2D();
    // Graph2D's createNode takes a centre x, y, a width and a height. A centre y of 13 with height
    // 6 puts the top at 10, and a centre y of 23 puts it at 20.
    g.createNode(2, 13, 4, 6, "A");
    g.createNode(12, 23, 4, 6, "B");
    Geometry box = new Subgraph(g).getGeometry();
    // top-left corners at y 10 and 20, so the box runs from y 10 to 26
    assertEquals(18, box.y, 0);
    // The span from y 10 to 26 is 16 high, and 18 is its midpoint.
    assertEquals(16, box.height, 0);
  }

  @Test
  public void closingTheInsertNodeDialogInsertsNoNode() throws Exception {
    start();
    int before = d.panel().getNodes().size();
    d.button("Insert node");
    d.clickLater(380, 120);
    // The name dialog is closed by its window rather than by a button.
    Window dialog = LayouterDriver.waitForDialogWith(JOptionPane.class);
    LayouterDriver.onEdt(() -> {
      dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
      return null;
    });
    LayouterDriver.waitUntilClosed(dialog);
    assertEquals(before, d.panel().getNodes().size());
  }

  @Test
  public void loadingASerializedGraphDropsTheFreeNodesShownBefore() throws Exception {
    start();
    File bin = new File(tmp.getRoot(), "g.bin");
    d.menuLater("File", "Save serialized graph");
    // The graph is saved before X is inserted, so the reload must leave X out.
    d.chooseFile(bin);
    d.button("Insert node");
    d.clickLater(380, 120);
    d.answerFields("OK", "X");
    Node x = d.node("X");
    d.menuLater("File", "Load serialized graph");
    d.chooseFile(bin);
    assertFalse(((ReactionBox) d.panel().getReactions(true).lastElement()).contains(x));
  }

  @Test
  public void reactionWithMoreProductsDoesNotOverlapTheNextOne() throws Exception {
    // Seven products widen the first reaction, and E's reaction must still start to the right of
    // the last product I.
    d = LayouterDriver.start(file("p.txt", "A -> B + C + D + F + G + H + I\nE -> J\n").getPath());
    assertTrue(d.node("E").getX() > d.node("I").getX());
  }

  // a model with species and no reactions
  @Test
  public void sbmlWithoutReactionsLoadsAnEmptyGraph() throws Exception {
    start();
    d.menuLater("File", "Load SBML file");
    // The regex removes the whole reaction list, leaving the species only.
    d.chooseFile(file("m.xml", MODEL.replaceAll("<listOfReactions>[\\s\\S]*</listOfReactions>", "")));
    assertTrue(reactions().isEmpty());
  }

  // into the loaded document, for a reaction whose annotation has no connector
  @Test
  public void sbmlSavedIntoTheLoadedDocumentGetsTheMissingConnector() throws Exception {
    d = LayouterDriver.start();
    d.menuLater("File", "Load SBML file");
    // Removes each connector, so saving must write a new one while the positions stay the same.
    d.chooseFile(file("m.xml", MODEL.replaceAll("<sl:connector [^>]*/>", "")));
    String before = positions();
    File out = new File(tmp.getRoot(), "out.xml");
    d.saveAndLoad("SBML file", out);
    assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("<sl:connector x1="));
    assertEquals(before, positions());
  }

  // a file that is no XML, and a folder that does not exist
  @Test
  public void unreadableAndUnwritableFilesAreReportedAndTheGraphStays() throws Exception {
    start();
    String before = LayouterDriver.describe(reactions());
    // "no xml" cannot be parsed as XML, so both loaders must report an error and leave the shown
    // graph unchanged.
    File bad = file("bad.xml", "no xml");
    for (String kind : new String[] {"SBML file", "SVG graph"}) {
      d.menuLater("File", "Load " + kind);
      d.chooseFile(bad);
      assertTrue(AnimatorDriver.closeMessage().startsWith("The graph could not be read"));
      assertEquals(before, LayouterDriver.describe(reactions()));
    }
    // The folder "no" does not exist, so each save kind and the PNG writer fail and report it.
    File missing = new File(tmp.getRoot(), "no/g");
    for (String kind : new String[] {"SBML file", "SVG graph", "serialized graph", "GraphML"}) {
      d.menuLater("File", "Save " + kind);
      d.chooseFile(missing);
      assertTrue(AnimatorDriver.closeMessage().startsWith("The graph could not be saved"));
    }
    d.menuLater("Utils", "Write png image");
    d.chooseFile(missing);
    assertTrue(AnimatorDriver.closeMessage().startsWith("Image could not be written"));
  }
}
