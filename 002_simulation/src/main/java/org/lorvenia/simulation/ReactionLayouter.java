/*
 * Swing main window for viewing and laying out reaction graphs: a split pane puts a
 * LayoutParameterPanel on the left and a ReactionGraphPanel, inside a scroll pane, on the right.
 * Each of the four menus (File, View, Graph Layout, Utils) has one inner listener that dispatches
 * on the item's action command, which is the label text unless it is set explicitly. Loading
 * replaces the scroll pane's view with a panel built by rgp. A static filename records whether the
 * graph came from SBML; the SBML save branch and getCurrentXMLFilename read it. initFrame must run
 * before rgp, lpp or scrollPane are used, and the public methods let the panels drive joins,
 * splits, selections and the open NodeNameList windows.
 */
package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.BevelBorder;

import org.lorvenia.simulation.layout_algo.beckerrojas.BeckerRojasLayouter;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.ListDialog;
import org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout.OptionsDialog;

public class ReactionLayouter extends JFrame implements SimColors
{
  /**
   * Set to this in initFrame before initMenu, so the dialogs built there and the file choosers in
   * the listeners get the frame as parent.
   */
  private ReactionLayouter thisFrame;
  /**
   * Start directory for every file chooser. The constructor replaces it with the home data
   * directory when that exists, and each approved choice replaces it with the chosen file's
   * folder.
   */
  private String currentDir = System.getProperty("user.dir");
  private Color backgroundColor = SimColors.panelBackgroundColor;
  private JScrollPane scrollPane;
  private ReactionGraphPanel rgp;
  private LayoutParameterPanel lpp;
  /**
   * NodeNameList windows opened by the double-name check, kept so that joins and splits can update
   * all of them and resetWindows can dispose them.
   */
  private Vector nodeNameListFrames = new Vector(1, 1);

  public String selectionMode = "node";

  public String actionMode = "select";

  // Menu items
  private JMenuItem layout;
  private JMenuItem layout_sides;
  private JMenuItem circlesMenuItem;
  private JMenuItem rectanglesMenuItem;
  private JMenuItem doubleName;
  private JMenuItem animateItem;
  private JMenuItem saveSGraph;
  private JMenuItem saveGGraph;
  private JMenuItem saveGrMLGraph;

  // loaded SBML file!
  private static String currentSBMLFilename = null;

  /**
   * Both dialogs are created once in initMenu and reused; their current contents are read each
   * time the layout algorithm runs.
   */
  private ListDialog listDialog;
  private OptionsDialog optionsDialog;
  private JMenuItem layout_options;

  public ReactionLayouter()
  {
    super("Reaction Layout Manager");

    // Set standard start dir to '$HOME/project/simulation/data'
    String dataDir = System.getProperty("user.home") + "/project/simulation/data";
    // Only an existing directory replaces the start directory; otherwise user.dir stays.
    if (new File(dataDir).exists())
    {
      currentDir = dataDir;
    }
  }

  public static void main(String args[])
  {
    ReactionLayouter rlFrame = new ReactionLayouter();

    // initFrame must come first, because it creates rgp and scrollPane, which the argument branch
    // below uses.
    rlFrame.initFrame();

    // Disposing instead of exiting fires windowClosed, and its handler then ends the JVM.
    rlFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    rlFrame.addWindowListener(
      new WindowAdapter()
      {
        public void windowClosed(WindowEvent e)
        {
          System.exit(0);
        }
      }
    );
    // if a fileName is passed use it
    if (args.length == 1)
    {
      // Exactly one argument is taken as an ASCII reaction file and parsed at startup; any other
      // argument count starts with the empty panel.
      String filename = args[0];
      JJReaction jjReaction = new JJReaction();
      Reaction[] reactionArray = jjReaction.parseReactions(filename);
      JPanel gp = rlFrame.rgp.initReactions(reactionArray);
      rlFrame.scrollPane.setViewportView(gp);
    }
    // pack afterwards resizes the frame to its components' preferred sizes, so of the setBounds
    // call only the 100,100 location stays in effect.
    rlFrame.setBounds(100, 100, 600, 450);
    rlFrame.pack();
    rlFrame.setVisible(true);
  }

