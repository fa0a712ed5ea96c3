package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.lorvenia.simulation.events.GraphChangedEvent;
import org.lorvenia.simulation.events.GraphChangedEventListener;
import org.lorvenia.simulation.events.GraphChangedEventProcessor;
import org.lorvenia.simulation.events.ModeChangedEvent;
import org.lorvenia.simulation.events.ModeChangedEventListener;
import org.lorvenia.simulation.events.ModeChangedEventProcessor;
import org.lorvenia.simulation.events.RewindEvent;
import org.lorvenia.simulation.events.RewindEventListener;
import org.lorvenia.simulation.events.RewindEventProcessor;
import org.lorvenia.simulation.events.SimulationStepEvent;
import org.lorvenia.simulation.events.SimulationStepEventListener;
import org.lorvenia.simulation.events.SimulationStepEventProcessor;
import org.lorvenia.simulation.events.StartStopEvent;
import org.lorvenia.simulation.events.StartStopEventListener;
import org.lorvenia.simulation.events.StartStopEventProcessor;
import org.lorvenia.simulation.events.TimePointEventListener;

/** Class that handles the display and manipulation of animation parameters and data.
 * The JLabels holding the conc./number value are stored in an array 'compoundValueLabels'
 * and the labels holding the reactant names can be accessed via the list 'compoundNameLabels'.
 * The 'indices' array is simply an index array to quickly access the compound value labels
 * for displaying data in the simulation.
 * Animation modes etc. are handled here via registered event listeners.
 */
public class SimParameterPanel extends JPanel implements SimColors {
  
  /**
   * Flipped by the "Toggle number format style" popup item; when true, value labels show values
   * reformatted with the pattern 0.##E0 instead of the raw data strings.
   */
  private boolean scientificNumberFormatOn = false;
  
  private Color backgroundColor = SimColors.ivory;

  /**
   * Parallel arrays in alphabetical order: entry i of the value labels belongs to the name at
   * entry i of the name labels, so label positions are sorted positions and not data positions.
   */
  private JLabel[] compoundValueLabels;
  private JLabel[] compoundNameLabels;
  private JLabel timeLabel = Utils.createValueLabel("0.0");
  private JLabel periodLabel;
  private JLabel absoluteTimeLabel;

  private JComboBox intervalBox;
  private JComboBox sizeScaleBox;
  private JPanel timePanel1, timePanel2;
  private JPanel compoundPanel;
  private JToolBar toolbar;

  /**
   * Permutation from data order to sorted label order: indices[i] is the label position for the
   * i-th name as it was passed in, and it is used whenever a value array in data order is written
   * to the labels.
   */
  private int[] indices;
  private SimViewer parent;

  private JRadioButton sizeButton;
  private JRadioButton colorButton;
  private JRadioButton equiButton;
  private JRadioButton scaledButton;
  private JRadioButton individualButton;
  private JRadioButton globalButton;
  private JComboBox sizeBox;

  // duration field and its last caret position
  private JTextField durationField;
  /**
   * Last caret offset seen by the caret listener; a change from it is taken as the user starting
   * to edit the duration field.
   */
  private int caretPos;

  // introducing the event stuff :
  private SimulationStepEventProcessor ssep = new SimulationStepEventProcessor();
  /**
   * Each processor keeps its own listener list; the panel only calls the processors, and the
   * registration methods further down add or remove listeners on them.
   */
  private StartStopEventProcessor stpro = new StartStopEventProcessor();
  private RewindEventProcessor rep = new RewindEventProcessor();
  private ModeChangedEventProcessor mcep = new ModeChangedEventProcessor();
  private GraphChangedEventProcessor gcep = new GraphChangedEventProcessor();

  // the local file separator
  private static String sep = System.getProperty("file.separator");

  // icon images
  private static ImageIcon activeStartIcon;
  /**
   * Static, so every instance shares one icon set, and each construction reloads and overwrites it
   * in initIcons.
   */
  private static ImageIcon activeStopIcon;
  private static ImageIcon activeNextIcon;
  private static ImageIcon activePreviousIcon;
  private static ImageIcon activeRewindIcon;
  private static ImageIcon passiveStartIcon;
  private static ImageIcon passiveStopIcon;
  private static ImageIcon passiveNextIcon;
  private static ImageIcon passivePreviousIcon;
  private static ImageIcon passiveRewindIcon;

  /**
   * Fixed slot order used by every enable/disable routine: 0 rewind, 1 back, 2 start, 3 stop, 4
   * next.
   */
  private JButton[] toolBarButtons = new JButton[5];
  /**
   * Reference to this panel for use as the event source inside anonymous and inner listeners,
   * where a bare this would mean the listener.
   */
  private SimParameterPanel thisPanel;

  // some data structures
  private HashMap colorLabelMap;
  /**
   * Both maps are keyed by compound name and filled together in createCompoundPanel, so they
   * always hold the same keys; a name that appears twice keeps only the last row's label and
   * checkbox.
   */
  private HashMap checkBoxMap;

  // the listeners
  private ColorLabelListener colorLabelListener = new ColorLabelListener(this);
  /**
   * One shared instance of each listener serves every row, and the row is found from the event
   * source's parent, so no per-row state is needed.
   */
  private ReactantItemListener reactantItemListener = new ReactantItemListener();
  // and the tb buttons' listeners
  private ActionListener rewindListener,stopListener,startListener,nextListener,backListener;
  /**
   * Built in initPanel from SimSummaryInfo.totalTime, so that value must be set before the panel
   * is constructed.
   */
  private SimSlider slider;
  private JPopupMenu compoundPopup;

  // cached class object used for resource lookup
  static Class simParameterPanelClass;

  /**
   * Constructor: does nothing except init'ing icons + panel
   */
  public SimParameterPanel() {
    // With no compound names, compoundNameLabels stays null, so initPanel builds no compound rows
    // and leaves both maps null; isEmpty then reports true.
    thisPanel = this;
    initIcons();
    initPanel(false);
  }

  /**
   * Constructor.
   * The Node array input goes into an external sorting method.
   * This sorts (alphabet.) is used for displaying the reactant names and values correctly
   * in the compound panel.
   */
  public SimParameterPanel(Node[] nodes, SimViewer parent, boolean animationEnabled) {
    // Node names are extracted and then handled exactly like the String[] constructor, so rows
    // follow sorted name order and not node order.
    thisPanel = this;
    this.parent = parent;
    initIcons();
    initCompoundLabels(nodes);
    initPanel(animationEnabled);
  }

  /**
   * Constructor called when data is read in from file.
   * The array of the reactant names of the current data set is sorted alphabetically and then
   * used for displaying the respective values correctly in the compound panel.
   * The SimSliderClass is constructed from the total time covered by the data.
   */
  public SimParameterPanel(String[] reactNames, SimViewer parent, boolean animationEnabled) {
    thisPanel = this;
    this.parent = parent;
    initIcons();
    initCompoundLabels(reactNames);
    initPanel(animationEnabled);
  }

  /**
   * Sets the text of the compound value label at the given index.
   */
  public void updateCompoundLabelValues(int index, double datapoint) {
    // The index is a sorted label position and is used directly, not through indices, so callers
    // holding data-order positions must map them first.
    compoundValueLabels[index].setText(String.valueOf(datapoint));
  }

  /**
   * Copies only the names; duplicate node names produce duplicate rows.
   */
  private void initCompoundLabels(Node[] nodes) {
    String[] nodeNames = new String[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      nodeNames[i] = nodes[i].getName();
    }
    initCompoundLabels(nodeNames);
  }

  private void initCompoundLabels(String[] compoundNames) {
    // create value and name labels used in the animation panel : values are initialized with "0.0",
    // names are the alphabetically sorted compound names
    compoundValueLabels = new JLabel[compoundNames.length];
    compoundNameLabels = new JLabel[compoundNames.length];

    // Sorting also fills indices, so labels are created here in sorted order and never in input
    // order.
    String[] sortedNames = sortCompoundsAlphabetically(compoundNames);
    for (int i = 0; i < sortedNames.length; i++) {
      compoundValueLabels[i] = Utils.createValueLabel("0.0");
      compoundNameLabels[i] = Utils.createNameLabel(sortedNames[i]);
    }
  }

