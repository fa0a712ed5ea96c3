package org.lorvenia.simulation;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Two integer fields, dx and dy, by which the image plane grows (or shrinks, if negative). Both
 * start at 0, so confirming without changes keeps the size.
 */
public class XYPanel extends JPanel
{
	private JTextField dxField;
	private JTextField dyField;

	// One verifier per field, because each keeps the last integer it parsed.
	private IntegerVerifier dxVerifier = new IntegerVerifier();
	private IntegerVerifier dyVerifier = new IntegerVerifier();

	public
	XYPanel()
	{
		super();

		setLayout(new GridLayout(2, 2, 10, 5));

		dxField = new JTextField("0", 6);
		dxField.setInputVerifier(dxVerifier);
		dyField = new JTextField("0", 6);
		dyField.setInputVerifier(dyVerifier);

		add(new JLabel("dx (pixels):"));
		add(dxField);
		add(new JLabel("dy (pixels):"));
		add(dyField);
	}

	/**
	 * Returns {dx, dy}. The fields are checked again here, because the dialog can be closed with
	 * Enter while a field still has the focus. A field that is not an integer keeps its last valid
	 * value, which is 0 if there was none.
	 */
	public int[]
	getXY()
	{
		dxVerifier.verify(dxField);
		dyVerifier.verify(dyField);

		return new int[] {dxVerifier.getInt(), dyVerifier.getInt()};
	}
}
