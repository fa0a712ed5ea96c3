package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

/**
 * This class stores the layouting options for the pathway layouter:
 * cycle selection, minimum number of compounds in cycles, layout strategy
 * (main reactions and sides or connected components), allowed edge crossings
 * and whether compartments are considered.
 */
public class LayoutOptions {

	/**
	 * Plain public fields, read and set directly by callers.
	 */
	public boolean useSmallestCycle;
	public short minNumberOfCompoundsInCycles;
	public boolean useMainAndSides;
	public boolean useConnectedComponents;
	public short allowedEdgeCrossings;
	public boolean useCompartments;

	/** Default constructor with default values */
	public LayoutOptions()
	{
		// Defaults: smallest cycle, at least 3 compounds per cycle, main/sides and connected
		// components on, 2 edge crossings allowed, compartments off.
		useSmallestCycle=true;
		minNumberOfCompoundsInCycles=3;
		useMainAndSides=true;
		useConnectedComponents=true;
		allowedEdgeCrossings=2;
		useCompartments=false;
	}

	/** Constructor to preset options */
	public LayoutOptions(boolean useMinimumCycle,
					short minCompoundsInCycle,
					boolean useMainReactions,
					boolean useConnectComponents,
					short edgeCrossings,
					boolean useCompartiments)
	{
		useSmallestCycle=useMinimumCycle;
		minNumberOfCompoundsInCycles=minCompoundsInCycle;
		useMainAndSides=useMainReactions;
		useConnectedComponents=useConnectComponents;
		allowedEdgeCrossings=edgeCrossings;
		useCompartments=useCompartiments;
	}

	/**
	 * All options on one tab-separated line, meant for log output.
	 */
	public String toString(){
		StringBuffer sb= new StringBuffer();
		sb.append("\toptions: useSmallestCycle=");
		sb.append(useSmallestCycle);
		sb.append("\t minNumberOfCompoundsInCycles=");
		sb.append(minNumberOfCompoundsInCycles);
		sb.append("\t useMainAndSides=");
		sb.append(useMainAndSides);
		sb.append("\t useConnectedComponents=");
		sb.append(useConnectedComponents);
		sb.append("\t allowedEdgeCrossings=");
		sb.append(allowedEdgeCrossings);
		sb.append("\t useCompartments=");
		sb.append(useCompartments);
		return sb.toString();
	}
}
