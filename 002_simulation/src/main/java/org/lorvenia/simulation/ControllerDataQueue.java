package org.lorvenia.simulation;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds data sets as a flat list of four slots each: time stamps, names, sizes, concentrations.
 * Data set n starts at index 4n, so every reader adds an offset of 0 to 3 to 4n.
 */
public class ControllerDataQueue {
    /**
     * Starts with room for 100 slots and grows by 100 at a time, which is 25 data sets per step.
     */
    private static Vector queue = new Vector(100, 100);
    private static int bufferSize = 50;
    /**
     * Counts data sets, not slots. -1 means no data set has been made current yet.
     */
    private static int currentElementIndex = -1;// index is 0 for the first  data row

    /**
     * puts a data set onto the first
     * free position in queue.
     * timeStamps - the time stamps
     * names - names of reactants
     * sizes - sizes of nodes belonging to the reactants
     * concentrations - concentrations of reactants
     * The items are ordered in the queue in the order
     * time stamps, names, sizes, concentratins and again like so
     */
    public static synchronized void put(
		double[] timeStamps,
		String[] names,
		double[] sizes,
		String[] concentrations){
	// The order of these adds fixes the offsets: 0 time stamps, 1 names, 2 sizes, 3
	// concentrations. The update loops below depend on it.
	queue.add(timeStamps);
	queue.add(names);
	queue.add(sizes);
	queue.add(concentrations);
    }
    
    /**
     * get the current data set
     * from the queue.
     */
    public static synchronized Object getCurrent(
				     int offSet){
	// For example, current index 2 and offset 3 give slot 2*4+3 = 11.
	int index = currentElementIndex*4 + offSet; 
	if(currentElementIndex >= 0 && queue.size() > index)
	    return queue.get(index);
	else return null;
    }
    
    /**
     * get the next data set
     * from the queue.
     */
    public static synchronized Object getNext(
				  int offSet){
	// With the index at -1 this reads the first data set, so offset 0 gives slot 0.
	int index = (currentElementIndex+1)*4 + offSet; 
	if(queue.size() > index)
	    return queue.get(index);
	else return null;
    }
    
    /**
     * Move to the next data set
     * in the queue.
     * If index points to last
     * element, the first element
     * is removed from the queue.
     */
    public static synchronized void pointToNextDataSet(){
	// Once the index reaches bufferSize-1 (49), it stays there and the oldest data set is dropped
	// instead. The same index then points at the following data set.
	if(currentElementIndex >= bufferSize-1)
	    removeFirstElement();
	else
	    currentElementIndex++;
    }
    
    /**
     * get the data set preceeding the current data set
     */
    public static synchronized Object getLast(int offSet){
	if(queue.isEmpty() || currentElementIndex < 1)
	    return null;
	// For example, current index 3 and offset 0 give slot (3-1)*4 = 8.
	return queue.get(
	    (currentElementIndex-1)*4 + offSet);
    }
    
    /**
     * removes the first data set
     * from the queue.
     */
    private static synchronized void removeFirstElement(){
	// The slots are removed from the highest down so the lower indices do not shift before they
	// are removed.
	queue.remove(3);
	queue.remove(2);
	queue.remove(1);
	queue.remove(0);
    }
    
    /**
     * self explanatory
     */
    public static boolean isEmpty(){
	if(queue.isEmpty()) return true;
	else return false;
    }
    
    /**
     * returns the size of
     * the queue.
     */
    public static int size(){
	return queue.size();
    }
    
    /**
     * tells, what size the buffer has
     */
    public static int getBufferSize(){
	return bufferSize;
    }
    
    /**
     * Decrement the index of currentElement
     * preceding reset so that the last
    * displayed element is redisplayed.
     */
    public static boolean decrementCurrentStep(){
	if(currentElementIndex >= 1) {
	    // This steps back two because the next pointToNextDataSet adds one. The guard keeps the
	    // result at -1 or above; for example, 1 becomes -1.
	    currentElementIndex = currentElementIndex - 2;
	    return true;
	}
	else return false;
    }

