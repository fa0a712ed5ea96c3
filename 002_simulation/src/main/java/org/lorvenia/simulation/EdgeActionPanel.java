/*
 * Builds the "Action Mode" panel for the edge editor: a column of mutually exclusive radio buttons
 * beside a name label. Clicking a button writes that button's action command string into the
 * ReactionLayouter's actionMode field. setChoice selects a button from a number instead. The panel
 * lays out left to right: a narrow filler, the label, a gap filler, then the button column.
 */
package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class EdgeActionPanel extends JPanel 
		                     implements SimColors
{
	/**
	 * May be null; the listener checks for this before writing the mode.
	 */
	private ReactionLayouter parent;

	private JRadioButton selectButton;
	private JRadioButton moveButton;
	private JRadioButton insertButton;
	private JRadioButton deleteButton;
	private JRadioButton insEdgeButton;
	private JRadioButton delEdgeButton;
	private JRadioButton editButton;

	public
	EdgeActionPanel(ReactionLayouter parent)
	{
		this.parent = parent;
		initPanel();
	}		

	public void
	initPanel()
	{
		//Create the radio buttons.
	    selectButton = new JRadioButton("Select");
		// Each action command, not the button text, is the string stored in parent.actionMode, for
		// example "insedge" for the "Insert edge" button.
		selectButton.setActionCommand("select");
		selectButton.setForeground(SimColors.NavyBlue);
	    selectButton.setSelected(true);

	    moveButton = new JRadioButton("Move");
		moveButton.setActionCommand("move");
		moveButton.setForeground(SimColors.NavyBlue);
	    moveButton.setSelected(false);

		insertButton = new JRadioButton("Insert point");
		insertButton.setForeground(SimColors.NavyBlue);
		insertButton.setActionCommand("insert");

		deleteButton = new JRadioButton("Delete point");
		deleteButton.setForeground(SimColors.NavyBlue);
		deleteButton.setActionCommand("delete");
		
		insEdgeButton = new JRadioButton("Insert edge");
		insEdgeButton.setForeground(SimColors.NavyBlue);
		insEdgeButton.setActionCommand("insedge");

		delEdgeButton = new JRadioButton("Delete edge");
		delEdgeButton.setForeground(SimColors.NavyBlue);
		delEdgeButton.setActionCommand("deledge");

		editButton = new JRadioButton("Edit");
		editButton.setForeground(SimColors.NavyBlue);
		editButton.setActionCommand("edit");
		editButton.setEnabled(true);

	    //Group the radio buttons.
	    ButtonGroup group = new ButtonGroup();
	    // The ButtonGroup keeps at most one mode selected, so selecting one clears the previous
	    // one.
	    group.add(selectButton);
	    group.add(moveButton);
		group.add(insertButton);
		group.add(deleteButton);
		group.add(insEdgeButton);
		group.add(delEdgeButton);
		group.add(editButton);

	    //Register a listener for the radio buttons.
	    ActionModeListener actionModeListener = new ActionModeListener();
	    selectButton.addActionListener(actionModeListener);
	    moveButton.addActionListener(actionModeListener);
		insertButton.addActionListener(actionModeListener);
		deleteButton.addActionListener(actionModeListener);
		insEdgeButton.addActionListener(actionModeListener);
		delEdgeButton.addActionListener(actionModeListener);
		editButton.addActionListener(actionModeListener);

        // Left justify all buttons in a panel.
	    JPanel radioPanel = new JPanel();
		// A Y-axis BoxLayout stacks the buttons in the order they are added here, which is the
		// order they appear on screen.
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		radioPanel.add(selectButton);
		radioPanel.add(moveButton);
		radioPanel.add(insertButton);
		radioPanel.add(deleteButton);
		radioPanel.add(insEdgeButton);
		radioPanel.add(delEdgeButton);
		radioPanel.add(editButton);
		
		// Add on the Name label.
		JLabel label = Utils.createNameLabel("Action Mode");

		int gap = 20;

		int labelHeight = 25;

        // Left justify the panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// An X alignment of 0 keeps the panel at the left when it sits in a vertical box.
		setAlignmentX(0.0f);
		
        //-----------------------------------------//
		// Create the label gap
	    Component horizontalGlue = Utils.createSpaceFiller2(5, labelHeight);
		add(horizontalGlue);
	
	    // A Y alignment of 1.0 lines up the label's bottom edge within the horizontal box.
	    label.setAlignmentY(1.0f);
	    add(label);

	    label.getFontMetrics(label.getFont()).stringWidth(label.getText());
	
	    horizontalGlue = Utils.createSpaceFiller2(gap, 20);
	    add(horizontalGlue);

		//-----------------------------------------//
		// Add the panel
        // Float at the top with panel.
		radioPanel.setAlignmentY(0.12f);
		
		// The button column is added last, so it sits to the right of the label and the gap.
		add(radioPanel);
	}

	class ActionModeListener implements ActionListener
	{
		/**
		 * Holds the command of the most recent click.
		 */
		String entry;
		
	    public void 
		actionPerformed(ActionEvent e) 
		{
			entry = e.getActionCommand();
			// The mode is written straight into the layouter's field; nothing else is notified
			// here.
			if (parent != null)
			{
				parent.actionMode = entry;
			}

			if (!entry.equals("move")
			 || entry.equals("insert")
			 || entry.equals("delete")
			 || entry.equals("insEdge")
			 || entry.equals("delEdge"))
			{
			}
		}
	}
	
	public void 
	setChoice(int edgeMode)
	{
		// Maps 0 to select, 1 to move, 2 to insert and 3 to delete point; any other value, for
		// example 5, selects "Select". setSelected fires no ActionEvent, so this changes only
		// which button is shown and leaves parent.actionMode as it was.
		switch(edgeMode)
		{
			case 0:
				selectButton.setSelected(true);
				break;

			case 1:
				moveButton.setSelected(true);
	            break;

			case 2:
				insertButton.setSelected(true);
   			    break;
   			    
   			case 3:
   				deleteButton.setSelected(true);
	            break;

			default:    //select default
				selectButton.setSelected(true);
				break;
		}
	}
}
