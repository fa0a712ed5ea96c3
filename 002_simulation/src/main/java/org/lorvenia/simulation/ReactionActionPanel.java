package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Radio buttons choosing the edit mode for whole reactions. The selected button's action command,
 * not its label, is written into parent.actionMode. Mirroring acts on a click: on the selected
 * reactions, or on the reactions under the mouse when none is selected.
 */
public class ReactionActionPanel extends JPanel
		                         implements SimColors
{
	private ReactionLayouter parent;

	private JRadioButton selectButton;
	private JRadioButton moveButton;
	private JRadioButton mirrorVButton;
	private JRadioButton mirrorHButton;

	public
	ReactionActionPanel(ReactionLayouter parent)
	{
		this.parent = parent;
		initPanel();
	}

	public void
	initPanel()
	{
		//Create the radio buttons.
	    selectButton = new JRadioButton("Select");
		selectButton.setActionCommand("select");
		selectButton.setForeground(SimColors.NavyBlue);
	    selectButton.setSelected(true);

	    moveButton = new JRadioButton("Move");
		moveButton.setActionCommand("move");
		moveButton.setForeground(SimColors.NavyBlue);

		// "mirrorv" mirrors about the vertical middle axis, so left and right swap.
		mirrorVButton = new JRadioButton("Flip left/right");
		mirrorVButton.setForeground(SimColors.NavyBlue);
		mirrorVButton.setActionCommand("mirrorv");

		mirrorHButton = new JRadioButton("Flip up/down");
		mirrorHButton.setForeground(SimColors.NavyBlue);
		mirrorHButton.setActionCommand("mirrorh");

	    //Group the radio buttons.
	    ButtonGroup group = new ButtonGroup();
	    group.add(selectButton);
	    group.add(moveButton);
		group.add(mirrorVButton);
		group.add(mirrorHButton);

	    //Register a listener for the radio buttons.
	    ActionModeListener actionModeListener = new ActionModeListener();
	    selectButton.addActionListener(actionModeListener);
	    moveButton.addActionListener(actionModeListener);
		mirrorVButton.addActionListener(actionModeListener);
		mirrorHButton.addActionListener(actionModeListener);

        // Left justify all buttons in a panel.
	    JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		radioPanel.add(selectButton);
		radioPanel.add(moveButton);
		radioPanel.add(mirrorVButton);
		radioPanel.add(mirrorHButton);

		// Add on the Name label.
		JLabel label = Utils.createNameLabel("Action Mode");

		int gap = 20;

		int labelHeight = 25;

        // Left justify the panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Alignment 0 lets an enclosing vertical box line this panel up at the left edge.
		setAlignmentX(0.0f);

        //-----------------------------------------//
		// Create the label gap
	    Component horizontalGlue = Utils.createSpaceFiller2(5, labelHeight);
		add(horizontalGlue);

	    // The label's bottom edge meets a point near the top of the radio column, roughly level
	    // with the first button.
	    label.setAlignmentY(1.0f);
	    add(label);

	    horizontalGlue = Utils.createSpaceFiller2(gap, 20);
	    add(horizontalGlue);

		//-----------------------------------------//
		// Add the panel
        // Float at the top with panel.
		radioPanel.setAlignmentY(0.2f);

		add(radioPanel);
	}

	class ActionModeListener implements ActionListener
	{
	    public void
		actionPerformed(ActionEvent e)
		{
			// With no parent, a click only changes the buttons.
			if (parent != null)
			{
				parent.actionMode = e.getActionCommand();
			}
		}
	}

	/**
	 * Codes 0 to 3 select Select, Move, Flip left/right and Flip up/down. Any other code
	 * falls back to Select. setSelected fires no ActionEvent, so parent.actionMode is not changed
	 * here.
	 */
	public void
	setChoice(int reactionMode)
	{
		switch(reactionMode)
		{
			case 1:
				moveButton.setSelected(true);
	            break;

			case 2:
				mirrorVButton.setSelected(true);
   			    break;

   			case 3:
   				mirrorHButton.setSelected(true);
	            break;

			default:    //select default
				selectButton.setSelected(true);
				break;
		}
	}
}
