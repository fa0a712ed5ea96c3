/*
 * Checks the animator end to end through AnimatorDriver, which starts the real SimController with
 * small model and data files written to a temporary folder. Each test then clicks buttons, menus
 * and popups and reads back the shown time, compound values, node sizes and colours, or the static
 * state of SimParameters, SimSummaryInfo and ControllerDataQueue. Two tests instead run the STODE
 * header parser directly on the test thread and check the status of the single MainDataReadEvent
 * it fires. Every test stores its driver in one field, so the After method can close whatever
 * animator is still open.
 */
package org.lorvenia.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorvenia.simulation.events.MainDataReadEvent;
import org.lorvenia.simulation.events.MainDataReadEventListener;
import org.lorvenia.simulation.events.TimePointEvent;
import org.lorvenia.simulation.events.TimePointEventListener;

/**
 * The rules the animator jobs rest on: reading the data files and their errors, the end of the
 * data, start/stop, rewind, and the modes and compound settings of the parameter panel.
 */
public class AnimatorRulesTest {
  /**
   * Tooltip of the toolbar button that shows one data set further; the test asserts that each
   * click on it advances the shown time by one step.
   */
  private static final String NEXT = "Show next simulation step";
  /**
   * Header matching the five data sets of AnimatorDriver.SDO but without the #ReactantName lines,
   * so each test appends all three names, only two of them, or none.
   */
  private static final String HEADER =
      "#TotalTime 2.0\n#NumberOfSteps 5\n#MinimumTimeDifference 0.5\n#MaximumTimeDifference 0.5\n"
      + "#MaximumValueOf S 10.0\n#MaximumValueOf ES 2.5\n#MaximumValueOf P 8.0\n"
      + "#MaximumOfAllReactants 10.0\n#NumberOfReactants 3\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Null until a test starts an animator; a test that starts a second animator overwrites it only
   * after closing the first.
   */
  private AnimatorDriver animator;

  @After
  public void closeAnimator() throws Exception {
    // Stops the controller's threads and disposes the windows of the last animator, so the reset
    // statics of the next start see no leftover threads or viewers.
    if (animator != null) animator.close();
  }

  private File file(String name, String text) throws Exception {
    return AnimatorDriver.write(folder.getRoot(), name, text);
  }

  /**
   * Passes the SBML model and the .sdo data as the two program arguments; the data must begin with
   * a set where S is 10.0.
   */
  private void start(String data) throws Exception {
    animator = AnimatorDriver.start(file("model.xml", AnimatorDriver.SBML).getPath(),
                                    file("data.sdo", data).getPath());
    // Returns only once the first data set has been drawn, so every test starts at time 0.0 with
    // data on screen.
    animator.waitForValue("S", "10.0");
  }

  /** Reads the header of an .sdo file on this thread and returns the events it fires. */
  private Vector readHeader(String text) throws Exception {
    // Collects every MainDataReadEvent; the listener is called on the thread that runs the parser.
    Vector events = new Vector();
    STODEDataParser parser = new STODEDataParser(file("h.sdo", text).getPath());
    parser.addMainDataReadEventListener(new MainDataReadEventListener() {
      public void readingOfMainDataFinished(MainDataReadEvent e) {
        events.add(e);
      }
    });
    // run, not start: the header is read here, the data lines only on a started thread
    parser.run();
    return events;
  }

  @Test
  public void malformedSdoHeaderIsNotAccepted() throws Exception {
    // a bad number, a key out of order, and no reactant names
    for (String bad : new String[] {
        HEADER.replace("#TotalTime 2.0", "#TotalTime two") + "#ReactantName S\n#ReactantName ES\n#ReactantName P\n",
        HEADER.replace("#NumberOfSteps", "#Steps") + "#ReactantName S\n#ReactantName ES\n#ReactantName P\n",
        HEADER}) {
      // Each bad header is followed by one data line, so a failure can only come from the header.
      Vector events = readHeader(bad + "0.0 0 1 1 1\n");
      // Exactly one event, with a false status, is the parser's way of rejecting the file.
      assertEquals(1, events.size());
      assertFalse(((MainDataReadEvent) events.get(0)).getStatus());
    }

    Vector good = readHeader(HEADER + "#ReactantName S\n#ReactantName ES\n#ReactantName P\n0.0 0 1 1 1\n");
    assertTrue(((MainDataReadEvent) good.get(0)).getStatus());
  }

