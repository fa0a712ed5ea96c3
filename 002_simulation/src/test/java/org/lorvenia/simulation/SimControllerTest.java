/*
 * End-to-end GUI tests of the simulation animator, each run the way a user would. AnimatorDriver
 * starts SimController with command-line file paths, and the test then works the viewer's menus,
 * toolbar buttons, dialogs and popup menus. Input files are written into a temporary folder that
 * the rule clears after each test, and LayouterDriver answers the file choosers and dialogs those
 * actions open. Assertions check drawn node sizes and colours, the shown time, the panel image,
 * and files written to disk. They also read static fields of SimParameters and SimController that
 * the animator sets while it loads data. The animator field links each test to the @After method
 * that closes it.
 */
package org.lorvenia.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per job of the animator, run as a user runs it: SimController.main, then the
 * menus, toolbar and panels of its SimViewer. The data (AnimatorDriver.SDO) hold S, ES and P with
 * maxima 10, 2.5 and 8, so a value v of S is drawn with diameter v / 10 * 35 + 5.
 */
public class SimControllerTest {
  /**
   * Texts by which animator.button finds the toolbar buttons that step one data set forward or
   * back.
   */
  private static final String NEXT = "Show next simulation step";
  private static final String PREVIOUS = "Show previous simulation step";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private AnimatorDriver animator;

  @After
  public void closeAnimator() throws Exception {
    // The field is still null when a test fails before its animator is started.
    if (animator != null) animator.close();
  }

  private File file(String name, String text) throws Exception {
    // Each file goes into the rule's temporary folder, so the tests never share input files.
    return AnimatorDriver.write(folder.getRoot(), name, text);
  }

  /** Starts the animator on the SBML graph and the STODE data and waits for the first data set. */
  private void startWithStodeData() throws Exception {
    animator = AnimatorDriver.start(file("model.xml", AnimatorDriver.SBML).getPath(),
                                    file("data.sdo", AnimatorDriver.SDO).getPath());
    // Waiting for S to be 10.0 means the data set at time 0 is loaded, where S is at its maximum
    // and drawn with diameter 40.
    animator.waitForValue("S", "10.0");
  }

  @Test
  public void emptyViewerOpensGraphAndDataFromItsMenus() throws Exception {
    File graph = file("model.xml", AnimatorDriver.SBML);
    File data = file("data.sdo", AnimatorDriver.SDO);
    animator = AnimatorDriver.start();
    // Without a graph the viewer has no simulation panel yet.
    assertNull(animator.viewer.returnSimPanel());

    animator.menuLater("File", "Open graph");
    // The menu item opens a file chooser, which chooseFile answers with the graph; the panel is
    // checked only after idle returns.
    LayouterDriver.chooseFile(graph);
    animator.idle();
    assertNotNull(animator.viewer.returnSimPanel());

    animator.menuLater("File", "Load STODE data");
    LayouterDriver.chooseFile(data);
    animator.waitForValue("S", "10.0");
    assertEquals(40.0, AnimatorDriver.size("S"), 1e-9);
    // P starts at 0, so it gets the minimum diameter: 0 / 8 * 35 + 5 = 5.
    assertEquals(5.0, AnimatorDriver.size("P"), 1e-9);
    // E has no data and is drawn grey
    assertEquals(SimColors.inactiveGrey, AnimatorDriver.node("E").getColor());
  }

  @Test
  public void showsSerializedGraphWithoutData() throws Exception {
    // The serialized graph is built from two reaction lines naming four compounds, A to D.
    File bin = AnimatorDriver.writeBin(folder.getRoot(), "A + B -> C\nC -> D\n");
    animator = AnimatorDriver.start(bin.getPath());

    // The names go into a TreeSet so the check does not depend on the order getNodeNames returns.
    assertEquals("[A, B, C, D]", new TreeSet(SimParameters.graph.getNodeNames()).toString());
    BufferedImage image = animator.viewer.returnSimPanel().getPanelImageBuffer();
    Node a = AnimatorDriver.node("A");
    // The panel pixel at node A's centre has A's colour, so the graph is drawn even with no data
    // loaded.
    assertEquals(a.getColor().getRGB(), image.getRGB((int) a.getX(), (int) a.getY()));
    assertTrue(animator.menuItem("File", "Load STODE data").isEnabled());
  }

