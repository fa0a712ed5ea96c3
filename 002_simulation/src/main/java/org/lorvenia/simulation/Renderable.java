package org.lorvenia.simulation;

import java.awt.image.BufferedImage;

public interface Renderable {
//  ///////////////////////////////////////////////////////////////////////////
//	Public Methods
//	///////////////////////////////////////////////////////////////////////////
	/**
	* This method asks an object to render itself.
	*/
	public void renderObject();

	/**
	 * Paints the object onto the image passed in.
	 */
	public void drawObject(BufferedImage image);
}
