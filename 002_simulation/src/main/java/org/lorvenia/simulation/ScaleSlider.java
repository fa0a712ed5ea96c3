package org.lorvenia.simulation;

import java.awt.Dimension;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Speed slider of the parameter panel, used in the scaled scheduling mode. The value is the
 * speed in percent of the play time the program started with: 200 plays the data twice as
 * fast, 50 half as fast. A released knob passes the new time scale (msec of play time per unit
 * of simulation time) to the controller.
 */
public class ScaleSlider extends JSlider implements ChangeListener {

  // time scale at 100 percent; taken once, so every new parameter panel shows the current speed
  private static double baseTimeScale = SimParameters.timeScale;

  public ScaleSlider() {
    super(JSlider.HORIZONTAL, 10, 400, 100);
    setValue((int) Math.round(100.0 * baseTimeScale / SimParameters.timeScale));
    setMaximumSize(new Dimension(120,25));
    addChangeListener(this);
  }

  public void stateChanged(ChangeEvent e) {
    // only the released knob counts; the controller is known once SimController.init has run
    if (!getValueIsAdjusting() && SimParameters.controller != null) {
      SimParameters.controller.updatePlaytime(baseTimeScale * 100.0 / getValue());
    }
  }
}
