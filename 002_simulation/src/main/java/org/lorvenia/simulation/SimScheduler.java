package org.lorvenia.simulation;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

/**
 * SimScheduler schedules the display of simulation steps as timer tasks.
 *
 */
public class SimScheduler extends Thread
{
  
  private Thread t;
  /**
   * Static, so all schedulers share one count, checked in run against maxNumberOfTimerTasks.
   */
  public static int timerTaskCounter = 0;
  public static int maxNumberOfTimerTasks = 15;
  private SimController controller;
  private SimViewer simVw;
  private Graph graph;  // component containing graph data structure
  private long timeout;
  private int timerTaskNumber = 0;
  /**
   * Absolute time in ms of the last step scheduled or left out. 0 means none yet, so the next step
   * is timed from now.
   */
  private static long lastItemScheduled = 0;
  public static long lastItemFinished = 0;
  private static int tEqdist = 500;
  private Vector timerTasks = new Vector(SimScheduler.maxNumberOfTimerTasks);
  public long startTime;
  private Timer timer;
  // image buffers used in turn by the scheduled tasks
  private static BufferedImage[] imageBufferArray = new BufferedImage[maxNumberOfTimerTasks + 1];
  private static BufferedImage backgroundImage;
  private SimPanel panel;
  /**
   * Cycles through imageBufferArray, which has one slot more than the task limit. A buffer is
   * handed out again only 16 images after its previous use.
   */
  private int imageBufferArrayIndex;
  private boolean changeOfImageSize = false;
  private static int leaveOutCount = 0;
  
  public SimScheduler(SimController controller, SimViewer simVw, Graph graph, long timeout)
  {
    this.controller = controller;
    this.simVw = simVw;
    this.graph = graph;
    this.timeout = timeout;
    // a new scheduler (e.g. of a second animator window) has scheduled nothing yet
    lastItemScheduled = 0;
    // A daemon timer, so pending tasks do not keep the JVM alive.
    this.timer = new Timer(true);
    panel = this.simVw.returnSimPanel();
    initImageBuffer();
  }
  
  /**
   * Overrides Thread.start, so this object is never started itself. run executes on the wrapping
   * thread kept in t and loops only while t is that thread. A repeated call starts nothing, but
   * still rebuilds the buffers after a size change.
   */
  public void start()
  {
    if (t == null)
    {
      t = new Thread(this);
      t.start();
    }
    if (changeOfImageSize)
      initImageBuffer();
    changeOfImageSize = false;
  }

  public void restart()
  {
    // Clearing this makes the first step after restart count from the current time instead of from
    // the old schedule.
    lastItemScheduled = 0;
    PerformanceTestClass.scheduledFor = 0;
    PerformanceTestClass.startedAt = 0;
    if (changeOfImageSize)
      initImageBuffer();
    changeOfImageSize = false;
    
    // Replacing t makes any earlier run loop exit at its next check.
    t = new Thread(this);
    t.start();
  }
  
  /**
   * True from start or restart until stopThread, i.e. while the animation plays.
   */
  public boolean isScheduling()
  {
    return t != null;
  }

  public void stopThread()
  {
    // Ends the run loop at its next check of t. A step being drawn at this moment is stopped by
    // the second check before scheduling.
    t = null;
    
    // collect objects in currently scheduled tasks
    Vector objectVector = new Vector(4*timerTasks.size());
    for (int i = timerTasks.size() - 1; i >= 0; --i)
    {                
      SimTimerTask tmp = (SimTimerTask)timerTasks.get(i);
      objectVector.addAll(tmp.getQueueObjects());
      // cancel all pending tasks
      tmp.cancel();
    }    
    // adjust ControllerDataQueue
    ControllerDataQueue.adjustCurrentElement(timerTasks.size());
    
    // Cleared only after adjustCurrentElement has been passed the number of listed tasks.
    timerTasks.removeAllElements();
    resetTimerTaskCounter();
  }
  
