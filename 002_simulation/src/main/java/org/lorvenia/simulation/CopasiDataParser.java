package org.lorvenia.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.lorvenia.simulation.events.MainDataReadEvent;
import org.lorvenia.simulation.events.MainDataReadEventListener;
import org.lorvenia.simulation.events.MainDataReadEventProcessor;

/**
 * Class parses Copasi generated files (header, data output).
 * Data is written into SimDataSet instances put
 * into SimDataQueue.
 * Parser reads file as line buffered and stored one data
 * set in each line.
 * @see SimDataQueue
 * @see SimDataSet
 */
public class CopasiDataParser extends SimDataParser{

    private File copasiDataOutputFile;
    private File copasiHeaderOutputFile;
    /**
     * Line counter used only in error messages.
     */
    private int countLine = 0;
    private MainDataReadEventProcessor mdreProcessor =
	new MainDataReadEventProcessor();
    /**
     * The parser blocks while SimDataQueue holds more than this many entries.
     */
    private int maxQueueSize = 5000;
    private int numberOfHeaderLines = 0;
    private boolean headerRead = false;
    private volatile Thread t;
    private BufferedReader headerInput = null;
    private BufferedReader dataInput = null;
    /**
     * First line to parse on the next run, set by gotoTimeStep. null means start right after the
     * header.
     */
    private String lineBuf = null;
    
    /**
     * Creates a CopasiDataParser instance.
     *@param copasiHeaderOutputFileName - name of the file that
     *holds the header information
     *@param copasiDataOutputFileName - name of the file that
     *holds Copasi output of data set.
     */
    public CopasiDataParser(
	String copasiHeaderOutputFileName,
	String copasiDataOutputFileName){
	this.copasiHeaderOutputFile =
	    new File(copasiHeaderOutputFileName);
	this.copasiDataOutputFile =
	    new File(copasiDataOutputFileName);
    }

    public void start(){
	// Creates a thread only when none is set. After stopThread, start runs a new one.
	if(t == null){
	    t = new Thread(this);
	    t.start();
	}
    }
    
    public void stopThread(){
	// The read loops compare the current thread with t and end before the next line. The thread
	// itself is not interrupted.
	t = null;
    }
    
    
    /*
     * Called when start() is called.
     * Reads the header first; once it has been read,
     * only the data lines are read.
     */	
    
    public void run(){
	// The first run reads the header and then the data. Later runs read only data lines.
	if(! headerRead)
	    openAndReadFile();
	else
	    readDataLines();
    }
    