  /** Presses Next as a user does and checks that it tells of the end of the data. */
  private void nextSaysTheDataHaveEnded() throws Exception {
    AbstractButton next = animator.toolbarButton(NEXT);
    // The click is posted later because the end-of-data message box is modal and would block onEdt
    // until it closes.
    SwingUtilities.invokeLater(() -> next.doClick(0));
    String message;
    try {
      // Throws AssertionError if no message box appears within the driver's timeout.
      message = AnimatorDriver.closeMessage();
    } catch (AssertionError e) {
      // the step still waits for data: let it end, so the event thread is free again
      SimController.lastItemRead = true;
      // Setting lastItemRead lets the waiting step finish; it then shows a message box, which is
      // closed so the event thread is free before the assertion error is rethrown.
      AnimatorDriver.closeMessage();
      throw e;
    }
    assertTrue(message, message.startsWith("No more simulation data available"));
  }

  @Test
  public void aLineWithTooFewColumnsEndsTheDataWhereNextSaysSoAndPreviousStepsBack() throws Exception {
    // The third data line has four columns instead of five, so only the sets at 0.0 and 0.5 are
    // usable.
    start(HEADER + "#ReactantName S\n#ReactantName ES\n#ReactantName P\n"
          + "0.0 0 10.0 0.0 0.0\n0.5 1 7.0 2.5 0.5\n1.0 2 4.5 2.0\n1.5 3 2.5 1.5 6.0\n");
    animator.button(NEXT);
    assertEquals("0.5", animator.time());

    // At 0.5 the next set is the short line, so Next must report the end and leave the time at
    // 0.5.
    nextSaysTheDataHaveEnded();
    assertEquals("0.5", animator.time());
    animator.button("Show previous simulation step");
    assertEquals("0.0", animator.time());
  }

  @Test
  public void anUnreadableDataFileFromTheMenuEndsTheData() throws Exception {
    start(AnimatorDriver.SDO);
    animator.menuLater("File", "Load STODE data");
    // The misspelled #NumberOfStep key makes the replacement header unreadable; the animator must
    // then treat its data as ended.
    LayouterDriver.chooseFile(file("bad.sdo", AnimatorDriver.SDO.replace("#NumberOfSteps", "#NumberOfStep")));
    nextSaysTheDataHaveEnded();

    // a COPASI data file that is not there
    animator.menuLater("File", "Load COPASI data");
    Window dialog = LayouterDriver.waitForWindow(w -> w instanceof CopasiInputDialog && w.isShowing());
    AnimatorDriver.onEdt(() -> {
      Vector<JTextField> fields = new Vector<JTextField>();
      LayouterDriver.collect(dialog, JTextField.class, fields);
      fields.get(0).setText(file("copasi.hdr", AnimatorDriver.COPASI_HEADER).getPath());
      // The data file path names a file that is never written, while the header file exists.
      fields.get(1).setText(new File(folder.getRoot(), "copasi.dta").getPath());
      AnimatorDriver.find(dialog, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
      return null;
    });
    nextSaysTheDataHaveEnded();
  }

  @Test
  public void playbackReachesTheEndOfCopasiDataWithATrailingBlankLine() throws Exception {
    // Three arguments: model, COPASI header and COPASI data; the extra newline leaves a blank last
    // line after the five data sets.
    animator = AnimatorDriver.start(file("model.xml", AnimatorDriver.SBML).getPath(),
                                    file("copasi.hdr", AnimatorDriver.COPASI_HEADER).getPath(),
                                    file("copasi.dat", AnimatorDriver.COPASI_DATA + "\n").getPath());
    animator.waitForValue("S", "10.0");
    animator.button("Start simulation");
    animator.waitForEnd();
    // Rewind is still enabled once playback has reached the end.
    assertTrue(animator.toolbarButton("Rewind").isEnabled());
  }

  @Test
  public void frameRateSpacesTheFramesAndAStoppedAnimationResumes() throws Exception {
    start(AnimatorDriver.SDO);
    // The frame rate box is the combo box whose first item is "1".
    JComboBox rate = AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.spp(), JComboBox.class,
                                                                     c -> "1".equals(c.getItemAt(0))));
    AnimatorDriver.onEdt(() -> { rate.setSelectedItem("2"); return null; });