  public void run()
  {
    double[] time;  // double array with start and end time of current step
    String[] name;  // array of node names
    double[] values;  // array with concentrations
    String[] groupNames;  // array with node group names to place on network image
    
    Thread thisThread = Thread.currentThread();
    
    startTime = System.currentTimeMillis();
    while (thisThread == t)
    {
      // Schedules only while fewer tasks than the limit are pending and the queue has a next data
      // set.
      if (timerTaskCounter < maxNumberOfTimerTasks
          && ControllerDataQueue.getNext(0) != null)
      {
        
        // Data set slots are 0 for time (start and end), 1 for names, 2 for values and 3 for group
        // names. Names and values are matched by index.
        ControllerDataQueue.pointToNextDataSet();
        // obtain arrays with time step, node names, values and group names
        time = 
          (double[])ControllerDataQueue.getCurrent(0);
        name = (String[])ControllerDataQueue.getCurrent(1);
        values = 
          (double[])ControllerDataQueue.getCurrent(2);
        groupNames = (String[])ControllerDataQueue.getCurrent(3);
        
        SimPanel panel = simVw.returnSimPanel();
        SimParameterPanel simParamP = simVw.returnSimParameterPanel();
        long definitiveTime = 0;
        try
        {
          // read input parameters from SimParameterPanel to determine
          // display parameters of new SimTimerTask
          SimParameterPanel tmpPa = simVw.returnSimParameterPanel();
          SimTimerTask taskToBeScheduled = new SimTimerTask(
            this,
            timerTaskNumber,
            panel,
            simParamP,
            createImage(panel, name, values, groupNames,
              tmpPa.getMode()), name, values, groupNames, time, graph);
          taskToBeScheduled.addSimPanelRepaintEventListener(controller);

          // scheduling mode 0: equidistant, otherwise actual time
          int schedulingMode = tmpPa.getSchedulingMode();
          // Mode 0 spaces steps tEqdist ms apart. Otherwise each step comes time[0] ms after the
          // previous one. For example, with tEqdist 500 the steps fall at now+500, now+1000, and
          // so on.
          if (lastItemScheduled == 0) // no item has been scheduled so far
          {
            long currentTime = System.currentTimeMillis();

            if (schedulingMode == 0)
            {
              definitiveTime = currentTime + tEqdist;
            }
            else
            {
              definitiveTime = currentTime + (long) time[0];
            }
          }
          else
          // previously scheduled task exists
          {
            if (schedulingMode == 0)
            {
              definitiveTime = lastItemScheduled + tEqdist;
            }
            else
            {
              definitiveTime = lastItemScheduled + (long) time[0];
            }
          }

          // Rechecked because stopThread may have cleared t while the image was drawn.
          if(thisThread == t)
          {
            // With LEAVE_OUT_STEPS, a step whose time has already passed is counted and dropped
            // instead of being shown late.
            if(SimParameters.LEAVE_OUT_STEPS &&
                (definitiveTime <= System.currentTimeMillis()))
            {
              if (SimParameters.LEAVE_OUT_STEPS && SimParameters.PRINT_WARNINGS)
                System.out.println("step at t = " + time[1] + " was left out");
              leaveOutCount++;
            }
            else
            {
              timerTasks.add(taskToBeScheduled);
              timerTaskNumber++;
              increaseTimerTaskCounter();
              timer.schedule(taskToBeScheduled, new Date(definitiveTime));
            }
          }
           
          // Also set for dropped steps, so later steps keep their spacing.
          lastItemScheduled = definitiveTime;
        }
        catch(IllegalStateException e)
        {
          e.printStackTrace();
        }
        catch(IllegalArgumentException e)
        {
          e.printStackTrace();
        }
      }
      else 
      // currently scheduled too many tasks. Wait 'timeout'
      // milliseconds before trying to schedule the next task
      if (timerTaskCounter >= maxNumberOfTimerTasks)
      {
        try
        {
          sleep(timeout);
        }
        catch (InterruptedException e)
        {
        }
      }
      else
      {
        // The queue is empty here. Once the last item was read, this waits until every task has
        // removed itself through taskCancelled, reports the end and leaves the thread. Otherwise
        // it polls again after timeout. Interrupts are ignored throughout.
        if(SimController.lastItemRead)
        {
          // wait until all tasks are finished
          while(timerTasks.size() > 0)
          {
            try
            {
              sleep(timeout);
            }
            catch (InterruptedException e)
            {
            }
          }
          // a scheduler stopped meanwhile has not reached the end
          if(thisThread == t)
            simVw.returnSimParameterPanel().endOfSimulationReached();
          return;
        }
        else
        try
        {
          sleep(timeout);
        }
        catch (InterruptedException e)
        {
        }
      
      }

    }
  }
  
  
  