    /**
     * called by run()
     * does the effective parsing of file data 
     */
    public void openAndReadFile(){
	//*****1. check if headerFile is valid
	//**********************************
	if(!copasiHeaderOutputFile.exists())
	    System.out.println("File "+
	    copasiHeaderOutputFile.getName()+" does not exist");
	// These checks only print. Opening a missing file below still throws FileNotFoundException.
	if(!copasiHeaderOutputFile.canRead())
	    System.out.println("File "+ copasiHeaderOutputFile.getName()+
			       " is not readable");
	if(!copasiDataOutputFile.exists())
	    System.out.println("File "+
	    copasiDataOutputFile.getName()+" does not exist");
	if(!copasiDataOutputFile.canRead())
	    System.out.println("File "+ copasiDataOutputFile.getName()+
			       " is not readable");
	//*****2. Open Files
	//**********************************
	
	try{
	    countLine = 0;
	    headerInput = 
		new BufferedReader(new FileReader(copasiHeaderOutputFile));
	    dataInput =
		new BufferedReader(new FileReader(copasiDataOutputFile));
	    
	    //*****3. Read Header Information
	    //**********************************
	    String line = headerInput.readLine();countLine++;
	    
	    Vector headerLines = new Vector(50);
	    
	    // Header lines start with "#" and are longer than one character. The first other line ends
	    // the header and is not kept.
	    while ((line != null) && (line.length() > 1) && (line.startsWith("#"))){
		headerLines.add(line);
		line = headerInput.readLine();
	    }
	    headerInput.close();
	    
	    //****4. Parse the Header Information
	    //**********************************
	    try{
		evaluateHeader(headerLines);
		
		//****5. Parse data file
		//**********************************
		Thread thread = Thread.currentThread();
		// The data file is opened again from its first line, and every line here goes to
		// parseDataLine, so that file must start with data.
		dataInput.close();
		dataInput = 
		    new BufferedReader(new FileReader(copasiDataOutputFile));
		BufferedReader in = dataInput;
		line = in.readLine();
		while((thread == t) && (line != null)){
		    parseDataLine(line, thread);
		    line = in.readLine();
		    countLine++;
		    
		}
		//notify the queue that 
		//parsing of data file is finished
		if(line == null) {
		    // Set when the file is exhausted (or at an unreadable line, below), not when the
		    // thread was stopped.
		    SimDataQueue.endOfFileReached = true;
		}
	    }catch(ParseHeaderException phe){
		System.out.println("Error while parsing Header");
		phe.printStackTrace();
		// reading stops at this line, so the data end here
		SimDataQueue.endOfFileReached = true;
		if(!headerRead)
		    mdreProcessor.readingOfMainDataFinished(
			new MainDataReadEvent(this,false));
	    }catch(FileNotFoundException fnfe){
		System.out.println("Error opening File "+
		copasiDataOutputFile.getName()+" File not found.");
		fnfe.printStackTrace();
	    }catch(IOException ioe){
		System.out.println("Error while reading data file");
		ioe.printStackTrace();
	    }
	}catch(FileNotFoundException fnfe){
	    System.out.println("Error opening File "+
	    copasiHeaderOutputFile.getName()+" File not found.");
	    fnfe.printStackTrace();
	    mdreProcessor.readingOfMainDataFinished(
		new MainDataReadEvent(this,false));
	}catch(IOException ioe){
	    System.out.println("Error while reading data file");
	    ioe.printStackTrace();
	}
	    
    }
    
