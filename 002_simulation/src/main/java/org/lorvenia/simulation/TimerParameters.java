/*
 * Holds one process-wide static time value that starts at zero.
 */
package org.lorvenia.simulation;

public class TimerParameters {
    public static long currentTaskScheduledFor = 0;
}
