/*
 * Checks the editor's rules and error paths by driving ReactionLayouter through LayouterDriver.
 * Each test starts the editor's main, optionally with a reaction file path, clicks menus, buttons
 * and canvas points, and then reads the reactions and nodes back from the graph panel. Canvas
 * coordinates are the places the editor gives the nodes of the loaded reaction file. The @After
 * method closes the editor, which restores the static state the editor changed and fails the test
 * if any thread threw. Small string builders at the end assemble SBML species, species references
 * and reactions that carry layout annotations.
 */
package org.lorvenia.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules and error paths the editor's jobs rest on: reading reaction and SBML files, joining
 * and splitting nodes, the size of the image plane, and the label view.
 */
public class ReactionLayouterRulesTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private LayouterDriver d;

  @After
  public void closeEditor() throws Exception {
    // d stays null when start threw before it was assigned.
    if (d != null) d.close();
  }

  private File file(String name, String text) throws Exception {
    return LayouterDriver.write(tmp.getRoot(), name, text);
  }

  private ReactionBox reaction(int i) throws Exception {
    // The false variant is the reaction list indexed here; getReactions(true) also ends with a box
    // holding nodes and edges inserted by hand.
    return (ReactionBox) d.panel().getReactions(false).get(i);
  }

  private static String names(Vector nodes) {
    StringBuilder sb = new StringBuilder();
    // Node names in list order, separated by single spaces.
    for (Object n : nodes) sb.append(((Node) n).getName()).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void reactionFileSkipsBadLinesAndKeepsOneSidedReactions() throws Exception {
    // "A + -> B" and "no reaction" are malformed and the blank line is empty, so only "-> E" (a
    // reaction with no reactant) and "C -> D" load.
    d = LayouterDriver.start(file("r.txt", "A + -> B\nno reaction\n\n-> E\nC -> D\n").getPath());
    assertEquals(2, d.panel().getReactions(false).size());
    assertEquals("E", names(reaction(0).getNodes()));
    // The one-sided reaction still gets both pseudo nodes.
    assertEquals(2, reaction(0).getPseudoNodes().size());
    assertEquals("C D", names(reaction(1).getNodes()));

    // saved as SBML and loaded again, E stays wired to the product side, pseudo node 1
    File sbml = new File(tmp.getRoot(), "r.xml");
    // saveAndLoad saves, starts a new graph and loads the file again, so everything checked below
    // comes from the file.
    d.saveAndLoad("SBML file", sbml);
    // The edge starting at E must end at the pseudo node at (90,160), which is pseudo node 1 of
    // the reaction.
    for (Object e : reaction(0).getEdges())
      if (((Edge) e).getStartNode() == d.node("E"))
        assertEquals(new Point2D.Double(90, 160), ((Edge) e).getEndNode().getCenter());
    assertEquals(new Point2D.Double(90, 160), ((Node) reaction(0).getPseudoNodes().get(1)).getCenter());
  }

  @Test
  public void sbmlWithoutLayoutIsPlacedByTheEditor() throws Exception {
    // With no argument the editor starts with an empty graph.
    d = LayouterDriver.start();
    d.menuLater("File", "Load SBML file");
    d.chooseFile(file("n.xml",
        "<sbml xmlns=\"http://www.sbml.org/sbml/level2\" level=\"2\" version=\"1\"><model id=\"m\">"
        + "<listOfSpecies><species id=\"a\" name=\"Alpha\"/><species id=\"b\"/><species id=\"c\"/></listOfSpecies>"
        + "<listOfReactions><reaction id=\"r1\"><listOfReactants><speciesReference species=\"a\"/>"
        + "</listOfReactants><listOfProducts><speciesReference species=\"b\"/></listOfProducts></reaction>"
        + "<reaction id=\"r2\"><listOfReactants><speciesReference species=\"b\"/></listOfReactants>"
        + "<listOfProducts><speciesReference species=\"c\"/></listOfProducts></reaction></listOfReactions>"
        + "</model></sbml>"));
    // without layout the nodes are named by species id
    assertEquals("a b", names(reaction(0).getNodes()));
    // Species b appears in both reactions as two separate nodes.
    assertEquals("b c", names(reaction(1).getNodes()));
    Set<Point2D> places = new HashSet<Point2D>();
    for (int i = 0; i < 2; i++) {
      assertEquals(2, reaction(i).getPseudoNodes().size());
      for (Object n : reaction(i).getNodes()) places.add(((Node) n).getCenter());
      for (Object n : reaction(i).getPseudoNodes()) places.add(((Node) n).getCenter());
    }
    // Two reactions of 2 nodes and 2 pseudo nodes each give 8 centres. Point2D equality compares
    // coordinates, so 8 entries in the set means no two of them share a place.
    assertEquals(8, places.size());
  }

  @Test
  public void joinNeedsOneNameAndSplitGivesOneNodePerNeighbour() throws Exception {
    d = LayouterDriver.start(file("r.txt", "A + B -> C\nC -> D\n").getPath());
    // A at (90,60) and B at (150,60) have different names, so Join stays disabled. A plain click
    // replaces the selection and a shift click adds to it.
    d.click(90, 60);
    d.click(150, 60, InputEvent.SHIFT_DOWN_MASK);
    assertFalse(d.buttonEnabled("Join"));

    // The two C nodes sit at (120,210) and (315,60).
    d.click(120, 210);
    d.click(315, 60, InputEvent.SHIFT_DOWN_MASK);
    assertTrue(d.buttonEnabled("Join"));
    d.button("Join");
    assertEquals(1, d.nodes("C").size());
    assertTrue(d.buttonEnabled("Split"));

    // Split gives each neighbouring reaction its own copy of C.
    d.button("Split");
    Vector copies = d.nodes("C");
    assertEquals(2, copies.size());
    for (int i = 0; i < 2; i++) {
      Node copy = (Node) copies.get(i);
      // each copy sits in the one reaction of its neighbour
      assertTrue(reaction(i).contains(copy) && !reaction(1 - i).contains(copy));
    }
    assertFalse(d.buttonEnabled("Split"));
  }

  @Test
  public void imagePlaneIsNotResizedBelowOnePixelOrByANonInteger() throws Exception {
    d = LayouterDriver.start(file("r.txt", "A -> B\n").getPath());
    // The image size is returned as width, then height.
    int[] old = d.panel().getImageSize();
    d.menuLater("Utils", "Modify size of image plane");
    // The fields take increments to the current size. A width increment of -old[0] would bring the
    // width to 0, so the entries are refused with the message below.
    d.answerFields("OK", String.valueOf(-old[0]), "0");
    assertEquals("Entries are not valid:\nBuffer would be smaller\nthan 0 in at least one direction ",
                 d.waitForOptionPane().getMessage());
    // No texts: this just presses OK on the message pane.
    d.answerFields("OK");
    assertArrayEquals(old, d.panel().getImageSize());

    d.menuLater("Utils", "Modify size of image plane");
    // "ten" is not an integer. As asserted below, the width entry is dropped while the valid
    // height increment of 10 is still applied.
    d.answerFields("OK", "ten", "10");
    assertEquals("Not an integer!", d.waitForOptionPane().getMessage());
    d.answerFields("OK");
    // Waits for whatever the dialogs left queued before reading the size.
    d.idle();
    assertArrayEquals(new int[] {old[0], old[1] + 10}, d.panel().getImageSize());
    // the scroll pane reaches the whole plane
    assertEquals(new Dimension(old[0], old[1] + 10), d.panel().getPreferredSize());
  }

  @Test
  public void sbmlDocumentGetsTheJoinedNode() throws Exception {
    d = LayouterDriver.start();
    // species E (id s3) is drawn twice, once in each reaction
    String model = "<sbml xmlns=\"http://www.sbml.org/sbml/level1\" "
        + "xmlns:sl=\"http://projects.lorvenia.org/bcb/sbml/level1\"><model name=\"t\"><listOfSpecies>"
        + species("s1", "A", 1, 40, 20) + species("s2", "B", 2, 40, 180)
        + "<species id=\"s3\" name=\"E\"><annotation><sl:listOfNodes>"
        + "<sl:node id=\"3\" x=\"100\" y=\"20\" w=\"20\" h=\"20\"/>"
        + "<sl:node id=\"4\" x=\"100\" y=\"180\" w=\"20\" h=\"20\"/></sl:listOfNodes></annotation></species>"
        + "</listOfSpecies><listOfReactions>"
        + reaction("R1", "50 80 50 130", ref("s1", 1) + ref("s3", 3), ref("s2", 2))
        + reaction("R2", "70 240 90 240", ref("s2", 2), ref("s3", 4))
        + "</listOfReactions></model></sbml>";
    d.menuLater("File", "Load SBML file");
    d.chooseFile(file("m.xml", model));
    assertEquals(2, d.nodes("E").size());
    // Joining turns the two E nodes into one.
    d.menu("Graph Layout", "Join all nodes with identical name");

    File out = new File(tmp.getRoot(), "out.xml");
    d.saveAndLoad("SBML file", out);
    assertEquals(1, d.nodes("E").size());
    // The joined E's centre is the mean of the two centres (110,30) and (110,190), that is
    // (110,110).
    assertEquals(new Point2D.Double(110, 110), d.node("E").getCenter());

    // after New graph the empty graph is saved, not the document loaded before
    d.menu("File", "New graph");
    d.saveAndLoad("SBML file", out);
    assertTrue(d.panel().getReactions(false).isEmpty());
  }

  @Test
  public void aCopiedNodeIsSavedWithTheGraph() throws Exception {
    d = LayouterDriver.start(file("r.txt", "A -> B\n").getPath());
    Node a = d.node("A");
    d.button("Copy node");
    // Copying A leaves a second A on the canvas, which the SVG round trip must keep.
    d.click(a.getX(), a.getY());
    File svg = new File(tmp.getRoot(), "g.svg");
    d.saveAndLoad("SVG graph", svg);
    assertEquals(2, d.nodes("A").size());
  }

  private static String species(String id, String name, int node, int x, int y) {
    // The species gets a single layout node with the given id, a top-left corner at x, y and a
    // size of 20 by 20.
    return "<species id=\"" + id + "\" name=\"" + name + "\"><annotation><sl:listOfNodes><sl:node id=\"" + node
           + "\" x=\"" + x + "\" y=\"" + y + "\" w=\"20\" h=\"20\"/></sl:listOfNodes></annotation></species>";
  }

  /**
   * nodeRef ties the species reference to one of the layout nodes with that id declared in the
   * species.
   */
  private static String ref(String species, int node) {
    return "<speciesReference species=\"" + species + "\"><annotation><sl:edge nodeRef=\"" + node
           + "\"/></annotation></speciesReference>";
  }

  private static String reaction(String name, String connector, String reactants, String products) {
    // The connector text holds four space-separated numbers: x1, y1, x2, y2.
    String[] c = connector.split(" ");
    return "<reaction name=\"" + name + "\"><annotation><sl:connector x1=\"" + c[0] + "\" y1=\"" + c[1]
           + "\" x2=\"" + c[2] + "\" y2=\"" + c[3] + "\"/></annotation><listOfReactants>" + reactants
           + "</listOfReactants><listOfProducts>" + products + "</listOfProducts></reaction>";
  }

  @Test
  public void labelViewSurvivesLoadingSplittingAndTheAnimator() throws Exception {
    d = LayouterDriver.start();
    // The label view is chosen before loading, so the nodes are created with the label (rectangle)
    // shape.
    d.menu("View", "View compounds as ...", "labels");
    d.menuLater("File", "Load ASCII reaction file");
    d.chooseFile(file("r.txt", "A + B -> C\nC -> D\n"));
    assertEquals(2, d.panel().getReactions(false).size());
    assertTrue(d.node("A").getShape() instanceof Rectangle2D);

    // Same join and split of the two C nodes as in the join and split test, this time in the label
    // view.
    d.click(120, 210);
    d.click(315, 60, InputEvent.SHIFT_DOWN_MASK);
    d.button("Join");
    d.button("Split");
    assertEquals(2, d.nodes("C").size());

    // the animator works on its own copy of the graph
    d.menu("View", "Send to animator tool");
    SimViewer viewer = (SimViewer) d.window(w -> w instanceof SimViewer);
    JMenuItem zoom = LayouterDriver.onEdt(() -> LayouterDriver.find(viewer.getJMenuBar(), JMenuItem.class,
                                                                  m -> "Zoom".equals(m.getText())));
    // Zoom opens a modal option pane, so it is clicked later; the driver then answers the pane
    // with a factor of 2.
    SwingUtilities.invokeLater(() -> zoom.doClick(0));
    d.answerOptionPane("2", "OK");
    Node a = d.node("A");
    // The editor's A keeps its place (90,60) and its rectangle shape after the animator zooms.
    assertEquals(new Point2D.Double(90, 60), a.getCenter());
    assertTrue(a.getShape() instanceof Rectangle2D);
  }
}
