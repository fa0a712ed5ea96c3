package org.lorvenia.simulation;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Window listing the node names that occur more than once. Selecting a name switches the editor
 * to "by Name" selection and highlights all nodes of that name, so that they can be joined. The
 * parent keeps the list up to date after joins and splits.
 */
public class NodeNameList extends JFrame
{
	private ReactionLayouter parent;
	private Vector names;
	private JList nameList;

	public
	NodeNameList(Vector names, ReactionLayouter parent)
	{
		super("Double node names");

		this.parent = parent;
		this.names = names;

		nameList = new JList(this.names);
		nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		nameList.setVisibleRowCount(15);
		nameList.addListSelectionListener(new NameSelectionListener());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(nameList), BorderLayout.CENTER);

		// Closing disposes the window, and the parent then stops updating it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					NodeNameList.this.parent.removeNodeNameListFrame(NodeNameList.this);
				}
			}
		);

		// Left of the editor, as far as the screen allows, so the graph stays visible.
		pack();
		setLocation(Math.max(parent.getX() - getWidth(), 0), parent.getY());
	}

	public void
	clearSelection()
	{
		nameList.clearSelection();
	}

	public void
	removeNameFromList(String name)
	{
		names.remove(name);
		nameList.setListData(names);
	}

	/**
	 * Called after a node was split into no copies. The name is listed only if it now occurs more
	 * than once, and only once.
	 */
	public void
	addNameToList(String name, int no)
	{
		if (no > 1 && !names.contains(name))
		{
			names.add(name);
			nameList.setListData(names);
		}
	}

	private class NameSelectionListener implements ListSelectionListener
	{
		public void
		valueChanged(ListSelectionEvent e)
		{
			// Clearing the selection or replacing the data also fires, with nothing selected.
			String name = (String) nameList.getSelectedValue();
			if (!e.getValueIsAdjusting() && name != null)
			{
				parent.setSelectedNameInOtherPanels(name);
			}
		}
	}
}
