/*
 * A JSlider that lays a simulation time span onto whole-number slider positions and reports
 * positions the user picks as time points. The constructor sizes the range from the time, then
 * customizeSlider chooses the tick spacing, a scale factor for small times and the tick labels.
 * During playback, updateValue moves the knob and sets a flag so the change listener does not send
 * that move back out. A move by the user reaches the listeners held in tpep as value divided by
 * scale.
 */
package org.lorvenia.simulation;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.lorvenia.simulation.events.TimePointEvent;
import org.lorvenia.simulation.events.TimePointEventListener;
import org.lorvenia.simulation.events.TimePointEventProcessor;

// JSlider to control time steps in animation
public class SimSlider extends JSlider
{
  // maximum and minimum possible (abstract) value, fixed:
  private int min = 0; 
  private int max;
  private int tick = 1; // ticks over the slider
  /**
   * Smallest change, in slider units, that updateValue acts on; it is tick/20, so with tick 5 the
   * scaled time must move by more than 0.25.
   */
  private double minAdvanceTime;
  private double time;
  /**
   * Last knob position in slider units, written by updateValue and by the listener through
   * initTime.
   */
  private double timeShown = 0;
  private TimePointEventProcessor tpep = new TimePointEventProcessor();
  // Flag indicates to this class, that another class can directly transmit a recently
  // changed slider value and only wants this class to update its slider, but not
  // to initialize reader again
  private boolean onlyUpdateValueNoInitReader = false;
  // factor by which small times are scaled up to slider values
  private double scale = 1;
  
  public SimSlider()
  {
    super();
  }
  
  public SimSlider(double time)
  {
    super(0, calculateSliderSize(time), 0);
    this.time = time;
    customizeSlider();
    this.addChangeListener(new SliderListener());
  }
  
  public static int calculateSliderSize(double time)
  {
    // Times of 10 or more are only truncated, while 0.25 becomes 2.5, then 25, and 25 is returned.
    double minimum = 10.0; // scale up until the size is at least 10
    while(time < minimum)
    {
      time *= 10;
    }
    return (int)time;
  }
  
  // optimizes tick placement depending on given input time,
  // adds ticks every fifth of the time
  private void customizeSlider()
  {
    double timeFraction = time / 5;
    // The loop divides by a power of ten and then multiplies by the same power, so tick ends up as
    // the rounded fraction; for example, time 5000 gives tick 1000 and labels counted in thousands
    // with a T.
    if(timeFraction >= 10)
    {
      double temporaryTF = timeFraction;
      int tsPowerDiff = 0;
      
      while(temporaryTF >= 10)
      {
        temporaryTF /= 10.0;
        tsPowerDiff += 1;
      }
      temporaryTF *= Math.pow(10.0, (double)tsPowerDiff);
      tick = (int)Math.round(temporaryTF);
      if(temporaryTF >= 1000)
      {
        createHighTickLabels();
      }
    }
    else if(timeFraction < 2)
    {
      double temporaryTF = timeFraction;
      int tsPowerDiff = 0;
      // scale up until at least 2, counting the powers of ten in tsPowerDiff
      while(temporaryTF < 2)
      {
        temporaryTF *= 10;
        tsPowerDiff += 1;
      }
      tick = (int)Math.round(temporaryTF);
      
      // labels lower than 0.001 are displayed in scientific format
      scale = Math.pow(10.0, tsPowerDiff);
      if(tsPowerDiff <= 3)
        createLowTickLabels(tsPowerDiff);
      else
        createVeryLowTickLabels(tsPowerDiff);
    }
    else
    {
      // A fraction from 2 up to 10 puts ticks at about every tenth of the time, e.g. time 20 gives
      // fraction 4 and tick 2.
      tick = (int)Math.round(timeFraction / 2.0);
    }
    minAdvanceTime = tick / 20.0;
    setMajorTickSpacing(tick);
    // Integer division, so a tick below 10 gives a minor spacing of 0.
    setMinorTickSpacing(tick/10);
    setPaintTicks(true);
    setPaintLabels(true);
  }
  
