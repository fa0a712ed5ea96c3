package org.lorvenia.simulation;

/**
 * This class starts a thread displaying an initialization window
 *  
 */
public class WindowThread extends Thread {

    private Thread t;
    private MessageWindow window;

    /**
     * default constructor
     * 
     * @param s
     */
    public WindowThread(String[] s) {
        super();
        window = new InitializationWindow(s);
    }

    /**
     * start method
     */
    public void start() {
        // Runs this object's run() on a new thread t; later calls do nothing once t exists.
        if (t == null) {
            t = new Thread(this);
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }
    }

    /**
     * run method
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        // Only shows the window on t, so calling run() directly from another thread does nothing.
        if (t == thisThread) {
            window.show();
        }
    }

    /**
     * method for sending messages to the window
     */
    public void sendMessage(String s) {
        window.sendMessage(s);
    }

}
