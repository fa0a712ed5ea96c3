/*
 * A modal dialog that asks for two file paths, a header input file and a data input file, each
 * typed in or picked with a Browse button. The caller shows it with setVisible(true), which blocks
 * because the dialog is modal, and then reads isInputOK, getFilename1 and getFilename2. When OK or
 * Cancel is pressed in the embedded option pane, propertyChange records which one it was, copies
 * the text fields into the filename fields and hides the dialog. The Browse buttons open a file
 * chooser that starts in, and then updates, the shared SimParameters.currentDir.
 */
package org.lorvenia.simulation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Dialog asking for the header and data input files
 */
public class CopasiInputDialog extends JDialog 
									 implements ActionListener,
									            PropertyChangeListener
{
    /**
     * The option pane supplies only the OK and Cancel buttons, since its message is empty; its
     * value changes drive propertyChange.
     */
    private final JOptionPane optionPane = new JOptionPane("",
           												   JOptionPane.PLAIN_MESSAGE, 
           												   JOptionPane.OK_CANCEL_OPTION);
	/**
	 * Stays false until OK is pressed, so closing without a button press reads as not OK.
	 */
	private boolean inputOK = false;
	private String filename1 = null;
	private String filename2 = null;
	
	private JTextField textfield1;
	private JTextField textfield2;
	private JButton    button1;
	private JButton    button2;

	
	// The first parameter is the parent frame, which can be null.
    public
    CopasiInputDialog(JFrame frame) 
    {
		// Passing true makes the dialog modal, so setVisible(true) returns only after
		// propertyChange hides it.
		super(frame,true);
		
		textfield1 = new JTextField(20);
		textfield2 = new JTextField(20);
        button1 = new JButton("Browse");
        button2 = new JButton("Browse");

		// The fields and buttons must exist before init, because initPanel lays them out and
		// registers this dialog as their listener.
		init();
	}
	
	private void
	init()
	{
        // One column and two rows: the file grid on top and the OK and Cancel pane below.
        JPanel panel = new JPanel(new SpringLayout());
	    panel.add(initPanel());
        panel.add(optionPane);
      
	    optionPane.setPreferredSize(new Dimension(300,40));

	    //Make the grid look nice
	    SpringUtilities.makeCompactGrid(panel,
                                        2,1, //rows, cols
                                        6,6, //initX, initY
                                        6,6); //xPad, yPad

	    // Add content to the window.
	    getContentPane().add(panel);
	    
	    // Registered after layout, so propertyChange only hears value changes made once the dialog
	    // is built.
	    optionPane.addPropertyChangeListener(this);
	}
	
	private JPanel
	initPanel()
	{
		// The grid fills row by row: label, text field, Browse button for the header file, then
		// the same for the data file. makeCompactGrid needs exactly rows times cols children,
		// which is six here.
		JPanel panel = new JPanel(new SpringLayout());

		JLabel label = new JLabel("Header Input File", SwingConstants.TRAILING);
		label.setLabelFor(textfield1);
		panel.add(label);
		panel.add(textfield1);
		panel.add(button1);

        label = new JLabel("Data Input File", SwingConstants.TRAILING);
		label.setLabelFor(textfield2);
		panel.add(label);
		panel.add(textfield2);
		panel.add(button2);

		button1.addActionListener(this);
		button2.addActionListener(this);

		//Make the grid look nice
	    SpringUtilities.makeCompactGrid(panel,
                                        2,3, //rows, cols
                                        6, 6, //initX, initY
                                        6, 6); //xPad, yPad

		return panel;
	}
	
	public boolean
	isInputOK()
	{
		return inputOK;
	}

	public String
	getFilename1()
	{
		return filename1;
	}

	public String
	getFilename2()
	{
		return filename2;
	}

	private void
	updateValues()
	{
		// An empty field becomes null, so callers test for null rather than for an empty string.
		filename1 = textfield1.getText();
		if (filename1.length() == 0) 
		{
			filename1 = null;
		}
		
		filename2 = textfield2.getText();
		if (filename2.length() == 0) 
		{
			filename2 = null;
		}
	}

	public void 
	propertyChange(PropertyChangeEvent e) 
	{
		String prop = e.getPropertyName();
		Object ans = optionPane.getValue();

        // Reacts only while shown and only to value changes of its own option pane.
        if (isVisible()
		 && (e.getSource() == optionPane)
		 && (JOptionPane.VALUE_PROPERTY.equals(prop) ||
		     JOptionPane.INPUT_VALUE_PROPERTY.equals(prop)))
		{
			// The reset at the end of this method fires a second change with this value, and that
			// event stops here.
			if (ans == JOptionPane.UNINITIALIZED_VALUE) 
			{
				//ignore reset
				return;
			}

			// A button was pressed
			if (ans.getClass().getName().equals("java.lang.Integer"))
			{
				// A non-Integer value leaves inputOK unchanged, but the fields are still copied
				// and the dialog still hides.
				if (((Integer) optionPane.getValue()).intValue() == JOptionPane.OK_OPTION)
				{
					inputOK = true;
				}
				else // CANCEL
				{
					inputOK = false;
				}
			}
				
			updateValues();
				
			// JOptionPane reports only changes of value, so resetting lets the next press of the
			// same button fire again.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// Hiding the modal dialog returns control to the caller of setVisible(true).
			setVisible(false);
		}
	}

	public void 
	actionPerformed(ActionEvent e) 
	{
		String filename;

        // The event source picks both the chooser title and the text field that receives the
        // result.
        filename = chooseFile(e.getSource() == button1 ? "Choose header file" : "Choose data file");
        if (e.getSource() == button1)
        {
            textfield1.setText(filename);
        }
        else
        {
            textfield2.setText(filename);
        }
	}

    // Let the user pick a file
	private String
	chooseFile(String title)
	{
		String filename = null;
		JFileChooser fc = new JFileChooser();
		
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(title);
		// Starts in the directory used last by any chooser that shares SimParameters.currentDir.
		fc.setCurrentDirectory(new File(SimParameters.currentDir));
		
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File file = fc.getSelectedFile();
		    // Remembers the chosen file's folder for the next chooser. If the user cancels, this
		    // step is skipped and null is returned.
		    SimParameters.currentDir = file.getParent();

		    filename = file.toString();
		}
		
		return filename;
	}

}