  private void initFrame()
  {
    thisFrame = this;

    // initialize menu
    initMenu();

    JPanel controlPanel   = initControlPanel();
    // rgp is created here, so this call must come before initEmptyPanel on the next line.
    initGraphView();
    JPanel emptyGraphPanel = rgp.initEmptyPanel(400, 400);
    scrollPane = new JScrollPane(emptyGraphPanel);
    scrollPane.setPreferredSize(new Dimension(400, 450));
    JSplitPane splitPane = new JSplitPane(
      JSplitPane.HORIZONTAL_SPLIT, controlPanel, scrollPane);

    getContentPane().add(splitPane);
  }

  private void initMenu()
  {
    JMenuBar menu = new JMenuBar();

    JMenu fileMenu = new JMenu("File");
    fileMenu.setFont(menuFont);

    JMenuItem newGraph = new JMenuItem("New graph");
    newGraph.setFont(menuFont);
    JMenuItem loadAscii = new JMenuItem("Load ASCII reaction file");
    loadAscii.setFont(menuFont);
    JMenuItem loadSVG = new JMenuItem("Load SVG graph");
    loadSVG.setFont(menuFont);
    loadSVG.setEnabled(true);
    saveGGraph = new JMenuItem("Save SVG graph");
    saveGGraph.setFont(menuFont);
    saveGGraph.setEnabled(true);

    JMenuItem loadSBML = new JMenuItem("Load SBML file");
    loadSBML.setFont(menuFont);
    loadSBML.setEnabled(true);
    saveGrMLGraph = new JMenuItem("Save SBML file");
    saveGrMLGraph.setFont(menuFont);
    saveGrMLGraph.setEnabled(true);

    JMenuItem saveGraphML = new JMenuItem("Save GraphML");
    saveGraphML.setFont(menuFont);

    JMenuItem loadSGr = new JMenuItem("Load serialized graph");
    loadSGr.setFont(menuFont);
    saveSGraph = new JMenuItem("Save serialized graph");
    saveSGraph.setFont(menuFont);
    saveSGraph.setEnabled(true);
    JMenuItem exitItem = new JMenuItem("Exit");
    exitItem.setFont(menuFont);
    // One shared listener serves every File item and tells them apart by action command, which for
    // these items is the label.
    FileMenuListener fml = new FileMenuListener();

    fileMenu.add(newGraph);
    fileMenu.add(loadAscii);
    fileMenu.addSeparator();
    fileMenu.add(loadSVG);
    fileMenu.add(saveGGraph);
    fileMenu.addSeparator();
    fileMenu.add(loadSBML);
    fileMenu.add(saveGrMLGraph);
    fileMenu.add(saveGraphML);
    fileMenu.addSeparator();
    fileMenu.add(loadSGr);
    fileMenu.add(saveSGraph);
    fileMenu.addSeparator();
    fileMenu.add(exitItem);

    newGraph.addActionListener(fml);
    fileMenu.addActionListener(fml);
    loadAscii.addActionListener(fml);
    loadSVG.addActionListener(fml);
    saveGGraph.addActionListener(fml);
    loadSBML.addActionListener(fml);
    saveGrMLGraph.addActionListener(fml);
    saveGraphML.addActionListener(fml);
    loadSGr.addActionListener(fml);
    saveSGraph.addActionListener(fml);
    exitItem.addActionListener(fml);

    JMenu viewMenu = new JMenu("View");
    viewMenu.setFont(menuFont);
    JMenu nodeSubMenu = new JMenu("View compounds as ...");
    nodeSubMenu.setFont(menuFont);
    viewMenu.add(nodeSubMenu);
    // The ButtonGroup keeps exactly one of the circles and labels choices selected; circles starts
    // selected.
    ButtonGroup bg = new ButtonGroup();
    JRadioButtonMenuItem circlesMenuItem = new JRadioButtonMenuItem("circles");
    circlesMenuItem.setFont(menuFont);
    JRadioButtonMenuItem labelsMenuItem = new JRadioButtonMenuItem("labels");
    labelsMenuItem.setFont(menuFont);
    circlesMenuItem.setSelected(true);
    bg.add(circlesMenuItem);
    bg.add(labelsMenuItem);
    nodeSubMenu.add(circlesMenuItem);
    nodeSubMenu.add(labelsMenuItem);

    ViewMenuListener vml = new ViewMenuListener();
    circlesMenuItem.addActionListener(vml);
    labelsMenuItem.addActionListener(vml);
    animateItem = new JMenuItem("Send to animator tool");
    animateItem.setFont(menuFont);
    animateItem.addActionListener(vml);

    viewMenu.add(nodeSubMenu);
    viewMenu.addSeparator();
    viewMenu.add(animateItem);

    JMenu graphMenu = new JMenu("Graph Layout");
    graphMenu.setFont(menuFont);
    GraphMenuListener graphML = new GraphMenuListener();
    JMenuItem joinAll = new JMenuItem("Join all nodes with identical name");
    joinAll.setFont(menuFont);
    joinAll.addActionListener(graphML);
    joinAll.setEnabled(true);

    layout_options = new JMenuItem("Set layout algorithm options");
    layout_options.setFont(menuFont);
    layout_options.addActionListener(graphML);
    layout_options.setEnabled(true);
    // The options and side-list dialogs are built here with thisFrame as owner, which is why
    // initFrame assigns thisFrame before it calls initMenu.
    optionsDialog = new OptionsDialog(thisFrame);

    layout = new JMenuItem("Apply layout algorithm");
    layout.setFont(menuFont);
    layout.addActionListener(graphML);
    layout.setEnabled(true);
    layout_sides = new JMenuItem("Change list of side compounds");
    layout_sides.setFont(menuFont);
    layout_sides.addActionListener(graphML);
    layout_sides.setEnabled(true);
    listDialog = new ListDialog(thisFrame);
    graphMenu.add(joinAll);
    graphMenu.add(layout_options);
    graphMenu.add(layout);
    graphMenu.addSeparator();
    graphMenu.add(layout_sides);

    JMenu utilsMenu = new JMenu("Utils");
    utilsMenu.setFont(menuFont);
    UtilsMenuListener utilsML = new UtilsMenuListener();

    doubleName = new JMenuItem("Check for double node names");
    doubleName.setFont(menuFont);
    doubleName.addActionListener(utilsML);
    doubleName.setEnabled(true);

    JMenuItem sizeImagePlane = new JMenuItem("Modify size of image plane");
    // These two items get short explicit commands, so UtilsMenuListener matches them by command
    // and not by label.
    sizeImagePlane.setActionCommand("sizeImagePlane");
    sizeImagePlane.setFont(menuFont);
    sizeImagePlane.addActionListener(utilsML);

    JMenuItem writeImage = new JMenuItem("Write png image");
    writeImage.setActionCommand("writeImage");
    writeImage.setFont(menuFont);
    writeImage.addActionListener(utilsML);

    utilsMenu.add(doubleName);
    utilsMenu.add(sizeImagePlane);
    utilsMenu.add(writeImage);

    menu.add(fileMenu);
    menu.add(viewMenu);
    menu.add(graphMenu);
    menu.add(utilsMenu);
    // draw a box around the menu
    menu.setBorder(new BevelBorder(BevelBorder.RAISED));

    setJMenuBar(menu);
  }