    /**
     * tells the current data set index
     */
    public static int getCurrentIndex(){
	return currentElementIndex;
    }

    public static boolean isFirstElementP(){
	if(currentElementIndex == -1) return true;
	else return false;
    }
    /**
     * goes through the entire queue
     * and recalculates all the timeStamps
     * with the factor d given as a
     * parameter.
     */
    public static synchronized void updateTimeStamps(double d){
	double[] dArray;
	// Steps by 4 from 0 to visit only the time stamp arrays, and scales only their first entry.
	// For example, 2.5 with d = 2 becomes 5.0.
	for(int i=0; i<queue.size(); i=i+4){
	    dArray = (double[])queue.get(i);
	    dArray[0] = dArray[0] * d;
	}
    }
    
    /**
     * Method recalculates all nodesizes
     * according to the nodeScaleFactor
     * and oldMinValue supplied as
     * parameters.
     * Use this method if new nodeScaleFactor
     * is constant for all types of nodes.
     * Formlua for the new sizes:
     * ((old size - oldMinValue)*nodeScaleFactor) + Node.minValue
     */
    public static synchronized void updateNodeSizes(double nodeSizeFactor, double oldMinValue){
	double[] nodeSizes;
	String[] oldNodeNames;
	// Starts at slot 2 and steps by 4, so it visits only the size arrays. Slot i-1 is the names of
	// the same data set.
	for(int i=2; i<queue.size(); i=i+4){
	    nodeSizes = (double[])queue.get(i);
	    oldNodeNames = (String[])queue.get(i-1);
	    //calculate first sizes without scaling
	    //conversion back to old value depending
	    //in what shape node sizes are calculated via nodes
	    for(int k=0; k<nodeSizes.length; k++){
		// In minor mode 1 a stored size is a diameter. It is turned into an area before the linear
		// rescale and back into a diameter afterwards. For example, 4 gives radius 2 and area 4π ≈
		// 12.57.
		if(SimParameters.nodeMinorScalingMode == 1){
		    nodeSizes[k] = nodeSizes[k]/2.0;
		    nodeSizes[k] = nodeSizes[k]*nodeSizes[k]*Math.PI;
		}		
		// For example, size 10, oldMinValue 2 and factor 0.5 give 4 + Node.minValue.
		nodeSizes[k] = (nodeSizes[k] - oldMinValue)*
		    nodeSizeFactor + Node.minValue;
		if(SimParameters.nodeMinorScalingMode == 1){
		    //conversion back to radius of node
		    nodeSizes[k] = Math.sqrt(nodeSizes[k]/Math.PI);
		    nodeSizes[k] = nodeSizes[k] * 2.0;
		}
	    }
	}
    }
    /**
     * Method recalculates all nodesizes
     * according to the different nodeScalingFactors
     * given for each position of the data sets.
     */
    public static synchronized void updateNodeSizes(
						    double[] nodeSizeFactors, 
						    double oldMinValue){
	double[] nodeSizes;
	String[] oldNodeNames;
	for(int i=2; i<queue.size(); i=i+4){
	    nodeSizes = (double[])queue.get(i);
	    oldNodeNames = (String[])queue.get(i-1);
	    //calculate first sizes without scaling
	    //conversion back to old value depending
	    //in what shape node sizes are calculated via nodes
	    for(int k=0; k<nodeSizes.length; k++){
		if(SimParameters.nodeMinorScalingMode == 1){
		    nodeSizes[k] = nodeSizes[k]/2.0;
		    nodeSizes[k] = nodeSizes[k]*nodeSizes[k]*Math.PI;
		}		
		// nodeSizeFactors is indexed by position within the data set, so it must be at least as
		// long as every size array.
		nodeSizes[k] = (nodeSizes[k] - oldMinValue)*
		    nodeSizeFactors[k] + Node.minValue;
		if(SimParameters.nodeMinorScalingMode == 1){
		    //conversion back to radius of node
		    nodeSizes[k] = Math.sqrt(nodeSizes[k]/Math.PI);
		    nodeSizes[k] = nodeSizes[k] * 2.0;
		}
	    }
	}
    }
    
