package org.lorvenia.simulation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import org.lorvenia.simulation.events.PanelSettingsChangedEvent;

/**
 * Main window of the animator, created by SimController: the SimParameterPanel on the left, the
 * SimPanel with the graph in a scroll pane on the right. Its menus load a graph and time course
 * data, record the shown frames, take snapshots, export an SVG movie and change zoom, node sizes
 * and node names.
 * A graph is opened only into a viewer without one, because the scheduler of the controller keeps
 * the graph and the panel it was started with; data files are loaded only when a graph is there.
 */
public class SimViewer extends JFrame implements SimColors {

  // recording of the shown frames: when on, every frame is written as a png into recordingDir and
  // its delay is appended to parameterFilename (see Utils.writeImage / writeData)
  public static boolean recordingOn = false;
  public static String recordingDir = null;
  public static String parameterFilename = null;
  // an image Utils.writeImage puts to the right of every recorded frame when switched on
  public static boolean insertGraphImageWithMinNodeSizesOn = false;
  public static BufferedImage graphImageWithMinNodeSizes = null;

  private static String sep = System.getProperty("file.separator");

  private SimController controller;
  private SimParameterPanel spp;
  private SimPanel simPanel;  // null as long as there is no graph
  private JScrollPane scrollPane;

  // the data files shown; headerFile is null for STODE data
  private String dataFile;
  private String headerFile;

  private SnapshotManager snapshotManager;
  private MinMaxFrame minMaxFrame;
  private JTextField minField, maxField;
  private JButton minMaxButton;

  // menus
  private JMenu fileMenu;
  private JMenuItem openGraphItem;
  private JMenuItem stodeItem;
  private JMenuItem copasiItem;
  private JMenuItem svgMovieItem;
  private JCheckBoxMenuItem recordItem;
  private JMenuItem snapshotItem;
  private JMenuItem zoomItem;
  private JMenuItem minMaxItem;
  private JCheckBoxMenuItem namesItem;

  /**
   * Empty viewer: no graph, no data.
   */
  public SimViewer(SimController controller, boolean calledFromOutside) {
    super("Animator");
    this.controller = controller;
    setCloseOperation(calledFromOutside);
    spp = new SimParameterPanel();
    initFrame();
  }

  /**
   * Viewer showing a graph without data; the toolbar stays passive.
   */
  public SimViewer(Graph g, double maxXY, SimController controller, boolean calledFromOutside) {
    super("Animator");
    this.controller = controller;
    setCloseOperation(calledFromOutside);
    simPanel = createSimPanel(g, maxXY);
    spp = new SimParameterPanel(g.getNodeArray(), this, false);
    initFrame();
  }

  /**
   * Viewer created after the header of the data was read; g may be null.
   */
  public SimViewer(Graph g, double maxXY, SimController controller, String dataFile,
                   String headerFile, boolean calledFromOutside) {
    super("Animator");
    this.controller = controller;
    this.dataFile = dataFile;
    this.headerFile = headerFile;
    setCloseOperation(calledFromOutside);
    if (g != null) {
      simPanel = createSimPanel(g, maxXY);
    }
    spp = createDataParameterPanel();
    initFrame();
  }