    long started = System.currentTimeMillis();
    animator.button("Start simulation");
    // The time leaves 0.0 only when the scheduler has drawn its first frame.
    AnimatorDriver.waitUntil("a frame", () -> {
      try {
        return !"0.0".equals(animator.time());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // 2 frames per second: the first frame comes 500 ms after the start
    assertTrue(System.currentTimeMillis() - started >= 450);
    animator.button("Stop simulation");
    // Waiting until no SimScheduler run method is on any stack makes sure the stop has taken
    // effect before the buttons are checked.
    AnimatorDriver.waitForThreadsOf(SimScheduler.class);
    assertTrue(animator.toolbarButton("Start simulation").isEnabled());
    assertTrue(animator.toolbarButton(NEXT).isEnabled());

    double stopped = Double.parseDouble(animator.time());
    animator.button(NEXT);
    // SDO sets are 0.5 s apart, so one Next after the stop adds exactly 0.5 to the shown time.
    assertEquals(stopped + 0.5, Double.parseDouble(animator.time()), 1e-9);
    animator.button("Start simulation");
    animator.waitForEnd();
  }

  @Test
  public void aSecondAnimatorInTheSameProgramPlaysItsData() throws Exception {
    // as from the layout editor's "Send to animator tool", twice
    start(AnimatorDriver.SDO);
    animator.button("Start simulation");
    animator.waitForEnd();
    // Closing calls reinit on the controller; the next start then resets the statics again, as a
    // second launch in the same program would.
    animator.close();
    // the second one starts more than the four frame intervals of the data after the first one ended
    Thread.sleep(1000);

    start(AnimatorDriver.SDO);
    animator.button("Start simulation");
    animator.waitForEnd();
    // Time still 0.0 at the end would mean the second animator reached the end without drawing any
    // data set.
    assertFalse("no frame shown", "0.0".equals(animator.time()));
  }

  @Test
  public void rewindRestartsTheDataWithoutATimeJump() throws Exception {
    start(AnimatorDriver.SDO);
    // Collects every slider time-point event fired by the parameter panel after the first data set
    // is shown.
    Vector jumps = new Vector();
    animator.spp().addTimePointEventListener(new TimePointEventListener() {
      public void moveTimeSignalReceived(TimePointEvent e) {
        jumps.add(e);
      }
    });
    animator.button("Start simulation");
    animator.waitForEnd();

    animator.button("Rewind");
    animator.waitForValue("S", "10.0");
    assertEquals("0.0", animator.time());
    // Rewind must reset to time 0.0 and show S 10.0 without firing any slider time-point event.
    assertEquals(0, jumps.size());
    animator.button(NEXT);
    assertEquals("0.5", animator.time());
  }

  @Test(timeout = 30000)
  public void nextRightAfterRewindDoesNotHangTheAnimator() throws Exception {
    start(AnimatorDriver.SDO);
    animator.button("Start simulation");
    animator.waitForEnd();

    // both clicks are handled before the reader has put the first data set again
    AbstractButton rewind = animator.toolbarButton("Rewind"), next = animator.toolbarButton(NEXT);
    // Both clicks run in one event-thread task, so Next is handled before the reader has queued
    // the rewound data again; the 30 s test timeout catches a hang.
    AnimatorDriver.onEdt(() -> { rewind.doClick(0); next.doClick(0); return null; });
    // S 7.0 is the second data set, so Next has stepped from 0.0 to 0.5.
    animator.waitForValue("S", "7.0");
    assertEquals("0.5", animator.time());
  }

  @Test
  public void scalingModesRescaleTheDataSetShown() throws Exception {
    start(AnimatorDriver.SDO);
    animator.button(NEXT);  // S 7, ES 2.5, P 0.5

    // global: one scale 35 / 10 for all compounds
    animator.button("Global");
    // Size = 5 + value * 35 / 10 with the global maximum 10: S 7 gives 5 + 24.5 = 29.5, ES 2.5
    // gives 13.75, P 0.5 gives 6.75.
    assertEquals(29.5, AnimatorDriver.size("S"), 1e-9);
    assertEquals(13.75, AnimatorDriver.size("ES"), 1e-9);
    assertEquals(6.75, AnimatorDriver.size("P"), 1e-9);
    animator.button("Individual");
    // Individual uses each compound's own maximum: ES 2.5 / 2.5 * 35 + 5 = 40, P 0.5 / 8 * 35 + 5
    // = 7.1875.
    assertEquals(40.0, AnimatorDriver.size("ES"), 1e-9);
    assertEquals(7.1875, AnimatorDriver.size("P"), 1e-9);

    // area: the value is mapped onto the circle area between those of diameter 5 and 40
    JComboBox measure = AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.spp(), JComboBox.class,
                                                                        c -> "diameter".equals(c.getItemAt(0))));
    AnimatorDriver.onEdt(() -> { measure.setSelectedItem("area"); return null; });
    // S 7 of its maximum 10 is the fraction 0.7 of the way from the area of a diameter-5 circle
    // (pi * 6.25) to that of a diameter-40 circle (pi * 400); the diameter is then 2 * sqrt(area /
    // pi).
    double area = 0.7 * (Math.PI * 400 - Math.PI * 6.25) + Math.PI * 6.25;
    assertEquals(2 * Math.sqrt(area / Math.PI), AnimatorDriver.size("S"), 1e-9);
    // At its maximum, ES still has diameter 40 under the area measure, so both measures agree at
    // the ends of the range.
    assertEquals(40.0, AnimatorDriver.size("ES"), 1e-9);
    animator.button(NEXT);  // S 4.5
    area = 0.45 * (Math.PI * 400 - Math.PI * 6.25) + Math.PI * 6.25;
    assertEquals(2 * Math.sqrt(area / Math.PI), AnimatorDriver.size("S"), 1e-9);
    // the SVG movie follows the same rule: S 10 is drawn with radius 20
    File svg = new File(folder.getRoot(), "movie.svg");
    animator.menuLater("File", "Export SVG movie");
    LayouterDriver.chooseFile(svg);
    animator.idle();
    // The first animate step of S starts at 0 ms with radius 20, half of diameter 40 for S at its
    // maximum 10.
    assertEquals("0ms:20.0>20.0", AnimatorDriver.movieSteps(svg, "S").get(0));
    AnimatorDriver.onEdt(() -> { measure.setSelectedItem("diameter"); return null; });
    // Back to diameter with S 4.5: 4.5 / 10 * 35 + 5 = 20.75.
    assertEquals(20.75, AnimatorDriver.size("S"), 1e-9);
  }

