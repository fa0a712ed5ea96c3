/*
 * Reads a simulation output text file on a background thread. The file starts with a block of '#'
 * lines holding the run summary and reactant names, and each following line holds a time, a time
 * step and one value per reactant. The first run parses that header into static fields of
 * SimSummaryInfo and notifies MainDataReadEvent listeners. It then puts one SimDataSet per data
 * line into SimDataQueue, pausing while the queue is full. The thread field t is also the stop
 * flag: the data and wait loops keep going only while the running thread is still t.
 * restartParserAtTime positions the shared reader infile and leaves the first line to read in
 * lineBuf, and later runs continue from there through readDataLines.
 */
package org.lorvenia.simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.lorvenia.simulation.events.MainDataReadEvent;
import org.lorvenia.simulation.events.MainDataReadEventListener;
import org.lorvenia.simulation.events.MainDataReadEventProcessor;

public class STODEDataParser extends SimDataParser {
/**
 * Source file, fixed by the constructor; each read path reopens it.
 */
private File          simdeoutputfile ;
/**
 * Number of the last line read, counting from 1. It is reset whenever the file is reopened and
 * appears in the too-few-tokens message.
 */
private int           countLine       = 0 ;

/**
 * Listeners that are told whether the header was read.
 */
private MainDataReadEventProcessor mdreProcessor  = new MainDataReadEventProcessor() ;

/**
 * parseDataLine waits while SimDataQueue holds more than this many sets.
 */
private int           maxQueueSize    = 5000 ;
private int           numberOfHeaderLines = 0;

/**
 * Set by evaluateHeader after a complete header; run uses it to choose between reading the header
 * and reading data lines only.
 */
private boolean       headerRead      = false ;
/**
 * Both the current worker and the stop flag; volatile so the worker sees stopThread clearing it.
 */
private volatile Thread t ;

/**
 * Reader shared between gotoTimeStep, which positions it, and readDataLines, which reads on from
 * it and closes it.
 */
private BufferedReader infile         = null ;
/**
 * First data line at or after the restart time, left by gotoTimeStep; when null, readDataLines
 * reopens the file and skips the header itself.
 */
private String          lineBuf       = null ;
public  STODEDataParser() {
  simdeoutputfile = new File(SimController.defaultSimDataFile)  ;
}

public  STODEDataParser(String fileName) {
  simdeoutputfile = new File(fileName)  ;
}

/**
 * A worker is created only while t is null, so a second start on a running parser does nothing;
 * after stopThread, start creates a fresh thread.
 */
public void start() {
  if (t == null) {
    t = new Thread(this);
    t.start();
  }
}

/**
 * Clearing t makes the worker leave its loops at the next check. The worker is not interrupted, so
 * a pending 200 ms sleep runs out first.
 */
public void stopThread() {
  t = null;
}

/**
 * The first run reads header and data; once a header has been read, a restarted thread reads data
 * only, starting at lineBuf if gotoTimeStep left one.
 */
public void run() {
  if (!headerRead) {
    openAndReadFile() ;
  } else {
    readDataLines() ;
  }
}

public void openAndReadFile() {
  // Missing or unreadable files are only reported here; the FileReader below then fails, and the
  // FileNotFoundException branch sends the failure event.
  if (!simdeoutputfile.exists()) {
    System.out.println("File "+simdeoutputfile.getName()+" does not exist") ;
  }
  if (!simdeoutputfile.canRead()) {
    System.out.println("File "+simdeoutputfile.getName()+" is not readable") ;
  }
  BufferedReader in = null ;
  try {
    countLine = 0 ;
    infile = new BufferedReader(new FileReader(simdeoutputfile));
    in = infile ;
    String line = in.readLine() ;
    countLine++ ;
    Vector headerLines = new Vector(50) ;
    // The header is the leading run of lines that start with '#' and have more than one character.
    // A lone '#', an empty line or any other line ends it and stays in line as the first data
    // line.
    while ((line != null) && (line.length() >1) && (line.startsWith("#"))) {
      headerLines.add(line) ;
      line = in.readLine() ;
      countLine++ ;
    }
    try {
      evaluateHeader(headerLines) ;
      Thread curThr = Thread.currentThread();

      while ((curThr == t) && (line != null)) {
        parseDataLine(line,curThr) ;
        line = in.readLine() ;
        countLine++ ;
      }
      // endOfFileReached is set when the file is exhausted (or at an unreadable line, below), not
      // when the thread was stopped.
      if (line == null) {
        SimDataQueue.endOfFileReached = true;
      }
    } catch (ParseHeaderException hex) {
      System.out.println("Error while parsing Header") ;
      hex.printStackTrace() ;
      // reading stops at this line, so the data end here
      SimDataQueue.endOfFileReached = true;
      // The exception comes either from evaluateHeader, before headerRead is set, or from
      // parseDataLine after the success event was sent; the check keeps a failure event from
      // following a success.
      if (!headerRead) mdreProcessor.readingOfMainDataFinished(new MainDataReadEvent(this,false)) ;
    }
  } catch (FileNotFoundException fnf) {
    System.out.println("Error opening File "+simdeoutputfile.getName()+" File not found.") ;
    fnf.printStackTrace() ;
    // The file could not be opened, so no header exists and listeners get the failure flag.
    mdreProcessor.readingOfMainDataFinished(new MainDataReadEvent(this,false)) ;
  } catch (IOException ioe) {
    System.out.println("Error while reading data file") ;
    ioe.printStackTrace() ;
  } finally {
    // Closed on every path, including a stop midway; a restart reopens the file.
    closeReader(in) ;
  }
}

/**
 * Expects the header keys in a fixed order. #TotalTime, #NumberOfSteps, #MinimumTimeDifference and
 * #MaximumTimeDifference come at indexes 0 to 3, followed by #MaximumValueOf lines,
 * #MaximumOfAllReactants, #NumberOfReactants n and n #ReactantName lines, each key followed by its
 * value after a space. Results go into static SimSummaryInfo fields. Only a NumberFormatException
 * is turned into a ParseHeaderException here.
 */
private void evaluateHeader(Vector headerLines) throws ParseHeaderException     {
  StringTokenizer stl = new StringTokenizer((String)headerLines.get(0)," ");
  int i_num_headerLine = 0 ;
  String token ;
  try {
    token = stl.nextToken();
    if (!token.equals("#TotalTime")) {
      throw new ParseHeaderException(this,"#TotalTime key not found") ;
    }
    SimSummaryInfo.totalTime = Double.parseDouble(stl.nextToken());

    stl = new StringTokenizer((String)headerLines.get(1)," ");
    token = stl.nextToken();
    if (!token.equals("#NumberOfSteps")) {
      throw new ParseHeaderException(this,"#NumberOfSteps key not found") ;
    }
    SimSummaryInfo.numberOfSteps = Integer.parseInt(stl.nextToken());
    stl = new StringTokenizer((String)headerLines.get(2)," ");
    token = stl.nextToken();
    if (!token.equals("#MinimumTimeDifference")) {
      throw new ParseHeaderException(this,"#MinimumTimeDifference key not found") ;
    }
    SimSummaryInfo.minTimeStep = Double.parseDouble(stl.nextToken());

    stl = new StringTokenizer((String)headerLines.get(3)," ");
    token = stl.nextToken();
    if (!token.equals("#MaximumTimeDifference")) {
      throw new ParseHeaderException(this,"#MaximumTimeDifference key not found") ;
    }
    SimSummaryInfo.maxTimeStep = Double.parseDouble(stl.nextToken());

    i_num_headerLine =4 ;

    int i_numberOfMaxLines = 0 ;
    stl = new StringTokenizer((String)headerLines.get(i_num_headerLine)," ");
    // Walks over the #MaximumValueOf lines from index 4 until another key appears. With two
    // reactants, #MaximumOfAllReactants sits at index 6.
    while ((token = stl.nextToken()).equals("#MaximumValueOf")) {
      i_numberOfMaxLines ++ ;
      i_num_headerLine ++ ;
      stl = new StringTokenizer((String)headerLines.get(i_num_headerLine)," ");
    }

    if (!token.equals("#MaximumOfAllReactants")) {
      throw new ParseHeaderException(this,"#MaximumOfAllReactants key not found") ;
    }
    SimSummaryInfo.maxOverallConcentration = Double.parseDouble(stl.nextToken());

    // #NumberOfReactants must directly follow #MaximumOfAllReactants (index 7 in the example).
    i_num_headerLine++ ;

    stl = new StringTokenizer((String)headerLines.get(i_num_headerLine)," ");
    token = stl.nextToken();
    if (!token.equals("#NumberOfReactants")) {
      throw new ParseHeaderException(this,"#NumberOfReactants key not found") ;
    }
    SimSummaryInfo.numberOfReactants = Integer.parseInt(stl.nextToken());

    SimSummaryInfo.reactantNames = new String[SimSummaryInfo.numberOfReactants];
    SimSummaryInfo.maxValues     = new double[SimSummaryInfo.numberOfReactants];

    // n #ReactantName lines must follow #NumberOfReactants. With n = 2 and that key at index 7, at
    // least 10 header lines are needed.
    if (headerLines.size() < (i_num_headerLine + 1 + SimSummaryInfo.numberOfReactants)) {
      throw new ParseHeaderException(this,"Too few reactant names specified");
    }
    /* Einlesen der mit dem Keyword #MaximumValueOf.. beginnenden zeilen */
    i_num_headerLine-- ;


    // Despite its name, this holds the index of the #MaximumOfAllReactants line, 6 in the example.
    int i_lastLineWithMaximum = i_num_headerLine ;
    // the #MaximumValueOf lines precede the #MaximumOfAllReactants line
    i_num_headerLine-- ;
    int i_maxEntryIndex = SimSummaryInfo.numberOfReactants-1 ;
    while (i_num_headerLine > (i_lastLineWithMaximum-SimSummaryInfo.numberOfReactants-1))  {
      stl = new StringTokenizer((String)headerLines.get(i_num_headerLine)," ");
      token = stl.nextToken();
      if (!token.equals("#MaximumValueOf")) {
        throw new ParseHeaderException(this,"#MaximumValueOf key not found") ;
      }
      token = stl.nextToken() /* should be the name of the reactant */ ;
      // The value is matched to a reactant by position, not by the name on the line.
      SimSummaryInfo.maxValues[i_maxEntryIndex] = Double.parseDouble(stl.nextToken()) ;
      i_num_headerLine-- ;
      i_maxEntryIndex-- ;
    }

    /* ReactanBlocks */
    i_num_headerLine = i_lastLineWithMaximum + 2 ;
    int reactantIndex = 0 ;
    while (i_num_headerLine < (SimSummaryInfo.numberOfReactants+i_lastLineWithMaximum+2))  {
      stl = new StringTokenizer((String)headerLines.get(i_num_headerLine)," ");
      token = stl.nextToken();
      if (!token.equals("#ReactantName")) {
        throw new ParseHeaderException(this,"ReactantName key not found") ;
      }
      SimSummaryInfo.reactantNames[reactantIndex] = stl.nextToken();
      i_num_headerLine++  ;
      reactantIndex++ ;
    }
    headerRead = true ;
    numberOfHeaderLines = SimSummaryInfo.numberOfReactants + i_lastLineWithMaximum + 1 ;

    // Listeners are called on the worker thread, before any data line is queued.
    mdreProcessor.readingOfMainDataFinished(new MainDataReadEvent(this,true)) ;

  }  catch(NumberFormatException ne) {
    ne.printStackTrace();
    throw new ParseHeaderException(this,"Malformed number in header") ;
  }
}

/**
 * A data line needs at least 2 + n tokens separated by spaces or tabs: time, time step, then one
 * value per reactant in reactantNames order; extra tokens are ignored. With n = 2, "0.5 0.01 3.2
 * 1.1" becomes a set at time 0.5 mapping the first name to 3.2 and the second to 1.1. Too few
 * tokens throw and end reading, while a non-numeric value only prints and drops the line.
 */
private void parseDataLine (String line, Thread curThr) throws ParseHeaderException {
  StringTokenizer stl = null ;
  SimDataSet dataSet ;
  stl = new StringTokenizer(line," \t") ;

  if (stl.countTokens() >= (2+SimSummaryInfo.numberOfReactants)) {
    String token = stl.nextToken() ;
    try {
      double time = Double.parseDouble(token);
      dataSet = new SimDataSet(time) ;
      token = stl.nextToken() /* dt not evaluated */ ;

      for (int i = 0 ; i < SimSummaryInfo.numberOfReactants ; i++) {
        token = stl.nextToken() ;
        dataSet.put(SimSummaryInfo.reactantNames[i],new Double(token));
      }
      /* keep the queue small */
      while ((curThr == t) && (SimDataQueue.size() > maxQueueSize)) {
        try {
          sleep(200);
        } catch (InterruptedException e) { }
      }

      // A set finished after a stop request is dropped rather than queued.
      if (curThr == t) {
        SimDataQueue.put(dataSet) ;
      }
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace() ;
    }
  } else {
    throw new ParseHeaderException(this,"Too few tokens found in line "+countLine+" of simde output file.") ;
  }
}

/**
 * Reads data lines for a restarted thread. It continues from the position gotoTimeStep left in
 * infile and lineBuf, or, with no lineBuf, from the first data line of a freshly opened file.
 * lineBuf is cleared once taken, so it serves one run only.
 */
public void readDataLines() {
  BufferedReader in = null ;
  try {
    String line ;
    Thread curThr = Thread.currentThread();
    if (lineBuf == null) {
      infile = new BufferedReader(new FileReader(simdeoutputfile));
      in = infile ;
      countLine = 0 ;
      line = in.readLine();
      countLine++ ;
      // Same header rule as openAndReadFile; the header is skipped, not parsed again.
      while ((line != null) && (line.length() >1) && (line.startsWith("#"))) {
        line = in.readLine() ;
        countLine++ ;
      }
    } else {
      in = infile ;
      line = lineBuf ;
      lineBuf = null ;
    }
    try {
      while ((curThr == t) && (line != null)) {
        parseDataLine(line,curThr) ;

        line = in.readLine() ;
        countLine++ ;
      }
      if (line == null) {
        SimDataQueue.endOfFileReached = true;
      }
    } catch (ParseHeaderException hex) {
      System.out.println("Error while parsing Header") ;
      hex.printStackTrace() ;
      // reading stops at this line, so the data end here
      SimDataQueue.endOfFileReached = true;

    }
  } catch (FileNotFoundException fnf) {
    System.out.println("Error opening File "+simdeoutputfile.getName()+" File not found.") ;
    fnf.printStackTrace() ;
  } catch (IOException ioe) {
    System.out.println("Error while reading data file") ;
    ioe.printStackTrace() ;
  } finally {
    closeReader(in) ;
  }
}

/**
 * start creates a worker only when t is null, so stopThread must have been called before this.
 */
public void restartParserAtTime(double time) {
  gotoTimeStep(time) ;
  start() ;
}

/**
 * Reopens the file, skips the header and passes every line whose time is below the target. The
 * reader is left just after the next line, which is stored in lineBuf. With times 0, 1 and 2.5 and
 * a target of 2.0, lineBuf holds the 2.5 line, which becomes the first one parsed. Open and read
 * errors are only printed.
 */
private void gotoTimeStep(double time) {
  String line = null;
  try {
    countLine = 0 ;
    infile = new BufferedReader(new FileReader(simdeoutputfile));
    line = infile.readLine() ;
    countLine++ ;
    while ((line != null) && (line.length() >1) && (line.startsWith("#"))) {
       line = infile.readLine() ;
       countLine++ ;
    }
    // getTime gives -1 for blank or non-numeric lines, so for a non-negative target such lines are
    // passed over.
    while ((line != null) && getTime(line) < time) {
      line = infile.readLine() ;
      countLine++ ;
    }
    // At end of file no line is left to hand over, so the reader is closed here and lineBuf ends
    // up null.
    if (line == null) {
      infile.close() ;
    }
  } catch (FileNotFoundException fnf) {
    System.out.println("Error opening File "+simdeoutputfile.getName()+" File not found.") ;
    fnf.printStackTrace() ;
  } catch (IOException ioe) {
    System.out.println("Error while reading data file") ;
    ioe.printStackTrace() ;
  }
  lineBuf = line ;
}

/**
 * Returns the first token as a number, or -1 when the line is empty or that token does not parse.
 */
private double getTime(String line ) {
  double currTime = -1;
  StringTokenizer stl = new StringTokenizer(line," \t");
  if (!stl.hasMoreTokens()) {
    return currTime ;
  }
  String token = stl.nextToken() ;
  try {
    currTime = Double.parseDouble(token);
  } catch (NumberFormatException nfe) {
    nfe.printStackTrace() ;
  }
  return currTime;
}

/**
 * Accepts null; a failure while closing is only printed.
 */
private void closeReader(BufferedReader reader) {
  if (reader != null) {
    try {
      reader.close() ;
    } catch (IOException e) {
      e.printStackTrace() ;
    }
  }
}

/**
 * Thrown both for a malformed header and for a data line with too few tokens.
 */
private static class ParseHeaderException extends Exception {
  private final STODEDataParser    parser;

  public ParseHeaderException(STODEDataParser parser) {
    super();
    this.parser = parser;
  }

  public ParseHeaderException(STODEDataParser parser, String message) {
    super(message);
    this.parser = parser;
  }
}

/**
 * Listeners get a MainDataReadEvent whose flag is true after a complete header, and false when the
 * file cannot be opened or the header is rejected.
 */
public void addMainDataReadEventListener(MainDataReadEventListener mdrel) {
  mdreProcessor.add(mdrel) ;
}

public void removeMainDataReadEventListener(MainDataReadEventListener mdrel) {
  mdreProcessor.remove(mdrel);
}

/**
 * Only constructs a parser for the default file; no thread is started, so nothing is read.
 */
public static void main (String[] args) {
  new STODEDataParser() ;
}

}