  /**
   * Copies the names into a list, sorts them with natural String order (case-sensitive, uppercase
   * before lowercase), and then records, for each original name, where it landed. Example:
   * {"B","A","C"} sorts to {"A","B","C"} and gives indices {1,0,2}.
   */
  private String[] sortCompoundsAlphabetically(String[] reactNames) {
    LinkedList l = new LinkedList();
    for (int i = 0; i < reactNames.length; i++) {
      l.add(reactNames[i]);
    }

    Collections.sort(l);

    String[] sortedStrings = new String[reactNames.length];
    Iterator iter = l.iterator();

    int index = 0;
    while (iter.hasNext()) {
      sortedStrings[index] = (String) iter.next();
      index++;
    }

    // Each name is located by linear search, so building this takes quadratic time in the number
    // of names; with duplicates, both copies map to the first matching position.
    indices = new int[reactNames.length];
    for (int i = 0; i < reactNames.length; i++) {
      int n = findPosOfNameInArray(reactNames[i],sortedStrings);
      indices[i] = n;
    }

    return sortedStrings;
  }

  /**
   * Returns the first matching position, or names.length when the name is absent.
   */
  private int findPosOfNameInArray(String name, String[] names) {
    int n = 0;
    boolean b = false;
    while (n < names.length && !b) {
      if (names[n].equals(name)) {
        b = true;
      } else {
        n++;
      }
    }
    return n;
  }

  /**
   * Adds the children in a fixed order that later code depends on: 0 header, 1 compound scroll
   * pane, 2 filler, 3 header, 4 absolute time, 5 frame rate panel, 6 scheduling, 7 mapping, 8 node
   * scaling, 9 filler, 10 header, 11 filler, 12 "Time (sec):" label, 13 slider, 14 filler, 15
   * toolbar, 16 filler.
   */
  private void initPanel(boolean animationEnabled) {
    // define JPanel layout
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

    // create the compound panel
    add(Utils.createHeaderLabel("  "+"Simulation Data"+"  "));

    compoundPanel = new JPanel();
    BoxLayout bl = new BoxLayout(compoundPanel,BoxLayout.Y_AXIS);
    compoundPanel.setLayout(bl);

    // create the time displaying panel
    JLabel timeNameLabel = Utils.createBoldNameLabel("Time:");
    JPanel timePanel = createCompoundPanel(timeNameLabel,timeLabel,false);
    compoundPanel.add(timePanel);

    // Stays 0 when there are no compound rows, so the preferred height falls back to the 520 base.
    int nSims = 0;
    // create the reactant names/values panel
    if (compoundNameLabels != null) {
      // Replaces the global set of animated compound names on every construction;
      // createCompoundPanel then adds each name that exists in the current graph.
      SimParameters.animatedCompounds = new HashSet(compoundNameLabels.length);
      colorLabelMap = new HashMap(2*compoundNameLabels.length);
      checkBoxMap = new HashMap(2*compoundNameLabels.length);

      for (int i = 0; i < compoundNameLabels.length; i++) {
        compoundPanel.add( createCompoundPanel(compoundNameLabels[i],compoundValueLabels[i],true) );
      }
      // Adds 25 pixels of preferred height per compound row; for example, 8 compounds give 200.
      nSims = 25 * compoundNameLabels.length;
    }

    // construct the scrollable compound panel
    JScrollPane scrollPane = new JScrollPane(compoundPanel);
    Font menuFont = SimColors.menuFont;
    
    CompoundPopupListener compoundPopupListener = new CompoundPopupListener();
    
    compoundPopup = new JPopupMenu();
    JMenuItem selectItem = new JMenuItem("Select all compounds");
    selectItem.setFont(menuFont);
    selectItem.addActionListener(compoundPopupListener);
    compoundPopup.add(selectItem);

    JMenuItem colorChoiceItem = new JMenuItem("Choose color for all compounds");
    colorChoiceItem.setFont(menuFont);
    colorChoiceItem.addActionListener(compoundPopupListener);
    compoundPopup.add(colorChoiceItem);

    JMenuItem scientificNumberFormatItem = new JMenuItem("Toggle number format style");
    scientificNumberFormatItem.setFont(menuFont);
    scientificNumberFormatItem.addActionListener(compoundPopupListener);
    compoundPopup.add(scientificNumberFormatItem);
    
    // The popup opens from a right-click anywhere on the compound list, not on an individual row.
    compoundPanel.addMouseListener( new CompoundPanelListener(this));
    
    scrollPane.setViewportView(compoundPanel);
    add(scrollPane);

    // create simulation parameters panel
    add(Utils.createSpaceFiller());
    add(Utils.createHeaderLabel("  "+"Simulation Parameters"+"  "));
    add(createAbsoluteTimeParameterPanel());
    // The speed panel is built and stored in timePanel1 but not added here, so slot 5 holds the
    // frame rate panel until scaled scheduling swaps the speed panel in.
    createSimulationSpeedPanel();
    add(createIntervalParameterPanel());
    add(createSimulationScheduleParameterPanel());
    add(createSimulationModeParameterPanel());
    add(createSimulationNodeScalingPanel());

    // create time slider panel
    add(Utils.createSpaceFiller());
    add(Utils.createHeaderLabel("  "+"Animation Control"+"  "));
    add(Utils.createSpaceFiller());
    add(new JLabel("Time (sec):"));
    slider = new SimSlider(SimSummaryInfo.totalTime);
    add(slider);
    add(Utils.createSpaceFiller());

    // create toolbar panel
    toolbar = createToolbar();
    // Both toolbars are built. When animation is disabled, createEmptyToolbar overwrites
    // toolBarButtons with passive buttons, and activateToolbar can later put an active toolbar
    // into this slot.
    if (animationEnabled) {
      add(toolbar);
    } else {
      add(createEmptyToolbar());
    }
    add(Utils.createSpaceFiller());

    // determine preferred frame height :
    int h = Utils.getDisplayHeight();
    // Preferred width is fixed at 240 and height is 520 plus the row allowance, capped at the
    // display height; for example, 40 compounds give 1520, which is reduced to the screen height.
    setPreferredSize(new Dimension(240,Math.min(520+nSims,h)));
  }

  // creates the compound panels :
  // adds color labels, checkboxes, the reactant name labels and value labels to a compound panel
  private JPanel createCompoundPanel(JLabel nameLabel, JLabel valueLabel, boolean addColorLabel) {
    // encapsulate TB and label
    JPanel cPanel = new JPanel();
    // Row children, in order: filler, checkbox, colour label, filler, name label, filler, value
    // label. The listeners read child 4 as the name label, so this order must not change for
    // compound rows.
    cPanel.setLayout(new BoxLayout(cPanel,BoxLayout.X_AXIS));
    cPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

    // create colored label and corresponding checkbox for the name label
	  cPanel.add(Utils.createSpaceFiller2(5,25));
	  // Only compound rows get a swatch and checkbox; the time row gets a 20-pixel filler instead,
	  // so its name label is not at child 4.
	  if (addColorLabel) {
      Node n;
      if (SimParameters.graph != null) {
        n = SimParameters.graph.getOneNodeWithGivenName(nameLabel.getText());
      } else {
        n = null;
      }
      ColorIcon ci;
      JLabel colorLabel;
      if (n != null) {
        Color currColor = n.getColor();
        ci = new ColorIcon(currColor != null ? currColor : Node.initialNodeColor,13,13);
        // A node still painted in the inactive grey is shown in the initial node colour instead,
        // so an active row never starts with a grey swatch.
        if (ci.getColor().equals(SimColors.inactiveGrey)) {
          ci = new ColorIcon(Node.initialNodeColor,13,13);
        }
        colorLabel = new JLabel(ci);
      } else {
        ci = new ColorIcon(SimColors.inactiveGrey,13,13);
        colorLabel = new JLabel(ci);
      }
      colorLabel.setToolTipText("click to change color of node(s) with this name");
      colorLabel.addMouseListener(colorLabelListener);
      colorLabelMap.put(nameLabel.getText(),colorLabel);

      JCheckBox jc = new JCheckBox();
      jc.setToolTipText("select/deselect node(s) with this name for animation");
      // A name with no node in the graph gets an unticked, disabled checkbox and a grey swatch, so
      // it can be displayed but not animated until selectCompound enables it.
      if (n != null) {
        jc.setSelected(true);
      } else {
        jc.setSelected(false);
        jc.setEnabled(false);
      }
	    jc.addItemListener( reactantItemListener);
      checkBoxMap.put(nameLabel.getText(),jc);

      cPanel.add(jc);
      // Membership in the animated set depends only on the graph containing the name, mirroring
      // the checkbox state chosen above.
      if (SimParameters.graph != null && SimParameters.graph.getNodeNames().contains(nameLabel.getText())) {
        SimParameters.animatedCompounds.add(nameLabel.getText());
      }
      cPanel.add(colorLabel);
      cPanel.add(Utils.createSpaceFiller2(5,25));
	  } else {
      cPanel.add(Utils.createSpaceFiller2(20,25));
	  }

    cPanel.add(nameLabel);
    FontMetrics f;
    f = getFontMetrics(nameLabel.getFont());

    // Pads names narrower than 50 pixels so value labels line up; for example, a 30-pixel name
    // gets a 20-pixel filler, and names of 50 pixels or more get none.
    int d = 50-f.stringWidth(nameLabel.getText());
    cPanel.add(Utils.createSpaceFiller2(Math.max(d,0),20));
    cPanel.add(valueLabel);
    return cPanel;
  }

