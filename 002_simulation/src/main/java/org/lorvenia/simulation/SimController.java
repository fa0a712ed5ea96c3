package org.lorvenia.simulation;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;

import org.lorvenia.simulation.events.GraphChangedEvent;
import org.lorvenia.simulation.events.GraphChangedEventListener;
import org.lorvenia.simulation.events.MainDataReadEvent;
import org.lorvenia.simulation.events.MainDataReadEventListener;
import org.lorvenia.simulation.events.ModeChangedEvent;
import org.lorvenia.simulation.events.ModeChangedEventListener;
import org.lorvenia.simulation.events.PanelSettingsChangedEvent;
import org.lorvenia.simulation.events.PanelSettingsChangedEventListener;
import org.lorvenia.simulation.events.RescaleRequestEvent;
import org.lorvenia.simulation.events.RescaleRequestEventListener;
import org.lorvenia.simulation.events.RewindEvent;
import org.lorvenia.simulation.events.RewindEventListener;
import org.lorvenia.simulation.events.SimPanelInitializedEvent;
import org.lorvenia.simulation.events.SimPanelInitializedEventListener;
import org.lorvenia.simulation.events.SimPanelRepaintEvent;
import org.lorvenia.simulation.events.SimPanelRepaintEventListener;
import org.lorvenia.simulation.events.SimulationStepEvent;
import org.lorvenia.simulation.events.SimulationStepEventListener;
import org.lorvenia.simulation.events.StartStopEvent;
import org.lorvenia.simulation.events.StartStopEventListener;
import org.lorvenia.simulation.events.StartedSimQueueFillingEvent;
import org.lorvenia.simulation.events.StartedSimQueueFillingEventListener;
import org.lorvenia.simulation.events.TimePointEvent;
import org.lorvenia.simulation.events.TimePointEventListener;