  @Test
  public void speedSliderScalesTheTimeBetweenDataSets() throws Exception {
    start(AnimatorDriver.SDO);
    animator.button("Scaled");
    ScaleSlider speed = AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.spp(), ScaleSlider.class,
                                                                        c -> c.isShowing()));
    // data sets 0.5 s apart are shown 500 ms apart at 100 %
    AnimatorDriver.waitUntil("data read", () -> ControllerDataQueue.getNext(0) != null);
    // The first element of the next queued entry is the delay in ms before the set is shown: 0.5 s
    // times the time scale of 1000.
    assertEquals(500.0, ((double[]) ControllerDataQueue.getNext(0))[0], 1e-9);

    AnimatorDriver.onEdt(() -> {
      speed.setValueIsAdjusting(true);
      speed.setValue(400);
      speed.setValueIsAdjusting(false);
      return null;
    });
    // Moving the speed slider to 400 recalculates the already queued delay: 500 becomes 125, a
    // quarter.
    assertEquals(125.0, ((double[]) ControllerDataQueue.getNext(0))[0], 1e-9);
  }

  @Test
  public void compoundRowsAndPopupSelectAndColourCompounds() throws Exception {
    start(AnimatorDriver.SDO);
    for (String name : new String[] {"S", "P"}) {
      JCheckBox box = AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.row(name), JCheckBox.class, c -> true));
      // Clicking the check box takes the compound out of the animation.
      AnimatorDriver.onEdt(() -> { box.doClick(0); return null; });
    }
    // A deselected compound falls back to the initial node size and the inactive grey.
    assertEquals(Node.initialNodeSize, AnimatorDriver.size("S"), 1e-9);
    assertEquals(SimColors.inactiveGrey, AnimatorDriver.node("S").getColor());
    assertFalse(SimParameters.animatedCompounds.contains("P"));

    java.awt.Container compounds = animator.row("S").getParent();
    AnimatorDriver.popupTrigger(compounds, 5, 5);
    AnimatorDriver.popupItem("Select all compounds", false);
    assertTrue(SimParameters.animatedCompounds.contains("P"));
    // Selecting all brings S back into the animation and redraws it at 40, its size for the
    // current value of 10.
    assertEquals(40.0, AnimatorDriver.size("S"), 1e-9);

    JLabel colour = AnimatorDriver.onEdt(() -> (JLabel) animator.row("S").getComponent(2));
    // Posted later because the click opens a modal colour chooser that choose then answers.
    SwingUtilities.invokeLater(() -> colour.dispatchEvent(new java.awt.event.MouseEvent(
        colour, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
    choose(Color.orange);
    assertEquals(Color.orange, AnimatorDriver.node("S").getColor());

    AnimatorDriver.popupTrigger(compounds, 5, 5);
    AnimatorDriver.popupItem("Choose color for all compounds", true);
    choose(Color.green);
    for (String name : new String[] {"S", "ES", "P"})
      assertEquals(name, Color.green, AnimatorDriver.node(name).getColor());
    // E has no data column, so choosing a colour for all compounds leaves it grey.
    assertEquals(SimColors.inactiveGrey, AnimatorDriver.node("E").getColor());

    AnimatorDriver.popupTrigger(compounds, 5, 5);
    AnimatorDriver.popupItem("Toggle number format style", false);
    // Each toggle switches the value label between scientific and plain notation, so two toggles
    // restore "10.0".
    assertEquals("1E1", animator.value("S"));
    AnimatorDriver.popupTrigger(compounds, 5, 5);
    AnimatorDriver.popupItem("Toggle number format style", false);
    assertEquals("10.0", animator.value("S"));
  }

  /** Picks the colour in the colour chooser shown and presses OK. */
  private void choose(Color c) throws Exception {
    Window dialog = LayouterDriver.waitForDialogWith(JColorChooser.class);
    AnimatorDriver.onEdt(() -> {
      AnimatorDriver.find(dialog, JColorChooser.class, x -> true).setColor(c);
      AnimatorDriver.find(dialog, JButton.class, b -> "OK".equals(b.getText())).doClick(0);
      return null;
    });
    // Waiting for the dialog to close and then for the event queue ensures the colour has been
    // applied before the caller asserts it.
    LayouterDriver.waitUntilClosed(dialog);
    animator.idle();
  }

  @Test
  public void sdoHeaderMissingOneReactantNameIsNotAccepted() throws Exception {
    // Only two of the three reactant names given in #NumberOfReactants are listed.
    Vector events = readHeader(HEADER + "#ReactantName S\n#ReactantName ES\n0.0 0 1 1 1\n");
    assertEquals(1, events.size());
    assertFalse(((MainDataReadEvent) events.get(0)).getStatus());
  }

  @Test
  public void aRescaleWhileStoppedDoesNotStartTheAnimation() throws Exception {
    // continuous update: P rises to 16 in a data set read only after some steps
    StringBuilder data = new StringBuilder();
    for (int i = 0; i <= 60; i++) data.append(i * 0.5).append(" 10.0 1.0 ").append(i == 55 ? "16.0" : "1.0").append("\n");
    animator = AnimatorDriver.start(file("model.xml", AnimatorDriver.SBML).getPath(),
                                    file("copasi.hdr", AnimatorDriver.COPASI_HEADER.replace("2.0", "30.0")).getPath(),
                                    file("copasi.dat", data.toString()).getPath(), "true");
    animator.waitForValue("S", "10.0");
    animator.button("Start simulation");
    animator.button("Stop simulation");
    AnimatorDriver.waitForThreadsOf(SimScheduler.class);

    // Up to 20 Next clicks 200 ms apart until the maximum of P, the third reactant, has reached
    // 16.
    for (int i = 0; i < 20 && SimSummaryInfo.maxValues[2] < 16.0; i++) {
      animator.button(NEXT);
      Thread.sleep(200);
    }
    assertEquals(16.0, SimSummaryInfo.maxValues[2], 1e-9);
    String stopped = animator.time();
    Thread.sleep(1000);
    // After the rescale the time must stay where it was; an unchanged value after one second shows
    // the animation has not restarted.
    assertEquals(stopped, animator.time());
  }
  @Test
  public void aClickOnTheSliderAfterAStepWithinOneSliderUnitMovesTheTime() throws Exception {
    // 0.5 and 0.59 both are slider value 5
    start(HEADER + "#ReactantName S\n#ReactantName ES\n#ReactantName P\n"
          + "0.0 0 10.0 0.0 0.0\n0.5 1 7.0 2.5 0.5\n0.59 2 4.5 2.0 3.5\n1.5 3 2.5 1.5 6.0\n2.0 4 1.5 0.5 8.0\n");
    animator.button(NEXT);
    animator.button(NEXT);
    // The slider counts tenths of a second, so after two Next clicks at 0.5 and 0.59 it is still
    // at 5.
    assertEquals("0.59", animator.time());

    // a click on the track moves the slider without dragging it
    SimSlider slider = AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.spp(), SimSlider.class, c -> true));
    // Setting the value without the adjusting flag is what a click on the track does; 15 stands
    // for 1.5 s, the set with S 2.5.
    AnimatorDriver.onEdt(() -> { slider.setValue(15); return null; });
    animator.waitForValue("S", "2.5");
    assertEquals("1.5", animator.time());
  }

  @Test
  public void theSizeMeasureCanBeChosenAgainAtTheEndOfTheData() throws Exception {
    start(AnimatorDriver.SDO);
    animator.button("Start simulation");
    animator.waitForEnd();
    JComboBox measure = AnimatorDriver.onEdt(() -> AnimatorDriver.find(animator.spp(), JComboBox.class,
                                                                        c -> "diameter".equals(c.getItemAt(0))));
    // The size measure box must still be enabled after the scheduler has reported the end of the
    // data.
    assertTrue(measure.isEnabled());
  }

  // a graph file that is no XML, and a movie into a folder that does not exist
  @Test
  public void anUnreadableGraphAndAnUnwritableMovieAreReported() throws Exception {
    // Started without arguments, so no graph or data is loaded before the menu is used.
    animator = AnimatorDriver.start();
    animator.menuLater("File", "Open graph");
    LayouterDriver.chooseFile(file("bad.xml", "no xml"));
    assertTrue(AnimatorDriver.closeMessage().startsWith("The graph could not be read"));
    // After a failed read no simulation panel exists.
    assertTrue(animator.viewer.returnSimPanel() == null);
    animator.close();

    start(AnimatorDriver.SDO);
    animator.menuLater("File", "Export SVG movie");
    // The folder "no" is never created, so the movie file cannot be written.
    LayouterDriver.chooseFile(new File(folder.getRoot(), "no/movie.svg"));
    assertTrue(AnimatorDriver.closeMessage().startsWith("The SVG movie could not be written"));
  }
}