  public void taskCancelled(SimTimerTask task)
  {
    // Tasks leaving this list is what lets the end-of-simulation wait in run finish.
    timerTasks.remove(task);
  }
  
  public void increaseTimerTaskCounter()
  {
    timerTaskCounter += 1;
  }
  
  public void decreaseTimerTaskCounter()
  {
    timerTaskCounter -= 1;
  }
  
  public void resetTimerTaskCounter()
  {
    timerTaskCounter = 0; 
  }
  
  // test method for writing a task number and the time difference to the last task
  private void printTestData(int timerTaskCounter, long l, long timeForScheduling)
  {
    String filename = new String("/home/example/project/simulation/org/lorvenia/simulation/performancetest-b.dat"); 
    try
    {
      FileWriter writer = new FileWriter(filename, true);
      writer.write("task no: " + timerTaskCounter + "\n");
      writer.write("diff to last task: " + (timeForScheduling - l) + "\n");
      writer.write("\n");
      writer.close();
    }
    catch (IOException e)
    {
      System.err.println("Error opening File");
      e.printStackTrace();
    }
  }
  
  // draws the background and the current values of all animated nodes
  // into the next image buffer and returns it
  private BufferedImage createImage(SimPanel panel, String[] name, double[] compoundValues, String[] region, int mode)
  {
    long startTime = System.currentTimeMillis();
    Dimension imageDim = panel.getSize();
    // The returned buffer is overwritten when the index comes round to it again.
    BufferedImage bi = imageBufferArray[imageBufferArrayIndex];
    imageBufferArrayIndex++;
    imageBufferArrayIndex %= imageBufferArray.length;
    Graphics2D g = (Graphics2D) bi.getGraphics();

    // The background with its connections goes in first, so the nodes are drawn on top of it.
    drawBackgroundImage(bi, g);
    
    g.setColor(SimColors.outlineColor);
    
    for(int i = 0; i < name.length; i++)
    {
      // Only names in animatedCompounds are drawn. Each value is taken at the same index as its
      // name.
      if(SimParameters.animatedCompounds.contains(name[i]))
      {
        // all nodes with the specified name are collected in an
        // array and their values are updated
        Node[] nowToBeRenderedNodes = graph.getAllNodesWithGivenName(name[i]);
       
        if(nowToBeRenderedNodes != null)
        {
          for(int p = 0; p < nowToBeRenderedNodes.length; p++)
          {
            nowToBeRenderedNodes[p].renderObject(compoundValues[i], mode);
          }
        }
        
        // if the cache marks the current name, count it down
        if(SimParameters.continuousUpdate)
        {
          if(SimCache.markNameNecessary(name[i]))
            SimCache.countDown(name[i]);
        }
      }


    }
    
    // the rendered nodes are drawn into the buffer
    graph.drawRenderedNodesIntoBuffer(bi);
    return bi;
  }
  
  // copies the background image into the given image
  private void drawBackgroundImage(BufferedImage bi, Graphics2D g)
  {
    // The casts hold because both images are TYPE_INT_RGB. initImageBuffer gives them the same
    // size, so the pixel arrays match in length.
    int[] biData = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
    int[] backgroundData = ((DataBufferInt) backgroundImage.getRaster().getDataBuffer()).getData();
    
    for(int i = 0; i < biData.length; i++)
    {
      biData[i] = backgroundData[i];
    }
  }
  