  private JPanel initControlPanel()
  {
    lpp = new LayoutParameterPanel(this);
    lpp.setPreferredSize(new Dimension(200, 450));

    return lpp;
  }

  private void initGraphView()
  {
    rgp = new ReactionGraphPanel(this, 400, 450);
    rgp.setBackground(backgroundColor);

    // The panel is registered as its own mouse and motion listener, so clicks and drags on the
    // graph are handled inside ReactionGraphPanel.
    rgp.addMouseListener(rgp);
    rgp.addMouseMotionListener(rgp);
  }

  // Supporting methods
  public void setSelectedNameInOtherPanels(String name)
  {
    // switch the selection listener to name mode first
    lpp.setNodeNameSelection();
    // No button is actually pressed: a synthetic ACTION_PERFORMED event with the command "name" is
    // passed straight to lpp's listener.
    ActionListener listener = lpp.getSelectionListener();
    ActionEvent ae = new ActionEvent(this,
      ActionEvent.ACTION_PERFORMED,
      "name");
    listener.actionPerformed(ae);
    // set name and do things
    lpp.setNameSelection(name);
  }

  private class ViewMenuListener implements ActionListener
  {
    String entry;

    public ViewMenuListener()
    {
    }

    public void actionPerformed(ActionEvent ae)
    {
      entry = ae.getActionCommand();
      if ("circles".equals(entry))
      {
        rgp.mapView(ReactionGraphPanel.CIRCLE_VIEW);
      }
      else if ("labels".equals(entry))
      {
        rgp.mapView(ReactionGraphPanel.TEXT_VIEW);
      }
      else if ("Send to animator tool".equals(entry))
      {
        // Builds a Graph for the animator from the current reactions: each ReactionBox yields one
        // Connection plus the graph nodes it involves, and all of them are added to g.
        Graph g = new Graph();

        Vector nodes = rgp.getNodes();
        Vector grNodes = new Vector(nodes.size());

        Vector reactions = rgp.getReactions(true);

        // Four slots per reaction is only a starting capacity; one Connection is added per
        // reaction.
        Vector connections = new Vector(4 * reactions.size());
        for (int i = 0; i < reactions.size(); i++)
        {
          ReactionBox reactionBox = (ReactionBox)reactions.get(i);
          // Index 0 of the returned vector is the Connection and index 1 a Vector of nodes. The
          // panel's nodes and the grNodes gathered so far are passed in.
          Vector cVector = reactionBox.createConnectionArea(nodes, grNodes);
          Connection cn = (Connection)cVector.get(0);
          connections.add(cn);
          grNodes.addAll((Vector)cVector.get(1));
        }
        g.addConnections(connections);
        g.addNodes(grNodes);

        double maxCoord = g.getMaxXYCoordinate();

        // The static flag is set before the controller is built, so its constructor already sees
        // it; the graph's largest coordinate goes in as the second argument.
        SimController.calledFromOutside = true;
        SimController sc = new SimController(g, maxCoord);
        sc.start();
      }
    } // viewMenu action
  } // ViewMenuListener

