package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Drives the animator as a user does: starts SimController.main, finds its SimViewer, clicks its
 * menus and toolbar buttons and answers its file choosers and message boxes. The animator keeps its
 * state in static fields; start resets them and close stops the threads of the controller.
 */
class AnimatorDriver {
  static final long TIMEOUT_MS = 20000;

  // S and E react to ES, ES to P; ES takes part in both reactions, E has no data
  static final String SBML =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<sbml xmlns=\"http://www.sbml.org/sbml/level1\" "
      + "xmlns:sl=\"http://projects.lorvenia.org/bcb/sbml/level1\" level=\"1\" version=\"2\">\n"
      + "<model name=\"enzyme\"><listOfSpecies>\n"
      + species("S", 1, 40, 20) + species("E", 2, 120, 20) + species("ES", 3, 80, 180)
      + species("P", 4, 240, 230)
      + "</listOfSpecies><listOfReactions>\n"
      + "<reaction name=\"R1\"><annotation><sl:connector x1=\"90\" y1=\"80\" x2=\"90\" y2=\"130\"/></annotation>\n"
      + "<listOfReactants>" + ref("S", 1) + ref("E", 2) + "</listOfReactants>\n"
      + "<listOfProducts>" + ref("ES", 3) + "</listOfProducts></reaction>\n"
      + "<reaction name=\"R2\"><annotation><sl:connector x1=\"150\" y1=\"190\" x2=\"200\" y2=\"190\"/></annotation>\n"
      + "<listOfReactants>" + ref("ES", 3) + "</listOfReactants>\n"
      + "<listOfProducts>" + ref("P", 4) + "</listOfProducts></reaction>\n"
      + "</listOfReactions></model></sbml>\n";

  // STODE data for S, ES and P: 5 data sets, 0.5 s apart
  static final String SDO =
      "#TotalTime 2.0\n#NumberOfSteps 5\n#MinimumTimeDifference 0.5\n#MaximumTimeDifference 0.5\n"
      + "#MaximumValueOf S 10.0\n#MaximumValueOf ES 2.5\n#MaximumValueOf P 8.0\n"
      + "#MaximumOfAllReactants 10.0\n#NumberOfReactants 3\n"
      + "#ReactantName S\n#ReactantName ES\n#ReactantName P\n"
      + "0.0 0 10.0 0.0 0.0\n0.5 1 7.0 2.5 0.5\n1.0 2 4.5 2.0 3.5\n1.5 3 2.5 1.5 6.0\n2.0 4 1.5 0.5 8.0\n";

  static final String COPASI_HEADER =
      "#TotalTime 2.0\n#NumberOfReactants 3\n#MaximumValueOf S 10.0\n#MaximumValueOf ES 2.5\n"
      + "#MaximumValueOf P 8.0\n";
  static final String COPASI_DATA =
      "0.0 10.0 0.0 0.0\n0.5\t7.0\t2.5\t0.5\n1.0 4.5 2.0 3.5\n1.5 2.5 1.5 6.0\n2.0 1.5 0.5 8.0\n";

  private static String species(String name, int id, int x, int y) {
    return "<species name=\"" + name + "\"><annotation><sl:listOfNodes><sl:node id=\"" + id
        + "\" x=\"" + x + "\" y=\"" + y + "\" w=\"20\" h=\"20\"/></sl:listOfNodes></annotation></species>\n";
  }

  private static String ref(String name, int id) {
    return "<speciesReference species=\"" + name + "\"><annotation><sl:edge nodeRef=\"" + id
        + "\"/></annotation></speciesReference>";
  }

  static File write(File dir, String name, String text) throws IOException {
    return LayouterDriver.write(dir, name, text);
  }

  /** Writes a serialized graph of the reactions as the layout editor saves it ("Save serialized graph"). */
  static File writeBin(File dir, String reactions) throws Exception {
    File txt = write(dir, "reactions.txt", reactions);
    File bin = new File(dir, "graph.bin");
    ReactionGraphPanel rgp = new ReactionGraphPanel(600, 600);
    rgp.initReactions(new JJReaction().parseReactions(txt.getPath()));
    rgp.serializeGraph(bin.getPath());
    return bin;
  }

  final SimViewer viewer;
  private final Set<Window> windowsBefore;

