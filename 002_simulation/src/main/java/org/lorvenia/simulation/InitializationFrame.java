package org.lorvenia.simulation;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *    This Window serves as an indicator for progess while initializing the gui panels
 */

public class InitializationFrame extends JFrame
{

  /** the first string of text in the JFrame */
  private String initString1 = "Initialization Process in progress.";

  /** the second string of text in the JFrame */
  private String initString2 = "           Please wait.";

  /** the number of buffers to be created  */
  private int numberOfBuffers;

  /** index of the buffer currently being created  */
  private int currentNumber = 0;
 
  /** x coordinate of the main graph window */
  private int xPos;

  /** y coordinate of the main graph window */
  private int yPos;

  /** Width of the main graph window */
  private int w;

  /** height of the main graph window */
  private int h;

  /**
   * Total buffer count and the main window's bounds. The bounds are used only to centre this
   * frame.
   */
  private InitPanel iniPanel ;

  public InitializationFrame(int number, int xp, int yp, int width, int height )  {
    	numberOfBuffers = number ;
			
			xPos = xp;
			yPos = yp;
			w = width;
			h = height;
			iniPanel = new InitPanel(this);
			 
			init();
	}

   public void init() {

			this.getContentPane().add( iniPanel );
			// Centres a 220x70 box over the main window. For example, x=0 and w=1000 give x=390.
			// pack then resizes the frame to the panel's 200x50 preferred size and keeps the
			// location.
			this.setBounds( xPos + (w-220)/2, yPos + (h-70)/2, 220, 70);
			this.pack() ;
	}

	public void setNumber( int number )
	{
		currentNumber = number ;
		// paintImmediately draws synchronously, so the count updates without waiting for a queued
		// repaint.
		iniPanel.paintImmediately(0, 0, this.getWidth(),  this.getHeight() );
	}

	private static class InitPanel extends JPanel {
		
		private final InitializationFrame frame;

		public InitPanel(InitializationFrame f)
		{
		    this.frame = f;
			
			this.setPreferredSize(new Dimension(200,50));
		}
			
 		public void paint (Graphics g)
		{
			g.clearRect(0, 0, 200, 50 );
			g.setColor( SimColors.ivory );
			g.fillRect(0, 0, 200, 50 );
			g.setColor( SimColors.steelBlue );

			g.drawString(frame.initString1, 10 , 20);
			g.drawString(frame.initString2, 10, 30);
			// currentNumber is zero-based. Number 0 shows "Creating buffer 1 / n".
			g.drawString("Creating buffer " + (frame.currentNumber+1) + " / "+ frame.numberOfBuffers, 10, 40);
		}
	}
}
