package org.lorvenia.simulation;

import org.lorvenia.simulation.events.RescaleRequestEvent;
import org.lorvenia.simulation.events.RescaleRequestEventListener;
import org.lorvenia.simulation.events.RescaleRequestEventProcessor;
import org.lorvenia.simulation.events.StartedSimQueueFillingEvent;
import org.lorvenia.simulation.events.StartedSimQueueFillingEventListener;
import org.lorvenia.simulation.events.StartedSimQueueFillingEventProcessor;

import javax.swing.SwingUtilities;

/**
 * Takes the SimDataSets the parser puts into SimDataQueue and turns
 * each into a ControllerDataQueue entry (time stamps, names, node sizes,
 * concentrations) on its own thread.
 * Fires a StartedSimQueueFillingEvent when it puts the first data set
 * into an empty ControllerDataQueue and, with
 * SimParameters.continuousUpdate, a RescaleRequestEvent when a
 * concentration exceeds the maximum known so far.
 * Sets SimController.lastItemRead once the whole file has been passed on.
 * @see SimDataQueue
 * @see ControllerDataQueue
 */
public class SimDataReader implements Runnable{

    /**
     * The thread that should read; null once stopped.
     */
    private Thread t;
    /**
     * The thread started last, which isAlive reports on.
     */
    private Thread running;
    private StartedSimQueueFillingEventProcessor ssqfep =
	new StartedSimQueueFillingEventProcessor();
    private RescaleRequestEventProcessor rrep =
	new RescaleRequestEventProcessor();
    /**
     * simulation time of the data set put last
     */
    private double lastTime = 0.0;

    /**
     * @param controller - the controller showing the data; it registers
     * itself for the events of this reader.
     */
    public SimDataReader(SimController controller){
    }

    /**
     * Starts reading unless a reading thread is set. After stopThread a
     * new thread is started.
     */
    public void start(){
	if(t == null){
	    t = new Thread(this);
	    running = t;
	    t.start();
	}
    }

    /**
     * Always starts a new reading thread; an earlier one ends at its
     * next check.
     */
    public void restart(){
	t = new Thread(this);
	running = t;
	t.start();
    }

    /**
     * The reading thread ends after the data set in progress has been
     * put into ControllerDataQueue.
     */
    public void stopThread(){
	t = null;
    }

    /**
     * Tells whether the reading thread is still running. The calling
     * thread itself does not count, so a listener that stops and waits
     * for the reader on the reader's own thread does not wait forever.
     */
    public boolean isAlive(){
	Thread r = running;
	return r != null && r != Thread.currentThread() && r.isAlive();
    }

    public void run(){
	Thread thisThread = Thread.currentThread();
	while(thisThread == t){
	    // at most bufferSize data sets are kept ahead of the one displayed
	    if(ControllerDataQueue.getSize()/4 - ControllerDataQueue.getCurrentIndex() - 1 >=
	       ControllerDataQueue.getBufferSize()){
		pause();
		continue;
	    }
	    // read before taking, so an empty queue afterwards means the
	    // parser has put everything
	    boolean endOfFile = SimDataQueue.endOfFileReached;
	    SimDataSet dataSet = SimDataQueue.get();
	    if(dataSet != null)
		putIntoControllerDataQueue(dataSet);
	    else if(endOfFile){
		SimController.lastItemRead = true;
		return;
	    }
	    else pause();
	}
    }

    /**
     * Converts a data set: time[0] is the play time in ms since the
     * previous data set (0 for the first one in an empty queue), time[1]
     * the simulation time; names, sizes and concentrations follow
     * the order of SimSummaryInfo.reactantNames.
     */
    private void putIntoControllerDataQueue(SimDataSet dataSet){
	int n = SimSummaryInfo.numberOfReactants;
	String[] names = new String[n];
	double[] sizes = new double[n];
	String[] concentrations = new String[n];
	boolean rescale = false;
	for(int i=0; i<n; i++){
	    names[i] = SimSummaryInfo.reactantNames[i];
	    double conc = ((Double)dataSet.get(names[i])).doubleValue();
	    if(SimParameters.continuousUpdate && raiseMaximum(i, conc))
		rescale = true;
	    sizes[i] = ControllerDataQueue.calculateSize(conc, names[i]);
	    concentrations[i] = String.valueOf(conc);
	}
	boolean firstDataSet = ControllerDataQueue.isEmpty();
	double[] time = new double[2];
	time[0] = firstDataSet ? 0.0 :
	    (dataSet.getTime() - lastTime) * SimParameters.timeScale;
	time[1] = dataSet.getTime();
	lastTime = dataSet.getTime();
	ControllerDataQueue.put(time, names, sizes, concentrations);
	// fired on the event thread, after a step already running there: the
	// listener's first step may wait for a data set that only this reader
	// can put (e.g. after an early Next)
	if(firstDataSet){
	    final StartedSimQueueFillingEvent started = new StartedSimQueueFillingEvent(this);
	    SwingUtilities.invokeLater(new Runnable(){
		public void run(){
		    ssqfep.startedSimQueueFilling(started);
		}
	    });
	}
	// the listener recalculates the queued sizes (this data set included)
	if(rescale)
	    rrep.rescaleRequest(new RescaleRequestEvent(this));
    }

    /**
     * Raises the maximum of reactant i and the overall maximum to conc
     * where conc exceeds them; the reactant is put into SimCache.
     * @return true if a maximum was raised
     */
    private boolean raiseMaximum(int i, double conc){
	boolean raised = false;
	if(conc > SimSummaryInfo.maxValues[i]){
	    SimSummaryInfo.maxValues[i] = conc;
	    SimCache.addName(SimSummaryInfo.reactantNames[i],
			     ControllerDataQueue.getSize()/4 - ControllerDataQueue.getCurrentIndex());
	    raised = true;
	}
	if(conc > SimSummaryInfo.maxOverallConcentration){
	    SimSummaryInfo.maxOverallConcentration = conc;
	    raised = true;
	}
	return raised;
    }

    /**
     * Converts the time stamps already in ControllerDataQueue from the
     * old time scale to SimParameters.timeScale; later data sets are
     * converted with the new scale anyway.
     */
    public void updateTimeStamps(double oldTimeScale){
	ControllerDataQueue.updateTimeStamps(SimParameters.timeScale/oldTimeScale);
    }

    private void pause(){
	try{
	    Thread.sleep(100);
	}catch(InterruptedException e){}
    }

    public void addStartedSimQueueFillingEventListener(StartedSimQueueFillingEventListener l){
	ssqfep.add(l);
    }

    public void addRescaleRequestEventListener(RescaleRequestEventListener l){
	rrep.add(l);
    }
}