  private class GraphMenuListener implements ActionListener
  {
    String entry;

    public GraphMenuListener()
    {
    }

    public void actionPerformed(ActionEvent ae)
    {
      entry = ae.getActionCommand();
      if ("Apply layout algorithm".equals(entry))
      {
        // A null reaction vector leaves nothing to lay out, and the item then does nothing.
        if (rgp.getReactions(false) != null)
        {
          // The layouter works on graphical reactions. The panel's reactions are mapped over, laid
          // out with the current side list and options, mapped back, and shown in a fresh panel.
          Vector gReactions = SBMLFilter.mapReactionsToGraphicalReactions(rgp.getReactions(false));
          BeckerRojasLayouter brl = new BeckerRojasLayouter(gReactions);
          brl.setSideList(listDialog.getSideList());
          brl.setOptions(optionsDialog.getOptions());
          brl.doLayout();

          Vector reactions = SBMLFilter.mapGraphicalReactionsToReactions(gReactions);
          scrollPane.setViewportView(rgp.showReactions(reactions));
        }
      }
      else if ("Set layout algorithm options".equals(entry))
      {
        optionsDialog.setVisible(true);
      }
      else if ("Change list of side compounds".equals(entry))
      {
        listDialog.setVisible(true);
      }
      else if ("Join all nodes with identical name".equals(entry))
      {
        rgp.joinAllPossibleNodes();
      }
    }
  }

