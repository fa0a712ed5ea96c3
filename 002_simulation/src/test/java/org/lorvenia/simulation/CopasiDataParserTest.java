/*
 * Checks that the parser reads a header file into the static SimSummaryInfo fields and a data file
 * into the static SimDataQueue, and reports the header's outcome through a MainDataReadEvent whose
 * status is true or false. Each test writes both files into a temporary folder, starts the
 * parser's thread with a listener attached, and then polls until the event has arrived and the
 * queue has marked the end of the data file. The summary info and the queue are static and shared
 * between tests, so the queue is reset before each test.
 */
package org.lorvenia.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lorvenia.simulation.events.MainDataReadEvent;
import org.lorvenia.simulation.events.MainDataReadEventListener;

public class CopasiDataParserTest {

    /**
     * Three data lines, each a time followed by one value per reactant in header order. The middle
     * line is separated by tabs rather than spaces, so both must split the fields.
     */
    private static final String DATA =
        "0.0 10.0 0.0 0.0\n0.5\t7.0\t2.5\t0.5\n1.0 4.5 2.0 3.5\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A Vector is synchronized, so the listener can add to it on the parser's thread while the
     * test thread polls it.
     */
    private final Vector events = new Vector();

    @Before
    public void resetQueue() {
        SimDataQueue.resetQueue();
    }

    @Test
    public void readsHeaderIntoSummaryInfoAndDataLinesIntoQueue() throws Exception {
        // Three MaximumValueOf lines after NumberOfReactants 3 give the reactant names in file
        // order and their maxima, so S, ES and P map to 10.0, 2.5 and 8.0.
        startParser("#TotalTime 2.0\n#NumberOfReactants 3\n#MaximumValueOf S 10.0\n"
                    + "#MaximumValueOf ES 2.5\n#MaximumValueOf P 8.0\n");
        waitFor();

        assertTrue(((MainDataReadEvent) events.get(0)).getStatus());
        assertEquals(2.0, SimSummaryInfo.totalTime, 0.0);
        assertEquals(3, SimSummaryInfo.numberOfReactants);
        assertArrayEquals(new String[] {"S", "ES", "P"}, SimSummaryInfo.reactantNames);
        assertArrayEquals(new double[] {10.0, 2.5, 8.0}, SimSummaryInfo.maxValues, 0.0);
        // The overall maximum is the largest of 10.0, 2.5 and 8.0.
        assertEquals(10.0, SimSummaryInfo.maxOverallConcentration, 0.0);

        assertEquals(3, SimDataQueue.size());
        // The first get discards the line at time 0.0. Values are matched to names by column
        // position, so 7.0, 2.5 and 0.5 become S, ES and P.
        SimDataQueue.get();
        SimDataSet second = SimDataQueue.get();
        assertEquals(0.5, second.getTime(), 0.0);
        assertEquals(7.0, (Double) second.get("S"), 0.0);
        assertEquals(2.5, (Double) second.get("ES"), 0.0);
        assertEquals(0.5, (Double) second.get("P"), 0.0);
        assertEquals(1.0, SimDataQueue.get().getTime(), 0.0);
        // Once the three data sets are taken, get returns null rather than waiting.
        assertNull(SimDataQueue.get());
    }

    @Test
    public void malformedHeaderReportsFailureAndKeepsSummaryInfo() throws Exception {
        // totalTime is preset so the test can see that a failed header leaves it alone. The value
        // "2,0" with a comma is not a number the header accepts.
        SimSummaryInfo.totalTime = 7.0;
        startParser("#TotalTime 2,0\n#NumberOfReactants 3\n#MaximumValueOf S 10.0\n");
        waitFor();

        assertEquals(1, events.size());
        assertFalse(((MainDataReadEvent) events.get(0)).getStatus());
        assertEquals(7.0, SimSummaryInfo.totalTime, 0.0);

        // a missing key
        events.clear();
        // The second parse in this test needs a fresh queue as well.
        SimDataQueue.resetQueue();
        // The key "#Time" stands where "#TotalTime" is expected.
        startParser("#Time 2.0\n#NumberOfReactants 3\n");
        waitFor();
        assertEquals(1, events.size());
        assertFalse(((MainDataReadEvent) events.get(0)).getStatus());
    }

    private void startParser(String header) throws IOException {
        CopasiDataParser parser = new CopasiDataParser(write("h.txt", header), write("d.txt", DATA));
        parser.addMainDataReadEventListener(new MainDataReadEventListener() {
            public void readingOfMainDataFinished(MainDataReadEvent e) {
                // Runs on the parser's thread, not the test thread.
                events.add(e);
            }
        });
        parser.start();
    }

    /**
     * Waits for the header event and the end of the data file, which a failed header marks too, so
     * no parser thread is left for the next test.
     */
    private void waitFor() throws InterruptedException {
        // The poll gives up after 5 seconds, and the assertion below fails only if no event came
        // at all.
        long until = System.currentTimeMillis() + 5000;
        while ((events.isEmpty() || !SimDataQueue.endOfFileReached)
               && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        assertFalse("no MainDataReadEvent", events.isEmpty());
    }

    private String write(String name, String text) throws IOException {
        File f = new File(folder.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    @Test
    public void headerOfOneLineReportsFailure() throws Exception {
        // A header with the total time but no reactant count.
        startParser("#TotalTime 2.0\n");
        waitFor();

        assertEquals(1, events.size());
        assertFalse(((MainDataReadEvent) events.get(0)).getStatus());
    }
}
