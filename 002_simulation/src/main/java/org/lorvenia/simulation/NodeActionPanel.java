package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Radio buttons choosing the edit mode for nodes, used in the "node" and "name" selection modes.
 * The selected button's action command, not its label, is written into parent.actionMode. The
 * Join and Split buttons act at once on the selected nodes; the graph panel switches them on and
 * off through the parent, depending on the current selection.
 */
public class NodeActionPanel extends JPanel
		                     implements SimColors
{
	private ReactionLayouter parent;

	private JRadioButton selectButton;
	private JRadioButton moveButton;
	private JRadioButton insertButton;
	private JRadioButton editButton;
	private JRadioButton copyButton;
	private JRadioButton deleteButton;

	private JButton joinButton;
	private JButton splitButton;

	public
	NodeActionPanel(ReactionLayouter parent)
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

		insertButton = new JRadioButton("Insert node");
		insertButton.setForeground(SimColors.NavyBlue);
		insertButton.setActionCommand("insert");

		editButton = new JRadioButton("Edit");
		editButton.setForeground(SimColors.NavyBlue);
		editButton.setActionCommand("edit");

		copyButton = new JRadioButton("Copy node");
		copyButton.setForeground(SimColors.NavyBlue);
		copyButton.setActionCommand("copy");

		deleteButton = new JRadioButton("Delete node");
		deleteButton.setForeground(SimColors.NavyBlue);
		deleteButton.setActionCommand("delete");

	    //Group the radio buttons.
	    ButtonGroup group = new ButtonGroup();
	    group.add(selectButton);
	    group.add(moveButton);
		group.add(insertButton);
		group.add(editButton);
		group.add(copyButton);
		group.add(deleteButton);

	    //Register a listener for the radio buttons.
	    ActionModeListener actionModeListener = new ActionModeListener();
	    selectButton.addActionListener(actionModeListener);
	    moveButton.addActionListener(actionModeListener);
		insertButton.addActionListener(actionModeListener);
		editButton.addActionListener(actionModeListener);
		copyButton.addActionListener(actionModeListener);
		deleteButton.addActionListener(actionModeListener);

		// Join and split start disabled: nothing is selected yet.
		joinButton = new JButton("Join");
		joinButton.setForeground(SimColors.NavyBlue);
		joinButton.setToolTipText("join the selected nodes of the same name into one node");
		joinButton.setEnabled(false);

		splitButton = new JButton("Split");
		splitButton.setForeground(SimColors.NavyBlue);
		splitButton.setToolTipText("split the selected node into one copy per neighbour");
		splitButton.setEnabled(false);

		JoinSplitListener joinSplitListener = new JoinSplitListener();
		joinButton.addActionListener(joinSplitListener);
		splitButton.addActionListener(joinSplitListener);

        // Left justify all buttons in a panel.
	    JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		radioPanel.add(selectButton);
		radioPanel.add(moveButton);
		radioPanel.add(insertButton);
		radioPanel.add(editButton);
		radioPanel.add(copyButton);
		radioPanel.add(deleteButton);
		radioPanel.add(Utils.createSpaceFiller2(5, 10));
		radioPanel.add(joinButton);
		radioPanel.add(Utils.createSpaceFiller2(5, 5));
		radioPanel.add(splitButton);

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

	    // The label's bottom edge meets a point near the top of the button column, roughly level
	    // with the first button.
	    label.setAlignmentY(1.0f);
	    add(label);

	    horizontalGlue = Utils.createSpaceFiller2(gap, 20);
	    add(horizontalGlue);

		//-----------------------------------------//
		// Add the panel
        // Float at the top with panel.
		radioPanel.setAlignmentY(0.08f);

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
	 * The parent joins or splits the selected nodes and then disables the button used.
	 */
	class JoinSplitListener implements ActionListener
	{
	    public void
		actionPerformed(ActionEvent e)
		{
			if (parent != null)
			{
				if (e.getSource() == joinButton)
				{
					parent.joinNodes();
				}
				else
				{
					parent.splitNodes();
				}
			}
		}
	}

	public void
	enableJoin()
	{
		joinButton.setEnabled(true);
	}

	public void
	disableJoin()
	{
		joinButton.setEnabled(false);
	}

	public void
	enableSplit()
	{
		splitButton.setEnabled(true);
	}

	public void
	disableSplit()
	{
		splitButton.setEnabled(false);
	}

	/**
	 * Codes 0 to 5 select Select, Move, Insert node, Edit, Copy node and Delete node. Any other
	 * code falls back to Select. setSelected fires no ActionEvent, so parent.actionMode is not
	 * changed here.
	 */
	public void
	setChoice(int nodeMode)
	{
		switch(nodeMode)
		{
			case 1:
				moveButton.setSelected(true);
	            break;

			case 2:
				insertButton.setSelected(true);
   			    break;

			case 3:
				editButton.setSelected(true);
   			    break;

			case 4:
				copyButton.setSelected(true);
   			    break;

   			case 5:
   				deleteButton.setSelected(true);
	            break;

			default:    //select default
				selectButton.setSelected(true);
				break;
		}
	}
}