  private class UtilsMenuListener implements ActionListener
  {
    String entry;

    public UtilsMenuListener()
    {
    }

    public void actionPerformed(ActionEvent ae)
    {
      entry = ae.getActionCommand();
      if ("Check for double node names".equals(entry))
      {
        if (rgp != null)
        {
          // Duplicate names open a new NodeNameList window, which is tracked in
          // nodeNameListFrames; an empty result shows a message instead.
          Vector doubleNames = rgp.checkForDoubleNodeNames();
          if (doubleNames.size() > 0)
          {
            NodeNameList nnl = new NodeNameList(doubleNames, thisFrame);
            nodeNameListFrames.add(nnl);
            nnl.setVisible(true);
          }
          else
          {
            JOptionPane.showMessageDialog(null,
              "No node name occurs more than once");
          }
        }
      }
      else if ("sizeImagePlane".equals(entry))
      {
        XYPanel xyp = new XYPanel();
        int option = JOptionPane.showOptionDialog(null, xyp,
          "Choose dx/dy values", JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.PLAIN_MESSAGE, null, null, null);
        if (option == JOptionPane.OK_OPTION)
        {
          int[] xySize = xyp.getXY();

          int[] oldSize = rgp.getImageSize();

          // getXY gives dx and dy to add to the current size, and both new sides must stay above
          // 0. For example, 400x450 with dx=100 and dy=-500 gives 500 and -50, so the size is kept
          // and the message appears.
          if ((oldSize[0] + xySize[0] > 0) &&
              (oldSize[1] + xySize[1] > 0))
          {
            rgp.setImageSize(oldSize[0] + xySize[0],
                             oldSize[1] + xySize[1]);
          }
          else
          {
            JOptionPane.showMessageDialog(null,
              "Entries are not valid:\n" +
              "Buffer would be smaller\n" +
              "than 0 in at least one direction ");
          }
        }
      }
      else if ("writeImage".equals(entry))
      {
        // Only the png type is passed; writeImageToFile handles where the image goes.
        String type = "png";
        rgp.writeImageToFile(type);
      }
    }
  }

  private class FileMenuListener implements ActionListener
  {
    String entry;

    public FileMenuListener()
    {
    }