  private void createHighTickLabels()
  {
    
    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(0), new JLabel("0"));
    labelTable.put(new Integer(tick), new JLabel(String.valueOf(tick/1000) + " T"));
    labelTable.put( new Integer( 2*tick ), new JLabel(String.valueOf((2*tick)/1000) + "T" )); 
    labelTable.put( new Integer( 3*tick ), new JLabel(String.valueOf((3*tick)/1000) + "T" ) );
    labelTable.put( new Integer( 4*tick ), new JLabel(String.valueOf((4*tick)/1000) + "T" ) );
    labelTable.put( new Integer( 5*tick ), new JLabel(String.valueOf((5*tick)/1000) + "T" ) );
    setLabelTable( labelTable );
  }
  
  private void createLowTickLabels(int tickPowerDiff)
  {
    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(0), new JLabel("0"));
    // Each label divides a multiple of tick by the power of ten, turning it back into a time.
    labelTable.put(new Integer(tick), new JLabel(String.valueOf((double)tick/Math.pow(10.0,(double)tickPowerDiff))));
    labelTable.put( new Integer( 2*tick ), new JLabel(String.valueOf(2*tick/Math.pow(10.0,(double)tickPowerDiff))));
    labelTable.put( new Integer( 3*tick ), new JLabel(String.valueOf(3*tick/Math.pow(10.0,(double)tickPowerDiff))));
    labelTable.put( new Integer( 4*tick ), new JLabel(String.valueOf(4*tick/Math.pow(10.0,(double)tickPowerDiff))));
    labelTable.put( new Integer( 5*tick ), new JLabel(String.valueOf(5*tick/Math.pow(10.0,(double)tickPowerDiff))));
    setLabelTable( labelTable );
  }

  private void createVeryLowTickLabels(int tickPowerDiff)
  {
    
    DecimalFormat df=new DecimalFormat("0.##E0");
    StringBuffer forwardResult=new StringBuffer();
    FieldPosition forwardPos=new FieldPosition(0);
    
    Hashtable labelTable = new Hashtable();
    labelTable.put(new Integer(0), new JLabel("0"));
    // Only this label is formatted with the DecimalFormat; the others are the whole multiple
    // followed by "E-" and the power, so tick 4 with power 4 gives "4E-4" here, then "8E-4" up to
    // "20E-4".
    forwardResult = df.format((double)tick/Math.pow(10.0,(double)tickPowerDiff),forwardResult,forwardPos);
    labelTable.put(new Integer(tick), new JLabel(forwardResult.toString()));
    forwardResult = new StringBuffer();
    df.format( 2*tick/Math.pow(10.0,(double)tickPowerDiff), forwardResult, forwardPos); 
    labelTable.put( new Integer( 2*tick ), new JLabel( String.valueOf(2*tick) + "E-" + tickPowerDiff )  );
    forwardResult = new StringBuffer();
    df.format( 3*tick/Math.pow(10.0,(double)tickPowerDiff), forwardResult, forwardPos);
    labelTable.put( new Integer( 3*tick ), new JLabel(String.valueOf(3*tick) + "E-" + tickPowerDiff) );
    forwardResult = new StringBuffer();
    df.format( 4*tick/Math.pow(10.0,(double)tickPowerDiff), forwardResult, forwardPos);
    labelTable.put( new Integer( 4*tick ), new JLabel(String.valueOf(4*tick) + "E-" + tickPowerDiff) );
    forwardResult = new StringBuffer();
    df.format( 5*tick/Math.pow(10.0,(double)tickPowerDiff), forwardResult, forwardPos);
    labelTable.put( new Integer( 5*tick ), new JLabel(String.valueOf( 5*tick) + "E-" + tickPowerDiff) );
    setLabelTable( labelTable );

  }
  


  public void initTime(double time)
  {
    timeShown = time;
  }
  
  public void updateValue(double time)
  {
    // The time is scaled into slider units before it is compared with timeShown; a change no
    // larger than minAdvanceTime leaves the knob where it is.
    if(Math.abs(scale * time - timeShown) > minAdvanceTime)
    {
      // JSlider fires its ChangeEvent inside setValue on the same thread, so SliderListener sees
      // this flag and does not send a time point event.
      onlyUpdateValueNoInitReader = true;
      setValue((int)(time * scale));
      onlyUpdateValueNoInitReader = false;
      timeShown = time * scale;
    }
  }
  
  public void addTimePointEventListener(TimePointEventListener listener)
  {
    tpep.add(listener);
  }
  
  public void removeTimePointEventListener(TimePointEventListener listener)
  {
    tpep.remove(listener);
  }
  
  public void setValue(int value)
  {
    super.setValue(value);
  }
  
  // Listener that fires a time point event to the registered listeners
  // whenever the user has moved the slider
  class SliderListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      JSlider source = (JSlider)e.getSource();
      // Acts only once the user lets go of the knob, and not on moves made by updateValue.
      if(!source.getValueIsAdjusting() && !onlyUpdateValueNoInitReader)
      {
        int value = source.getValue();
        initTime(value);
        // Dividing by scale turns the position back into simulation time, e.g. 5 with scale 100
        // gives 0.05.
        tpep.moveTimeSignalReceived(new TimePointEvent(SimSlider.this, value/scale));
      }
      onlyUpdateValueNoInitReader = false;
    }
  }
}