  /** Constructor for the animation control toolbar */
  private JToolBar createToolbar() {
    // Every listener reads toolBarButtons at the time it runs, so it acts on whichever buttons are
    // stored in the array then, not necessarily on the buttons of this toolbar.
    JToolBar tb = new JToolBar();
    tb.setFloatable(false);

    JButton button = null;

    // add the rewind button
    button = new JButton(activeRewindIcon);
    button.setDisabledIcon(passiveRewindIcon);
    button.setToolTipText("Rewind");
    rewindListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toolBarButtons[0].setEnabled(false);
        toolBarButtons[1].setEnabled(false);
        toolBarButtons[2].setEnabled(true);
        toolBarButtons[3].setEnabled(false);
        toolBarButtons[4].setEnabled(true);
        // The slider is moved back to 0 before listeners learn of the rewind. updateValue moves
        // it without a time point event, so the data are not restarted twice.
        slider.updateValue(0);

        rep.rewindSignalReceived(new RewindEvent(thisPanel));
      }
    };
    button.addActionListener(rewindListener);
    button.setEnabled(false);
    tb.add(button);
    toolBarButtons[0] = button;

    // add the backward button
    button = new JButton(activePreviousIcon);
    button.setDisabledIcon(passivePreviousIcon);
    button.setToolTipText("Show previous simulation step");
    backListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // When the queue's current index is 1 before stepping back, the back button is disabled;
        // radio buttons are re-enabled because stepping leaves any running playback.
        if (ControllerDataQueue.getCurrentIndex() == 1) {
          toolBarButtons[1].setEnabled(false);
        }
        toolBarButtons[0].setEnabled(true);
        toolBarButtons[2].setEnabled(true);
        toolBarButtons[4].setEnabled(true);
        enableRadioButtons();
        ssep.performSimulationStep(new SimulationStepEvent(thisPanel, false));
      }
    };
    button.addActionListener(backListener);
    button.setEnabled(false);
    tb.add(button);
    toolBarButtons[1] = button;

    // add the start button
    button = new JButton(activeStartIcon);
    button.setDisabledIcon(passiveStartIcon);
    button.setToolTipText("Start simulation");
    // Locks every control that could change the mapping while playing (the toolbar except stop,
    // the slider, the mode radio buttons, the size measure box, zoom and node size bounds), then
    // signals start with true.
    startListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toolBarButtons[0].setEnabled(false);
        toolBarButtons[1].setEnabled(false);
        toolBarButtons[2].setEnabled(false);
        toolBarButtons[3].setEnabled(true);
        toolBarButtons[4].setEnabled(false);
        slider.setEnabled(false);
        disableRadioButtons();
        sizeScaleBox.setEnabled(false);
        parent.disableZoom();
        parent.disableNodeSizeMinMax();
        if (SimParameters.LEAVE_OUT_STEPS) {
          SimScheduler.resetLeaveOutCounter();
        }
        stpro.startStopSignalReceived(new StartStopEvent(thisPanel,true));
      }
    };
    button.addActionListener(startListener);
    button.setEnabled(true);
    tb.add(button);
    toolBarButtons[2] = button;

    // add the stop button
    button = new JButton(activeStopIcon);
    button.setDisabledIcon(passiveStopIcon);
    button.setToolTipText("Stop simulation");
    // Restores the controls that start locked, prints and resets the performance summary, and
    // signals stop with false; the size measure box is re-enabled only after the signal is sent.
    stopListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toolBarButtons[0].setEnabled(true);
        toolBarButtons[1].setEnabled(true);
        toolBarButtons[2].setEnabled(true);
        toolBarButtons[3].setEnabled(false);
        toolBarButtons[4].setEnabled(true);
        slider.setEnabled(true);
        enableRadioButtons();
        parent.enableZoom();
        parent.enableNodeSizeMinMax();
        if (SimParameters.LEAVE_OUT_STEPS) {
          SimScheduler.printLeaveOutSummary();
        }
        PerformanceTestClass.printOutSummary();
        PerformanceTestClass.reinit();
        stpro.startStopSignalReceived(new StartStopEvent(thisPanel,false));
        sizeScaleBox.setEnabled(true);
      }
    };
    button.addActionListener(stopListener);
    button.setEnabled(false);
    tb.add(button);
    toolBarButtons[3] = button;

    // add the forward button
    button = new JButton(activeNextIcon);
    button.setDisabledIcon(passiveNextIcon);
    button.setToolTipText("Show next simulation step");
    // Enables rewind and back because any forward step leaves time zero; the step event is sent
    // before the radio buttons are re-enabled.
    nextListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toolBarButtons[0].setEnabled(true);
        toolBarButtons[1].setEnabled(true);
        ssep.performSimulationStep(new SimulationStepEvent(thisPanel, true));
        enableRadioButtons();
      }
    };
    button.addActionListener(nextListener);
    button.setEnabled(true);
    tb.add(button);
    toolBarButtons[4] = button;

    tb.setAlignmentX(JToolBar.LEFT_ALIGNMENT);
    return tb;
  }

  /**
   * Passive buttons have no listeners and only the passive icons, so clicks do nothing; they
   * remain enabled, which is Swing's default.
   */
  private JToolBar createEmptyToolbar() {
   JToolBar tb = new JToolBar();
   tb.setFloatable(false);

   JButton button = null;

   // add the rewind button
   button = new JButton(passiveRewindIcon);
   button.setToolTipText("Rewind");
   tb.add(button);
   toolBarButtons[0] = button;

   // add the backward button
   button = new JButton(passivePreviousIcon);
   button.setToolTipText("Show previous simulation step");
   tb.add(button);
   toolBarButtons[1] = button;

   // add the start button
   button = new JButton(passiveStartIcon);
   button.setToolTipText("Start simulation");
   tb.add(button);
   toolBarButtons[2] = button;

   // add the stop button
   button = new JButton(passiveStopIcon);
   tb.add(button);
   toolBarButtons[3] = button;

   // add the forward button
   button = new JButton(passiveNextIcon);
   button.setToolTipText("Show next simulation step");
   tb.add(button);
   toolBarButtons[4] = button;

   tb.setAlignmentX(JToolBar.LEFT_ALIGNMENT);
   return tb;
  }

  // just replace the passive by an active toolbar
  public void activateToolbar() {
    // Child 15 is the toolbar slot in the order built by initPanel (see the list there); adding or
    // removing any earlier child in initPanel shifts this index.
    int componentsToRemove = 15;
    remove( getComponents()[componentsToRemove]);
    add(createToolbar(),componentsToRemove);
  }

  private JPanel createAbsoluteTimeParameterPanel() {
    JPanel edtPanel = new JPanel();
	  edtPanel.setLayout(new BoxLayout(edtPanel,BoxLayout.X_AXIS));
	  edtPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    edtPanel.add(Utils.createSpaceFiller2(5,25));

    // Shows SimSummaryInfo.totalTime as it was at construction; the label is not updated
    // afterwards.
    absoluteTimeLabel = Utils.createNameLabel("Real Simulation Time (sec) : "+SimSummaryInfo.totalTime);
    edtPanel.setToolTipText("time covered by simulation data file");
    edtPanel.add(absoluteTimeLabel);

    edtPanel.setMinimumSize(new Dimension(240,25));
    return edtPanel;
  }

  // panel with the frame rate selection : the timer interval is 1000 ms divided by the chosen number
  private JPanel createIntervalParameterPanel() {
    JPanel edtPanel = new JPanel();
	  edtPanel.setLayout(new BoxLayout(edtPanel,BoxLayout.X_AXIS));
	  edtPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    edtPanel.add(Utils.createSpaceFiller2(5,25));

    periodLabel = Utils.createNameLabel("Frame rate (k frames / sec) :");
    edtPanel.setToolTipText("Number of shown simulation time steps per second");
    String[] temp = {"1","2","5","10","20"};
    intervalBox = new JComboBox(temp);
    intervalBox.setSelectedIndex(3);

    // Makes the scheduler's interval match the preselected item "10" (index 3), so the starting
    // state is 1000/10 = 100 ms per frame.
    SimScheduler.setTimerInterval( 1000 / Integer.parseInt(temp[3]) );
    intervalBox.setFont(new Font(null,Font.PLAIN,12));
    intervalBox.setMaximumSize(new Dimension(80,20));
    intervalBox.setForeground(SimColors.textFieldForeground);
    intervalBox.setBackground(SimColors.textFieldBackground);
    intervalBox.addActionListener( new IntervalBoxListener());

    edtPanel.add(periodLabel);
    edtPanel.add(Utils.createSpaceFiller2(10,25));
    edtPanel.add(intervalBox);
    edtPanel.add(Utils.createSpaceFiller2(10,25));

    timePanel2 = edtPanel;
    return edtPanel;
  }

  /**
   * The panel is returned but the caller drops the return value; it is used only through
   * timePanel1, which ScheduleListener inserts at slot 5.
   */
  private JPanel createSimulationSpeedPanel() {
    JPanel edtPanel = new JPanel();
	  edtPanel.setLayout(new BoxLayout(edtPanel,BoxLayout.X_AXIS));
	  edtPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    edtPanel.add(Utils.createSpaceFiller2(5,25));

    periodLabel = Utils.createNameLabel("Speed:");
    edtPanel.setToolTipText("change speed of animation");

    edtPanel.add(periodLabel);
    edtPanel.add(Utils.createSpaceFiller2(10,25));
    edtPanel.add(new ScaleSlider());
    edtPanel.add(Utils.createSpaceFiller2(10,25));

    timePanel1 = edtPanel;
    return edtPanel;
  }

  /**
   * Panel that allows the choice between data point equidistant or scaled : two mutually exclusive radiobuttons
   */
  private JPanel createSimulationScheduleParameterPanel() {
    // Create the radio buttons
    equiButton = new JRadioButton("Equidistant");
    equiButton.setActionCommand("equidistant");
    equiButton.setForeground(SimColors.NavyBlue);
	  equiButton.setSelected(true);
    scaledButton = new JRadioButton("Scaled");
    scaledButton.setForeground(SimColors.NavyBlue);
  	scaledButton.setActionCommand("scaled");

    // Group the radio buttons.
    ButtonGroup schedGroup = new ButtonGroup();
    schedGroup.add(equiButton);
    schedGroup.add(scaledButton);

    // Register a listener for the radio buttons.
    ScheduleListener schedListener = new ScheduleListener();
    equiButton.addActionListener(schedListener);
    scaledButton.addActionListener(schedListener);

    JPanel boxPanel = new JPanel();
    boxPanel.setLayout(new BoxLayout(boxPanel,BoxLayout.Y_AXIS));
    boxPanel.add(equiButton);
    boxPanel.add(scaledButton);

    JPanel returnPanel = Utils.createLabelledPanel(Utils.createNameLabel("Scheduling Mode"), boxPanel,0.42f, 23);
    returnPanel.setToolTipText("distance in time by which the data sets are scheduled");
    returnPanel.setPreferredSize(new Dimension(240,65));
    return returnPanel;
  }

  /**
   * Panel that allows the choice between size and color mode for animator : two mutually exclusive radiobuttons
   */
  private JPanel createSimulationModeParameterPanel() {
    // Create the radio buttons
    sizeButton = new JRadioButton("Size");
    sizeButton.setActionCommand("size");
    sizeButton.setForeground(SimColors.NavyBlue);
	  sizeButton.setSelected(true);
    colorButton = new JRadioButton("Color");
    colorButton.setForeground(SimColors.NavyBlue);
  	colorButton.setActionCommand("color");

    // Group the radio buttons.
    ButtonGroup modeGroup = new ButtonGroup();
    modeGroup.add(sizeButton);
    modeGroup.add(colorButton);

    // Register a listener for the radio buttons.
    ModeListener modeListener = new ModeListener();
    sizeButton.addActionListener(modeListener);
    colorButton.addActionListener(modeListener);

    JPanel boxPanel = new JPanel();
    boxPanel.setLayout(new BoxLayout(boxPanel,BoxLayout.Y_AXIS));
    boxPanel.add(sizeButton);
    boxPanel.add(colorButton);

    JPanel boxPanel2 = new JPanel();
    boxPanel2.add(boxPanel);
    // The size measure box (diameter or area) sits beside the size/color buttons and is enabled
    // only while size mapping is chosen.
    sizeScaleBox = createSizeScaleBox();
    sizeScaleBox.addActionListener( new SizeScaleListener() );
    boxPanel2.add(sizeScaleBox);
    boxPanel2.setLayout(new BoxLayout(boxPanel2,BoxLayout.X_AXIS));
    sizeScaleBox.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    boxPanel.setAlignmentY(0.1f);

    JPanel returnPanel = Utils.createLabelledPanel(Utils.createNameLabel("Mapping Mode"), boxPanel2,0.42f, 34);
    returnPanel.setToolTipText("mapping of concentration/number of  elements onto the node appearance");
    returnPanel.setPreferredSize(new Dimension(240,65));
    return returnPanel;
  }

  /**
   * Panel that allows the choice between node individual/global scaling mode for animator : two mutually exclusive radiobuttons
   */
  private JPanel createSimulationNodeScalingPanel() {
    // Create the radio buttons
    individualButton = new JRadioButton("Individual");
    individualButton.setActionCommand("indi");
    individualButton.setForeground(SimColors.NavyBlue);
	  individualButton.setSelected(true);
    globalButton = new JRadioButton("Global");
    globalButton.setForeground(SimColors.NavyBlue);
  	globalButton.setActionCommand("global");

    // Group the radio buttons.
    ButtonGroup modeGroup = new ButtonGroup();
    modeGroup.add(individualButton);
    modeGroup.add(globalButton);

    // Register a listener for the radio buttons.
    NodeScaleListener modeListener = new NodeScaleListener();
    individualButton.addActionListener(modeListener);
    globalButton.addActionListener(modeListener);

    JPanel boxPanel = new JPanel();
    boxPanel.setLayout(new BoxLayout(boxPanel,BoxLayout.Y_AXIS));
    boxPanel.add(individualButton);
    boxPanel.add(globalButton);

    JPanel returnPanel = Utils.createLabelledPanel(Utils.createNameLabel("Node Scaling Mode"), boxPanel,0.42f, 10);
    returnPanel.setToolTipText("scaling of node sizes/colors wrt. maximum "
                                                  +" of each node individually or global maximum");
    returnPanel.setPreferredSize(new Dimension(240,65));
    return returnPanel;
  }

  /**
   * Updates the compound values from the passed string array.
   */
  public long updateValueLabels(String[] dataPoints) {
    // timing is system time here

    DecimalFormat df = new DecimalFormat("0.##E0");
    StringBuffer sb = new StringBuffer();
    FieldPosition fp = new FieldPosition(0);

    // Each value is parsed as a double and reformatted; for example, "12345.6" becomes "1.23E4".
    // Values that do not parse as numbers throw NumberFormatException.
    if (scientificNumberFormatOn) {
      for (int i = 0; i < compoundValueLabels.length; i++) {
        // do conversion to floating pt. number
        sb = df.format(Double.parseDouble(dataPoints[i]),sb,fp);
        compoundValueLabels[indices[i]].setText(sb.toString());
        sb = new StringBuffer();
      }
    } else {
      for (int i = 0; i < compoundValueLabels.length; i++) {
        // Raw strings are copied through the permutation; for example, with indices {1,0,2},
        // dataPoints[0] lands on label 1.
        compoundValueLabels[indices[i]].setText(dataPoints[i]);
      }      
    }
    
    // return system time (ms)
    return (System.currentTimeMillis());
  }

  /**
   * Reformats the values already on screen without waiting for the next data point, in whichever
   * style the flag now selects.
   */
  private void recreateValueLabels() {
    DecimalFormat df = new DecimalFormat("0.##E0");
    StringBuffer sb = new StringBuffer();
    FieldPosition fp = new FieldPosition(0);

    if (scientificNumberFormatOn) {
      for (int i = 0; i < compoundValueLabels.length; i++) {
        // do conversion to floating pt. number
        sb = df.format(Double.parseDouble(compoundValueLabels[indices[i]].getText()),sb,fp);
        compoundValueLabels[indices[i]].setText(sb.toString());
        sb = new StringBuffer();
      }
    } else {
      // Switching back to plain style cannot recover digits from the scientific text, so the
      // current names (slot 1) and values (slot 3) are re-read from ControllerDataQueue and
      // matched by name.
      String[] labels = (String[])ControllerDataQueue.getCurrent(1);
      String[] vals = (String[])ControllerDataQueue.getCurrent(3);
      
      for (int i = 0; i < compoundValueLabels.length; i++) {
        int index = findPosOfCompoundInArray(compoundNameLabels[i].getText(),labels);
        compoundValueLabels[i].setText(vals[index]);
      }
    }
  }
  
  /**
   * Returns names.length when the compound is not in the array.
   */
  private int findPosOfCompoundInArray(String compound, String[] names) {
    int j;
    for (j = 0; j < names.length; j++) {
      if (names[j].equals(compound)) break;
    }
    return j;
  }

  /**
   * Updates the absolute time indicator.
   */
  public void updateTime(double time) {
    // time is data time
    timeLabel.setText( String.valueOf(time));
    // Moves the slider the same way rewind does, so displaying data time does not fire time point
    // events back into the data source.
    slider.updateValue(time);
  }

  /**
   * Get simulation time.
   */
  public String getCurrentTime() {
    return timeLabel.getText();
  }

  /**
   * Enables the start and next buttons only.
   */
  public void enableStart() {
    toolBarButtons[0].setEnabled(false);
    toolBarButtons[1].setEnabled(false);
    toolBarButtons[2].setEnabled(true);
    toolBarButtons[3].setEnabled(false);
    toolBarButtons[4].setEnabled(true);
  }

  /**
   * Disable buttons.
   */
  public void disableButtons() {
    toolBarButtons[0].setEnabled(false);
    toolBarButtons[1].setEnabled(false);
    toolBarButtons[2].setEnabled(false);
    toolBarButtons[3].setEnabled(false);
    toolBarButtons[4].setEnabled(false);
  }

  /**
   * Disables start, stop and next buttons and re-enables the remaining controls.
   */
  public void endOfSimulationReached() {
    // Leaves only rewind and back usable at the end; the size measure box is re-enabled only in
    // size mapping mode (nodeMappingMode 0), consistent with ModeListener.
    toolBarButtons[0].setEnabled(true);
    toolBarButtons[1].setEnabled(true);
    toolBarButtons[2].setEnabled(false);
    toolBarButtons[3].setEnabled(false);
    toolBarButtons[4].setEnabled(false);
    enableRadioButtons();
    parent.enableZoom();
    parent.enableNodeSizeMinMax();
    slider.setEnabled(true);
    sizeScaleBox.setEnabled(SimParameters.nodeMappingMode == 0);
  }

  /**
   * The registration methods that follow only add to or remove from the matching processor; the
   * panel fires events from its toolbar and mode listeners.
   */
  public void addSimulationStepEventListener(SimulationStepEventListener sl) {
    ssep.add(sl);
  }

  public void removeSimulationStepEventListener(SimulationStepEventListener sl) {
    ssep.remove(sl);
  }

  public void addStartStopEventListener(StartStopEventListener sl) {
    stpro.add(sl);
  }

  public void removeStartStopEventListener(StartStopEventListener sl) {
    stpro.remove(sl);
  }

  public void addRewindEventListener(RewindEventListener sl) {
    rep.add(sl);
  }

  public void removeRewindEventListener(RewindEventListener sl) {
    rep.remove(sl);
  }

  public void addModeChangedEventListener(ModeChangedEventListener ml) {
    mcep.add(ml);
  }

  public void removeModeChangedEventListener(ModeChangedEventListener ml) {
    mcep.remove(ml);
  }

  public void addGraphChangedEventListener(GraphChangedEventListener gl) {
    gcep.add(gl);
  }

  public void removeGraphChangedEventListener(GraphChangedEventListener gl) {
    gcep.remove(gl);
  }

  /**
   * add time point event listener to slider: notified when slider has been moved
   * @param tl is the corresponding listener
   */
  public void addTimePointEventListener(TimePointEventListener tl) {
    // The slider owns the time point listener list; the panel only forwards registrations to it.
    slider.addTimePointEventListener(tl);
  }

  /**
   * remove time point event listener from slider
   */
  public void removeTimePointEventListener(TimePointEventListener tl) {
    slider.removeTimePointEventListener(tl);
  }

  /**
   * Both getters read the static SimParameters values, so they reflect changes made by any
   * instance or by setModes.
   */
  public int getMode() {
    return SimParameters.nodeMappingMode;
  }

  public int getSchedulingMode() {
    return SimParameters.schedulingMode;
  }

  /**
   * Covers all six mode radio buttons; the size measure box is handled separately by its callers.
   */
  private void enableRadioButtons() {
    sizeButton.setEnabled(true);
    colorButton.setEnabled(true);
    equiButton.setEnabled(true);
    scaledButton.setEnabled(true);
    globalButton.setEnabled(true);
    individualButton.setEnabled(true);
  }

  private void disableRadioButtons() {
    sizeButton.setEnabled(false);
    colorButton.setEnabled(false);
    equiButton.setEnabled(false);
    scaledButton.setEnabled(false);
    globalButton.setEnabled(false);
    individualButton.setEnabled(false);
  }

  public void disablePreviousButton() {
  }

  /**
   * Helper method to set the color labels upon mode change: to the current node colors
   * (check true) or to gray (check false).
   */
  private void setDataColorLabels(boolean check) {

  // .. or enable color switch if node selected
    Iterator it = colorLabelMap.entrySet().iterator();
    // With check true, a swatch shows the node's current colour only when the compound is animated
    // and otherwise shows grey; removing the listener before adding it keeps exactly one copy
    // attached to each label.
    while (it.hasNext()) {
      Map.Entry m = (Map.Entry) it.next();
      JLabel l = (JLabel) m.getValue();
      String name = (String)m.getKey();
      if (check) {
        Node node = SimParameters.graph.getOneNodeWithGivenName(name);
        if (node != null && SimParameters.animatedCompounds.contains(node.getName())) {
          l.setIcon( new ColorIcon(node.getCurrentColor(),13,13));
        } else {
          l.setIcon( new ColorIcon(SimColors.inactiveGrey,13,13));
        }
        l.removeMouseListener(colorLabelListener);
        l.addMouseListener( colorLabelListener);
      } else {
        // In colour mode every swatch turns grey and loses its click listener, so colours cannot
        // be picked while node colour encodes values.
        l.setIcon( new ColorIcon(SimColors.inactiveGrey,13,13));
        l.removeMouseListener(colorLabelListener);
      }
    }
  }

  /**
   * Uses whether the stop button is enabled as the sign that playback is running, and then runs
   * the same code as a click on it.
   */
  public void stopAnimation() {
    if (stopListener != null && toolBarButtons[3].isEnabled())
      stopListener.actionPerformed( new ActionEvent(toolBarButtons[3], 1, "Stop"));
  }

  // helper method to update the button states to time = current time.
  public void updateButtons( double currTime ) {
    // The comparisons use exact double equality, so a time close to but not equal to totalTime
    // falls into the middle case, where everything except stop is enabled.
    if (currTime == 0) {
      enableStart();
    } else if (currTime == SimSummaryInfo.totalTime) {
      endOfSimulationReached();
    } else {
      toolBarButtons[0].setEnabled(true);
      toolBarButtons[1].setEnabled(true);
      toolBarButtons[2].setEnabled(true);
      toolBarButtons[3].setEnabled(false);
      toolBarButtons[4].setEnabled(true);
      enableRadioButtons();
      parent.enableZoom();
      parent.enableNodeSizeMinMax();
      slider.setEnabled(true);
    }
  }

  // images handling stuff :
  private void initIcons() {
    // Decides by whether simBaseDir ends in ".jar": a jar is scanned entry by entry, and otherwise
    // the images are read from a directory tree below the base directory.
    if (".jar".equals( SimController.simBaseDir.substring(SimController.simBaseDir.length()-4))) {
      // it's a jar file

      // the entry
      JarEntry entry = null;

      // find the entries of interest
      Vector wantedEntries = new Vector(10);
      // Each name's position in this vector is the switch case that stores it: 0 to 4 are the
      // active icons and 5 to 9 the passive ones.
      wantedEntries.add("start-small.gif");
      wantedEntries.add("stop-small.gif");
      wantedEntries.add("next-small.gif");
      wantedEntries.add("previous-small.gif");
      wantedEntries.add("rewind-small.gif");

      wantedEntries.add("start-small-passive.gif");
      wantedEntries.add("stop-small-passive.gif");
      wantedEntries.add("next-small-passive.gif");
      wantedEntries.add("previous-small-passive.gif");
      wantedEntries.add("rewind-small-passive.gif");
      
      JarInputStream jin = null;
      int index;
      try {
        jin = new JarInputStream( new FileInputStream(SimController.simBaseDir));
        if (jin != null) {
          // Each entry is matched only by its last path segment, so a file of the same name in any
          // folder of the jar is accepted, and a later match overwrites an earlier one.
          while ((entry = jin.getNextJarEntry()) != null) {
            String name = entry.getName();
            // jar entry names always use '/' as separator
            name = name.substring( name.lastIndexOf('/')+1);
            // Active icons are loaded through the class loader by resource name, while passive
            // icons are read from the bytes of the current entry of the stream.
            if ( (index = wantedEntries.indexOf(name)) != -1) {
              switch (index) {
                case 0: activeStartIcon = loadImageFromJarFile("start-small.gif");
                        break;
                case 1: activeStopIcon = loadImageFromJarFile("stop-small.gif");
                        break;
                case 2: activeNextIcon = loadImageFromJarFile("next-small.gif"); break;
                case 3: activePreviousIcon = loadImageFromJarFile("previous-small.gif"); break;
                case 4: activeRewindIcon = loadImageFromJarFile("rewind-small.gif"); break;

                case 5: passiveStartIcon = loadImageFromJarFile( jin, entry); break;
                case 6: passiveStopIcon = loadImageFromJarFile( jin, entry); break;
                case 7: passiveNextIcon = loadImageFromJarFile( jin, entry); break;
                case 8: passivePreviousIcon = loadImageFromJarFile( jin, entry);  break;
                case 9: passiveRewindIcon = loadImageFromJarFile( jin, entry); break;
                default: break;
              }
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (jin != null) {
          try {
            jin.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      activeStartIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"start-small.gif");
      activeStopIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"stop-small.gif");
      activeNextIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"next-small.gif");
      activePreviousIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"previous-small.gif");
      activeRewindIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"rewind-small.gif");

      passiveStartIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"start-small-passive.gif");
      passiveStopIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"stop-small-passive.gif");
      passiveNextIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"next-small-passive.gif");
      passivePreviousIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"previous-small-passive.gif");
      passiveRewindIcon = new ImageIcon(SimController.simBaseDir+sep+"org"+sep+"lorvenia"+sep+"simulation"+sep+"images"+sep+"rewind-small-passive.gif");
    }
  }

  /**
   * JarInputStream.read returns -1 at the end of the current entry, so this loop reads exactly one
   * entry, 256 bytes at a time, and leaves the stream at the next one.
   */
  private ImageIcon loadImageFromJarFile( JarInputStream jin, JarEntry entry) throws IOException {
    // read the whole current entry
    ByteArrayOutputStream results = new ByteArrayOutputStream();
    byte[] buffer = new byte[256];
    int size;
    while ((size = jin.read( buffer, 0, 256)) != -1) {
      results.write( buffer, 0, size);
    }
    return new ImageIcon(results.toByteArray());
  }

  /**
   * Caches the class object in a static field on first use; the relative name "images/..."
   * resolves against the package folder org/lorvenia/simulation.
   */
  private ImageIcon loadImageFromJarFile( String path) {
    URL url = (simParameterPanelClass != null 
                    ? simParameterPanelClass 
                    : (simParameterPanelClass = classForName("org.lorvenia.simulation.SimParameterPanel") )
              )
                  .getResource( "images/"+path);
    // ImageIcon waits for the image to finish loading, so the icon is ready when it is returned.
    Image image = Toolkit.getDefaultToolkit().getImage(url);
    return new ImageIcon(image);
  }

  /**
   * Starts from grey and the initial node size as defaults; if the graph has no nodes of that
   * name, the method does nothing, and neither the set nor the swatch changes.
   */
  private void updateShapeOfNodes(String name, boolean select) {
    Color col = SimColors.inactiveGrey; // default color of node
    double diam = Node.initialNodeSize; // default diam.
    Node[] nodes = SimParameters.graph.getAllNodesWithGivenName(name);

    if (nodes != null ) {
      if (select) {
        // Looks up the row by name in sorted label order; the displayed text must parse as a
        // number, so it fails while the value is shown in a format that does not parse.
        String s = compoundValueLabels[getIndexOfNameInLabelList(name)].getText();
        double nodeScale ;
        // Individual scaling (mode 1) takes the per-name factor from nodeScales, which must
        // contain the name; global scaling uses the single nodeScale.
        if ( SimParameters.nodeScalingMode == 1 ) {
          nodeScale = ((Double)SimParameters.nodeScales.get(name)).doubleValue();
        } else {
          nodeScale = SimParameters.nodeScale;
        }
        // Example: a value of 2.0 with a scale of 5 and a minValue of 10 gives a size of 20.
        diam = ( Double.parseDouble(s) ) * nodeScale + Node.minValue;
        // In colour mapping only the size is set, and col stays grey, so the swatch below turns
        // grey; in size mapping each node keeps its current colour and the swatch shows the last
        // node's colour.
        if ( SimParameters.nodeMappingMode == 1) {
          for (int i = 0; i < nodes.length; i++) {
            nodes[i].setSize(diam);
            nodes[i].renderObject( SimParameters.nodeMappingMode);
          }
        } else { // SizeMode
          for (int i = 0; i < nodes.length; i++) {
            col = nodes[i].getCurrentColor();
            nodes[i].setSize(diam);
            nodes[i].setColor(col);
            nodes[i].renderObject( SimParameters.nodeMappingMode);
          }
        }
        if (SimParameters.graph != null && SimParameters.graph.getNodeNames().contains(name)) {
          SimParameters.animatedCompounds.add(name);
        }
        ((JLabel)colorLabelMap.get(name)).setIcon( new ColorIcon(col,13,13));
      } else { // no selection
        // color mode: keep the node color as current color; then set everything to gray
        for (int i = 0; i < nodes.length; i++) {
          // In colour mode the node's colour is saved as its current colour before being painted
          // grey, so it can be restored on reselection.
          if ( SimParameters.nodeMappingMode == 1) {
            nodes[i].setCurrentColor( nodes[i].getColor());
          }
          nodes[i].setColor( col);
          nodes[i].setSize(diam);
          nodes[i].renderObject();
        }
        // Every deselected name leaves the animated set, whether or not it was in it.
        SimParameters.animatedCompounds.remove(name);

        ((JLabel)colorLabelMap.get(name)).setIcon( new ColorIcon(SimColors.inactiveGrey,13,13));
      }
    }
  }

  /**
   * Diameter (index 0) is preselected; SizeScaleListener maps the item text to
   * nodeMinorScalingMode 0 or 1.
   */
  private JComboBox createSizeScaleBox() {
    String[] temp = {"diameter","area"};
    sizeBox = new JComboBox(temp);

    int ind = 0;
    sizeBox.setSelectedIndex(ind);
    sizeBox.setFont(new Font(null,Font.PLAIN,12));
    sizeBox.setMaximumSize(new Dimension(80,20));
    sizeBox.setForeground(SimColors.textFieldForeground);
    sizeBox.setBackground(SimColors.textFieldBackground);

    return sizeBox;
  }

  /** Returns the color of the color label of a certain reactant, or the
   * not-simulated color if there is no label for this reactant.
   */
  public Color getColorParameterOfNodename(String reactantName) {
    // The colour comes from the swatch icon, so it reflects the last swatch update rather than the
    // nodes themselves.
    Color col = SimColors.notSimulated;
    JLabel l = (JLabel)colorLabelMap.get(reactantName);
    if (l != null) {
      col =  ((ColorIcon)l.getIcon()).getColor();
    }
    return col;
  }

  /** Returns the status (0,1,2) of a certain reactant name: 0 if there is no label for it,
   * 2 if it is selected for animation, 1 otherwise.
   */
  public int getStatusOfNodename(String reactantName) {
    // Works because both maps share keys, so a colour label implies a checkbox.
    int type = 0;
    Object o = colorLabelMap.get(reactantName);
    if (o != null) {
      JLabel l = (JLabel)o;
      JCheckBox cb = (JCheckBox)checkBoxMap.get(reactantName);
      if (cb.isSelected()) {
        type = 2; // activated
      } else {
        type = 1; // deactivated
      }
    }
    return type;
  }

  /**
   * Enables the box and ticks it. If it was unticked, this fires ReactantItemListener, which
   * resizes the nodes and fires a graph changed event; names without a row are ignored.
   */
  public void selectCompound(String compoundName) {
    JCheckBox cb = (JCheckBox)checkBoxMap.get(compoundName);
    if (cb != null) {
      cb.setEnabled(true);
      cb.setSelected(true);
    }
  }

  /**
   * Unticking fires the item listener only if the box was ticked, in which case the nodes are
   * greyed and reset in size; the box is also disabled.
   */
  public void deselectCompound(String compoundName) {
    JCheckBox cb = (JCheckBox)checkBoxMap.get(compoundName);
    if (cb != null) {
      cb.setEnabled(false);
      cb.setSelected(false);
    }
  }

  /**
   * Reports whether the name has a row; whether the box is ticked does not matter.
   */
  public boolean containsCompound(String compoundName) {
    boolean b = false;
    JCheckBox cb = (JCheckBox)checkBoxMap.get(compoundName);
    if (cb != null) {
      b = true;
    }
    return b;
  }

  /**
   * Returns the animation compound set.
   */
  public Set getCompoundNames() {
    // Returns the map's live key view, so later changes to the map show through it; iteration
    // order is not sorted.
    return colorLabelMap.keySet();
  }

  /**
   * Sets the color of the color label of a specific reactant.
   */
  public void setColorOfLabel(String reactantName, Color col) {
    // Changes only the swatch; node colours and listeners are left as they are.
    JLabel l = (JLabel)colorLabelMap.get(reactantName);
    if (l != null) {
        l.setIcon( new ColorIcon(col,13,13));
    }
  }

  /**
   * Returns compoundNameLabels.length when the name has no row.
   */
  private int getIndexOfNameInLabelList(String name) {
    int i = 0;
    boolean b = false;
    while (!b && i < compoundNameLabels.length) {
      if (compoundNameLabels[i].getText().equals(name)) {
        b = true;
      } else {
        i++;
      }
    }
    return i;
  }

  /**
   * Returns the information if a SimParameterPanel is empty, i.e.
   * colorLabelMap not filled yet.
   */
  public boolean isEmpty() {
    // Returns true when the map was never created (no compound rows) or holds no entries.
    boolean b = false;
    if (colorLabelMap != null && colorLabelMap.size() > 0) {
      b = true;
    }
    return (!b);
  }

  /** Key method in animation loading from file.
   * Sets the mode controls according to the current values in SimParameters.
   */
  public void setModes() {
    //node scaling
    if (SimParameters.nodeScalingMode == 1) {
      // setSelected does not fire action listeners, so setting these mode buttons sends no mode
      // changed event and does not refresh the swatches.
      individualButton.setSelected(true);
    } else {
      globalButton.setSelected(true);
    }

    // mapping mode (size/area of node)
    if (SimParameters.nodeMinorScalingMode == 1) {
      sizeBox.setSelectedItem("area");
    } else {
      sizeBox.setSelectedItem("diameter");
    }

    // mapping mode (size/color)
    if (SimParameters.nodeMappingMode == 0) {
      sizeButton.setSelected(true);
    } else {
      colorButton.setSelected(true);
    }

    // schedule mode (scaled/equid.)
    if (SimParameters.schedulingMode == 0) {
      // doClick does fire ScheduleListener, so loading also swaps the frame rate or speed panel
      // into slot 5.
      equiButton.doClick();
    } else {
      scaledButton.doClick();
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so icon
   * lookup can use it inside an expression.
   */
  static Class classForName(String className) {
    Class c;
    try {
      c = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return c;
  }

  // caret listener for the duration field : keeps track of the caret position
  private class DurationFieldCaretListener implements CaretListener {
    /**
     * Any caret movement switches the field to edit colours until Enter is handled by
     * DurationFieldListener.
     */
    public void caretUpdate( CaretEvent ce) {
      int d = ce.getDot();
      if (d != caretPos) {
        // Compares by reference with the shared constant, which matches because the field colours
        // are only ever set from these constants.
        if ( durationField.getForeground() == SimColors.textFieldForeground) {
          durationField.setForeground( SimColors.textFieldEditForeground);
          durationField.setBackground( SimColors.textFieldEditBackground);
        }
      }
      caretPos = d;
    }
  }

  /**
   * On a valid integer, updates the parent's play time and SimParameters.totalPlayTime; otherwise
   * it shows a dialog and keeps the old values. In both cases the field returns to normal colours.
   */
  private class DurationFieldListener implements ActionListener {
    String s;
    int d;
    public void actionPerformed(ActionEvent e) {
      s = durationField.getText();
      try {
        d = Integer.parseInt(s);
        parent.updatePlaytime(d);
        SimParameters.totalPlayTime = d;
      } catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog( null, "Not an integer!");
      }
      durationField.setForeground( SimColors.textFieldForeground);
      durationField.setBackground( SimColors.textFieldBackground);
    }
  }

  /**
   * The items are all whole numbers, so the division never hits zero; for example, choosing "20"
   * sets 50 ms and records 20 frames per second.
   */
  private class IntervalBoxListener implements ActionListener {
    String s;
    int i;
    public void actionPerformed(ActionEvent e) {
      s = (String)intervalBox.getSelectedItem();
      try {
        i = Integer.parseInt(s);
        SimScheduler.setTimerInterval( 1000/i);
        SimParameters.numberOfFramesPerSecond = i;
      } catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog( null, "Not an integer!");
      }
    }
  }

  // the listener used for both scheduling radio buttons : swaps the frame rate and speed panels
  class ScheduleListener implements ActionListener {
    String s;
    public void actionPerformed(ActionEvent e) {
      // Both cases fill slot 5, which is where createIntervalParameterPanel's panel sits.
      // Container.add first detaches a component that is already a child, so choosing the same
      // mode again still leaves one copy in place.
      s = e.getActionCommand();
      if (s.equals("equidistant")) {
        SimParameters.schedulingMode = 0;
        remove(timePanel1);
        add(timePanel2,5);
        revalidate();
        repaint();
      } else { // scaled
        SimParameters.schedulingMode = 1;
        remove(timePanel2);
        add(timePanel1,5);
        revalidate();
        repaint();
      }
    }
  }

  /**
   * Action command "indi" selects individual scaling (1), and any other command selects global
   * scaling (0).
   */
  class NodeScaleListener implements ActionListener {
    String s;
    public void actionPerformed(ActionEvent e) {
      s = e.getActionCommand();
      if (s.equals("indi")) {
        SimParameters.nodeScalingMode = 1;
      } else { // global
        SimParameters.nodeScalingMode = 0;
      }
      // The mode code tells listeners which control changed: 0 is size/color mapping, 1 is node
      // scaling and 2 is the size measure.
      mcep.modeChanged( new ModeChangedEvent( SimParameterPanel.this.thisPanel, 1));
    }
  }

  /**
   * Size mapping (0) restores the swatch colours and enables the size measure box; colour mapping
   * (1) greys the swatches and disables it.
   */
  class ModeListener implements ActionListener {
    String s;
    public void actionPerformed(ActionEvent e) {
      s = e.getActionCommand();
      if (s.equals("size")) {
        SimParameters.nodeMappingMode = 0;
        setDataColorLabels(true);
        sizeScaleBox.setEnabled(true);
      } else { // color
        SimParameters.nodeMappingMode = 1;
        setDataColorLabels(false);
        sizeScaleBox.setEnabled(false);
      }
      mcep.modeChanged( new ModeChangedEvent( SimParameterPanel.this.thisPanel, 0));
    }
  }

  /**
   * Diameter mode uses the node size bounds directly; area mode converts each bound d to the area
   * of a circle of that diameter, π(d/2)². For example, a bound of 10 becomes 25π ≈ 78.54.
   */
  private class SizeScaleListener implements ActionListener {
    String s;
    public void actionPerformed(ActionEvent e) {
      s = (String)sizeScaleBox.getSelectedItem();
      int minorMode =  SimParameters.nodeMinorScalingMode;
      if (s.equals("diameter")) {
        Node.setMinValue(Node.minNodeSize);
        Node.setMaxValue(Node.maxNodeSize);
        SimParameters.nodeMinorScalingMode = 0;
      } else if (s.equals("area")) {
        double d = Node.minNodeSize / 2.0;
        Node.setMinValue(d*d*Math.PI);
        d = Node.maxNodeSize / 2.0;
        Node.setMaxValue(d*d*Math.PI);
        SimParameters.nodeMinorScalingMode = 1;
      }

      // Passes the minor mode as it was before this change, so listeners can tell which measure
      // they are converting from.
      mcep.modeChanged( new ModeChangedEvent( SimParameterPanel.this.thisPanel, 2, minorMode));
    }
  }

  private class CompoundPopupListener implements ActionListener {
  	String entry;
  	
  	public CompoundPopupListener() {
    }
    
    /**
     * A JMenuItem's action command defaults to its text, so these comparisons must match the
     * labels given in initPanel exactly.
     */
    public void actionPerformed(ActionEvent e) {
      entry = e.getActionCommand();
      if (entry.equals("Choose color for all compounds")) {
        Color col = JColorChooser.showDialog( thisPanel,
                                              "Select a color for all metabolites",
                                              Color.red);
        if (col != null) {
          // set all animated compounds to this color
          SimParameters.animatedCompounds.toArray();
          // Only animated compounds are recoloured, on both their swatch and all nodes of that
          // name; a single graph changed event follows the loop.
          for (int i = 0; i < compoundNameLabels.length; i++) {
            String name = compoundNameLabels[i].getText();
            JLabel l = (JLabel)colorLabelMap.get(name);
            if (SimParameters.animatedCompounds.contains(name)) {
              l.setIcon( new ColorIcon(col,13,13));
              Node[] nodes = SimParameters.graph.getAllNodesWithGivenName(name);
              if (nodes != null) {
                for (int k = 0; k < nodes.length; k++) {
                  nodes[k].setColor(col);
                  nodes[k].setCurrentColor(col);
                }
              }
            }
          }
          gcep.graphChanged(new GraphChangedEvent(thisPanel));
        }
      } else if (entry.equals("Select all compounds")) {
        // Handles only names that exist in the graph and are not animated yet. Ticking the box
        // fires ReactantItemListener, which updates the nodes again and sends its own graph
        // changed event, besides the one after the loop.
        for (int i = 0; i < compoundNameLabels.length; i++) {
          String name = compoundNameLabels[i].getText();
          if (!SimParameters.animatedCompounds.contains(name) &&
                  SimParameters.graph.getNodeNames().contains(name)) {
            updateShapeOfNodes(name,true);
            ((JCheckBox)checkBoxMap.get(name)).setSelected(true);
          }
        }
        gcep.graphChanged(new GraphChangedEvent(thisPanel));
      } else if (entry.equals("Toggle number format style")) {
        // Flips the flag first, because recreateValueLabels chooses its branch from the new value.
        scientificNumberFormatOn = !scientificNumberFormatOn;
        recreateValueLabels();
      }
  	}
  }
  
  /**
   * The popup is checked on both press and release because platforms differ on which mouse event
   * is the popup trigger.
   */
  private static class CompoundPanelListener extends MouseAdapter {
    private final SimParameterPanel owner;

    public CompoundPanelListener(SimParameterPanel owner) {
      this.owner = owner;
    }
    
    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
        owner.compoundPopup.show(e.getComponent(), e.getX(), e.getY());
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        owner.compoundPopup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  private static class ColorLabelListener extends MouseAdapter {
    String s;
    private final SimParameterPanel owner;

    public ColorLabelListener(SimParameterPanel owner) {
      this.owner = owner;
      s = "";
    }

    public ColorLabelListener(SimParameterPanel owner, String s) {
      this.owner = owner;
      this.s = "";
        this.s = s;
    }

    /**
     * Reacts only when reactant names are loaded and the compound is animated, so clicks on grey
     * or inactive rows do nothing.
     */
    public void mouseClicked(MouseEvent e) {
      JLabel l = (JLabel)e.getSource();
      // the name label is the fifth component of the compound panel
      String s = ((JLabel)l.getParent().getComponent(4)).getText();
      // The chooser starts from the first node's colour, and the chosen colour is written to the
      // swatch and to every node of that name, as both colour and current colour.
      if (SimSummaryInfo.reactantNames != null &&
        SimParameters.animatedCompounds.contains(s)) {
        Node[] nodes = SimParameters.graph.getAllNodesWithGivenName(s);
        if (nodes != null) {
          Color col = JColorChooser.showDialog( owner,
                                              "Select a color for metabolite",
                                              nodes[0].getColor());
          if (col != null) {
            l.setIcon( new ColorIcon(col,13,13));
            for (int i = 0; i < nodes.length; i++) {
              nodes[i].setColor(col);
              nodes[i].setCurrentColor(col);
            }
            owner.gcep.graphChanged(new GraphChangedEvent(owner.thisPanel));
          }
        }
      }
    }
  }

  private class ReactantItemListener implements ItemListener {
    public void itemStateChanged( ItemEvent e) {
      // The row's name label is child 4 of the checkbox's parent. Both branches end with a graph
      // changed event so the viewer redraws.
      JLabel l = (JLabel)((JCheckBox)e.getItem()).getParent().getComponent(4);
      String s = l.getText();
      if ( e.getStateChange() == ItemEvent.SELECTED) {
        updateShapeOfNodes(s,true);
        gcep.graphChanged(new GraphChangedEvent(thisPanel));
      } else {
        updateShapeOfNodes(s,false);
        gcep.graphChanged(new GraphChangedEvent(thisPanel));
      }
    }
  }

}
