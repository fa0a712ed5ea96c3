package org.lorvenia.simulation;

import javax.swing.JWindow;

/**
 * Superclass of windows whose contents can be updated by messages passed as strings.
 * Classes that extend this class implement <tt>sendMessage</tt> to react on such messages.
 */
 
public abstract class MessageWindow extends JWindow
{
	// do not do anything here but in classes that extend this abstract class.
	public MessageWindow()
	{	}
	
	/**
	 * must be implemented in the extending class to notify the window of a certain event
	 */
	 public abstract void  sendMessage(String s);
	
	
}  // end of MessageWindow