  @Test
  public void playsStodeDataStepwiseFromTheSliderAndToTheEnd() throws Exception {
    startWithStodeData();
    assertEquals(40.0, AnimatorDriver.size("S"), 1e-9);

    animator.button(NEXT);
    assertEquals("0.5", animator.time());
    // At 0.5, S is 7, so 7 / 10 * 35 + 5 = 29.5. ES is 2.5, its own maximum, so it gets the full
    // 40.
    assertEquals(29.5, AnimatorDriver.size("S"), 1e-9);
    assertEquals(40.0, AnimatorDriver.size("ES"), 1e-9);
    animator.button(PREVIOUS);
    assertEquals("0.0", animator.time());
    assertEquals(40.0, AnimatorDriver.size("S"), 1e-9);

    // the slider shows the first data set at or after the time chosen: 0.7 gives 1.0
    animator.moveSlider(7);
    animator.waitForValue("S", "4.5");
    assertEquals("1.0", animator.time());
    // S is 4.5 at time 1.0, so 4.5 / 10 * 35 + 5 = 20.75.
    assertEquals(20.75, AnimatorDriver.size("S"), 1e-9);

    animator.button("Start simulation");
    animator.waitForEnd();
    // a frame that comes too late is left out, so it is not sure that the last one is shown
    assertTrue(Double.parseDouble(animator.time()) > 1.0);
  }

  @Test
  public void playsCopasiDataFromTheCommandLineWithContinuousUpdate() throws Exception {
    // P rises to 16, twice the maximum of the header
    File data = file("copasi.dat", "0.0 10.0 0.0 0.0\n0.5 7.0 2.5 0.5\n1.0 4.5 2.0 3.5\n1.5 2.5 1.5 16.0\n");
    animator = AnimatorDriver.start(file("model.xml", AnimatorDriver.SBML).getPath(),
                                    file("copasi.hdr", AnimatorDriver.COPASI_HEADER).getPath(),
                                    data.getPath(), "true");
    animator.waitForValue("S", "10.0");
    assertTrue(SimParameters.continuousUpdate);
    // Stepping to 1.5 needs the last data line, so the test waits until the continuous reader has
    // read all of it.
    AnimatorDriver.waitUntil("all data read", () -> SimController.lastItemRead);

    animator.button(NEXT);
    animator.button(NEXT);
    animator.button(NEXT);
    assertEquals("1.5", animator.time());
    // the new maximum of P is drawn with the maximum size
    assertEquals(40.0, AnimatorDriver.size("P"), 1e-9);
    // The maximum of S stays 10, so S at 2.5 gives 2.5 / 10 * 35 + 5 = 13.75.
    assertEquals(13.75, AnimatorDriver.size("S"), 1e-9);
  }

