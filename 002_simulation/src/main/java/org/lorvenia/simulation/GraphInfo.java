/*
 * Program-wide static fields: a minimum distance, initially zero, and a Vector of reaction boxes.
 */
package org.lorvenia.simulation;

import java.util.Vector;

public class GraphInfo 
{
	static public double MinDistWithinBox = 0.0 ;
	static public Vector reactionBoxes ;
}