    public void actionPerformed(ActionEvent ae)
    {
      entry = ae.getActionCommand();

      // If Exit is chosen call the (surely!) exit method
      if ("Exit".equals(entry))
      {
        confirmExit();
      }
      else if ("New graph".equals(entry))
      {
        // reset ...
        resetWindows();

        // ... and update scrollPane
        scrollPane.setViewportView(rgp.initEmptyPanel(400, 400));
        // Clearing the filename and the shared current document means a later SBML save looks up
        // no holder for a previous SBML file.
        currentSBMLFilename = null;
        SBMLUtils.currentDoc = null;
      }
      else if ("Load ASCII reaction file".equals(entry))
      {
        // if user cancels return null
        String filename = chooseFile("Choose a file defining chemical reactions",
                                     null, JFileChooser.OPEN_DIALOG);

        if (filename != null)
        {
          // reset ...
          resetWindows();

          // The ASCII file is parsed into Reaction objects, and rgp builds a new panel from them.
          // The chooser listed all files because no extensions were given.
          JJReaction jjReaction = new JJReaction();
          Reaction[] reactionArray = jjReaction.parseReactions(filename);
          JPanel gp = rgp.initReactions(reactionArray);
          scrollPane.setViewportView(gp);
          currentSBMLFilename = null;
          SBMLUtils.currentDoc = null;
        }
      }
      else if ("Load SVG graph".equals(entry))
      {
        // if user cancels return null
        String filename = chooseFile("Choose an SVG file",
                                     new String[]{"svg"}, JFileChooser.OPEN_DIALOG);
        if (filename != null)
        {
          // reset ...
          resetWindows();

          // Creates the Graph nodes and connections into Vector
          Vector graphComponents = (new SVGReader(filename)).readDocument();
          // A null result means the read failed. The early return also skips enabling the items
          // below, while a cancelled chooser still reaches them.
          if (graphComponents == null)
          {
            JOptionPane.showMessageDialog(null, "The graph could not be read from\n" + filename);
            return;
          }

          scrollPane.setViewportView(rgp.showReactions(graphComponents));
          currentSBMLFilename = null;
          SBMLUtils.currentDoc = null;
        }
        // enable the items that work on a loaded graph
        doubleName.setEnabled(true);
        animateItem.setEnabled(true);
      }
      else if ("Save SVG graph".equals(entry))
      {
        // The current image size is read before the dialog opens and is passed to SVGWriter along
        // with the reactions.
        int[] size = rgp.getImageSize();
        // if user cancels return null
        String filename = chooseFile("Choose a file to save the graph to",
                                     new String[]{"svg"}, JFileChooser.SAVE_DIALOG);

        if (filename != null)
        {
          // writeSVGDocument signals failure by returning false, which becomes a message naming
          // the file.
          if (!new SVGWriter(rgp.getReactions(true), size[0], size[1]).writeSVGDocument(filename))
          {
            JOptionPane.showMessageDialog(null, "The graph could not be saved to\n" + filename);
          }
        }
      }
      else if ("Load SBML file".equals(entry))
      {
        // if user cancels return null
        String filename = chooseFile("Choose an SBML file",
                                     new String[]{"xml"}, JFileChooser.OPEN_DIALOG);

        if (filename != null)
        {
          // reset ...
          resetWindows();

          // Creates the Graph nodes and connections into Vector
          Vector graphReactions = (new SBMLReader(filename)).readDocument();
          if (graphReactions == null)
          {
            JOptionPane.showMessageDialog(null, "The graph could not be read from\n" + filename);
            return;
          }

          // On an SBML load the filename and its document holder are stored in currentSBMLFilename
          // and SBMLUtils.currentDoc; the SBML save branch uses that name to build its writer from
          // the holder.
          Vector reactions = SBMLFilter.mapGraphicalReactionsToReactions(graphReactions);

          currentSBMLFilename = filename;
          DocumentHolder dh = DocumentMap.getDocumentHolder(currentSBMLFilename);
          SBMLUtils.currentDoc = dh;

          SimpleLayouter.checkLayout(reactions);

          scrollPane.setViewportView(rgp.showReactions(reactions));
        }
        // enable the items that work on a loaded graph
        doubleName.setEnabled(true);
        animateItem.setEnabled(true);
      }
      else if ("Save SBML file".equals(entry))
      {
        // if user cancels return null
        String filename = chooseFile("Choose a file to save the graph to",
                                     new String[]{"xml"}, JFileChooser.SAVE_DIALOG);

        if (filename != null)
        {
          // Saving reverses the load path: the panel's reactions are mapped to graphical reactions
          // before they are written.
          Vector reactions = SBMLFilter.mapReactionsToGraphicalReactions(rgp.getReactions(false));

          // currentSBMLFilename is null after ASCII, SVG or serialized loads and after "New graph".
          // When no holder is returned, the writer is built from the reactions alone.
          DocumentHolder dh = DocumentMap.getDocumentHolder(currentSBMLFilename);

          boolean written;
          if (dh != null)
          {
            written = new SBMLWriter(reactions, dh).writeSBMLDocument(filename);
          }
          else
          {
            written = new SBMLWriter(reactions).writeSBMLDocument(filename);
          }
          if (!written)
          {
            JOptionPane.showMessageDialog(null, "The graph could not be saved to\n" + filename);
          }
        }
      }
      else if ("Save GraphML".equals(entry))
      {
        String filename = chooseFile("Choose a file to save the graph to",
                                     new String[]{"graphml"}, JFileChooser.SAVE_DIALOG);

        if (filename != null)
        {
          // GraphML and SVG saves take rgp.getReactions(true), while the layout algorithm and the
          // SBML save take getReactions(false).
          if (!new GraphMLWriter(rgp.getReactions(true)).writeGraphMLDocument(filename))
          {
            JOptionPane.showMessageDialog(null, "The graph could not be saved to\n" + filename);
          }
        }
      }
      else if ("Load serialized graph".equals(entry))
      {
        // if user cancels return null
        String filename = chooseFile("Select a graph file containing a serialized graph",
                                     new String[]{"bin"}, JFileChooser.OPEN_DIALOG);
        if (filename != null)
        {
          // reset ...
          resetWindows();

          // rgp reads the file itself; this branch sets no new viewport on the scroll pane.
          rgp.loadSerializedGraph(filename);

          currentSBMLFilename = null;
          SBMLUtils.currentDoc = null;
        }
      }
      else if ("Save serialized graph".equals(entry))
      {
        // if user cancels return null
        String filename = chooseFile("Choose a file to save the graph to",
                                     new String[]{"bin"}, JFileChooser.SAVE_DIALOG);

        if (filename != null)
        {
          rgp.serializeGraph(filename);
        }
      }
    }