  @Test
  public void playsCopasiDataChosenInTheDialog() throws Exception {
    startWithStodeData();
    File header = file("copasi.hdr", AnimatorDriver.COPASI_HEADER);
    File data = file("copasi.dat", "0.0 5.0 1.0 2.0\n0.5 4.0 2.5 4.0\n");

    animator.menuLater("File", "Load COPASI data");
    // The dialog is found once it is a visible CopasiInputDialog. onEdt then runs the Swing calls
    // on the event thread and returns the lambda's result.
    Window dialog = LayouterDriver.waitForWindow(w -> w instanceof CopasiInputDialog && w.isShowing());
    AnimatorDriver.onEdt(() -> {
      List<JTextField> fields = new ArrayList<JTextField>();
      collect(dialog, fields);
      // collect lists text fields in component order, so the first is the header path and the
      // second the data path.
      fields.get(0).setText(header.getPath());
      fields.get(1).setText(data.getPath());
      // doClick(0) presses OK without the usual visible press delay.
      AnimatorDriver.find(dialog, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
      return null;
    });
    animator.waitForValue("S", "5.0");
    assertEquals("COPASI", SimParameters.simulationDataType);
    // The first COPASI data set has S at 5, so 5 / 10 * 35 + 5 = 22.5.
    assertEquals(22.5, AnimatorDriver.size("S"), 1e-9);

    animator.button(NEXT);
    assertEquals("0.5", animator.time());
    assertEquals(40.0, AnimatorDriver.size("ES"), 1e-9);
  }

  /**
   * Walks the container tree depth first, in the order getComponents returns children, and appends
   * every JTextField it meets. A text field is itself a Container, so its children are walked too.
   */
  private static void collect(Container c, List<JTextField> fields) {
    for (java.awt.Component k : c.getComponents()) {
      if (k instanceof JTextField) fields.add((JTextField) k);
      if (k instanceof Container) collect((Container) k, fields);
    }
  }

  @Test
  public void mapsTheValuesOntoColourAndBackOntoSize() throws Exception {
    startWithStodeData();

    animator.button("Color");
    // the maximum is red, at the initial node size
    assertEquals(Color.red, AnimatorDriver.node("S").getColor());
    // After switching to colour mapping, every node keeps Node.initialNodeSize, and the value is
    // shown by colour only.
    assertEquals(Node.initialNodeSize, AnimatorDriver.size("S"), 1e-9);
    animator.button("Size");
    assertEquals(40.0, AnimatorDriver.size("S"), 1e-9);
  }

  @Test
  public void loadsNewDataIntoTheRunningAnimator() throws Exception {
    startWithStodeData();
    File other = file("other.sdo",
        "#TotalTime 1.0\n#NumberOfSteps 2\n#MinimumTimeDifference 1.0\n#MaximumTimeDifference 1.0\n"
        + "#MaximumValueOf S 6.0\n#MaximumValueOf P 3.0\n#MaximumOfAllReactants 6.0\n"
        + "#NumberOfReactants 2\n#ReactantName S\n#ReactantName P\n"
        + "0.0 0 3.0 3.0\n1.0 1 6.0 1.5\n");

    animator.menuLater("File", "Load STODE data");
    LayouterDriver.chooseFile(other);
    animator.waitForValue("S", "3.0");
    // The new file gives S a maximum of 6, so S at 3.0 gives 3 / 6 * 35 + 5 = 22.5. P at 3.0 is
    // its maximum and gets 40.
    assertEquals(22.5, AnimatorDriver.size("S"), 1e-9);
    assertEquals(40.0, AnimatorDriver.size("P"), 1e-9);
    // the panel shows the compounds of the new data only
    assertNull(AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.spp(), javax.swing.JLabel.class,
                                                                  l -> "ES".equals(l.getText()))));
    animator.button(NEXT);
    assertEquals("1.0", animator.time());
    // At time 1.0 the new data has S at 6, its maximum, giving diameter 40.
    assertEquals(40.0, AnimatorDriver.size("S"), 1e-9);
  }

  @Test
  public void recordsFramesAndTheirDelays() throws Exception {
    startWithStodeData();
    File dir = folder.newFolder("frames");

    animator.menuLater("Animation", "Record frames");
    // The chooser is answered with a directory, into which frames and parameters.txt are written.
    LayouterDriver.chooseFile(dir);
    animator.idle();
    animator.button(NEXT);
    animator.button("Start simulation");
    animator.waitForEnd();

    List<String> lines = Files.readAllLines(new File(dir, "parameters.txt").toPath());
    // the START frame twice, the step to 0.5 (0.5 s of data = 50), then at least one timed frame
    assertTrue(lines.toString(), lines.size() >= 4);
    assertTrue(lines.get(0).startsWith("-delay 0 "));
    assertTrue(lines.get(1).startsWith("-delay 100 "));
    assertTrue(lines.get(2).startsWith("-delay 50 "));
    BufferedImage panel = animator.viewer.returnSimPanel().getPanelImageBuffer();
    for (String line : lines) {
      // The third space-separated field of each line is the frame's image path; the split limit of
      // 3 keeps any spaces in that path.
      BufferedImage frame = ImageIO.read(new File(line.split(" ", 3)[2]));
      assertEquals(panel.getWidth(), frame.getWidth());
      assertEquals(panel.getHeight(), frame.getHeight());
    }
  }

  @Test
  public void snapshotsAreTakenSortedMovedZoomedRemovedAndWritten() throws Exception {
    startWithStodeData();
    animator.button(NEXT);
    animator.menu("Animation", "Take snapshot");
    animator.button(PREVIOUS);
    animator.menu("Animation", "Take snapshot");
    SnapshotManager manager = (SnapshotManager) LayouterDriver.waitForWindow(
        w -> w instanceof SnapshotManager && w.isShowing());
    JPanel sheet = AnimatorDriver.onEdt(
        () -> (JPanel) ((JScrollPane) manager.getContentPane().getComponent(0)).getViewport().getView());
    List<JPanel> snaps = snapshots(sheet);
    // Snapshots are listed in the order taken: step 0.5 first, then 0.0.
    assertEquals("[0.5, 0.0]", times(snaps));
    int w = snaps.get(0).getBounds().width;

    // A popup at (5, 5) opens over the first snapshot, so items such as "remove this image" act on
    // that one.
    AnimatorDriver.popupTrigger(sheet, 5, 5);
    AnimatorDriver.popupItem("sort by timestep", false);
    snaps = snapshots(sheet);
    assertEquals("[0.0, 0.5]", times(snaps));
    // After sorting, the second snapshot sits right of the first, at x equal to the first one's
    // width.
    assertEquals(w, snaps.get(1).getX());

    // each label is written under its own snapshot
    BufferedImage image = ImageIO.read(writeSheet(sheet, "png"));
    int h = snaps.get(0).getBounds().height;
    // The label band is the bottom strip of each snapshot, from h - 20 to h - 2, looked at just
    // inside its left edge.
    assertTrue(darkPixels(image, 5, h - 20, 40, h - 2) > 0);
    assertTrue(darkPixels(image, w + 5, h - 20, w + 40, h - 2) > 0);
    // A BMP file always begins with the two ASCII bytes BM.
    assertEquals("BM", new String(Files.readAllBytes(writeSheet(sheet, "bmp").toPath()), 0, 2, "US-ASCII"));

    // drag the second snapshot away
    JPanel second = snaps.get(1);
    AnimatorDriver.onEdt(() -> {
      // Pressing at (w + 10, 10) and releasing at (w + 60, 210) drags by (50, 200). The snapshot
      // at (w, 0) therefore ends at (w + 50, 200).
      sheet.dispatchEvent(new MouseEvent(sheet, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                         w + 10, 10, 1, false, MouseEvent.BUTTON1));
      sheet.dispatchEvent(new MouseEvent(sheet, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                         w + 60, 210, 1, false, MouseEvent.NOBUTTON));
      sheet.dispatchEvent(new MouseEvent(sheet, MouseEvent.MOUSE_RELEASED, 0, 0, w + 60, 210, 1, false,
                                         MouseEvent.BUTTON1));
      return null;
    });
    assertEquals(w + 50, second.getX());
    assertEquals(200, second.getY());

    AnimatorDriver.popupTrigger(sheet, 5, 5);
    AnimatorDriver.popupItem("change zoom factor", true);
    Window input = LayouterDriver.waitForDialogWith(JOptionPane.class);
    AnimatorDriver.onEdt(() -> {
      AnimatorDriver.find(input, JTextField.class, c -> true).setText("0.9");
      AnimatorDriver.find(input, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
      return null;
    });
    LayouterDriver.waitUntilClosed(input);
    animator.idle();
    // A tolerance of one pixel allows for rounding in the zoomed width.
    assertEquals(2 * w, snaps.get(0).getBounds().width, 1);

    AnimatorDriver.popupTrigger(sheet, 5, 5);
    AnimatorDriver.popupItem("remove this image", false);
    // After sorting, the first snapshot is step 0.0, so removing it leaves only 0.5.
    assertEquals("[0.5]", times(snapshots(sheet)));
  }

  /** writes the snapshot sheet through its popup item for the format, into sheet.<format> */
  private File writeSheet(JPanel sheet, String format) throws Exception {
    File file = new File(folder.getRoot(), "sheet." + format);
    AnimatorDriver.popupTrigger(sheet, 5, 5);
    AnimatorDriver.popupItem("write " + format + " image", true);
    LayouterDriver.chooseFile(file);
    animator.idle();
    // The written file may appear after idle returns, so the helper waits until it has content.
    AnimatorDriver.waitUntil("sheet written", () -> file.length() > 0);
    return file;
  }

  private static List<JPanel> snapshots(JPanel sheet) throws Exception {
    // The sheet's panel list is read through reflection from its private field "panels". It is
    // copied, so later changes to the sheet do not alter the returned list.
    Field f = sheet.getClass().getDeclaredField("panels");
    f.setAccessible(true);
    return new ArrayList<JPanel>((List<JPanel>) f.get(sheet));
  }

  private static String times(List<JPanel> snaps) throws Exception {
    List<String> times = new ArrayList<String>();
    for (JPanel p : snaps) {
      Method m = p.getClass().getMethod("getTime");
      // setAccessible lets the reflective call reach getTime even if the panel's class is not
      // public.
      m.setAccessible(true);
      times.add((String) m.invoke(p));
    }
    return times.toString();
  }

  /**
   * Counts the pixels in the half-open box [x0, x1) by [y0, y1) whose red, green and blue sum to
   * less than 200. For example, black (0) counts, but grey 128 (sum 384) does not.
   */
  private static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = y0; y < y1; y++) {
        Color c = new Color(image.getRGB(x, y));
        if (c.getRed() + c.getGreen() + c.getBlue() < 200) n++;
      }
    return n;
  }

  @Test
  public void exportsAnSvgMovie() throws Exception {
    startWithStodeData();
    File svg = new File(folder.getRoot(), "movie.svg");

    animator.menuLater("File", "Export SVG movie");
    LayouterDriver.chooseFile(svg);
    animator.idle();

    List<String> steps = AnimatorDriver.movieSteps(svg, "S");
    // S is 10, 7, 4.5, 2.5, 1.5: sizes 40, 29, 20, 13, 10, one data set per 100 ms at 10 frames/s;
    // the circles' radii are half of that
    assertEquals("[0ms:20.0>20.0, 100ms:20.0>14.5, 200ms:14.5>10.0, 300ms:10.0>6.5, 400ms:6.5>5.0]",
        steps.toString());
  }

  @Test
  public void zoomNodeSizeRangeAndNodeNames() throws Exception {
    startWithStodeData();
    int width = animator.viewer.returnSimPanel().getPanelImageBuffer().getWidth();
    double esX = AnimatorDriver.node("ES").getX();

    animator.menuLater("View", "Zoom");
    Window input = LayouterDriver.waitForDialogWith(JOptionPane.class);
    AnimatorDriver.onEdt(() -> {
      AnimatorDriver.find(input, JTextField.class, c -> true).setText("2");
      AnimatorDriver.find(input, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
      return null;
    });
    LayouterDriver.waitUntilClosed(input);
    animator.idle();
    // A zoom factor of 2 doubles the width of the panel image.
    assertEquals(2 * width, animator.viewer.returnSimPanel().getPanelImageBuffer().getWidth());
    // ES belongs to both reactions and is still moved once
    assertEquals(2 * esX, AnimatorDriver.node("ES").getX(), 1e-9);

    animator.menu("View", "Minimum and maximum node size");
    MinMaxFrame minMax = (MinMaxFrame) LayouterDriver.waitForWindow(w -> w instanceof MinMaxFrame && w.isShowing());
    AnimatorDriver.onEdt(() -> {
      List<JTextField> fields = new ArrayList<JTextField>();
      collect(minMax, fields);
      fields.get(0).setText("2");
      fields.get(1).setText("60");
      AnimatorDriver.find(minMax, JButton.class, b -> "Apply".equals(b.getText())).doClick(0);
      return null;
    });
    // With minimum 2 and maximum 60, S at its maximum gets 60, and P at 0 gets the minimum of 2.
    assertEquals(60.0, AnimatorDriver.size("S"), 1e-9);
    assertEquals(2.0, AnimatorDriver.size("P"), 1e-9);

    // the name of E, which has no data, is drawn right of its node until only names with data are shown
    Node e = AnimatorDriver.node("E");
    // The sampled box starts 3 pixels right of E's circle: the centre, plus half the diameter,
    // plus 3.
    int x = (int) (e.getX() + e.getSize() / 2 + 3), y = (int) e.getY();
    assertTrue(darkPixels(animator.viewer.returnSimPanel().getPanelImageBuffer(), x, y - 8, x + 10, y + 4) > 0);
    animator.menu("View", "Show only names of nodes with data");
    // Once only names of nodes with data are shown, no dark pixel is left where E's name was
    // drawn.
    assertEquals(0, darkPixels(animator.viewer.returnSimPanel().getPanelImageBuffer(), x, y - 8, x + 10, y + 4));
  }
}
