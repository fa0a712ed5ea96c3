package org.lorvenia.simulation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the animator, shared program-wide through public static fields.
 */
public class SimParameters {
    /** The graph being animated; null until one is loaded. */
    public static Graph graph = null;
    public static SimController controller = null;

    /** Names of the compounds that are currently animated. */
    public static Set animatedCompounds = new HashSet();

    /** Concentration to size factor for all compounds (global scaling) and per compound name (individual scaling). */
    public static double nodeScale = 1.0;
    public static HashMap nodeScales = new HashMap();

    /** 0 = one global scale factor, 1 = an individual factor per compound */
    public static int nodeScalingMode = 1;
    /** 0 = concentration is mapped to node size, 1 = to node colour */
    public static int nodeMappingMode = 0;
    /** 0 = size means diameter, 1 = size means area */
    public static int nodeMinorScalingMode = 0;
    /** 0 = equidistant steps, 1 = steps scaled to the simulation time */
    public static int schedulingMode = 0;
    public static int numberOfFramesPerSecond = 10;

    /** msec of play time per unit of simulation time */
    public static double timeScale = 1000.0;
    public static double totalPlayTime = 1000.0;

    /** "STODE" or "COPASI" */
    public static String simulationDataType = "STODE";
    public static boolean continuousUpdate = false;
    public static boolean restarted = false;
    public static String currentDir = System.getProperty("user.dir");

    /** Steps that are already late are dropped instead of being shown late. */
    public static final boolean LEAVE_OUT_STEPS = true;
    /** Report each dropped step on the console. */
    public static final boolean PRINT_WARNINGS = false;
    /** Fill all nodes before drawing any outline. */
    public static final boolean SHOW_OVERLAP = true;
}
