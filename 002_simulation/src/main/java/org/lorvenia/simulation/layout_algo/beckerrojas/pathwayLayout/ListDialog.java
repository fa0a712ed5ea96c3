/*
 * Shows a modal dialog for editing a set of side compound names, held in a ListOfSideCompounds
 * that starts filled with the predefined sides. Each button handler changes that set and then
 * refills the visible JList from a fresh sorted Vector copy of it, so the list on screen mirrors
 * the set and is never edited directly. Because the dialog is modal, a caller that shows it blocks
 * until Close or the window frame hides it, and can then read the edited set through getSideList.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.lorvenia.simulation.ReactionLayouter;

public class ListDialog extends JDialog{

	protected final int FONTSIZE = 12;
	/**
	 * Light background shared by the scroll pane, the button panel and every button.
	 */
	protected final Color BACKCOLOR = new Color(255,255,240);
	protected final Font FONTBOLD = new Font(null, Font.BOLD, FONTSIZE);

	ListOfSideCompounds sidesList = null;
	JList sidesFrameList = null;
	private ReactionLayouter caller = null;
	private Container contentPane = null;

	private JButton addButton = null;
	private JButton addListButton = null;
	private JButton deleteButton = null;
	private JButton closeButton = null;

	/**
	 * Set to true by addSideToList and removeSidesFromList.
	 */
	private boolean changedList = false;

	/**
	 * The tooltip is set only for a non-empty tip; tip must not be null, since its length is read.
	 */
	public JButton makeButton(String name, String tip)
	{
		JButton _button = new JButton(name);
		_button.setBackground(BACKCOLOR);
		_button.setFont(FONTBOLD);
		if (tip.length()>0)
			_button.setToolTipText(tip);
		return _button;
	}

	public ListDialog(ReactionLayouter parent){
		// The true flag makes the dialog modal, so the owner's setVisible(true) call blocks until
		// the dialog is hidden.
		super(parent, true);
		setTitle("Change side compound list");
		caller = parent;
	   	contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		sidesList = new ListOfSideCompounds();
		// The set starts with the predefined sides, so the first view is never empty.
		sidesList.addPredefinedSides();
		sidesFrameList = new JList(sidesList.getVector());
		sidesFrameList.setVisibleRowCount(15);
		JScrollPane scrollPane = new JScrollPane(sidesFrameList);
		scrollPane.setBackground(BACKCOLOR);
		contentPane.add(scrollPane, BorderLayout.CENTER);

		addButton = makeButton("Add", "Adds a new side compound to the list.");
		addListButton = makeButton("Add a list", "Adds a predefined list of side compounds.");
		deleteButton = makeButton("Delete", "Deletes selected side compounds from the list");
		closeButton = makeButton("Close", "Close the dialog and save the list");

		JPanel _panel = new JPanel();
		_panel.setBackground(BACKCOLOR);
		_panel.add(addButton);
		_panel.add(addListButton);
		_panel.add(deleteButton);
		_panel.add(closeButton);

		contentPane.add( _panel, BorderLayout.SOUTH);
		// Places the 400 by 500 dialog 150 pixels left of the caller when there is room; an owner
		// at x=100 instead gets the dialog at x=100, 300 pixels below the owner's top.
		if (caller.getX()>= 150)
		{
			this.setBounds(caller.getX()-150, caller.getY(), 400,500);
		}
		else
		{
			this.setBounds(caller.getX(),caller.getY()+300,400,500);
		}

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addEventHandler();
	}

	protected void clearSelection()
	{
		sidesFrameList.clearSelection();
	}

	protected void removeSidesFromList(String[] sides)
	{
		changedList = true;
		// Each name is upper-cased by removeCompound, so selected entries match the set; names not
		// in the set are ignored.
		for (int i= sides.length-1; i>=0; i--){
			sidesList.removeCompound(sides[i]);
		}
		sidesFrameList.setListData(sidesList.getVector());
	}

	protected void addSideToList(String cpd)
	{
		changedList = true;
		// Duplicates are skipped; the check and the add both upper-case the name, so typing atp
		// matches the existing ATP.
		if (!sidesList.contains(cpd)){
			sidesList.addNewCompound(cpd);
		}
		sidesFrameList.setListData(sidesList.getVector());
	}

	protected void addEventHandler()
	{
	    addWindowListener(new WindowAdapter()
	    	{	public void windowClosed(WindowEvent e)
	       		{
			    	setVisible(false);
			    }
			}
	    );

	    addButton.addActionListener(new ActionListener()
	    	{	public void actionPerformed(ActionEvent ev) {
					String cpd = JOptionPane.showInputDialog(ListDialog.this, "Please, enter a new side compound.",
												"Add a new side compound", JOptionPane.PLAIN_MESSAGE);
					// Null means the input dialog was cancelled; an empty string adds nothing.
					if (cpd!=null && cpd.length()>0)
					{
						addSideToList(cpd);
					}
	       		}
			}
	    );

	    addListButton.addActionListener(new ActionListener()
	    	{	public void actionPerformed(ActionEvent ev){
	    			Object[] options = new Object[] {"Default", "GD03Soc", "Karp10"};
	    			int wahl = JOptionPane.showOptionDialog(ListDialog.this, "Add a predefined list:", "Choose a list:", JOptionPane.OK_CANCEL_OPTION,
	    									JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	    			System.out.println("LD: wahl="+wahl);
	    			// showOptionDialog returns the index of the chosen button, and indexes 0, 1
	    			// and 2 equal the YES, NO and CANCEL constants, so the cases map to the
	    			// Default, GD03Soc and Karp10 buttons in that order; closing the window
	    			// returns -1 and matches no case.
	    			switch (wahl){
	    				// default
	    				case JOptionPane.YES_OPTION:
	    					sidesList.addPredefinedSides();
	    					sidesFrameList.setListData(sidesList.getVector());
	    					break;
	    				case JOptionPane.NO_OPTION:
	    					sidesList.addSocSidesGD03();
	    					sidesFrameList.setListData(sidesList.getVector());
	    					break;
	    				case JOptionPane.CANCEL_OPTION:
	    					sidesList.addSidesKarp10();
	    					sidesFrameList.setListData(sidesList.getVector());
	    					break;
	    			}
	    		}
	    	}
	    );

	    deleteButton.addActionListener(new ActionListener()
	    	{	public void actionPerformed(ActionEvent ev)
	    		{
	    			Object[] sides = sidesFrameList.getSelectedValues();
	    			String[] strings;
	    			// With nothing selected the set and the list stay untouched.
	    			if (sides.length>0){
	    				strings = new String[sides.length];
	    				for (int i= sides.length-1; i>=0; i--){
        					// The cast holds because the list data comes from getVector, whose
        					// elements are the set's strings.
        					strings[i] = (String)sides[i];
        				}
        			removeSidesFromList(strings);
        			}
	       		}
			}
	    );

	    closeButton.addActionListener(new ActionListener()
	    	{	public void actionPerformed(ActionEvent ev)
		    	{
			    	// Hiding ends the modal wait while keeping sidesList readable through
			    	// getSideList.
			    	setVisible(false);
			    }
			}
	    );

	}

	/**
	 * Returns the set this dialog edits, not a copy, so further edits in the dialog show through
	 * to holders of it.
	 */
	public ListOfSideCompounds getSideList()
	{
		return sidesList;
	}
}