  // notifies Scheduler, that the size of the SimPanel has changed;
  // the image buffers are reinitialized on the next start
  public void imageSizeHasChanged()
  {
    // The buffers keep their old size until the next start or restart.
    changeOfImageSize = true;
  }
  
  // initializes the image buffers with images
  // of the current SimPanel dimensions
  private void initImageBuffer()
  {
    String parameters[] = new String[5];
    parameters[0] = String.valueOf(imageBufferArray.length);
    parameters[1] = String.valueOf((int) simVw.getBounds().getX());
    parameters[2] = String.valueOf((int) simVw.getBounds().getY());
    parameters[3] = String.valueOf(panel.getParent()
      .getParent().getWidth());
    parameters[4] = String.valueOf(panel.getParent()
      .getParent().getHeight());
    WindowThread windowThread = new WindowThread(parameters);
    // release the old buffered images
    for(int i = 0; i < imageBufferArray.length; i++)
    {
      imageBufferArray[i] = null;
    }
    windowThread.start();
    // The old images were dropped above so they can be collected before the new ones are
    // allocated. System.gc is only a request.
    System.gc();
    // The size comes from the panel's image buffer, not from the panel itself.
    int imageWidth = panel.getPanelImageBuffer().getWidth();
    int imageHeight = panel.getPanelImageBuffer().getHeight();
    // These buffers are static, so this replaces the images for every scheduler.
    backgroundImage = new BufferedImage(imageWidth,
      imageHeight, BufferedImage.TYPE_INT_RGB);
    initImage(backgroundImage, new Dimension(imageWidth, imageHeight));
    for(int i = 0; i < imageBufferArray.length; i++)
    {
      imageBufferArray[i] = new BufferedImage(imageWidth,
        imageHeight, BufferedImage.TYPE_INT_RGB);
      // Each buffer's index is sent after it is allocated, and -1 follows the last one.
      windowThread.sendMessage(String.valueOf(i));
    }
    windowThread.sendMessage(String.valueOf(-1));
  }
  
  private void initImage(BufferedImage bi, Dimension imageDim)
  {
    // Connections are drawn once into the background. Each frame copies them rather than redrawing
    // them.
    Graphics2D g = (Graphics2D) bi.getGraphics();
    g.setColor(SimColors.panelBackgroundColor);
    g.fillRect(0, 0, (int) imageDim.getWidth(), (int) imageDim.getHeight());
    g.setColor(SimColors.outlineColor);
    graph.drawConnectionsIntoBuffer(bi);
  }

  // TEST OUTPUT:
  private void printTestData(long startTime, long basicsTime, long bufferTime, long connectionsTime, long renderTime, long drawTime)
  {
    String filename = new String(System.getProperty("user.home") + "/project/simulation/org/lorvenia/simulation/performancetest.dat"); 
    try
    {
      FileWriter writer = new FileWriter(filename, true);
      writer.write("basics done:        " + (basicsTime - startTime) + "\n");
      writer.write("buffer initialized: " + (bufferTime - basicsTime) + "\n");
      writer.write("connections drawn   " + (connectionsTime - bufferTime) + "\n");
      writer.write("objects rendered:   " + (renderTime - connectionsTime) + "\n");
      writer.write("objects drawn:      " + (drawTime - renderTime) + "\n\n");
      writer.close();
    }
    catch (IOException e)
    {
      System.err.println("Error opening File");
      e.printStackTrace();
    }
  }

  // END OF TEST OUTPUT
  
  public static void resetLeaveOutCounter()
  {
    leaveOutCount = 0;
  }
  
  public static void printLeaveOutSummary()
  {
    System.out.println("" + leaveOutCount + "  steps were not shown");
  }
  
  public static void increaseLeaveOutCounter()
  {
    leaveOutCount += 1;
  }

  public static void setTimerInterval(int interval)
  {
    // Static. It changes the mode 0 spacing from the next step scheduled.
    tEqdist = interval;
  }
}
