package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Panel to choose the selection mode and the action applied to the selected graph elements
 */

public class LayoutParameterPanel extends JPanel implements SimColors
{

	/** interface to the layout method classes */
	private ReactionLayouter parent;

	/** allows to search for nodes by name */
	private JTextField nameTextField = new JTextField("    ");

	/** holds methods and parameter panels for node layout and node actions */
	private NodeActionPanel nodeActionPanel;

	/** holds methods and parameter panels for layout of reactions and reaction actions */
	private JPanel reactionActionPanel;

	/** holds methods and parameter panels for layout of edges and edge actions */
	private JPanel edgeActionPanel;

	/** displayed panel among the others */
	private JPanel actionPanel;

	/**
	 * listens to the clicks on radiobuttons im selection panel and reacts by sending back the corresponding action
	 * command that can be interpreted by the parent to provide all necessary actions for selecting entities from edges
	 * or reactions to nodes depending on the selected action
	 */
	private SelectionModeListener mySelectionListener;

	/** invoked when an action occurs on textfield. */
	private NameCompletedListener completedName;
	
	/** selected if nodes can be selected */
	private JRadioButton nodeButton;
	/** selected if edges can be selected */
	private JRadioButton edgeButton;
	/** selected if reactions can be selected */
	private JRadioButton reactionButton;
	/** selected if nodes with certain names should be selected */
	private JRadioButton nameButton;
	
	/** position of the caret in the name field - used to get an idea about when the entered name is completed */
	private int caretPosNameField;


	/**
	 * default constructor - creates a layout parameter panel without interface to the layouting methods
	 */
    public LayoutParameterPanel()
	{
		// parent stays null here, and the action panels are created with a null parent.
		initPanel();
	}

	/**
	 * constructor that connects the actions that the user can chose from to the layout methods in <tt>ReactionLayouter</tt>
	 * @param parent interface class that allows this panel to send messages to the layout methods (GraphPanel,...etc.)
	 */
	public LayoutParameterPanel( ReactionLayouter parent )
	{
		this.parent = parent;
		initPanel();
	}
	