  // a viewer started from another tool (ReactionLayouter) must not end that tool when closed
  private void setCloseOperation(boolean calledFromOutside) {
    if (calledFromOutside) {
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    } else {
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
  }

  // the panel leaves room for a node of maximum size at the largest coordinate
  private SimPanel createSimPanel(Graph g, double maxXY) {
    int size = (int) (maxXY + Node.maxNodeSize);
    return new SimPanel(g, size, size);
  }

  private SimParameterPanel createDataParameterPanel() {
    SimParameterPanel p = new SimParameterPanel(SimSummaryInfo.reactantNames, this, true);
    // without a graph the scheduler has nothing to draw, so the animation cannot be started
    if (simPanel == null) {
      p.disableButtons();
    }
    return p;
  }

  private void initFrame() {
    setJMenuBar(createMenuBar());
    scrollPane = new JScrollPane();
    if (simPanel != null) {
      scrollPane.setViewportView(simPanel);
    } else {
      scrollPane.setPreferredSize(new Dimension(400, 400));
    }
    getContentPane().add(spp, BorderLayout.WEST);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    updateMenus();
    pack();
    // a large graph must not make the window larger than the screen
    setBounds(100, 100, Math.min(getWidth(), Utils.getDisplayWidth() - 100),
              Math.min(getHeight(), Utils.getDisplayHeight() - 100));
  }

  private JMenuBar createMenuBar() {
    JMenuBar menu = new JMenuBar();

    fileMenu = new JMenu("File");
    fileMenu.setFont(menuFont);
    FileMenuListener fml = new FileMenuListener();
    openGraphItem = new JMenuItem("Open graph");
    stodeItem = new JMenuItem("Load STODE data");
    copasiItem = new JMenuItem("Load COPASI data");
    svgMovieItem = new JMenuItem("Export SVG movie");
    fileMenu.add(openGraphItem);
    fileMenu.addSeparator();
    fileMenu.add(stodeItem);
    fileMenu.add(copasiItem);
    fileMenu.addSeparator();
    fileMenu.add(svgMovieItem);
    initItems(fileMenu, fml);

    JMenu animationMenu = new JMenu("Animation");
    animationMenu.setFont(menuFont);
    AnimationMenuListener aml = new AnimationMenuListener();
    recordItem = new JCheckBoxMenuItem("Record frames");
    snapshotItem = new JMenuItem("Take snapshot");
    animationMenu.add(recordItem);
    animationMenu.add(snapshotItem);
    initItems(animationMenu, aml);

    JMenu viewMenu = new JMenu("View");
    viewMenu.setFont(menuFont);
    ViewMenuListener vml = new ViewMenuListener();
    zoomItem = new JMenuItem("Zoom");
    minMaxItem = new JMenuItem("Minimum and maximum node size");
    namesItem = new JCheckBoxMenuItem("Show only names of nodes with data");
    viewMenu.add(zoomItem);
    viewMenu.add(minMaxItem);
    viewMenu.addSeparator();
    viewMenu.add(namesItem);
    initItems(viewMenu, vml);

    menu.add(fileMenu);
    menu.add(animationMenu);
    menu.add(viewMenu);
    // draw a box around the menu
    menu.setBorder(new BevelBorder(BevelBorder.RAISED));
    return menu;
  }

  // sets font and listener of all items of a menu
  private void initItems(JMenu m, ActionListener l) {
    for (int i = 0; i < m.getItemCount(); i++) {
      JMenuItem item = m.getItem(i);
      if (item != null) {  // separator
        item.setFont(menuFont);
        item.addActionListener(l);
      }
    }
  }

  // enables the items that fit the graph and data loaded
  private void updateMenus() {
    boolean graphLoaded = controller.graphLoaded();
    openGraphItem.setEnabled(!graphLoaded);
    stodeItem.setEnabled(graphLoaded);
    copasiItem.setEnabled(graphLoaded);
    svgMovieItem.setEnabled(graphLoaded && dataFile != null);
    recordItem.setEnabled(simPanel != null);
    snapshotItem.setEnabled(simPanel != null);
    zoomItem.setEnabled(simPanel != null);
    minMaxItem.setEnabled(simPanel != null);
    namesItem.setEnabled(simPanel != null);
  }

  public SimParameterPanel returnSimParameterPanel() {
    return spp;
  }

  public SimPanel returnSimPanel() {
    return simPanel;
  }

  /**
   * Called by the controller when new data were read into this viewer: a new parameter panel for
   * the reactants of the data replaces the old one. Its mode controls are set to the modes chosen
   * so far.
   */
  public void updateParameterPanel() {
    SimParameterPanel p = createDataParameterPanel();
    p.setModes();
    replaceParameterPanel(p);
    updateMenus();
  }

  private void replaceParameterPanel(SimParameterPanel p) {
    getContentPane().remove(spp);
    spp = p;
    getContentPane().add(spp, BorderLayout.WEST);
    validate();
    repaint();
  }

  /**
   * No graph or data may be loaded while the animation runs.
   */
  public void startStopSignalReceived(boolean running) {
    fileMenu.setEnabled(!running);
  }

  public void disableZoom() {
    zoomItem.setEnabled(false);
  }

  /**
   * The parameter panel calls this whenever the animation has come to a halt: on stop, at the end
   * of the data and after a move of the time slider. Only the stop reaches startStopSignalReceived,
   * so the file menu is released here as well.
   */
  public void enableZoom() {
    zoomItem.setEnabled(simPanel != null);
    fileMenu.setEnabled(true);
  }

  public void disableNodeSizeMinMax() {
    minMaxItem.setEnabled(false);
    if (minMaxButton != null) {
      minMaxButton.setEnabled(false);
    }
  }

  public void enableNodeSizeMinMax() {
    minMaxItem.setEnabled(simPanel != null);
    if (minMaxButton != null) {
      minMaxButton.setEnabled(true);
    }
  }

  public void updatePlaytime(double playtime) {
    controller.updatePlaytime(playtime);
  }

  // Returns the chosen file or directory, or null if cancelled
  private String chooseFile(String title, int selectionMode, int option) {
    JFileChooser fc = new JFileChooser();
    fc.setFileSelectionMode(selectionMode);
    fc.setMultiSelectionEnabled(false);
    fc.setDialogTitle(title);
    fc.setCurrentDirectory(new File(SimParameters.currentDir));

    int status;
    if (option == JFileChooser.SAVE_DIALOG) {
      status = fc.showSaveDialog(this);
    } else {
      status = fc.showOpenDialog(this);
    }
    if (status != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File file = fc.getSelectedFile();
    // the next chooser (also that of CopasiInputDialog) starts in this directory
    String parent = file.getParent();
    SimParameters.currentDir = (parent != null) ? parent : file.getPath();
    return file.toString();
  }

  /**
   * Reads new data into the running viewer. The controller calls updateParameterPanel once the
   * header is read.
   */
  private void loadData(String header, String data) {
    headerFile = header;
    dataFile = data;
    // SimPureDataParser reads the data lines by this type
    if (header == null) {
      SimParameters.simulationDataType = "STODE";
      controller.restartWithNewSimDataFile(data);
    } else {
      SimParameters.simulationDataType = "COPASI";
      controller.restartWithNewSimDataFile(header, data);
    }
  }

  private void openGraph() {
    String fileName = chooseFile("Choose a graph file (SBML .xml or serialized graph)",
                                 JFileChooser.FILES_ONLY, JFileChooser.OPEN_DIALOG);
    if (fileName == null) {
      return;
    }
    // as in SimController.main: the text after the last dot decides between SBML and a
    // serialized graph
    Graph g;
    if ((fileName.length() > 4) && (fileName.substring(fileName.lastIndexOf(".") + 1).equals("xml"))) {
      g = Utils.loadSBMLFile(fileName);
    } else {
      g = Utils.loadGraph(fileName);
    }
    if (g == null) {
      JOptionPane.showMessageDialog(this, "The graph could not be read from\n" + fileName);
      return;
    }
    double max = Utils.getMaxXYCoordinate(g.getNodeVector(), g.getConnectionVector());
    controller.setGraph(g, max);
    simPanel = createSimPanel(g, max);
    scrollPane.setPreferredSize(null);
    scrollPane.setViewportView(simPanel);
    if (dataFile != null) {
      // the data are read again, so that their parameter panel is built for this graph
      loadData(headerFile, dataFile);
    } else {
      replaceParameterPanel(new SimParameterPanel(g.getNodeArray(), this, false));
    }
    updateMenus();
  }

  private void exportSVGMovie() {
    String fileName = chooseFile("Choose a file to write the SVG movie to",
                                 JFileChooser.FILES_ONLY, JFileChooser.SAVE_DIALOG);
    if (fileName == null) {
      return;
    }
    Graph g = SimParameters.graph;
    Vector nodes = new Vector();
    Vector animatedNodes = new Vector();
    Node[] allNodes = g.getNodeArray();
    for (int i = 0; i < allNodes.length; i++) {
      if (SimParameters.animatedCompounds.contains(allNodes[i].getName())) {
        animatedNodes.add(allNodes[i]);
      } else {
        nodes.add(allNodes[i]);
      }
    }
    Vector edges = new Vector();
    Connection[] connections = g.getConnectionArray();
    for (int i = 0; i < connections.length; i++) {
      edges.addAll(connections[i].getEdges());
    }

    SimPureDataParser parser;
    if (headerFile == null) {
      parser = new SimPureDataParser(dataFile);
    } else {
      parser = new SimPureDataParser(headerFile, dataFile);
    }
    // all data, mapped to sizes (the movie animates the radius only); in timing mode 0 the last
    // argument is the number of data lines per second, taken from the frame rate of the panel
    HashMap animations = parser.readData(animatedNodes, 0, (int) (SimSummaryInfo.totalTime * 1000), 0, 0,
                                         SimParameters.numberOfFramesPerSecond);

    BufferedImage buf = simPanel.getPanelImageBuffer();
    SVGMovieWriter writer = new SVGMovieWriter(edges, nodes, animatedNodes, animations,
                                               buf.getWidth(), buf.getHeight());
    if (!writer.writeSVGDocument(fileName)) {
      JOptionPane.showMessageDialog(this, "The SVG movie could not be written to\n" + fileName);
    }
  }

  private void showMinMaxFrame() {
    if (minMaxFrame == null) {
      minMaxFrame = new MinMaxFrame();
      minMaxFrame.setTitle("Node size");
      minField = new JTextField(6);
      maxField = new JTextField(6);
      minMaxButton = new JButton("Apply");
      minMaxButton.addActionListener(new MinMaxListener());

      JPanel p = new JPanel(new GridLayout(3, 2, 10, 5));
      p.add(Utils.createNameLabel("Minimum:"));
      p.add(minField);
      p.add(Utils.createNameLabel("Maximum:"));
      p.add(maxField);
      p.add(new JLabel());
      p.add(minMaxButton);
      minMaxFrame.getContentPane().add(p);
    }
    minField.setText(String.valueOf(Node.minNodeSize));
    maxField.setText(String.valueOf(Node.maxNodeSize));
    minMaxFrame.pack();
    minMaxFrame.setVisible(true);
  }

  private class FileMenuListener implements ActionListener {
    String entry;

    public void actionPerformed(ActionEvent ae) {
      entry = ae.getActionCommand();
      if ("Open graph".equals(entry)) {
        openGraph();
      } else if ("Load STODE data".equals(entry)) {
        String fileName = chooseFile("Choose a STODE data file", JFileChooser.FILES_ONLY,
                                     JFileChooser.OPEN_DIALOG);
        if (fileName != null) {
          loadData(null, fileName);
        }
      } else if ("Load COPASI data".equals(entry)) {
        CopasiInputDialog dialog = new CopasiInputDialog(SimViewer.this);
        dialog.setTitle("Load COPASI data");
        dialog.pack();
        dialog.setLocationRelativeTo(SimViewer.this);
        // modal: returns when the dialog is closed
        dialog.setVisible(true);
        if (dialog.isInputOK()) {
          if (dialog.getFilename1() != null && dialog.getFilename2() != null) {
            loadData(dialog.getFilename1(), dialog.getFilename2());
          } else {
            JOptionPane.showMessageDialog(SimViewer.this, "Both a header and a data file are needed");
          }
        }
      } else if ("Export SVG movie".equals(entry)) {
        exportSVGMovie();
      }
    }
  }

  private class AnimationMenuListener implements ActionListener {
    String entry;

    public void actionPerformed(ActionEvent ae) {
      entry = ae.getActionCommand();
      if ("Record frames".equals(entry)) {
        if (recordItem.isSelected()) {
          String dir = chooseFile("Choose a directory for the recorded frames",
                                  JFileChooser.DIRECTORIES_ONLY, JFileChooser.OPEN_DIALOG);
          if (dir == null) {
            recordItem.setSelected(false);
            return;
          }
          recordingDir = dir;
          parameterFilename = dir + sep + "parameters.txt";
          // the delay of a timed frame is counted from the previous frame, the first one has none
          TimerParameters.currentTaskScheduledFor = 0;
          BufferedImage buf = simPanel.getPanelImageBuffer();
          Utils.createStartImage(new Dimension(buf.getWidth(), buf.getHeight()));
          recordingOn = true;
        } else {
          recordingOn = false;
        }
      } else if ("Take snapshot".equals(entry)) {
        if (snapshotManager == null) {
          snapshotManager = new SnapshotManager();
        }
        // the label is the time shown, so the snapshots can be sorted by it
        snapshotManager.addSnapshot(simPanel.getPanelImageBuffer(), spp.getCurrentTime());
      }
    }
  }

  private class ViewMenuListener implements ActionListener {
    String entry;

    public void actionPerformed(ActionEvent ae) {
      entry = ae.getActionCommand();
      if ("Zoom".equals(entry)) {
        String s = JOptionPane.showInputDialog(SimViewer.this, "Specify zoom factor:", "1.0");
        if (s != null) {
          try {
            double factor = Double.parseDouble(s);
            if (factor <= 0) {
              throw new NumberFormatException();
            }
            simPanel.zoom(factor);
            // the scheduler creates its frame buffers in the new size at the next start
            controller.notifyScheduler();
          } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(SimViewer.this, "Number specified is not correct, try again");
          }
        }
      } else if ("Minimum and maximum node size".equals(entry)) {
        showMinMaxFrame();
      } else if ("Show only names of nodes with data".equals(entry)) {
        SimParameters.graph.showAllNodeNames();
        if (namesItem.isSelected()) {
          SimParameters.graph.showOnlyNodeNamesCoveredBySimDataFile();
        }
        controller.simpleRepaint();
      }
    }
  }

  /**
   * Sets the range of the animated node sizes. The mapping range follows the size measure chosen
   * in the parameter panel (diameter or area), as there; with data loaded the controller then
   * rescales the queued node sizes.
   */
  private class MinMaxListener implements ActionListener {
    public void actionPerformed(ActionEvent ae) {
      double min, max;
      try {
        min = Double.parseDouble(minField.getText());
        max = Double.parseDouble(maxField.getText());
      } catch (NumberFormatException nfe) {
        JOptionPane.showMessageDialog(minMaxFrame, "Number specified is not correct, try again");
        return;
      }
      if (min >= max) {
        JOptionPane.showMessageDialog(minMaxFrame, "The minimum must be smaller than the maximum");
        return;
      }
      Node.minNodeSize = min;
      Node.maxNodeSize = max;
      if (SimParameters.nodeMinorScalingMode == 1) {
        double d = min / 2.0;
        Node.setMinValue(d*d*Math.PI);
        d = max / 2.0;
        Node.setMaxValue(d*d*Math.PI);
      } else {
        Node.setMinValue(min);
        Node.setMaxValue(max);
      }
      if (dataFile != null) {
        controller.panelSettingsChanged(new PanelSettingsChangedEvent(SimViewer.this));
      }
    }
  }
}
