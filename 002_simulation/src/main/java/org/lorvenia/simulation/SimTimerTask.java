/*
 * Shows one precomputed snapshot of the simulation when a timer fires. When run, the task hands
 * its prepared image to the panel and repaints it, updates the parameter panel's time and value
 * labels, optionally records the image and timing data, and notifies repaint listeners. If
 * leave-out mode is on and the task starts at least 50 ms late, it skips all of that and only
 * bumps the scheduler's leave-out counter. In every case it then reports itself to the creating
 * scheduler and cancels itself, so each instance draws at most once.
 */
package org.lorvenia.simulation;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import org.lorvenia.simulation.events.SimPanelRepaintEvent;
import org.lorvenia.simulation.events.SimPanelRepaintEventListener;
import org.lorvenia.simulation.events.SimPanelRepaintEventProcessor;

/**
 * This class holds the information to draw a whole systems snapshot at
 * a certain point of time. If possible this TimerTask will be performed
 * within a software timed <code>SimScheduler</code>.
 * Image data will be locally buffered and explicitly called to
 * be drawn.
 *
 * @see SimScheduler
 */
public class SimTimerTask extends TimerTask {
    private SimScheduler creator;
    private int taskNumber;
    private SimPanel panel;
    private SimParameterPanel paraPanel;
    private SimPanelRepaintEventProcessor sprep = new SimPanelRepaintEventProcessor();
    
    //reaction:
    private String[] nodeNames;
    private double[] sizes;
    //parameter:
    private String[] values;
    //time:
    private double[] time;
    private BufferedImage imageBuffer;
    private Graph graph;
    private long createdAt=0;

    public SimTimerTask(){}
    
    public SimTimerTask(SimScheduler creator, int taskNumber, SimPanel panel, SimParameterPanel paraPanel, BufferedImage imageBuffer, String[] nodeNames, 
						      double[] sizes, String[] values, double[] time, Graph graph) {
	this.creator=creator;
		this.taskNumber=taskNumber;
		this.panel=panel;
		this.paraPanel=paraPanel;
		this.nodeNames=nodeNames;
		this.sizes=sizes;
		this.values=values;
		this.time=time;
                this.imageBuffer=imageBuffer;
                // Creation time is read only by printTestData, to relate when the task was built
                // to when it ran.
                createdAt=System.currentTimeMillis();
                this.graph=graph;
    }

    /**
     * Fires a <code>SimPanelRepaintEvent</code> after change is done ui
     */
    public void run() {
        // Taken before any drawing so the lateness check and the performance test use the real
        // start. For example, scheduled for 1000 and started at 1050, the step is left out.
        long callingThreadStarted=System.currentTimeMillis();
   
        // if time delay above given threshold, don't perform task but report a problem
        if (SimParameters.LEAVE_OUT_STEPS&&callingThreadStarted>=(scheduledExecutionTime()+50L)) {

            SimScheduler.increaseLeaveOutCounter();
	    if (SimParameters.PRINT_WARNINGS)
		System.out.println("step at t = "+time[1]+" was left out");
        } // end of if ()
        else { 
	    if (panel!=null) {
                panel.setBuffer(imageBuffer);
		panel.repaintPanel();
            }
   	    // time[1] is the snapshot time that is shown, printed and passed to the performance test.
   	    paraPanel.updateTime(time[1]);
	    paraPanel.updateValueLabels(values);


	    if (SimViewer.recordingOn) {
                String imgName = Utils.writeImage(imageBuffer, SimViewer.recordingDir);
		// Records the gap since the previously recorded task in units of 10 ms, or 0 for the first
		// one. For example, 1200 after 1000 gives 20.
		Utils.writeData((TimerParameters.currentTaskScheduledFor==0)?0:(int)((scheduledExecutionTime()-TimerParameters.currentTaskScheduledFor)/10L),
	    			        imgName);
		// Shared static state, so the next recorded task measures its gap from this one.
		TimerParameters.currentTaskScheduledFor=scheduledExecutionTime();
	    }
  	    sprep.doneSimPanelRepaint(new SimPanelRepaintEvent(this, taskNumber));
            if (SimParameters.schedulingMode==1)
            PerformanceTestClass.testPerformance(scheduledExecutionTime(),
	    				      callingThreadStarted,
					      time[1]);
	} // end of else ()
	// Runs after both branches, so the scheduler is told about skipped steps as well as drawn
	// ones.
	creator.taskCancelled(this);
	this.cancel();
    }

    public void addSimPanelRepaintEventListener(SimPanelRepaintEventListener listener) {
	sprep.add(listener);
    }
    public void removeSimPanelRepaintEventListener(SimPanelRepaintEventListener listener) {
	sprep.remove(listener);
    }
    /**
     * Returns the task's own arrays in the fixed order time, nodeNames, sizes, values, so callers
     * must read them by that position.
     */
    public Vector getQueueObjects() {
        Vector v=new Vector(4);
	v.add(time);
	v.add(nodeNames);
	v.add(sizes);
	v.add(values);
	return v;
    }

    /**
     * Clears the whole buffer to the panel background and then draws the graph's connections into
     * it.
     */
    private void reinitBuffer() {
	Graphics2D g=(Graphics2D)imageBuffer.getGraphics();
        g.setColor(SimColors.panelBackgroundColor);
	g.fillRect(0,0,imageBuffer.getWidth(),imageBuffer.getHeight());
	g.setColor(SimColors.outlineColor);
	graph.drawConnectionsIntoBuffer(imageBuffer);
    }

    /**
     * Appends one block of timings to a fixed file, each given relative to the scheduled time. An
     * IOException is printed and not rethrown.
     */
    private void printTestData(long scheduledFor, long startedAt, long panelRepaintedAt, long paraPanelRepaintedAt) {

	String testData="";
	String fileName="/home/someuser/project/simulation/org/lorvenia/simulation/performancetest.dat";
        try {
	    FileWriter fw=new FileWriter(fileName,true);
	
	    testData="task no: "+taskNumber+"\n";
	    fw.write(testData);
	    testData="created at:    "+createdAt+"\n";
	    fw.write(testData);
	    testData="scheduled for: "+scheduledFor+"\n";
	    fw.write(testData);
	    testData="started after scheduled: "+(startedAt-scheduledFor)+"\n";
	    fw.write(testData);
	    testData="panel repainted after: "+(panelRepaintedAt-scheduledFor)+"\n";
	    fw.write(testData);
	    testData="para panel repainted after: "+(paraPanelRepaintedAt-scheduledFor)+"\n\n";
	    fw.write(testData);
	    fw.close();
	} catch (IOException e) {
	    System.err.println("Error opening File");
	    e.printStackTrace();
	} // catch
    }

    public int getTaskNumber() { return this.taskNumber; }
}