    /**
     * Rescales all node sizes in the queue between
     * the global node scale and the per node scales.
     * 
     * The types of updates are the following:
     * 1. divide - true, then the size above the minimum
     * size is multiplied by the global node scale and
     * divided by the node scale of node x; 
     * the minimum size is added again.
     * 2. divide - false, then the size above the minimum
     * size is multiplied by the node scale of node x and
     * divided by the global node scale;
     * the minimum size is added again.
     */
    public static void changeNodeSizes(boolean divide){
	double[] nodeSizes;
	String[] dataSetNodeNames;
	if(divide){
	    for(int i = 2; i<queue.size(); i=i+4){
		nodeSizes = (double[])queue.get(i);
		dataSetNodeNames = (String[])queue.get(i-1);
		for(int k=0; k<nodeSizes.length; k++){
		    if(SimParameters.nodeMinorScalingMode == 1){
			nodeSizes[k] = nodeSizes[k]/2.0;
			nodeSizes[k] = nodeSizes[k]*nodeSizes[k]*Math.PI;
		    }
		    // The scale is looked up by node name. A name missing from nodeScales ends in a
		    // NullPointerException on unboxing. For example, size 6 above the minimum, nodeScale 2
		    // and a node scale of 3 give 4 + Node.minValue.
		    nodeSizes[k] = (nodeSizes[k]-Node.minValue) * SimParameters.nodeScale /
			((Double)SimParameters.nodeScales.get(dataSetNodeNames[k])).doubleValue() + Node.minValue;
		    if(SimParameters.nodeMinorScalingMode == 1){
			//conversion back to radius of node
			nodeSizes[k] = Math.sqrt(nodeSizes[k]/Math.PI);
			nodeSizes[k] = nodeSizes[k] * 2.0;
		    }
		}
	    }
	}else{
	    for(int i = 2; i<queue.size(); i=i+4){
		nodeSizes = (double[])queue.get(i);
		dataSetNodeNames = (String[])queue.get(i-1);
		for(int k=0; k<nodeSizes.length; k++){
		    if(SimParameters.nodeMinorScalingMode == 1){
			nodeSizes[k] = nodeSizes[k]/2.0;
			nodeSizes[k] = nodeSizes[k]*nodeSizes[k]*Math.PI;
		    }
		    // This is the inverse of the divide branch. With unchanged scales, applying both
		    // restores the sizes up to rounding.
		    nodeSizes[k] = (nodeSizes[k]-Node.minValue) *
			((Double)SimParameters.nodeScales.get(dataSetNodeNames[k])).doubleValue() /
			SimParameters.nodeScale + Node.minValue;
		    if(SimParameters.nodeMinorScalingMode == 1){
			//conversion back to radius of node
			nodeSizes[k] = Math.sqrt(nodeSizes[k]/Math.PI);
			nodeSizes[k] = nodeSizes[k] * 2.0;
		    }
		}
	    }
	}
    }
    /**
     * Rescales all node sizes in the queue from the
     * given old node scaling mode (0 or 1) to the
     * current scaling settings.
     */
    public static void changeNodeSizes(int oldNodeScalingMode){
	double[] nodeSizes;
	String[] dataSetNodeNames;
	// This value is in the units of the old mode: a size for mode 0, an area for mode 1.
	double oldMinValue = calculateOldMinValue(oldNodeScalingMode);
	for(int i = 2; i<queue.size(); i=i+4){
	    nodeSizes = (double[])queue.get(i);
	    dataSetNodeNames = (String[])queue.get(i-1);
	    if(SimParameters.nodeScalingMode == 1){
		HashMap oldNodeScales =
		    calculateOldNodeScales(oldNodeScalingMode);
		for(int k=0; k<nodeSizes.length; k++){
		    // The conversion to area follows the old mode, but the conversion back follows the
		    // current minor mode.
		    if(oldNodeScalingMode == 1){
			nodeSizes[k] = nodeSizes[k]/2.0;
			nodeSizes[k] = nodeSizes[k]*nodeSizes[k]*Math.PI;
		    }
		    nodeSizes[k] = (nodeSizes[k]-oldMinValue) * ((Double)
		    SimParameters.nodeScales.get(dataSetNodeNames[k])).doubleValue() /
		    ((Double)oldNodeScales.get(dataSetNodeNames[k])).doubleValue()
							+ Node.minValue;
		    if(SimParameters.nodeMinorScalingMode == 1){
			//conversion back to radius of node
			nodeSizes[k] = Math.sqrt(nodeSizes[k]/Math.PI);
			nodeSizes[k] = nodeSizes[k] * 2.0;
		    }
		}
	    }else{// single node scale
		// The old single scale is the old size span per unit of the largest concentration. For
		// example, min 2, max 12 and a maximum of 5 give 2.
		double oldNodeScale =
		    (calculateOldMaxValue(oldNodeScalingMode) - oldMinValue)/
		    SimSummaryInfo.maxOverallConcentration;
		for(int k=0; k<nodeSizes.length; k++){
		    if(oldNodeScalingMode == 1){
			nodeSizes[k] = nodeSizes[k]/2.0;
			nodeSizes[k] = nodeSizes[k]*nodeSizes[k]*Math.PI;
		    }
		    nodeSizes[k] = (nodeSizes[k]-oldMinValue) * SimParameters.nodeScale /
			oldNodeScale + Node.minValue;
		    if(SimParameters.nodeMinorScalingMode == 1){
			//conversion back to radius of node
			nodeSizes[k] = Math.sqrt(nodeSizes[k]/Math.PI);
			nodeSizes[k] = nodeSizes[k] * 2.0;
		    }
		}
	    }
	}
    }
    /**
     * minimum value of the given scaling mode:
     * the minimum node size for 0,
     * the area of the minimum node for 1.
     */
    private static double calculateOldMinValue(int nodeScalingMode){
	// Any mode other than 0 or 1 gives 0.0. For example, minNodeSize 4 in mode 1 gives radius 2
	// and area 4π.
	double oldMinValue = 0.0;
	if(nodeScalingMode == 0)
	    oldMinValue = Node.minNodeSize;
	else if(nodeScalingMode == 1){
	    double minRadius = Node.minNodeSize/2.0;
	    oldMinValue = minRadius*minRadius*Math.PI;
	}
	return oldMinValue;
    }
    