    // Supporting methods FileMenuListener
    private void confirmExit()
    {
      int result = JOptionPane.showConfirmDialog(null,
                     "Do you really want to quit?", "Choose one",
                     JOptionPane.OK_CANCEL_OPTION);

      // The dialog offers OK and Cancel. In JOptionPane, OK_OPTION and YES_OPTION are both 0, so
      // OK exits, while Cancel or closing the dialog does nothing.
      if (result == JOptionPane.YES_OPTION)
        System.exit(0);
    }

    // Returns the chosen filename - if not chosen  (e.g. cancelled) then null
    private String chooseFile(String title, String[] extensions, int option)
    {
      String filename = null;

      // A new chooser is built on each call, so only currentDir carries over between dialogs.
      JFileChooser fc = new JFileChooser();

      // Only files can be chosen, so the returned name is never a directory.
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setMultiSelectionEnabled(false);
      fc.setDialogTitle(title);
      fc.setCurrentDirectory(new File(currentDir));

      GraphFileFilter fileFilter = new GraphFileFilter();
      // With null extensions, as for ASCII files, no filter is set and all files are listed;
      // otherwise every extension goes into one filter.
      if (extensions != null)
      {
        for (int i = 0; i < extensions.length; i++)
        {
          fileFilter.addExtension(extensions[i]);
        }
        fileFilter.setDescription("Reaction files");
        fc.setFileFilter(fileFilter);
      }

      // What type of dialog ?
      if (option == JFileChooser.OPEN_DIALOG)
      {
        int status = fc.showOpenDialog(thisFrame);

        // Only an approved status is taken as a selection.
        if (status == JFileChooser.APPROVE_OPTION)
        {
          File file = fc.getSelectedFile();
          // Remembering the chosen file's folder makes the next dialog open there.
          currentDir = file.getParent();
          filename = file.toString();
        }
      }
      else  // save
      {
        // Save dialogs follow the same rule; the name is returned as chosen, with no extension
        // added.
        int status = fc.showSaveDialog(thisFrame);

        if (status == JFileChooser.APPROVE_OPTION)
        {
          File file = fc.getSelectedFile();
          currentDir = file.getParent();
          filename = file.toString();
        }
      }
      return filename;
    } // private String chooseFile
  }

