package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Editor for a new or an existing node: name, position, size, colour and whether it is a pseudo
 * node. Unlike EdgeContentPanel it does not change the node; the caller reads the values through
 * the getters after OK. The position is kept inside the image plane (0..maxX, 0..maxY).
 */
public class NodeContentPanel extends JPanel
                              implements SimColors
{
	private JTextField nameField;
	private JSpinner xSpinner;
	private JSpinner ySpinner;
	private JSpinner sizeSpinner;
	private JLabel colorField;
	private JCheckBox pseudoBox;

	private Color chosenColor;

	/**
	 * A new node with the given name at the mouse position, with the editor's default size and
	 * colour.
	 */
	public
	NodeContentPanel(String name, int x, int y, int maxX, int maxY)
	{
		super();

		initPanel(name, x, y, ReactionGraphPanel.nodeSize, ReactionGraphPanel.nodeColor,
		          false, maxX, maxY);
	}

	public
	NodeContentPanel(int x, int y, int maxX, int maxY)
	{
		this("", x, y, maxX, maxY);
	}

	/**
	 * An existing node. For a pseudo node only the position is used, so size and colour start at
	 * the defaults a compound node would get if the pseudo flag is cleared.
	 */
	public
	NodeContentPanel(Node node, boolean isPseudoNode, int maxX, int maxY)
	{
		super();

		if (isPseudoNode)
		{
			initPanel(node.getName(), node.getX(), node.getY(), ReactionGraphPanel.nodeSize,
			          ReactionGraphPanel.nodeColor, true, maxX, maxY);
		}
		else
		{
			initPanel(node.getName(), node.getX(), node.getY(), node.getSize(),
			          node.getColor(), false, maxX, maxY);
		}
	}

	private void
	initPanel(String name, double x, double y, double size, Color color,
	          boolean isPseudoNode, int maxX, int maxY)
	{
		// Six rows of label and control, filled in the order added.
		setLayout(new GridLayout(6, 2, 10, 5));

		nameField = new JTextField(name, 12);

		// SpinnerNumberModel refuses a start value outside its range, so out-of-plane values are
		// moved to the nearest border.
		xSpinner = new JSpinner(new SpinnerNumberModel(Math.min(Math.max(x, 0), maxX), 0, maxX, 1));
		ySpinner = new JSpinner(new SpinnerNumberModel(Math.min(Math.max(y, 0), maxY), 0, maxY, 1));
		sizeSpinner = new JSpinner(new SpinnerNumberModel(Double.valueOf(Math.max(size, 1)),
		                                                  Double.valueOf(1), null,
		                                                  Double.valueOf(1)));

		colorField = new JLabel();
		setColor(color);
		colorField.addMouseListener(new ColorFieldListener());

		pseudoBox = new JCheckBox("", isPseudoNode);
		pseudoBox.addItemListener(new PseudoNodeListener());
		setCompoundFieldsEnabled(!isPseudoNode);

		add(new JLabel("Name:"));
		add(nameField);
		add(new JLabel("X:"));
		add(xSpinner);
		add(new JLabel("Y:"));
		add(ySpinner);
		add(new JLabel("Size:"));
		add(sizeSpinner);
		add(new JLabel("Color:"));
		add(colorField);
		add(new JLabel("Pseudo node:"));
		add(pseudoBox);
	}

	public boolean
	isPseudoNode()
	{
		return pseudoBox.isSelected();
	}

	public double
	getNodeXCoord()
	{
		return getSpinnerValue(xSpinner);
	}

	public double
	getNodeYCoord()
	{
		return getSpinnerValue(ySpinner);
	}

	public double
	getNodeSize()
	{
		return getSpinnerValue(sizeSpinner);
	}

	public String
	getNodeName()
	{
		return nameField.getText().trim();
	}

	public Color
	getNodeColor()
	{
		return chosenColor;
	}

	/**
	 * A spinner takes typed text when it loses the focus or on Enter, both of which happen before
	 * OK acts; text that is no number falls back to the last valid value.
	 */
	private double
	getSpinnerValue(JSpinner spinner)
	{
		return ((Number) spinner.getValue()).doubleValue();
	}

	/**
	 * The swatch is also the disabled icon; a label cannot grey out an icon that is no ImageIcon
	 * and would show nothing instead.
	 */
	private void
	setColor(Color color)
	{
		chosenColor = color;
		ColorIcon icon = new ColorIcon(color, 120, 20);
		colorField.setIcon(icon);
		colorField.setDisabledIcon(icon);
	}

	/**
	 * Name, size and colour apply to compound nodes only.
	 */
	private void
	setCompoundFieldsEnabled(boolean enabled)
	{
		nameField.setEnabled(enabled);
		sizeSpinner.setEnabled(enabled);
		colorField.setEnabled(enabled);
	}

	private class ColorFieldListener extends MouseAdapter
	{
		public void
		mouseClicked(MouseEvent e)
		{
			if (colorField.isEnabled())
			{
				Color newColor = JColorChooser.showDialog(NodeContentPanel.this,
				                                          "Select a color:",
				                                          chosenColor);
				// A null result means the chooser was cancelled.
				if (newColor != null)
				{
					setColor(newColor);
				}
			}
		}
	}

	private class PseudoNodeListener implements ItemListener
	{
		public void
		itemStateChanged(ItemEvent event)
		{
			setCompoundFieldsEnabled(event.getStateChange() != ItemEvent.SELECTED);
		}
	}
}