    /**
     * maximum value of the given scaling mode:
     * the maximum node size for 0,
     * the area of the maximum node for 1.
     */
    private static double calculateOldMaxValue(int nodeScalingMode){
	double oldMaxValue = 0.0;
	if(nodeScalingMode == 0)
	    oldMaxValue = Node.maxNodeSize;
	else if(nodeScalingMode == 1){
	    double maxRadius = Node.maxNodeSize/2.0;
	    oldMaxValue = maxRadius*maxRadius*Math.PI;
	}
	return oldMaxValue;
    }
    
    /**
     *@return node scale of each reactant under the given scaling mode
     */
    private static HashMap calculateOldNodeScales(int nodeScalingMode){
	HashMap nodeScales = 
	    new HashMap(SimParameters.nodeScales.size());
	double maxRadius;
	double minRadius;
	double minValue = 0.0;
	double maxValue = 0.0;
	for(int i = 0; i< SimSummaryInfo.reactantNames.length; i++){
	    if(nodeScalingMode == 0){
		    minValue = Node.minNodeSize;
		    maxValue = Node.maxNodeSize;
	    }else if(nodeScalingMode == 1){
		minRadius = Node.minNodeSize/2.0;
		minValue = minRadius*minRadius*Math.PI;
		maxRadius = Node.maxNodeSize/2.0;
		maxValue = maxRadius*maxRadius*Math.PI;
	    }
	    // Keyed by reactant name. For example, a span of 10 and a maximum of 4 give a scale of
	    // 2.5. A maximum of 0 gives infinity.
	    nodeScales.put(SimSummaryInfo.reactantNames[i],
			   new Double((maxValue-minValue)/SimSummaryInfo.maxValues[i]));
	}
	return nodeScales;
    }
    