public class SimController extends Thread implements MainDataReadEventListener,
SimPanelInitializedEventListener,StartedSimQueueFillingEventListener,
SimPanelRepaintEventListener,SimulationStepEventListener,StartStopEventListener,
RewindEventListener,ModeChangedEventListener,
PanelSettingsChangedEventListener,GraphChangedEventListener,TimePointEventListener,
RescaleRequestEventListener{


    //data fields
    private static SimViewer simVw=null;
    private double maximum=200.;
    public static String simBaseDir="";
    public static String defaultSimDataFile=System.getProperty("user.home")+"/project/simulation/data/test2.sdo";
    private SimDataReader simRd;
    private SimDataParser parser;
    private SimScheduler sched;
    /**
     * Set once the data source is exhausted; the step loop checks it to stop waiting.
     */
    public static boolean  lastItemRead=false;
    private int bufferSize=10;
    private String currentSimDataFile=null;
    private String currentSimHeaderFile=null;
    public static boolean proceed=false;
    public static long timeTest=0;


    //the following constant governs how often repaint requests are placed in the event queue
    //unit is msec
    private static long timeResolution=100;


    /**
     * Passed to every SimViewer that is created.
     */
    public static boolean calledFromOutside=false;

    //number of the next expected timer task, set after each completed repaint
    public static int nextTimerTaskNumber=0;




    public static void main(String[] args) {
                Graph g;
                String headerFile;
                Object o=null;
                String dataFile;
                SimController simCn;
                // Two arguments mean graph plus a STODE data file, one means graph only, three or
                // more mean graph, header and COPASI data, and none opens an empty viewer.
                if(args.length==2){
                    String graphFile=args[0];
                    // Text after the last dot decides the loader: "model.xml" is loaded as SBML
                    // and anything else as a graph. A name without a dot is compared whole.
                    if((graphFile.length()>4)&&(graphFile.substring(graphFile.lastIndexOf(".")+1).equals("xml"))){
                        g=Utils.loadSBMLFile(graphFile);
                    }
                    else g=Utils.loadGraph(graphFile);
                    dataFile=args[1];
                    simCn=new SimController(g,Utils.getMaxXYCoordinate(g.getNodeVector(),g.getConnectionVector()),dataFile);
                }
                else{
                    if(args.length==1){
                            // A single argument is always loaded as a graph, without the xml
                            // check.
                            g=Utils.loadGraph(args[0]);
                            simCn=new SimController(g,Utils.getMaxXYCoordinate(g.getNodeVector(),g.getConnectionVector()));
                    }
                    else{
                        if(args.length>=3){
                            String graphFile=args[0];
                            if((graphFile.length()>4)&&(graphFile.substring(graphFile.lastIndexOf(".")+1).equals("xml"))){
                                g=Utils.loadSBMLFile(graphFile);
                            }
                            else g=Utils.loadGraph(graphFile);
                            headerFile=args[1];
                            dataFile=args[2];
                            // Only the flag depends on the fourth argument; the constructor call
                            // below runs for any three or more arguments. The comparison ignores
                            // case.
                            if((args.length==4)&&(args[3].toUpperCase().equals("TRUE")))

                                SimParameters.continuousUpdate=true;

                                simCn=new SimController(g,Utils.getMaxXYCoordinate(g.getNodeVector(),g.getConnectionVector()),headerFile,dataFile);
                        }
                        else     simCn=new SimController();
                    }
                }
                // run only calls init, so all loading happens on this new thread.
                simCn.start();
    }



    /**
     * Every other constructor chains here, so simBaseDir is resolved before any field is set.
     */
    public SimController() {
        checkLoadPath();
    }

 /**
  * use this constructor to load a .gml file and a .sdo file at start up
  * @param g Graph
  * @param maximum double
  * @param currentSimDataFile String
  */
    public SimController(Graph g, double maximum,String currentSimDataFile){
        this();
        SimParameters.graph=g;
        this.maximum=maximum;
        this.currentSimDataFile=currentSimDataFile;
        SimParameters.simulationDataType="STODE";
    }

    /**
     * use this constructor to load just a .sdo file at start up
     * @param currentSimDataFile String
     */
      public SimController(String currentSimDataFile){
        this();
        this.currentSimDataFile = currentSimDataFile;
        SimParameters.simulationDataType="STODE";
    }
    /**
     * use this constructor to load a .gml file and both a .hdr and a .csv file at start up
     * @param g Graph
     * @param maximum double
     * @param currentSimHeaderFile String
     * @param currentSimDataFile String
     */
       public SimController(Graph g, double maximum,String currentSimHeaderFile,String currentSimDataFile){
        this();
        SimParameters.graph=g;
        this.maximum=maximum;
        this.currentSimDataFile = currentSimDataFile;
        this.currentSimHeaderFile=currentSimHeaderFile;
        SimParameters.simulationDataType="COPASI";
    }
    /**
     * use this constructor to just load a .gml file at start up
     * @param g Graph
     * @param maximum double
     */
     public SimController(Graph g, double maximum){
        this();
        SimParameters.graph = g;
        this.maximum = maximum;
    }




    private void init(){  //also allow for both graph and simDataFile to be defined
      // If a data file is given, only the parser is started. The viewer is created later in
      // readingOfMainDataFinished once the data is read.
      if(currentSimDataFile!=null&&SimParameters.graph!=null){
        if( SimParameters.simulationDataType.equals("STODE")){
          parser = new org.lorvenia.simulation.STODEDataParser(currentSimDataFile);
        }
       else{  //copasi data
          parser = new org.lorvenia.simulation.CopasiDataParser(currentSimHeaderFile,currentSimDataFile);
         }
        parser.addMainDataReadEventListener(this);
        parser.start();
      }
    else if(currentSimDataFile!=null) {
        if( SimParameters.simulationDataType.equals("STODE")){
          parser = new org.lorvenia.simulation.STODEDataParser(currentSimDataFile);
        }
        else{  //copasi data
          parser = new org.lorvenia.simulation.CopasiDataParser(currentSimHeaderFile,currentSimDataFile);
         }
        parser.addMainDataReadEventListener(this);
        parser.start();
    }
    else if(SimParameters.graph!=null) {
      simVw=new SimViewer(SimParameters.graph,SimParameters.graph.getMaxXYCoordinate(),this,calledFromOutside);
      simVw.show();
    }
    else{
      simVw=new SimViewer(this,calledFromOutside);
      simVw.show();
    }
    // Registered whichever branch was taken.
    SimParameters.controller=this;
  }



  public void updateParameterPanelFromGraph(){
     SimParameterPanel spp=simVw.returnSimParameterPanel();
    if((SimParameters.graph!=null)&&(spp!=null)&&!spp.isEmpty()){
    Node[] narray=SimParameters.graph.getNodeArray();
    Vector v=new Vector(narray.length);
    for(int i=0;i<narray.length;i++){
         v.add(narray[i].getName());
         if(spp.containsCompound(narray[i].getName())){ //if nodename found in parameter panel
            Color testC=narray[i].getCurrentColor();
            // A grey node colour is replaced by the initial colour so a matched label never shows
            // as inactive.
            if(testC.equals(SimColors.inactiveGrey))testC=Node.initialNodeColor;
            spp.setColorOfLabel(narray[i].getName(),testC);
         }
    }
    //disactivate unmatching items in spp.
    Set keys=spp.getCompoundNames();
    Iterator it=keys.iterator();
    while(it.hasNext()){
       String nameInSpp=(String)it.next();
       if(v.contains(nameInSpp)==false){
         spp.setColorOfLabel(nameInSpp,SimColors.inactiveGrey);
         spp.deselectCompound(nameInSpp);
       }
     }
     spp.repaint();
    // The graph is then brought in line with the panel just updated.
    updateGraphFromParameterPanel();
    }
   }

   public void updateGraphFromParameterPanel(){
      SimParameterPanel spp=simVw.returnSimParameterPanel();
      if(SimParameters.graph!=null){
          if((spp!=null)&&!spp.isEmpty()){
            Node[] narray=SimParameters.graph.getNodeArray();
            Vector v=new Vector(narray.length);
            for(int i=0;i<narray.length;i++){
              String nodename=narray[i].getName();
              v.add(nodename);
              Color testC=spp.getColorParameterOfNodename(nodename);
              int status=spp.getStatusOfNodename(nodename);
              // Status 2 means selected with colour, 1 selected without, and anything else
              // inactive.
              if(status==2){ //selected with color
                   narray[i].setColor(testC);narray[i].setCurrentColor(testC);
              }
              else{
                 if (status==1){ //selected without color
                   if(testC.equals(SimColors.inactiveGrey)){ //this should not happen, but if so the node gets input color
                     Color inputColor=Node.initialNodeColor;
                     spp.selectCompound(narray[i].getName());
                     spp.setColorOfLabel(narray[i].getName(),inputColor);
                   }
                   narray[i].setColor(SimColors.inactiveGrey);
                   narray[i].setCurrentColor(Node.initialNodeColor);
                 }
                 else {narray[i].setColor(SimColors.inactiveGrey);narray[i].setCurrentColor(SimColors.inactiveGrey);}
              }
            }
            Set keys=spp.getCompoundNames();
            Iterator it=keys.iterator();
            while(it.hasNext()){
               String nameInSpp=(String)it.next();
               if(v.contains(nameInSpp)==false){
                 spp.setColorOfLabel(nameInSpp,SimColors.inactiveGrey);
                    spp.deselectCompound(nameInSpp);
                  }
             }
          }
          SimParameters.graph.initNodeShapes(Node.initialNodeSize);
          //node shapes are initialized in any case, so that inactive nodes get the right dimensions
       }
   }


    public void run() {
        init();
    }



    public void setSimDataFile(String name){
      currentSimDataFile=name;
    }

    public void setGraph(Graph g,double maximum){
      SimParameters.graph=g;
      this.maximum=maximum;
    }

    public void setGraph(Graph g){
      SimParameters.graph=g;
    }

    /**
    * This means, the parser has finished its job, all relevant data are in simSummaryInfo
    * and t thus creates SimViewer; it also sets up the schedule with the correct timeunit
    * @param e MainDataReadEvent
    */
    
    public void readingOfMainDataFinished(org.lorvenia.simulation.events.MainDataReadEvent e){
      // A failed read only ends the waiting for data.
      if(e.getStatus()){  // successfully read data

        SimParameters.totalPlayTime=SimSummaryInfo.totalTime*SimParameters.timeScale;

        // Play-time step in msec with a floor of 50. For example, minTimeStep 0.2 times timeScale
        // 1000 gives 200, while 0.01 times 1000 gives 10, which is raised to 50. The long cast
        // truncates.
        timeResolution=Math.max((long)(SimSummaryInfo.minTimeStep*SimParameters.timeScale),50);
        computeScaleFactors();
        // The viewer is built only on the first successful read; later reads refresh its parameter
        // panel instead.
        if(simVw==null){
           simVw=new SimViewer(SimParameters.graph,maximum,this,currentSimDataFile,currentSimHeaderFile,calledFromOutside);
         }
        else setParameterPanelValues();
        updateParameterPanelFromGraph();
        // An existing reader is restarted; otherwise the reader is created as if the panel had
        // just been initialized.
        if(simRd!=null) simRd.restart();
        else  simPanelInitialized(new org.lorvenia.simulation.events.SimPanelInitializedEvent(this));
        simVw.show();
        simVw.returnSimParameterPanel().addSimulationStepEventListener(this);
        simVw.returnSimParameterPanel().addStartStopEventListener(this);
        simVw.returnSimParameterPanel().addTimePointEventListener(this);
        simVw.returnSimParameterPanel().addRewindEventListener(this);
        simVw.returnSimParameterPanel().addModeChangedEventListener(this);
        simVw.returnSimParameterPanel().addGraphChangedEventListener(this);


      }
      else lastItemRead=true;

    }


    private void computeScaleFactors(){
      // Converts concentration to node size units. With maxValue 60, minValue 10 and
      // maxOverallConcentration 25 the scale is 2.0. A zero maximum gives Infinity, because this
      // is double division.
      SimParameters.nodeScale=(Node.maxValue-Node.minValue)/SimSummaryInfo.maxOverallConcentration;
      SimParameters.nodeScales=new HashMap(SimSummaryInfo.reactantNames.length);
      for(int i=0;i<SimSummaryInfo.reactantNames.length;i++){
         SimParameters.nodeScales.put(SimSummaryInfo.reactantNames[i],new Double((Node.maxValue-Node.minValue)/SimSummaryInfo.maxValues[i]));
      }
    }

    private void rescaleFactors(){
      // The old overall factor must be captured before it is recomputed below, since mode 0 needs
      // the ratio new/old.
      double oldFactor=SimParameters.nodeScale;
      double[] scalingChanges=new double[SimSummaryInfo.reactantNames.length];
      SimParameters.nodeScale=(Node.maxValue-Node.minValue)/SimSummaryInfo.maxOverallConcentration;
      for(int i=0;i<SimSummaryInfo.reactantNames.length;i++){
          // Every reactant name must already be in nodeScales, which computeScaleFactors ensures.
          // A missing name would fail when the value is unboxed.
          double oldFactor1=((Double)SimParameters.nodeScales.get(SimSummaryInfo.reactantNames[i]));
          double newFactor1=(Node.maxValue-Node.minValue)/SimSummaryInfo.maxValues[i];
          SimParameters.nodeScales.remove(SimSummaryInfo.reactantNames[i]);
          SimParameters.nodeScales.put(SimSummaryInfo.reactantNames[i],new Double(newFactor1));
          // Per-reactant ratio: an old factor of 2.0 and a new one of 4.0 give 2.0, which is
          // applied to queued sizes in the per-reactant mode.
          double  scaleChange=newFactor1/oldFactor1;
          scalingChanges[i]=scaleChange;
      }

      // Scaling mode 0 rescales every queued node by the single overall ratio; any other mode uses
      // the per-reactant array.
      if(SimParameters.nodeScalingMode==0) ControllerDataQueue.updateNodeSizes(SimParameters.nodeScale/oldFactor,Node.oldMinValue);
      else ControllerDataQueue.updateNodeSizes(scalingChanges,Node.oldMinValue);
    }

    private void updateScaleFactors(){
      SimParameters.nodeScale=(Node.maxValue-Node.minValue)/SimSummaryInfo.maxOverallConcentration;
      for(int i=0;i<SimSummaryInfo.reactantNames.length;i++){
         double newFactor1=(Node.maxValue-Node.minValue)/SimSummaryInfo.maxValues[i];
         SimParameters.nodeScales.remove(SimSummaryInfo.reactantNames[i]);
         SimParameters.nodeScales.put(SimSummaryInfo.reactantNames[i],new Double(newFactor1));
      }
    }


    private void setParameterPanelValues(){
      simVw.updateParameterPanel();
    }





    public void startNewParser(String dataFile){
      this.currentSimDataFile=dataFile;
      parser=new org.lorvenia.simulation.STODEDataParser(currentSimDataFile);
      parser.addMainDataReadEventListener(this);
      parser.start();
    }

    public void startNewParser(String headerFile, String dataFile){
      this.currentSimHeaderFile = headerFile;
      this.currentSimDataFile = dataFile;
      parser=new org.lorvenia.simulation.CopasiDataParser(this.currentSimHeaderFile, this.currentSimDataFile);
      parser.addMainDataReadEventListener(this);
      parser.start();
    }

    public void simPanelInitialized(org.lorvenia.simulation.events.SimPanelInitializedEvent e){
      simRd=new SimDataReader(this);
      simRd.addRescaleRequestEventListener(this);
      simRd.addStartedSimQueueFillingEventListener(this);
      simRd.start();
    }

    /**
    * As soon as the SimDataReader notifies that the simulationdata Queue has started to fill
    * the first simulation step is performed
    * @param e StartedSimQueueFillingEvent
    */
    public void startedSimQueueFilling(org.lorvenia.simulation.events.StartedSimQueueFillingEvent e){
      // The first step runs only if data is already queued.
      if(!ControllerDataQueue.isEmpty()) performOneSimulationStep(true);
      
    }


    public void scheduleSimulationSteps(){
      // The scheduler is created once and restarted afterwards.
      if(sched==null){
        sched=new SimScheduler(this,simVw,SimParameters.graph,timeResolution);
        sched.start();
      }
      else{
        sched.restart();
      }
    }



    public void performPreviousStep(){
        boolean valid = ControllerDataQueue.decrementCurrentStep();
        if(!valid){
          JOptionPane.showMessageDialog(null,"No more previous simulation steps in buffer.");
        }
        else performOneSimulationStep(false);
    }



    public void performOneSimulationStep(boolean forward){

      // The pointer is advanced before waiting, so the loop below waits for that new slot to fill.
      // Slot 0 holds the time array (t[1] is the time shown), slot 1 the names, slot 2 the values
      // aligned with the names by index, and slot 3 the labels.
      ControllerDataQueue.pointToNextDataSet();
      double[] t;
      //wait until the current data set is available
      while((t=(double[])ControllerDataQueue.getCurrent(0))==null){
        // At end of file a message is shown, the pointer goes back to the data set shown, and the
        // method returns without updating the panel.
        if(lastItemRead){
          JOptionPane.showMessageDialog(null,"No more simulation data available \n (end of file reached)");
          ControllerDataQueue.adjustCurrentElement(1);
          return;
        }
        try{
          // sleep is static on Thread, so this pauses whichever thread called the method, polling
          // every 100 ms. The loop ends only when data arrives or lastItemRead is set.
          sleep(100);
        }
        catch(InterruptedException ie){
        }
      }
      String[] names=(String[])ControllerDataQueue.getCurrent(1);
      double[] values=(double[])ControllerDataQueue.getCurrent(2);
      String[] labels=(String[])ControllerDataQueue.getCurrent(3);
        
      SimPanel spv=simVw.returnSimPanel();
      SimParameterPanel spp=simVw.returnSimParameterPanel();
      if(spv!=null){
        spv.updateConnections();

        //must now act depending upon mode...
        int mode=spp.getMode();
        for(int i=0;i<names.length;i++){
             if(SimParameters.animatedCompounds.contains(names[i])){
                Node[] present=SimParameters.graph.getAllNodesWithGivenName(names[i]);
                if(present!=null){
                  for(int j=0;j<present.length;j++)present[j].renderObject(values[i],mode);
                }
                else System.out.println("no matching reactand names found for "+names[i]);
                if(SimParameters.continuousUpdate){
                  // The countdown runs only for names the cache marks as necessary.
                  if(SimCache.markNameNecessary(names[i])){
                    SimCache.countDown(names[i]);
                  }
                }
              }
           }
          SimParameters.graph.drawRenderedNodesIntoBuffer(spv.getPanelImageBuffer());
          spv.repaint();
          if(SimViewer.recordingOn){
            String nameOfImage=Utils.writeImage(spv.getPanelImageBuffer(),SimViewer.recordingDir);
            System.out.println("t2: "+t[1]);
            System.out.println("t1: "+spp.getCurrentTime());
            // Scaled by 100 and truncated to int, e.g. t[1]=2.35 with a shown time of 2.30 gives
            // 5. This must run before updateTime at the end of the method, which overwrites the
            // time it subtracts. The shown time must parse as a double.
            Utils.writeData((int)((t[1]-Double.parseDouble(spp.getCurrentTime()))*100),nameOfImage);
          }
       }
       spp.updateTime(t[1]);
       spp.updateValueLabels(labels);
    }

    /**
     * DOesnt do much really: It just serves as a signal to the Scheduler how much time to wait
     * before sending the next repaint request to the event queue
     * @param e SimPanelRepaintEvent
     */
    public void doneSimPanelRepaint(org.lorvenia.simulation.events.SimPanelRepaintEvent e){
        if(sched!=null)sched.decreaseTimerTaskCounter();
        // The next expected timer task follows the one just repainted.
        nextTimerTaskNumber=e.eventNumber+1;
    }


   /**
    * Resolves simBaseDir to the first classpath entry holding this class. Entries are split on the
    * path separator and those starting with "." are resolved against user.dir. If nothing matches,
    * user.dir is tried, and if that also fails simBaseDir keeps its previous value.
    */
   private void checkLoadPath(){
     String s1=System.getProperty("java.class.path");
     String sep=System.getProperty("file.separator");
     String[] as=s1.split(File.pathSeparator);
     for(int i=0;i<as.length;i++){
        if(as[i].startsWith(".")){
          as[i]=System.getProperty("user.dir")+as[i].substring(1);
        }
     }

     boolean foundPath=false;
     String checkPath="org"+sep+"lorvenia"+sep+"simulation"+sep+"SimController.class";
     Object theJar=null;
     // The loop stops at the first entry found, but the entries of a matching jar are still
     // scanned to the end.
     for(int i=0;((i<as.length)&&!foundPath);i++){
       if((as[i].length()>4)&&(".jar".equals(as[i].substring(as[i].length()-4)))){
         try{
           theJar=new JarFile(as[i]);
           Enumeration entries=((JarFile)theJar).entries();
           while(entries.hasMoreElements()){
             String tempname=((JarEntry)entries.nextElement()).getName();
             String check="org/lorvenia/simulation/SimController.class";

             if(check.equals(tempname)){
               foundPath=true;
               simBaseDir=as[i];
             }
           }
           ((JarFile)theJar).close();
         }
         catch(IOException ioe){ioe.printStackTrace();}
         catch(SecurityException se){se.printStackTrace();}
       }
       else{
         String check=as[i]+sep+checkPath;
         File checkFile=new File(check);
         if(checkFile.exists()){foundPath=true;simBaseDir=as[i];}
       }
     }
     if(foundPath==false){
       String cD=System.getProperty("user.dir");
       String checkFile=cD+sep+checkPath;
       File newF=new File(checkFile);
       if(newF.exists()){
         foundPath=true;simBaseDir=cD;
       }
     }
    }


    public void readProperties(){
      Properties props=new Properties();
      FileInputStream fis=null;
      try{
       fis=new FileInputStream("Properties");
       props.load(fis);
      }
      catch(FileNotFoundException fnfe){
            System.out.println("Property file \"Properties\" not found \n "+
                               "Restart the program from the directory where it resides.");
            fnfe.printStackTrace();
      }
      catch(IOException ioe){
        System.out.println("Error while reading Properties file");
        ioe.printStackTrace();
      }
      finally{
        if(fis!=null){try{fis.close();}catch(IOException ce){}}
      }
      // If loading failed, props is empty and simBaseDir becomes null.
      simBaseDir=props.getProperty("SIMULATIONBASEDIR");
    }



    public void performSimulationStep(org.lorvenia.simulation.events.SimulationStepEvent e){
      if(e.getDirection()){  //step forward
        performOneSimulationStep(false);
      }
      else{
        performPreviousStep();
      }
    }


    public void startStopSignalReceived(org.lorvenia.simulation.events.StartStopEvent e){
       if(e.getProceed()){
          simVw.startStopSignalReceived(true);
          scheduleSimulationSteps();
       }
       else{
          simVw.startStopSignalReceived(false);
          // A stop assumes a prior start already created the scheduler.
          sched.stopThread();
       }
    }





    public void restartWithNewSimDataFile(String file){
      reinit();
      startNewParser(file);
    }


    public void restartWithNewSimDataFile(String header,String dataFile){
      reinit();
      startNewParser(header,dataFile);
    }

    public void rewindSignalReceived(org.lorvenia.simulation.events.RewindEvent re){
      // Restarts the existing parser and reader objects, so both must have been created before.
      reinit();
      parser.start();
      simRd.start();
    }


    public void moveTimeSignalReceived(org.lorvenia.simulation.events.TimePointEvent re){
      reinit();
      // The parser resumes at the chosen time instead of the beginning.
      parser.restartParserAtTime(re.getTime());
      simRd.start();
      SimParameterPanel spp=simVw.returnSimParameterPanel();
      if(spp!=null){
          spp.updateButtons(re.getTime());
       }
    }


   /**
    * Order matters: the parser is stopped and joined first, then the reader, then both queues are
    * cleared, then the scheduler is stopped. Each join polls every 100 ms and ends only when the
    * thread is dead.
    */
   public void reinit(){
   if(parser!=null){
    parser.stopThread();
    while(parser.isAlive()){              //otherwise you would start a new SDR and a new parser where there may be
                                          //issues with a/several  still running
            System.out.println("parser still alive");
            try{
                sleep(100);
            }
            catch(InterruptedException ie){}
        }
    }
    if(simRd!=null){               //stop SimDataReader
      simRd.stopThread();
      while(simRd.isAlive()){
            System.out.println("simRd still alive");
            try{
                sleep(100);
            }
            catch(InterruptedException ie){}
        }


    }
    SimDataQueue.resetQueue();   //must wait until SDR and parser are both dead (Queue needs filling process timestamps)
    ControllerDataQueue.resetQueue();
    // The restarted flag is set only after the queues are cleared.
    SimParameters.restarted=true;
    if(sched!=null){
      sched.stopThread();         //stop the Scheduler just in case (so that no
                                 //repaint requests are put into queue
      while(sched.isAlive()){
            System.out.println("scheduler still alive");
            try{
                sleep(100);
            }
            catch(InterruptedException ie){}
        }
      }
  }



  /**
   * Adjusts node scalings where needed and repaints the panels upon a mode change
   * @param e ModeChangedEvent
   */
  public void modeChanged(org.lorvenia.simulation.events.ModeChangedEvent e){

    int modeChange=e.getModeChange();
    // 0 only repaints, 1 rescales all nodes and clears the cache, and 2 rescales for a minor mode
    // change using the old minor mode. Other values are ignored.
    if(modeChange==0){
      repaintPanels();
    }
    else if(modeChange==1){
      changeNodeScalings();
      SimCache.clearAll();
      repaintPanels();
    }
    else if(modeChange==2){
      changeNodeScalings(e.getOldMinorMode());
      repaintPanels();
    }

  }

  /**
   * This method is notified by way of event when the panel settings have changed
   * @param e PanelSettingsChangedEvent
   */
  public void panelSettingsChanged(org.lorvenia.simulation.events.PanelSettingsChangedEvent e){
   updateNodeSizes();
   repaintPanels();
  }

  /**
   * This method is called to notify the controller that the graph has changed
   * @param e GraphChangedEvent
   */
  public void graphChanged(org.lorvenia.simulation.events.GraphChangedEvent e){
    simpleRepaint();
  }

  public boolean graphLoaded(){
    if(SimParameters.graph!=null)return true;
    return false;
  }

  public double getNodeSize(String name){
    if(SimParameters.graph!=null)return SimParameters.graph.getNodeSize(name);
    return Node.initialNodeSize;
  }


  /**
   * Just updates the graph drawing, e.g. when graph settings are changed
   */
  public void simpleRepaint(){
    SimPanel spv=simVw.returnSimPanel();
    SimParameterPanel spp=simVw.returnSimParameterPanel();
    if(spv!=null){
      spv.updateConnections();
      SimParameters.graph.drawRenderedNodesIntoBuffer(spv.getPanelImageBuffer());
      spv.repaint();
    }
  }


  /**
   * This method is called when panels must be repainted in a way correct to the settings in the
   * parameter panel (i.e. without messing up changes in the parameter panel upon restart with
   * other modes); restart routines then do not have to worry about adjusting
   * graph-specific changes in the controller into the parameter panel at each restart
   */
  public void repaintPanels(){

  // Names are read before the panel check; if no current values exist, both names and values come
  // from the last data set so they stay aligned.
  String[] names=(String[])ControllerDataQueue.getCurrent(1);
  SimPanel spv=simVw.returnSimPanel();
  SimParameterPanel spp=simVw.returnSimParameterPanel();
    if(spv!=null){
      double[] values=(double[])ControllerDataQueue.getCurrent(2);
      if(values==null){
        values=(double[])ControllerDataQueue.getLast(2);
        names=(String[])ControllerDataQueue.getLast(1);
      }
      spv.updateConnections();
      //must now act depending upon mode...
      for(int i=0;names!=null&&i<names.length;i++){
        Node[] present=SimParameters.graph.getAllNodesWithGivenName(names[i]);
        if((present)!=null&&SimParameters.animatedCompounds.contains(names[i])){
          for(int j=0;j<present.length;j++){
          if(values!=null)present[j].renderObject(values[i],spp.getMode()); //this can become null when
          //the first repaint request arrives without having data values in stock (restart)
          else present[j].renderObject(spp.getMode());
          }
        }
      }
      SimParameters.graph.drawRenderedNodesIntoBuffer(spv.getPanelImageBuffer());

       spv.repaint();
    }
  }

  /**
   * Update the play time (i.e. real world time) to correspond with the percentage
   * chosen in the parameter panel
   * @param newValue double
   */
  public void updatePlaytime(double newValue){
    double oldValue=SimParameters.timeScale;
    System.out.println(oldValue+"   : "+newValue);
    SimParameters.timeScale=newValue;
    SimParameters.totalPlayTime=SimSummaryInfo.totalTime*newValue;
    //"stupid" workaround; without this values always range in tiny interval around totalPlayTime
     SimParameters.timeScale=SimParameters.totalPlayTime/SimSummaryInfo.totalTime;

     timeResolution=Math.max((long)(SimSummaryInfo.minTimeStep*SimParameters.timeScale),50);

    // The old scale is passed so the reader can convert existing timestamps.
    if(simRd!=null) simRd.updateTimeStamps(oldValue);


  }

  public void updateNodeSizes(){
    // Without a data file there are no scale factors to change.
    if(currentSimDataFile!=null){
      if(simRd!=null){               //stop SimDataReader; Scheduler keeps running
        simRd.stopThread();
        // The reader must be dead before rescaling, so two readers never fill the queue.
        while(simRd.isAlive()){            //make sure it is dead to avoid two SDR fillin the queue
          System.out.println("simRd still alive");
          try{
            sleep(100);
          }
          catch(InterruptedException ie){}
        }
      }
      rescaleFactors();
      if(simRd!=null) simRd.restart();
      else if(currentSimDataFile!=null)  simPanelInitialized(new org.lorvenia.simulation.events.SimPanelInitializedEvent(this));
    }
   }



    /**
    * This method gets called when the parameter panel changes the modus
    */
    public void changeNodeScalings(){
      if(simRd!=null){               //stop SimDataReader; Scheduler keeps running
        simRd.stopThread();
        while(simRd.isAlive()){            //make sure it is dead to avoid two SDR fillin the queue
          System.out.println("simRd still alive");
          try{
            sleep(100);
          }
          catch(InterruptedException ie){}
        }
      }

      if(SimParameters.nodeScalingMode==0){
          // Mode 0 passes true and any other scaling mode passes false.
          ControllerDataQueue.changeNodeSizes(true);
      }
      else  ControllerDataQueue.changeNodeSizes(false);
      if(simRd!=null) simRd.restart();
      else if(currentSimDataFile!=null)  simPanelInitialized(new org.lorvenia.simulation.events.SimPanelInitializedEvent(this));
    }

    /**
     * This method is called when the minor mode is changed
     * @param oldMinorMode int
     */
     public void changeNodeScalings(int oldMinorMode){
      if(simRd!=null){               //stop SimDataReader; Scheduler keeps running
        simRd.stopThread();
        while(simRd.isAlive()){            //make sure it is dead to avoid two SDR fillin the queue
          System.out.println("simRd still alive");
          try{
            sleep(100);
          }
          catch(InterruptedException ie){}
        }

      }
      // Factors are updated before queued sizes are changed for the old minor mode.
      updateScaleFactors();
      ControllerDataQueue.changeNodeSizes(oldMinorMode);
      if(simRd!=null) simRd.restart();
      else if(currentSimDataFile!=null)  simPanelInitialized(new org.lorvenia.simulation.events.SimPanelInitializedEvent(this));
    }


    public void notifyScheduler(){
      // Without a scheduler there is nothing to notify.
      if(sched!=null) sched.imageSizeHasChanged();
    }

    /**
     * The scheduler is stopped before the reader, so no repaint requests are issued while queued
     * data sets are recalculated.
     */
    public void rescaleRequest(org.lorvenia.simulation.events.RescaleRequestEvent e){
      boolean schedulerRunning=false;
      if(sched!=null){               //stop the Scheduler and remember to restart it afterwards
        // Set only if the animation is playing, so a paused simulation stays paused.
        schedulerRunning=sched.isScheduling();
        sched.stopThread();
        while(sched.isAlive()){
          System.out.println("scheduler still alive");
          try{
            sleep(100);
          }
          catch(InterruptedException ie){}
        }
      }
      if(simRd!=null){               //stop SimDataReader
        simRd.stopThread();
        while(simRd.isAlive()){            //make sure it is dead to avoid two SDR fillin the queue
          System.out.println("simRd still alive");
          try{
            sleep(100);
          }
          catch(InterruptedException ie){}
        }
      }
      updateScaleFactors();
      // The factors are refreshed on the line above before the queued data sets are recalculated.
      // The reader is restarted only afterwards.
      ControllerDataQueue.recalculateDataSets();
      if(simRd!=null)simRd.restart();
      if(schedulerRunning) scheduleSimulationSteps();
      repaintPanels();
    }



}
