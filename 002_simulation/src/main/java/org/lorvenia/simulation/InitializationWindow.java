package org.lorvenia.simulation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 *    This Window serves as an indicator for progess while initializing the gui panels
 */

public class InitializationWindow extends MessageWindow
{

	/** the first string of text in the window */
	private String initString1 = "Initialization Process in progress.";

	/** the second string of text in the window */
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

	/** image buffer to draw in */
	private BufferedImage image;

	/** text font to choose */
	private Font font = new Font("SansSerif", Font.BOLD, 12);

	/** pixels needed for the display of text strings in the window */
	private int wR, wR2, hR;

	/**
	 * args must hold at least five integers in this order: buffer count, x, y, width, height. A
	 * non-integer throws NumberFormatException.
	 */
	public InitializationWindow(String[] args)
	{
		int i = 0;
		numberOfBuffers = Integer.parseInt(args[i++]); // 0
		xPos = Integer.parseInt(args[i++]); // 1
		yPos = Integer.parseInt(args[i++]); // 2
		w = Integer.parseInt(args[i++]); // 3
		h = Integer.parseInt(args[i++]); // 4
		// The image must exist before paint runs, because paint draws only from it.
		initWindow();
		setSize(new Dimension(220, 75));
		// Centres using a width of 240. For example, x=0 and w=1000 give x=380.
		this.setLocation(xPos + (w - 240) / 2, yPos + (h - 75) / 2);
	}

	public void setNumber(int number)
	{
		currentNumber = number;
		Graphics g = getGraphics();
		// Blocks the caller until a graphics context is available.
		while (g == null)
		{
			g = getGraphics();
		}
		try
		{
			System.out.println(g);
			this.paint(g);
		}
		finally
		{
			g.dispose();
		}
	}
	
	/**
	 * this method reacts on messages sent from the client. In this case the client send only
	 * the buffer that is to be finished in the next step and when a the message "-1" arrives the 
	 * window has to close itself.
	 */
	public void sendMessage(String message)
	{
		// The message must be an integer. -1 closes the window; any other value is the zero-based
		// index of the next buffer.
		int param = Integer.parseInt(message);
		
		if (param!=-1) // information contains data about the next buffer to be set
		{
			currentNumber = param;
			// update window of client via graphics context
			Graphics g = getGraphics();
			// Unlike setNumber, this skips the redraw when no graphics context is available.
			if (g != null)
			{
				try
				{
					this.paint(g);
				}
				finally
				{
					g.dispose();
				}
			}			
		}
		else
		{	// information told client that the loading procedure is finished. 
			this.hide();
			this.dispose();
		}
	}

	/**
	 * initializes the window for client side input.
	 */
	private void initWindow()
	{
		image = new BufferedImage(220, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D bigg = (Graphics2D) image.getGraphics();
		
		bigg.setColor(SimColors.gainsboro);
		bigg.fillRect(0, 0, 220, 75);
		bigg.setColor(SimColors.steelBlue);
		bigg.drawRect(0, 0, 219, 74);	
		bigg.setFont(font);
		FontMetrics fm = bigg.getFontMetrics(font);
		// Digits start at x = 10 + wR. The width of "99" is reserved for them, and " / n" is drawn
		// after that gap.
		wR = fm.stringWidth("Creating buffer  ");
		wR2 = fm.stringWidth("99");
		hR = fm.getHeight();

		bigg.drawString(initString1, 10, 20);
		bigg.drawString(initString2, 30, 40);
		// The first frame shows 1, matching currentNumber 0.
		bigg.drawString("Creating buffer  "+ String.valueOf(1), 10, 60);
		bigg.drawString(" / " + numberOfBuffers, 10 + wR + wR2, 60);
	}

	public void paint(Graphics dside)
	{
		// write update into the image
		Graphics2D g = (Graphics2D) image.getGraphics();
		if (g != null)
		{
			try
			{
				g.setColor(SimColors.gainsboro);
				// Only the counter rectangle is cleared, reaching hR above baseline 60. The rest
				// of the image keeps its text.
				g.fillRect(10 + wR, 60 - hR, wR2, hR);
				g.setColor(SimColors.steelBlue);
				g.setFont(font);
				g.drawString(String.valueOf(currentNumber + 1), 10 + wR, 60);
			}
			finally
			{
				g.dispose();
			}
		}

		// copy image to the client
		dside.drawImage(image, 0, 0, this);
	}

}