    /**
     *@return single node scale under the given scaling mode
     */
    private static double calculateOldNodeScale(int nodeScalingMode){
	double minValue = 0.0;
	double maxValue = 0.0;
	double maxRadius;
	double minRadius;
	if(nodeScalingMode == 0){
	    minValue = Node.minNodeSize;
	    maxValue = Node.maxNodeSize;
	}else if(nodeScalingMode == 1){
	    minRadius = Node.minNodeSize/2.0;
	    minValue = minRadius*minRadius*Math.PI;
	    maxRadius = Node.maxNodeSize/2.0;
	    maxValue = maxRadius*maxRadius*Math.PI;
	}
	// Same span as calculateOldNodeScales, but divided by the largest concentration of all
	// reactants.
	return (maxValue-minValue)/SimSummaryInfo.maxOverallConcentration;
    }
    public static synchronized void adjustCurrentElement(int val){
	// Clamped to -1. For example, index 3 with val 5 gives -1.
	currentElementIndex = Math.max(-1, currentElementIndex-val);
    }
    
    public static synchronized void putBack(Vector vec){
	// Inserts at the front. vec must hold whole data sets in the four-slot order, or every later
	// offset is misaligned.
	queue.addAll(0, vec);
    }
    
    /**
     * resets the queue for 
     * loading of a new data file
     */
    public static synchronized void resetQueue(){
	queue.removeAllElements();
	currentElementIndex = -1;
	// Cleared so the controller reads data again after the reset.
	SimController.lastItemRead = false;
    }
    
    public static synchronized boolean emptyP(){
	// This tests the index, not the queue, so it is true even while data sets are stored.
	return currentElementIndex == -1;
    }
    
    public static synchronized int getSize(){
	return queue.size();
    }
    public static void recalculateDataSets(){
	
	// Takes the names of the first data set and assumes every data set lists names in the same
	// order. It needs at least two slots in the queue.
	String[] names = (String[])queue.get(1);
	int[] toRecalculate;
	int count = 0;
	if(SimParameters.nodeScalingMode == 1){
	    // Sized by the cached name count. Only the first count entries are filled from matches.
	    toRecalculate = 
		new int[SimCache.numberOfNames()];
	    for(int j=0; j<names.length; j++){
		if(SimCache.containsName(names[j])){
		    toRecalculate[count] = j;
		    count++;
		}
	    }
	}else{//all sizes have to be recalculated
	    toRecalculate = new int[SimSummaryInfo.numberOfReactants];
	    for(int l = 0; l<toRecalculate.length; l++) toRecalculate[l] = l;
	}
	String[] concentrations;
	
	double[] nodeSizes;
	String[] dataSetNodeNames;
	// i is the names slot. i+1 is the sizes and i+2 the concentrations of the same data set.
	for(int i = 1; i<queue.size(); i=i+4){
	    dataSetNodeNames = (String[])queue.get(i);
	    nodeSizes = (double[])queue.get(i+1);
	    concentrations = (String[])queue.get(i+2);
	    for(int k=0; k<toRecalculate.length; k++){
		int index = toRecalculate[k];
		// Concentrations are stored as strings. A non-numeric entry throws NumberFormatException
		// here.
		nodeSizes[index] = calculateSize(Double.parseDouble(concentrations[index]),
						 dataSetNodeNames[index]);
	    }
	}
	// The cache is emptied after the pass, so those names are recalculated only once.
	SimCache.clearNames();
    }
    static double calculateSize(double conc, String name){
	double size;
	// For example, concentration 3 and nodeScale 2 give 6 + Node.minValue. In minor mode 1 that
	// value is treated as an area and turned into a diameter.
	if(SimParameters.nodeScalingMode == 0)//onelocal scalin factor for all
	    size = conc * SimParameters.nodeScale + Node.minValue;
	else//there is different scaling for each node
	    //(defined in SimParameters HashMap
	    size = conc * ((Double)SimParameters.nodeScales.get(name)).doubleValue() + Node.minValue;
	if(SimParameters.nodeMinorScalingMode == 1)
	    size = Math.sqrt(size/Math.PI) * 2.0;//radius
	return size;
    }
}
