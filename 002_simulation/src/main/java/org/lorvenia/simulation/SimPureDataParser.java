package org.lorvenia.simulation;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

// This class parses numeric data files written by simde
public class SimPureDataParser
{
  private HashMap nodeMap;
  private File simulationDataFile;
  private File simulationHeaderFile;
  private int countDataLines = 0;  // count data lines read
  private int dt = 100; // time step size
  private int totalTime = 0; // total time represented by the simulation data
  private int mappingMode;
  private int timingMode;
  
  
  public SimPureDataParser()
  {
    this.simulationDataFile = new File(SimController.defaultSimDataFile);
  }
  
  public SimPureDataParser(String filename)
  {
    this.simulationDataFile = new File(filename);
  }
  
  public SimPureDataParser(String headerFilename, String dataFilename)
  {
    this.simulationHeaderFile = new File(headerFilename);
    this.simulationDataFile = new File(dataFilename);
  }
  
  /**
   * Fills and returns a map from node name to a Vector of NodeDataSets. In timing mode 0 each data
   * line gets an interval of dt ms, so the whole read spans about one second. For example,
   * totalTime 40 gives dt 25, and the third line read covers 50 to 75. A totalTime of 0 in that
   * mode throws ArithmeticException.
   */
  public HashMap readData(Vector nodeVector, int firstTimeStep, int lastTimeStep, int mappingMode, int timingMode, int totalTime)
  {
    initHashMap(nodeVector);
    countDataLines = 0;
    this.mappingMode = mappingMode;
    this.timingMode = timingMode;
    
    // timing mode 0: distribute anim steps evenly
    if(this.timingMode == 0)
    {
      dt = 1000/ totalTime; // distribute all simulation steps on 1 sec
    }
    else
    {
      this.totalTime = totalTime;
    }
    // The step bounds are divided by 1000 before they are compared with the first column, so 2500
    // becomes 2.5.
    openAndReadFile(firstTimeStep/1000.0, lastTimeStep/1000.0);
    return nodeMap;
  }
  
  // starts to read from data file and adds NodeDataSets to Vectors of nodes with 
  // given name
  public void openAndReadFile(double firstTimeStep, double lastTimeStep)
  {
    // These checks only print. A missing file still reaches the FileReader and ends in the
    // FileNotFoundException handler.
    if (!simulationDataFile.exists())
        System.out.println("File " + simulationDataFile.getName() + " does not exist");

    if (!simulationDataFile.canRead())
        System.out.println("File " + simulationDataFile.getName() + " is not readable");
    
    try
    {
      FileReader datFIn = new FileReader(simulationDataFile);
      BufferedReader in = new BufferedReader(datFIn);
      try
      {
      double t = 0;
      double oldT = 0;
      // An empty or one-character line ends this loop and both loops after it, so nothing after
      // that line is read.
      String dataLine = in.readLine();
      // skip header info, if it exists, no particular format required
      while(dataLine != null && dataLine.length() > 1 && dataLine.startsWith("#"))
      {
        dataLine = in.readLine();
      }
      // skip data lines until firstTimeStep is reached
      while (dataLine != null && dataLine.length() > 1 && (t = getTimeStep(dataLine)) < firstTimeStep)
      {
        dataLine = in.readLine();
      }
      // t holds the time of the line that stopped the skip loop, which is also the first line
      // parsed below.
      oldT = t;
      // read lines and parse data until last calculated time step is reached
      try
      {
        // lastTimeStep is inclusive. A ParseHeaderException from a short line ends the whole read,
        // not just that line. Lines already added stay in the map.
        while (dataLine != null && dataLine.length() > 1 && (t = getTimeStep(dataLine)) <= lastTimeStep)
        {
          parseDataLine(dataLine, oldT, t);
          oldT = t;
          dataLine = in.readLine();
        }
      }
      catch(ParseHeaderException e)
      {
        System.out.println("Error while parsing Header");
        e.printStackTrace();
      }
      }
      finally
      {
        in.close();
      }
    }
    catch (FileNotFoundException e)
    {
      System.out.println("Error opening File " + simulationDataFile.getName() + " File not found.");
      e.printStackTrace();
    }
    catch (IOException e)
    {
      System.out.println("Error while reading data file");
      e.printStackTrace();
    }
  }
  
