package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A colour swatch of fixed size. getColor returns the constructor's colour unchanged, so callers
 * can compare it with equals.
 */
public class ColorIcon implements Icon
{
	private Color color;
	private int width;
	private int height;

	public
	ColorIcon(Color color, int width, int height)
	{
		this.color = color;
		this.width = width;
		this.height = height;
	}

	public Color
	getColor()
	{
		return color;
	}

	public int
	getIconWidth()
	{
		return width;
	}

	public int
	getIconHeight()
	{
		return height;
	}

	/**
	 * Fills the swatch and draws a one pixel outline, so light colours stay visible on the panel.
	 */
	public void
	paintIcon(Component c, Graphics g, int x, int y)
	{
		Color oldColor = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(SimColors.outlineColor);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(oldColor);
	}
}
