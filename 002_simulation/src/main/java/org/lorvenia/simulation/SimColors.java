package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Font;

/**
 * Colours and the menu font shared by the editor and the animator. Classes implement this interface to use
 * the constants without the SimColors prefix.
 */
public interface SimColors {
	// named colours (X11 values)
	public static final Color NavyBlue = new Color(0, 0, 128);
	public static final Color cadetBlue = new Color(95, 158, 160);
	public static final Color red = new Color(255, 0, 0);
	public static final Color green = new Color(0, 255, 0);
	public static final Color gainsboro = new Color(220, 220, 220);
	public static final Color ivory = new Color(255, 255, 240);
	public static final Color steelBlue = new Color(70, 130, 180);
	public static final Color MyGrey1 = new Color(230, 230, 230);
	public static final Color MyGrey2 = new Color(160, 160, 160);

	// colours by role
	public static final Color panelBackgroundColor = Color.white;
	public static final Color defaultLineColor = Color.black;
	public static final Color outlineColor = Color.black;
	public static final Color inactiveGrey = new Color(190, 190, 190);   // nodes that are not animated
	public static final Color notSimulated = new Color(255, 228, 225);   // nodes the data file does not cover

	// text fields; the edit colours are separate objects, callers test the normal foreground by reference
	public static final Color textFieldForeground = Color.black;
	public static final Color textFieldBackground = Color.white;
	public static final Color textFieldEditForeground = new Color(255, 0, 0);
	public static final Color textFieldEditBackground = new Color(255, 255, 224);

	public static final Font menuFont = new Font("SansSerif", Font.PLAIN, 12);
}