  private AnimatorDriver(SimViewer viewer, Set<Window> windowsBefore) {
    this.viewer = viewer;
    this.windowsBefore = windowsBefore;
  }

  /** Resets the animator's static state, starts SimController.main with args and waits for the viewer. */
  static AnimatorDriver start(String... args) throws Exception {
    resetStatics();
    Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
    SimController.main(args);
    SimViewer v = (SimViewer) LayouterDriver.waitForWindow(w -> w instanceof SimViewer && !before.contains(w) && w.isShowing());
    AnimatorDriver d = new AnimatorDriver(v, before);
    d.idle();
    return d;
  }

  static void resetStatics() throws Exception {
    Field f = SimController.class.getDeclaredField("simVw");
    f.setAccessible(true);
    f.set(null, null);
    // the viewer only disposes itself when closed, instead of ending the JVM
    SimController.calledFromOutside = true;
    SimController.lastItemRead = false;
    SimParameters.graph = null;
    SimParameters.controller = null;
    SimParameters.animatedCompounds = new HashSet();
    SimParameters.nodeScalingMode = 1;
    SimParameters.nodeMappingMode = 0;
    SimParameters.nodeMinorScalingMode = 0;
    SimParameters.schedulingMode = 0;
    SimParameters.numberOfFramesPerSecond = 10;
    SimParameters.timeScale = 1000.0;
    SimParameters.continuousUpdate = false;
    SimParameters.simulationDataType = "STODE";
    SimSummaryInfo.totalTime = 1.0;
    SimSummaryInfo.reactantNames = null;
    SimSummaryInfo.minTimeStep = 0;
    Node.minNodeSize = 5;
    Node.maxNodeSize = 40;
    Node.setMinValue(5);
    Node.setMaxValue(40);
    SimViewer.recordingOn = false;
    SimScheduler.timerTaskCounter = 0;
    SimCache.clearAll();
    SimDataQueue.resetQueue();
    ControllerDataQueue.resetQueue();
  }

  /** Stops the controller's threads and closes every window opened since start. */
  void close() throws Exception {
    if (SimParameters.controller != null) SimParameters.controller.reinit();
    SimViewer.recordingOn = false;
    onEdt(() -> {
      for (Window w : Window.getWindows())
        if (!windowsBefore.contains(w)) w.dispose();
      return null;
    });
  }

  SimParameterPanel spp() throws Exception {
    return onEdt(() -> viewer.returnSimParameterPanel());
  }

  /** The time shown in the parameter panel. */
  String time() throws Exception {
    return onEdt(() -> viewer.returnSimParameterPanel().getCurrentTime());
  }

  /** Diameter of the first node of that name in the graph. */
  static double size(String name) {
    return node(name).getSize();
  }

  static Node node(String name) {
    return SimParameters.graph.getOneNodeWithGivenName(name);
  }

  /** The row of a compound in the parameter panel: check box, colour label, name and value. */
  Container row(String name) throws Exception {
    return onEdt(() -> find(viewer.returnSimParameterPanel(), javax.swing.JLabel.class,
        l -> name.equals(l.getText())).getParent());
  }

  /** The value shown for a compound. */
  String value(String name) throws Exception {
    Container row = row(name);
    return onEdt(() -> ((javax.swing.JLabel) row.getComponent(row.getComponentCount() - 1)).getText());
  }

