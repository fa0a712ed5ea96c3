package org.lorvenia.simulation;

/**
 * This class stores and holds the summary information extracted from the time course,
 * e.g. maximal sizes of a node, minimal and maximal time step size etc.
 */
public class SimSummaryInfo {
    public static double totalTime=1.0, minTimeStep=0.0, maxTimeStep=0.0;
    public static int numberOfSteps=1, numberOfReactants=0;
    public static String[] reactantNames;
    public static double[] maxValues;
    public static double maxOverallConcentration=0.0d;
    
    /**
     * Linear search over the parallel arrays reactantNames and maxValues. An unknown name returns
     * 0.0, and a null name throws.
     */
    public static double getMaxValueOfReactant(String name) {
        int index=0;
        for(; index<reactantNames.length; index++) {
            if (name.equals(reactantNames[index])) break;
        }
        if (index>=reactantNames.length) return 0.0;
        else return maxValues[index];
    }
    
    /** return position of given name in reactantNames or -1 if not defined */
    public static int findPosOfNameInReactantNames(String name) {
        int i=0; boolean found=false;
        while(i<reactantNames.length && !found) {
            if (reactantNames[i].equals(name)) found=true;
            else i++;
        }
        // If no match was found the loop stops with i equal to the length, which is reported as
        // -1.
        if (i==reactantNames.length) i=-1;
        return i;
    }
    
    public static void printInfo() {
        for(int i=0; i<reactantNames.length; i++) System.out.println(reactantNames[i]+"  max.: "+maxValues[i]);
        System.out.println();
    }
}