  public void resetSelectionListsInGraphPanel(String mode)
  {
    rgp.resetSelections(mode);
  }

  public void setSearchName(String name)
  {
    rgp.setSearchName(name);
  }

  public void joinNodes()
  {
    // getPanels
    NodeActionPanel actionPanel = lpp.getNodeActionPanel();

    // join the nodes, then disable the join action
    if (actionPanel != null)
    {
      // The join in rgp runs only when lpp has a node action panel; without one, nothing changes.
      rgp.joinNodes();
      actionPanel.disableJoin();
    }
  }

  public void disableJoin()
  {
    // getPanels
    NodeActionPanel actionPanel = lpp.getNodeActionPanel();

    // These enable and disable methods forward to the action panel and do nothing while lpp has
    // none.
    if (actionPanel != null)
    {
      actionPanel.disableJoin();
    }
  }

  public void enableJoin()
  {
    // getPanels
    NodeActionPanel actionPanel = lpp.getNodeActionPanel();

    if (actionPanel != null)
    {
      actionPanel.enableJoin();
    }
  }

  public void splitNodes()
  {
    // getPanels
    NodeActionPanel actionPanel = lpp.getNodeActionPanel();

    // split the nodes, then disable the split action
    if (actionPanel != null)
    {
      // As with joining, the split in rgp runs only when a node action panel exists.
      rgp.splitNodes();
      actionPanel.disableSplit();
    }
  }

  public void disableSplit()
  {
    // getPanels
    NodeActionPanel actionPanel = lpp.getNodeActionPanel();

    if (actionPanel != null)
    {
      actionPanel.disableSplit();
    }
  }

  public void enableSplit()
  {
    // getPanels
    NodeActionPanel actionPanel = lpp.getNodeActionPanel();

    if (actionPanel != null)
    {
      actionPanel.enableSplit();
    }
  }

  public void removeNodeNameListFrame(NodeNameList nnl)
  {
    // Removes the given window from the tracked list, so later join and split updates and
    // resetWindows no longer touch it.
    nodeNameListFrames.removeElement(nnl);
  }

  public void removeJoinedItem(String item)
  {
    // Each open name list loses its selection and the joined name, which keeps every list in step
    // with the graph panel.
    for (int i = 0; i < nodeNameListFrames.size(); i++)
    {
      NodeNameList nnl = (NodeNameList)nodeNameListFrames.get(i);
      nnl.clearSelection();
      nnl.removeNameFromList(item);
    }
  }

  public void addSplitItem(String item, int no)
  {
    for (int i = 0; i < nodeNameListFrames.size(); i++)
    {
      NodeNameList nnl = (NodeNameList)nodeNameListFrames.get(i);
      nnl.clearSelection();
      // no is passed unchanged to addNameToList for every open name list.
      nnl.addNameToList(item, no);
    }
  }

  public void updateView(JPanel gPanel)
  {
    // Lets code outside this class replace what the scroll pane shows, as the load branches do.
    scrollPane.setViewportView(gPanel);
  }

  public String getNodeName()
  {
    return lpp.getNodeName();
  }

  private void resetWindows()
  {
    // The frames are disposed and then forgotten.
    for (int i = 0; i < nodeNameListFrames.size(); i++)
    {
      ((NodeNameList)nodeNameListFrames.get(i)).dispose();
    }
    // Clearing the vector after disposal means no join or split update reaches a closed window.
    nodeNameListFrames.removeAllElements();
  }

  // Return the full filepath !
  public static String getCurrentXMLFilename()
  {
    // Static, so it is shared by all frames. It is set by a successful SBML load and cleared by
    // New graph and by successful ASCII, SVG or serialized loads.
    return currentSBMLFilename;
  }
}