  /** Waits until the panel shows the value for the compound, i.e. a data set has been drawn. */
  void waitForValue(String name, String v) throws Exception {
    waitUntil(name + " = " + v, () -> {
      try {
        return v.equals(value(name));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** Waits until the scheduler has reported the end of the data: start, stop and next are off. */
  void waitForEnd() throws Exception {
    waitUntil("end of the animation", () -> {
      try {
        return !toolbarButton("Start simulation").isEnabled() && !toolbarButton("Stop simulation").isEnabled()
            && !toolbarButton("Show next simulation step").isEnabled();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** Waits until the event queue has handled everything posted so far. */
  void idle() throws Exception {
    onEdt(() -> null);
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    return LayouterDriver.onEdt(c);
  }


  static void waitUntil(String what, BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(20);
    }
  }

  // ---------------------------------------------------------------- menus and buttons

  JMenuItem menuItem(String menuName, String itemName) throws Exception {
    return LayouterDriver.menuItem(viewer, menuName, itemName);
  }

  /** Clicks a menu item and waits until its handler is done; for items that open no modal dialog. */
  void menu(String menuName, String itemName) throws Exception {
    LayouterDriver.menu(viewer, menuName, itemName);
  }

  /** Clicks a menu item without waiting, for items whose handler opens a modal dialog. */
  void menuLater(String menuName, String itemName) throws Exception {
    LayouterDriver.menuLater(viewer, menuName, itemName);
  }

  /** The toolbar button of the parameter panel with that tooltip. */
  AbstractButton toolbarButton(String tooltip) throws Exception {
    return onEdt(() -> find(viewer.returnSimParameterPanel(), AbstractButton.class,
        b -> tooltip.equals(b.getToolTipText()) && b.isShowing()));
  }

  /** Clicks a button of the parameter panel (by tooltip or text) and waits for its handler. */
  void button(String tooltipOrText) throws Exception {
    AbstractButton b = onEdt(() -> find(viewer.returnSimParameterPanel(), AbstractButton.class,
        c -> (tooltipOrText.equals(c.getToolTipText()) || tooltipOrText.equals(c.getText())) && c.isShowing()));
    if (b == null) throw new AssertionError("no button " + tooltipOrText);
    onEdt(() -> { b.doClick(0); return null; });
  }

  /** Drags the time slider to value and releases it, as the user does. */
  void moveSlider(int value) throws Exception {
    SimSlider slider = onEdt(() -> find(viewer.returnSimParameterPanel(), SimSlider.class, c -> true));
    onEdt(() -> {
      slider.setValueIsAdjusting(true);
      slider.setValue(value);
      slider.setValueIsAdjusting(false);
      return null;
    });
  }

  /** Presses the right mouse button on c at (x, y), which opens its popup menu. */
  static void popupTrigger(Component c, int x, int y) throws Exception {
    onEdt(() -> {
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                     InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
      return null;
    });
  }

  /** Clicks an item of the popup menu shown; later: without waiting, for items opening a modal dialog. */
  static void popupItem(String text, boolean later) throws Exception {
    JMenuItem item = onEdt(() -> {
      for (Window w : Window.getWindows()) {
        JPopupMenu m = find(w, JPopupMenu.class, p -> p.isShowing());
        if (m != null) return find(m, JMenuItem.class, i -> text.equals(i.getText()));
      }
      throw new AssertionError("no popup menu shown");
    });
    if (later) SwingUtilities.invokeLater(() -> item.doClick(0));
    else onEdt(() -> { item.doClick(0); return null; });
  }

  /** Waits until no thread runs the run method of that class. */
  static void waitForThreadsOf(Class<?> type) throws Exception {
    waitUntil(type.getSimpleName() + " threads to end", () -> {
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
        for (StackTraceElement e : stack)
          if (e.getClassName().equals(type.getName()) && e.getMethodName().equals("run"))
            return false;
      return true;
    });
  }

  /** The steps of the radius of the circle of that compound in an SVG movie, as "begin:from>to". */
  static List<String> movieSteps(File svg, String name) throws Exception {
    SAXBuilder builder = new SAXBuilder();
    // the DTD named in the DOCTYPE is not fetched
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    List<String> steps = new ArrayList<String>();
    for (Iterator it = builder.build(svg).getRootElement().getChildren("g").iterator(); it.hasNext();) {
      Element circle = ((Element) it.next()).getChild("circle");
      if (circle.getAttributeValue("id").startsWith(name + "_"))
        for (Iterator a = circle.getChildren("animate").iterator(); a.hasNext();) {
          Element step = (Element) a.next();
          steps.add(step.getAttributeValue("begin") + ":" + step.getAttributeValue("from") + ">"
                    + step.getAttributeValue("to"));
        }
    }
    return steps;
  }

  // ---------------------------------------------------------------- dialogs

  /** Waits for the next message box, closes it and returns its message. */
  static String closeMessage() throws Exception {
    Window d = LayouterDriver.waitForDialogWith(JOptionPane.class);
    String message = onEdt(() -> String.valueOf(find(d, JOptionPane.class, c -> true).getMessage()));
    onEdt(() -> { d.dispose(); return null; });
    return message;
  }

  // ---------------------------------------------------------------- component search

  static <T> T find(Component root, Class<T> type, Predicate<T> p) {
    return LayouterDriver.find(root, type, p);
  }
}