  private double getTimeStep(String dataLine)
  {
    StringTokenizer st1 = new StringTokenizer(dataLine, " \t");
    double t = -1;
    
    // A line of only blanks or tabs has no token and, like an unparsable time, yields -1.
    if (!st1.hasMoreTokens())
      return t;
    String tString = st1.nextToken();
    try
    {
      t = Double.parseDouble(tString);
    }
    catch(NumberFormatException e)
    {
      e.printStackTrace();
    }
    return t;
  }
  
  /**
   * Expected columns are the time, then an integer step number only for STODE data, then one value
   * per reactant in the order of SimSummaryInfo.reactantNames. Further tokens are ignored.
   */
  private void parseDataLine(String dataLine, double oldT, double t) throws ParseHeaderException
  {
    StringTokenizer st = new StringTokenizer(dataLine, " \t");
    
    // check if dataLine contains enough tokens
    int tokensUpToFirstCompoundVal;
    String tokenString;
    if(SimParameters.simulationDataType.equals("STODE"))
      tokensUpToFirstCompoundVal = 2; // STODE output contains integer time step nr.
    else tokensUpToFirstCompoundVal = 1; 
    if (st.countTokens() < tokensUpToFirstCompoundVal + SimSummaryInfo.numberOfReactants)
      {
        throw new ParseHeaderException(this, "Too few tokens found in a line of simde output file.");
      }
    else
    {
      tokenString = st.nextToken(); // get timeString
      
      try
      {
        if(SimParameters.simulationDataType.equals("STODE"))
          tokenString = st.nextToken(); // get integer time step nr.
        // read data and add to HashMap
        for (int i = 0; i < SimSummaryInfo.numberOfReactants; i++)
        {
          double value = Double.parseDouble(st.nextToken());
          String name = SimSummaryInfo.reactantNames[i];
          
          // Values are stored only in timing mode 0 and only for reactants that have a node. All
          // others are read and dropped.
          Vector nodeVector = (Vector)nodeMap.get(name);
 
          // add a NodeDataSet to nodeVector
          if (nodeVector != null && timingMode == 0)
          {
            // map anim steps evenly to 1 sec; mapping mode 0 maps to size
            if(mappingMode == 0)
              nodeVector.add(new NodeDataSet(countDataLines*dt, (countDataLines+1)*dt, createSizeValue(value, SimSummaryInfo.reactantNames[i])));
            else
              nodeVector.add(new NodeDataSet(countDataLines*dt, (countDataLines+1)*dt, createColorValue(value, SimSummaryInfo.reactantNames[i])));
          }
        }
        // Counted once per complete line and reset by each readData call. A NumberFormatException
        // skips this increment: values already
        // added stay, and the next line shares their interval.
        countDataLines += 1;
      }
      catch(NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  // initialize fixed size HashMap with one Vector per node name
  private void initHashMap(Vector nodeVector)
  {
    // Duplicate node names share one Vector.
    nodeMap = new HashMap(nodeVector.size(), (float)0.75);
    for (int i = 0; i < nodeVector.size(); ++i)
    {
      Node n = (Node)nodeVector.get(i);
      if (nodeMap.get(n.getName()) == null)
      {
        nodeMap.put(n.getName(), new Vector(100,100));
      }
    }
  }
  
  /**
   * The diameter the animator draws (ControllerDataQueue.calculateSize), truncated toward zero. For
   * example, in diameter mode value 0.5, scale 40 and Node.minValue 5 give 25. In per-node scaling
   * mode nodeScales must hold a Double for the name, or this throws.
   */
  private int createSizeValue(double value, String name)
  {
    return((int)ControllerDataQueue.calculateSize(value, name));
  }
  
  private Color createColorValue(double value, String name)
  {
    int size = createSizeValue(value, name);
    
    // A size equal to Node.minNodeSize gives hue 240, and one equal to Node.maxNodeSize gives 0.
    int hue = (int)(240.0 - ((size - Node.minNodeSize) / (Node.maxNodeSize - Node.minNodeSize)) * 240.0);
    // HSBtoRGB takes hue as a fraction of a full turn, so 240 becomes 0.667, which is blue.
    // Saturation and brightness stay at full.
    float h = hue/(float)360;
    return new Color(Color.HSBtoRGB(h, 1.0F, 1.0F));
  }

  // Exception to be thrown if an error occurs while parsing the data. Contains
  // additional information as a message.
  private static class ParseHeaderException extends Exception
  {
    private final SimPureDataParser parser;
    
    public ParseHeaderException(SimPureDataParser parser)
    {
      this.parser = parser;
    }
    
    public ParseHeaderException(SimPureDataParser parser, String s)
    {
      super(s);
      this.parser = parser;
    }
  }
  
}
