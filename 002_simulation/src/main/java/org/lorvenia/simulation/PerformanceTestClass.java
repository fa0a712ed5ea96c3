package org.lorvenia.simulation;

/**
 * Collects timing statistics of the scaled (real time) animation: how late each step starts compared to its
 * scheduled time, and how far the wall clock drifts from the simulation time of the shown steps.
 * scheduledFor and startedAt hold the first step of a run; 0 means that no step has been measured yet.
 */
public class PerformanceTestClass {
    public static long scheduledFor = 0;
    public static long startedAt = 0;

    private static double firstDataTime = 0.0;
    private static int numberOfSteps = 0;
    private static long sumOfDelays = 0, maxDelay = 0;
    private static double maxDrift = 0.0;

    /**
     * @param scheduledExecutionTime  time (ms) the step was scheduled for
     * @param actualStartTime  time (ms) the step actually started
     * @param dataTime  simulation time of the shown step
     */
    public static void testPerformance(long scheduledExecutionTime, long actualStartTime, double dataTime) {
        if (scheduledFor == 0) {
            scheduledFor = scheduledExecutionTime;
            startedAt = actualStartTime;
            firstDataTime = dataTime;
        }
        long delay = actualStartTime - scheduledExecutionTime;
        // play time passed since the first step against the play time the data asks for
        double drift = (actualStartTime - startedAt) - (dataTime - firstDataTime) * SimParameters.timeScale;

        numberOfSteps++;
        sumOfDelays += delay;
        maxDelay = Math.max(maxDelay, delay);
        if (Math.abs(drift) > Math.abs(maxDrift)) maxDrift = drift;
    }

    public static void printOutSummary() {
        if (numberOfSteps == 0) return;
        System.out.println("performance: " + numberOfSteps + " steps measured");
        System.out.println("  mean start delay: " + (sumOfDelays / (double) numberOfSteps) + " ms, max: " + maxDelay + " ms");
        System.out.println("  max drift from simulation time: " + maxDrift + " ms");
    }

    public static void reinit() {
        scheduledFor = 0;
        startedAt = 0;
        firstDataTime = 0.0;
        numberOfSteps = 0;
        sumOfDelays = 0;
        maxDelay = 0;
        maxDrift = 0.0;
    }
}
