package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the layout editor as a user does: starts ReactionLayouter.main, clicks its menu items and
 * buttons, answers its file choosers and option panes, and sends mouse events to its canvas.
 */
class LayouterDriver {
  static final long TIMEOUT_MS = 20000;

  final ReactionLayouter frame;
  private final Set<Window> windowsBefore;
  // shared static state the editor (and the animator it starts) changes, restored on close
  private final int fontSize = Node.getFontSize();
  private final double maxNodeSize = Node.maxNodeSize;
  private final boolean calledFromOutside = SimController.calledFromOutside;
  private final PrintStream err = System.err;
  private final Thread.UncaughtExceptionHandler handler;
  // exceptions thrown on the event dispatch thread (or any other) while the editor runs
  private final Vector<Throwable> uncaught;

  private LayouterDriver(ReactionLayouter frame, Set<Window> windowsBefore,
                         Thread.UncaughtExceptionHandler handler, Vector<Throwable> uncaught) {
    this.frame = frame;
    this.windowsBefore = windowsBefore;
    this.handler = handler;
    this.uncaught = uncaught;
  }

  /** Starts the editor's main with args and waits for its frame; exceptions thrown on the way fail close(). */
  static LayouterDriver start(String... args) throws Exception {
    Set<Window> before = new HashSet<Window>(Arrays.asList(Window.getWindows()));
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    Vector<Throwable> uncaught = new Vector<Throwable>();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
    ReactionLayouter f;
    try {
      ReactionLayouter.main(args);
      f = (ReactionLayouter) waitForWindow(w -> w instanceof ReactionLayouter && !before.contains(w) && w.isShowing());
    } catch (Exception | AssertionError e) {
      Thread.setDefaultUncaughtExceptionHandler(handler);
      throw e;
    }
    LayouterDriver d = new LayouterDriver(f, before, handler, uncaught);
    d.idle();
    return d;
  }

  /** Closes every window opened since start, without the editor's System.exit on close. */
  void close() throws Exception {
    onEdt(() -> {
      for (WindowListener l : frame.getWindowListeners())
        if (l.getClass().getName().startsWith(ReactionLayouter.class.getName()))
          frame.removeWindowListener(l);
      for (Window w : Window.getWindows())
        if (!windowsBefore.contains(w)) w.dispose();
      return null;
    });
    ReactionGraphPanel.compoundViewMode = ReactionGraphPanel.CIRCLE_VIEW;
    Node.setFontSize(fontSize);
    Node.maxNodeSize = maxNodeSize;
    SimController.calledFromOutside = calledFromOutside;
    System.setErr(err);
    Thread.setDefaultUncaughtExceptionHandler(handler);
    if (!uncaught.isEmpty()) throw new AssertionError("uncaught exception", uncaught.get(0));
  }

  // ---------------------------------------------------------------- test data and graph