    private void evaluateHeader(Vector headerLines) throws
	CopasiDataParser.ParseHeaderException{
	
	int reactantCounter = 0;
	int maxValueCounter = 0;
	//*****1. process line #TotalTime
	//**********************************
	if(headerLines.size() < 2)
	    throw new CopasiDataParser.ParseHeaderException(
		this,
		"Too few header lines found");
	StringTokenizer st = new StringTokenizer(
	    (String)headerLines.get(0),
	    " ");
	try{
	    // The first header line must read "#TotalTime <value>".
	    if(st.nextToken().equals("#TotalTime")){
		SimSummaryInfo.totalTime = Double.parseDouble(st.nextToken());
	    }
	    else throw new CopasiDataParser.ParseHeaderException(
		this,
		"#TotalTime key not found");
	    
	    //*****2. process line #NumberOfReactants
	    //**********************************
	    st = new StringTokenizer(
	    (String)headerLines.get(1),
	    " ");
	    
	    if(st.nextToken().equals("#NumberOfReactants"))
		SimSummaryInfo.
		    numberOfReactants = Integer.parseInt(st.nextToken());
	    else throw new CopasiDataParser.ParseHeaderException(
		this, 
		"#NumberOfReactants key not found");
	    //*****3. reactant names and max values
	    //**********************************
	    SimSummaryInfo.reactantNames =
		new String[SimSummaryInfo.numberOfReactants];
	    SimSummaryInfo.maxValues =
		new double[SimSummaryInfo.numberOfReactants];
	    
	    int lineInd = 2;
	    double maxTotal = 0.0;
	    // Reads "#MaximumValueOf <name> <max>" lines from the third header line on, until a line
	    // with another key.
	    while(lineInd < headerLines.size() &&
		  (st = new StringTokenizer((String)headerLines.get(lineInd),
					    " ")) != null &&
		  st.nextToken().equals("#MaximumValueOf")){
		reactantCounter++;
		// Lines beyond the declared count end the loop after a message.
		if(maxValueCounter >= SimSummaryInfo.numberOfReactants){
		    System.out.println(
		    "More reactants found then specified in #NumberOfReactants");
		    break;
		}
		lineInd++;
		SimSummaryInfo.reactantNames[maxValueCounter] =
		    st.nextToken();
		SimSummaryInfo.maxValues[maxValueCounter] = 
		    Double.parseDouble(st.nextToken());
		maxTotal = Math.max(
		    SimSummaryInfo.maxValues[maxValueCounter], maxTotal);
		maxValueCounter++;
	    }
	    SimSummaryInfo.maxOverallConcentration = maxTotal;
	    // Set before the event fires, so any later run reads data only.
	    headerRead = true;
	    // For example, three reactant lines give 5. A line that ends the loop early is counted
	    // too.
	    numberOfHeaderLines = reactantCounter + 2;
	    //fire reading finished event
	    mdreProcessor.readingOfMainDataFinished(
		new MainDataReadEvent(this,true));
	    if(reactantCounter < SimSummaryInfo.numberOfReactants){
		System.out.println("Fewer reactants found then specified in #NumberOfReactants");
	    }
	}catch(NoSuchElementException nsee){
	    throw new CopasiDataParser.ParseHeaderException(
		this,
		"Key without value found in header");
	}catch(NumberFormatException nfe){
	    // A number error reports failure like any header error, and headerRead stays false.
	    nfe.printStackTrace();
	    throw new CopasiDataParser.ParseHeaderException(
		this,
		"Malformed number in header");
	}
    }
    private void parseDataLine(
	String dataLine,
	Thread thread)
	throws CopasiDataParser.ParseHeaderException{
	
	// A data line is a time followed by one value per reactant, in header order, separated by
	// spaces or tabs.
	StringTokenizer st = new StringTokenizer(dataLine, " \t");
	int numberOfTokens = st.countTokens();
	// Extra tokens are ignored. Too few tokens throw and end the read loop; for example, three
	// reactants need at least 4 tokens.
	if(numberOfTokens >= SimSummaryInfo.numberOfReactants + 1){
	    String token = st.nextToken();
	    try{
		// A bad number drops only this line.
		SimDataSet d = 
		    new SimDataSet(Double.parseDouble(token));
		for(int i=0; i<SimSummaryInfo.numberOfReactants ; i++){
		    d.put(SimSummaryInfo.reactantNames[i],
			  new Double(st.nextToken()));
		}
		//******
		//If the queue holds more than maxQueueSize
		//entries, wait until it has shrunk before
		//putting a new data set into it
		while((thread == t) && (SimDataQueue.size() > maxQueueSize))
		    try{
			// Polls every 200 ms. An interruption is ignored and the wait continues.
			sleep(200);
		    }catch(InterruptedException e){}
		// Checked again after waiting, so a stopped parser adds nothing.
		if(thread == t)
		    SimDataQueue.put(d);
	    }catch(NumberFormatException nfe){
		nfe.printStackTrace();
	    }
	}else
	    throw new CopasiDataParser.ParseHeaderException(
		this,
		"Too few tokens found in line "+countLine+
		" of copasi output file.");
    }
    /**
     * Reads the data lines, continuing at the
     * line buffered by gotoTimeStep() if there
     * is one, otherwise from the first line
     * after the header.
     */
    public void readDataLines(){
	try{
	    Thread thread = Thread.currentThread();
	    String line;
	    // A fresh read skips the "#" lines at the top of the data file.
	    if(lineBuf == null){
		if(dataInput != null) dataInput.close();
		dataInput = 
		    new BufferedReader(new FileReader(copasiDataOutputFile));
		//++++++go to 1st line that is not a header line
		countLine = 0;
		line = dataInput.readLine();countLine++;
		while((line != null) &&
		      (line.length() > 1) &&
		      (line.startsWith("#"))){
		    line = dataInput.readLine();
		    countLine++;
		}
		//++++++++++++++++++++++++++++++++++++++++++++++++
	    }else{
		line = lineBuf;
		// The buffered line is used once, so a later run starts from the top again.
		lineBuf = null;//be carefull about this.
	    }
	    BufferedReader in = dataInput;
	    try{
		while((thread == t) && (line != null)){
		    parseDataLine(line, thread);
		    line = in.readLine();
		    countLine++;
		}
		if(line == null) SimDataQueue.endOfFileReached = true;
	    }catch(ParseHeaderException phe){
		System.out.println("Error while parsing Header");
		phe.printStackTrace();
		// reading stops at this line, so the data end here
		SimDataQueue.endOfFileReached = true;
	    }
	}catch(FileNotFoundException fnfe){
	    System.out.println("Error opening File "+
	    copasiDataOutputFile.getName()+" File not found.");
	    fnfe.printStackTrace();
	}catch(IOException ioe){
	    System.out.println("Error while reading data file");
	    ioe.printStackTrace();
	}
    }
    /**
     * Moves to the given time step and
     * starts the parser thread from there.
     */
    public void restartParserAtTime(double time){
	// start creates a thread only when none is set, so stop the parser first for the new position
	// to be read.
	gotoTimeStep(time);
	start();	
    }
    private void gotoTimeStep(double time){
	String line = null;
	try{
	    countLine = 0;
	    //++++++go to 1st line that is not a header line
	    if(dataInput != null) dataInput.close();
	    dataInput =
		new BufferedReader(new FileReader(copasiDataOutputFile));
	    line = dataInput.readLine();countLine++;
	    while((line != null) &&
		  (line.length() > 1) &&
		  (line.startsWith("#"))){
		line = dataInput.readLine();
		countLine++;
	    }
	    //++++++++++++++++++++++++++++++++++++++++++++++++
	    //fast forward to time step
	    while((line != null) && (getTime(line) < time)){
		line = dataInput.readLine();
		countLine++;
	    }
	}catch(FileNotFoundException fnfe){
	    System.out.println(
		"Error opening File "+copasiDataOutputFile.getName()+
			       " File not found.");
	    fnfe.printStackTrace();
	}catch(IOException ioe){
	    System.out.println("Error while reading data file");
	    ioe.printStackTrace();
	}
	// At end of file this is null, and the next run then starts after the header.
	lineBuf = line;//set lineBuf to curr line
    }
    private double getTime(String dataLine){
	// -1 marks a first token that is not a number.
	double time = -1;
	StringTokenizer dataLineTokenizer =
	    new StringTokenizer(dataLine, " \t");
	if(!dataLineTokenizer.hasMoreTokens())
	    return time;
	String token = dataLineTokenizer.nextToken();
	try{
	    time = Double.parseDouble(token);
	}catch(NumberFormatException e){
	    e.printStackTrace();
	}
	return time;
    }
    //exception
    private static class ParseHeaderException extends Exception{
	private final CopasiDataParser parser;
	public ParseHeaderException(CopasiDataParser parser){
	    super();
	    this.parser = parser;
	}
	public ParseHeaderException(CopasiDataParser parser, String message){
	    super(message);
	    this.parser = parser;
	}
    }
    
    public void addMainDataReadEventListener(MainDataReadEventListener mdrel){
	mdreProcessor.add(mdrel);
    }
    
    public void removeMainDataReadEventListener(MainDataReadEventListener mdrel){
	mdreProcessor.remove(mdrel);
    }
    
    /**
     * args[0] is the header file, args[1] the data file.
     */
    public static void main(String[] args){
	CopasiDataParser cDP = 
	    new CopasiDataParser(args[0], args[1]);
	cDP.start();
    }
}