   /**
    * creates a layoutable panel with three subpanles:
    * 1) a header 2) a selection panel which provides methods for selecting reaction elements from nodes to reactions
    * 3) an action panel that holds methods to apply actions to the selected elements
    */
	private void initPanel() 
	{
		// The node panel is shown first, matching nodeButton being selected initially.
		nodeActionPanel = new NodeActionPanel(parent);
		reactionActionPanel = new ReactionActionPanel(parent);
		edgeActionPanel = new EdgeActionPanel(parent);
		actionPanel = nodeActionPanel;
	
		// Child order is header, selection panel, filler, header, action panel.
		// exchangeActionPanel inserts at index 4, so this order must stay.
		this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ));

		this.add(Utils.createHeaderLabel( "  Select  " ));
						
		this.add( createSelectionPanel() );
		this.add( Utils.createSpaceFiller());
		this.add(Utils.createHeaderLabel( "  Action  " ));
		this.add(actionPanel);
	}

   /**
    * creates a labelled panel which controlls the mode of selected entities i.e. as single nodes or as lists of 
    * subgraphs. Therefore user can click on a particular node or on an edge or on a reaction.
    * Adds listener on every button, controlling the selection mode based on actions on the corresponding button.
    **/
   private JPanel createSelectionPanel()
   	{
   		nodeButton = new JRadioButton( "Node(s)" );
		// Action commands are compared as strings in SelectionModeListener and must match there.
		nodeButton.setActionCommand( "node" );
		nodeButton.setForeground(NavyBlue);
		nodeButton.setSelected(true);

		edgeButton = new JRadioButton( "Edge" );
		edgeButton.setForeground(NavyBlue);
		edgeButton.setActionCommand( "edge" );

		reactionButton = new JRadioButton( "Reaction(s)" );
		reactionButton.setForeground(NavyBlue);
		reactionButton.setActionCommand( "reaction" );

		nameButton = new JRadioButton( "by Name" );
		nameButton.setForeground(NavyBlue);
		nameButton.setActionCommand( "name" );

		// The group allows only one selection mode at a time.
		ButtonGroup group = new ButtonGroup();
		group.add( nodeButton );
		group.add( edgeButton );
		group.add( reactionButton );
		group.add( nameButton );

		mySelectionListener = new SelectionModeListener();
		nodeButton.addActionListener( mySelectionListener );
		edgeButton.addActionListener( mySelectionListener );
	    reactionButton.addActionListener( mySelectionListener );
		nameButton.addActionListener( mySelectionListener );

		JPanel buttonPanel = new JPanel();
		BoxLayout    boxLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);

		// The name field stays disabled until the "name" mode is chosen.
		nameTextField.setEnabled(false);
		nameTextField.setForeground(SimColors.textFieldForeground);
		nameTextField.setBackground(SimColors.textFieldBackground) ;
	    nameTextField.setMaximumSize( new Dimension(150, 20) );
	    
	    // setNameSelection uses completedName, so this panel must be built before that call.
	    completedName     = new NameCompletedListener(  ); 
	    TextFieldCaretListener caretListener = new TextFieldCaretListener();
	    
	    nameTextField.addActionListener( completedName );
	    nameTextField.addCaretListener( caretListener );
		
		buttonPanel.setLayout( boxLayout );
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		buttonPanel.add( nodeButton );
		buttonPanel.add( edgeButton );
		buttonPanel.add( reactionButton );
		buttonPanel.add( nameButton );
		buttonPanel.add( nameTextField );
		
		return (Utils.createLabelledPanel( Utils.createNameLabel("Selected Item(s)"), buttonPanel, 0.17F));
	}

	/**
	 * called by parent internally after model has been created in order to instantly search for a name
	 **/
	public void setNameSelection( String name)
	{
		// setText moves the caret, which switches to edit colours. Calling the listener afterwards
		// passes the name to parent and restores the normal colours without needing Enter.
		nameTextField.setEnabled(true);
		nameTextField.setText(name);
		completedName.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, name));
	}

    /**
	 *  Handles events from the selection radio buttons. gives user possibility to choose between node, reaction, edge mode etc...
	 */
	class SelectionModeListener implements ActionListener
	{
		String entry;
		String oldSelectionMode;

		/**
		 *  inquires the individual action command and sets the new mode in the parent
		 */
		public void actionPerformed(ActionEvent t)
		{
			// remember old selection mode to allow removal of old selection elements from graphpanel
			oldSelectionMode = parent != null ? parent.selectionMode : null;
			
			// get information about the new selection mode by looking at the action command
			// of the action event
			entry = t.getActionCommand();
		
			if (parent != null) 
			{
				// remember the new selection modes name in the logic as this indicates under what circumstances
				// elements are selected.
				parent.selectionMode = entry;
				
				// The search name is cleared on every click, even when the same mode is chosen
				// again.
				parent.setSearchName("");
				// reset the selection lists of the old selection mode
				parent.resetSelectionListsInGraphPanel(oldSelectionMode);
				
				// exchange the action panel against the matching one for the corresponding selection mode
				if (entry.equals("node"))
				{
					nameTextField.setEnabled(false);
					exchangeActionPanel( nodeActionPanel ); 
				}
				else if (entry.equals( "name"))
				{
					nameTextField.setEnabled(true);
					exchangeActionPanel( nodeActionPanel ); 
				}
				else if (entry.equals("reaction"))
				{
					nameTextField.setEnabled(false);
					exchangeActionPanel( reactionActionPanel ); 
				}
				else if (entry.equals("edge"))
				{
					nameTextField.setEnabled(false);
					exchangeActionPanel( edgeActionPanel ); 
				}
			
				// reset the buttons in the action panels when the selection mode has changed
				if ( !oldSelectionMode.equals( entry ))
				{
					// Any panel that is neither a node nor a reaction panel is treated as an edge
					// panel.
					if (actionPanel instanceof NodeActionPanel)
						((NodeActionPanel)actionPanel).setChoice(0);
					else
						if ( actionPanel instanceof ReactionActionPanel)	
							((ReactionActionPanel)actionPanel).setChoice(0);
					 	else
							((EdgeActionPanel)actionPanel).setChoice(0);
					
					parent.actionMode = "select";
				} 
				// Swapping a child changes the layout, so revalidate is needed before repainting.
				revalidate();
				repaint();
			}
		}

		/**
		 * removes old mode panel and displays the target panel instead
		 */
		public void exchangeActionPanel( JPanel panel)
		{	
			// change display by removing the current mode aand show the panel
			// corresponding to the new selection mode instead
			remove(actionPanel);
			// Index 4 puts the new panel back directly under the "Action" header.
			actionPanel = panel;
			add( actionPanel, 4);	
		}
	}


    /**
	 * Listens to ENTER in TextField editing the SearchName entered by user and removes foreground and background color change
	 * This is used to give user an idea about completeness when editing the String for which he searches.
	 **/
	class NameCompletedListener implements ActionListener
	{
		String entry ;
		

		/**
		 * Pressing Enter commits the text as the search name. The normal colours signal that the
		 * text is in use.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// pass the entered name to the parent as search string
			parent.setSearchName(nameTextField.getText());

			// reset the look of the text field to indicate that the text is used as search string
			nameTextField.setForeground(SimColors.textFieldForeground);
			nameTextField.setBackground(SimColors.textFieldBackground) ;
		} 

	} // end class NameCompletedListener

    public NodeActionPanel getNodeActionPanel() 
	{
	    return nodeActionPanel;
	}

	 /**
	  * get the associated selection mode listener to be able to sychronize it with the other module panels
	  */
    public SelectionModeListener getSelectionListener()
	{
		return mySelectionListener;
	}
	 
	 /**
	  * set the name radio button to active state
	  */
	 public void setNodeNameSelection()
	 {
		 nameButton.setSelected(true);
	 }
	 

	 /**
	  * get the current text in the name search textfield
	  */
	 public String getNodeName()
	 {
		 // Leading and trailing spaces are dropped, including those of the initial "    " text.
		 return ( nameTextField.getText().trim() );	 
	 }
	 
	 /**
	  * listens to input events on the nodenamefield
	  */
	private class TextFieldCaretListener implements  CaretListener {
	    /**
		 *  Sent to the listener when the caret of the text view changes
		 *  position.
		 *
		 * @param  e  the caret event
		 */
		public void caretUpdate(CaretEvent e) 
		{
			int dot = e.getDot();

			// The colour check is by reference to the normal colour. The edit colours are set once
			// per edit, until Enter restores the normal colours.
			if ( dot != caretPosNameField && nameTextField.getForeground() == SimColors.textFieldForeground )
			{
		 		// change user feedback about search string completeness
		 		nameTextField.setForeground(SimColors.textFieldEditForeground );
		 		nameTextField.setBackground(SimColors.textFieldEditBackground );
		 	}
			// The position is always stored, so the next event compares against it.
			caretPosNameField = dot;
		} 
	}
}// end class LayoutParameterPanel