  static File write(File dir, String name, String text) throws IOException {
    File f = new File(dir, name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /** The reactions of the canvas as text: nodes, pseudo nodes and edges with their geometry. */
  static String describe(Vector reactions) {
    StringBuilder sb = new StringBuilder();
    for (Object o : reactions) {
      ReactionBox box = (ReactionBox) o;
      sb.append("reaction\n");
      for (Object n : box.getNodes()) sb.append(" node ").append(describe((Node) n)).append('\n');
      for (Object n : box.getPseudoNodes()) sb.append(" pseudo ").append(describe((Node) n)).append('\n');
      for (Object e : box.getEdges()) {
        Edge edge = (Edge) e;
        sb.append(" edge ").append(describe(edge.getStartNode())).append(" -> ")
          .append(describe(edge.getEndNode())).append(" arrow ").append(edge.getArrowType())
          .append(" line ").append(edge.getLineType());
        if (edge.getBasePoints() != null)
          for (Point2D.Double p : edge.getBasePoints()) sb.append(String.format(" (%.1f,%.1f)", p.x, p.y));
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  static String describe(Node n) {
    return String.format("%s(%.1f,%.1f) size %.1f color %06x", n.getName(), n.getX(), n.getY(), n.getSize(),
                         n.getColor().getRGB() & 0xffffff);
  }

  /** The nodes of the canvas with the given name. */
  Vector nodes(String name) throws Exception {
    return onEdt(() -> panel().getAllNodesWithGivenName(name));
  }

  Node node(String name) throws Exception {
    return (Node) nodes(name).get(0);
  }

  ReactionGraphPanel panel() throws Exception {
    return onEdt(() -> find(frame, ReactionGraphPanel.class, c -> true));
  }

  /** Waits until the event queue has handled everything posted so far. */
  void idle() throws Exception {
    onEdt(() -> null);
  }

  static <T> T onEdt(Callable<T> c) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) return c.call();
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(c.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null) throw error.get();
    return result.get();
  }

  // ---------------------------------------------------------------- menus and buttons

  JMenuItem menuItem(String... path) throws Exception {
    return menuItem(frame, path);
  }

  static JMenuItem menuItem(JFrame frame, String... path) throws Exception {
    return onEdt(() -> {
      JMenuBar bar = frame.getJMenuBar();
      Container current = null;
      for (int i = 0; i < bar.getMenuCount(); i++)
        if (bar.getMenu(i).getText().equals(path[0])) current = bar.getMenu(i);
      for (int k = 1; k < path.length && current != null; k++) {
        JMenu menu = (JMenu) current;
        Container next = null;
        for (int i = 0; i < menu.getItemCount(); i++)
          if (menu.getItem(i) != null && menu.getItem(i).getText().equals(path[k])) next = menu.getItem(i);
        current = next;
      }
      if (current == null) throw new AssertionError("no menu item " + Arrays.toString(path));
      return (JMenuItem) current;
    });
  }

  /** Clicks a menu item and waits until its handler is done; for items that open no modal dialog. */
  void menu(String... path) throws Exception {
    menu(frame, path);
  }

  static void menu(JFrame frame, String... path) throws Exception {
    JMenuItem item = menuItem(frame, path);
    onEdt(() -> { item.doClick(0); return null; });
  }

  /** Clicks a menu item without waiting, for items whose handler opens a modal dialog. */
  void menuLater(String... path) throws Exception {
    menuLater(frame, path);
  }

  static void menuLater(JFrame frame, String... path) throws Exception {
    JMenuItem item = menuItem(frame, path);
    SwingUtilities.invokeLater(() -> item.doClick(0));
  }

  /** Saves the graph with File > Save kind, starts a new graph and loads the file with File > Load kind. */
  void saveAndLoad(String kind, File file) throws Exception {
    menuLater("File", "Save " + kind);
    chooseFile(file);
    menu("File", "New graph");
    menuLater("File", "Load " + kind);
    chooseFile(file);
  }

  /** Clicks the button with the given text in the editor's control panel. */
  void button(String text) throws Exception {
    AbstractButton b = onEdt(() -> find(frame, AbstractButton.class,
        c -> text.equals(c.getText()) && c.isShowing()));
    onEdt(() -> { b.doClick(0); return null; });
  }

  boolean buttonEnabled(String text) throws Exception {
    return onEdt(() -> find(frame, AbstractButton.class, c -> text.equals(c.getText())).isEnabled());
  }

  // ---------------------------------------------------------------- dialogs

  /** Looks for the window from this thread, so it also finds one while the event thread is busy. */
  static Window waitForWindow(Predicate<Window> p) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      for (Window x : Window.getWindows())
        if (p.test(x)) return x;
      Thread.sleep(20);
    }
    throw new AssertionError("window did not appear");
  }

  /** Waits for a showing window, opened since the start, that passes p. */
  Window window(Predicate<Window> p) throws Exception {
    return waitForWindow(w -> !windowsBefore.contains(w) && w.isShowing() && p.test(w));
  }

  static Window waitForDialogWith(Class<? extends Component> type) throws Exception {
    return waitForWindow(w -> w instanceof JDialog && w.isShowing() && find(w, type, c -> true) != null);
  }

  /** Answers the next file chooser with file, then waits until the menu handler is done. */
  static void chooseFile(File file) throws Exception {
    Window d = waitForDialogWith(JFileChooser.class);
    onEdt(() -> {
      JFileChooser fc = find(d, JFileChooser.class, c -> true);
      fc.setSelectedFile(file);
      fc.approveSelection();
      return null;
    });
    waitUntilClosed(d);
  }

  /** Types text into the next option pane's text field (if given) and presses its button. */
  void answerOptionPane(String text, String buttonText) throws Exception {
    answerFields(buttonText, text);
  }

  /** Types the texts into the first text fields of the next option pane (null skips one), presses button. */
  void answerFields(String buttonText, String... texts) throws Exception {
    Window d = waitForDialogWith(JOptionPane.class);
    onEdt(() -> {
      Vector<JTextField> fields = new Vector<JTextField>();
      collect(d, JTextField.class, fields);
      for (int i = 0; i < texts.length; i++)
        if (texts[i] != null) fields.get(i).setText(texts[i]);
      find(d, JButton.class, b -> buttonText.equals(b.getText())).doClick(0);
      return null;
    });
    waitUntilClosed(d);
  }

  /** The next option pane shown, left open. */
  JOptionPane waitForOptionPane() throws Exception {
    Window d = waitForDialogWith(JOptionPane.class);
    return onEdt(() -> find(d, JOptionPane.class, c -> true));
  }

  static void waitUntilClosed(Window w) throws Exception {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    while (onEdt(() -> w.isShowing())) {
      if (System.currentTimeMillis() > end) throw new AssertionError("dialog stays open");
      Thread.sleep(20);
    }
    onEdt(() -> null);
  }

  // ---------------------------------------------------------------- mouse on the canvas

  void click(double x, double y) throws Exception {
    click(x, y, 0);
  }

  void click(double x, double y, int modifiers) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers);
    mouse(MouseEvent.MOUSE_CLICKED, x, y, modifiers);
  }

  /** Clicks without waiting, for clicks that open a modal dialog. */
  void clickLater(double x, double y) throws Exception {
    ReactionGraphPanel p = panel();
    long t = System.currentTimeMillis();
    SwingUtilities.invokeLater(() -> {
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, t, 0, (int) x, (int) y, 1, false,
                                     MouseEvent.BUTTON1));
    });
  }

  void drag(double x0, double y0, double x1, double y1) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 4; i++)
      mouse(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4,
            InputEvent.BUTTON1_DOWN_MASK);
    mouse(MouseEvent.MOUSE_RELEASED, x1, y1, 0);
  }

  /** Opens the canvas popup and clicks its item without waiting, since the item may open a dialog. */
  void popupItemLater(String text) throws Exception {
    popup(5, 5);
    JMenuItem item = onEdt(() -> {
      for (Window w : Window.getWindows()) {
        JMenuItem m = find(w, JMenuItem.class, x -> text.equals(x.getText()) && x.isShowing());
        if (m != null) return m;
      }
      throw new AssertionError("no popup item " + text);
    });
    SwingUtilities.invokeLater(() -> item.doClick(0));
  }

  /** A right button press, the popup trigger of the canvas. */
  void popup(double x, double y) throws Exception {
    ReactionGraphPanel p = panel();
    onEdt(() -> {
      p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                     InputEvent.BUTTON3_DOWN_MASK, (int) x, (int) y, 1, true,
                                     MouseEvent.BUTTON3));
      return null;
    });
  }

  void mouse(int id, double x, double y, int modifiers) throws Exception {
    ReactionGraphPanel p = panel();
    int button = (id == MouseEvent.MOUSE_DRAGGED) ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
    onEdt(() -> {
      p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), modifiers, (int) x, (int) y,
                                     1, false, button));
      return null;
    });
  }

  // ---------------------------------------------------------------- component search

  static <T> void collect(Component root, Class<T> type, Vector<T> found) {
    if (type.isInstance(root)) found.add(type.cast(root));
    if (root instanceof Container)
      for (Component c : ((Container) root).getComponents()) collect(c, type, found);
  }

  static <T> T find(Component root, Class<T> type, Predicate<T> p) {
    if (type.isInstance(root) && p.test(type.cast(root))) return type.cast(root);
    if (root instanceof JMenu) {
      for (Component c : ((JMenu) root).getMenuComponents()) {
        T t = find(c, type, p);
        if (t != null) return t;
      }
    }
    if (root instanceof Container) {
      for (Component c : ((Container) root).getComponents()) {
        T t = find(c, type, p);
        if (t != null) return t;
      }
    }
    return null;
  }
}
