/*
 * Builds a modal dialog owned by a ReactionLayouter in which the user picks layout options, and
 * turns the choices into a LayoutOptions object. The constructor stacks labelled panels
 * vertically: four radio-button groups, two numeric text fields and the OK and "Chancel" buttons.
 * It then registers the handlers through addEventHandler. Pressing OK reads each group's selected
 * action command and both text fields, and replaces the stored options. Every exit path only hides
 * the dialog. The owner reads the result with getOptions once the modal dialog is no longer
 * visible.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.lorvenia.simulation.ReactionLayouter;

public class OptionsDialog extends JDialog {

    // GUI-Parameter
    protected final int FONTSIZE = 12;
    protected final Color BACKCOLOR = new Color(255, 255, 240);
    protected final Font FONTBOLD = new Font(null, Font.BOLD, FONTSIZE);

    private ReactionLayouter caller = null; 
    private Container contentPane = null;
    /**
     * Starts as a default-constructed LayoutOptions, so getOptions returns it if OK is never
     * pressed; each press of OK replaces it with a new object.
     */
    private LayoutOptions options = new LayoutOptions();

    /**
     * Each group is built with exactly one button preselected, so getSelection() never returns
     * null in the OK handler.
     */
    private  ButtonGroup cycles = null;
    private JTextField minNumber = null;
    private  ButtonGroup mainsSides = null;
    private  ButtonGroup components = null;
    private  JTextField edgeCrossings = null;
    private ButtonGroup compartments =  null;
    
    private JButton okButton = null;
    private JButton chancelButton = null;
    

    /**
     * The action command set here is the string the OK handler compares against, so renaming a
     * command without changing the handler silently changes which option is chosen.
     */
    public JRadioButton makeRadioButton( String text, boolean select, String actionCommand ) {
        JRadioButton button = new JRadioButton(text, select);
        button.setBackground(BACKCOLOR);
        button.setFont( FONTBOLD );
        button.setActionCommand(actionCommand);
        return button;
    }

    /**
     * An empty tip skips setting a tooltip; a null tip throws NullPointerException at
     * tip.length().
     */
    public JButton makeButton( String text, String tip ) {
        JButton button = new JButton(text);
        button.setFont(FONTBOLD);
        if ( tip.length() > 0 ) button.setToolTipText(tip);
        
        return button;
    }

    public OptionsDialog ( ReactionLayouter caller ) {
        // The true argument makes the dialog modal, so showing it blocks the caller until the
        // dialog is hidden again.
        super( caller, true );
        setTitle("Set layout options");

        this.caller = caller;
        contentPane = getContentPane();
        contentPane.setLayout( new BoxLayout(contentPane,BoxLayout.Y_AXIS) );

        JLabel label = new JLabel("Search for the ... cycle  (default: smallest):");
        contentPane.add(label);
        // The preselected buttons match the defaults named in the labels: smallest, main and side,
        // cc and no compartments.
        JRadioButton smallButton = makeRadioButton( "smallest", true, "small" );
        smallButton.setAlignmentX( JRadioButton.LEFT_ALIGNMENT );
        smallButton.setAlignmentY( JRadioButton.TOP_ALIGNMENT );
        JRadioButton longButton = makeRadioButton( "longest", false, "long" );
        longButton.setAlignmentX( JRadioButton.LEFT_ALIGNMENT );
        longButton.setAlignmentY( JRadioButton.TOP_ALIGNMENT );
        
        cycles = new ButtonGroup();
        cycles.add( smallButton );
        cycles.add( longButton );
        JPanel panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        panel.add(smallButton);
        panel.add(longButton);
        contentPane.add( panel );
        
        label = new JLabel("The graph consists of  (default: main and side):");
        contentPane.add(label);
        JRadioButton mbuttons = makeRadioButton( "only main compounds", false, "mains");
        JRadioButton mbuttons1 = makeRadioButton( "main and side compounds", true, "mainsSides");
        mainsSides = new ButtonGroup();
        mainsSides.add( mbuttons );
        mainsSides.add( mbuttons1 );
        panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.add( mbuttons );
        panel.add( mbuttons1 );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        contentPane.add(panel);
        
        label = new JLabel("Separate the graph in  (default: cc):");
        contentPane.add(label);
        JRadioButton cbuttons = makeRadioButton( "connected components", true, "cc");
        JRadioButton cbuttons1 = makeRadioButton( "strongly connected components", false, "scc");
        components = new ButtonGroup();
        components.add( cbuttons );
        components.add( cbuttons1 );
        panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.add( cbuttons );
        panel.add( cbuttons1 );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        contentPane.add(panel);
        
        label = new JLabel("Minimum number of compounds in each cycle (default: 3):");
        contentPane.add(label);
        // This is free text and is only checked when OK parses it with Short.parseShort.
        // Non-numeric input, or a value outside -32768..32767, throws NumberFormatException inside
        // the listener, which leaves options unchanged and the dialog still open.
        minNumber = new JTextField("3",5);
        minNumber.setHorizontalAlignment( SwingConstants.RIGHT );
        panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.add( minNumber );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        contentPane.add(panel);
        
        label = new JLabel("Maximum of allowed crossings per edge (default: 2):");
        contentPane.add(label);
        edgeCrossings = new JTextField("2",5);
        edgeCrossings.setHorizontalAlignment( SwingConstants.RIGHT );
        panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.add( edgeCrossings );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        contentPane.add(panel);
        
        label = new JLabel("Use compartments (default: false):");
        contentPane.add(label);
        JRadioButton truebuttons = makeRadioButton( "true", false, "useComp");
        JRadioButton falsebuttons = makeRadioButton( "false", true, "noComp");
        compartments = new ButtonGroup();
        compartments.add( truebuttons );
        compartments.add( falsebuttons );
        panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.add( truebuttons );
        panel.add( falsebuttons );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        contentPane.add(panel);
        
        okButton = makeButton( "OK", "Confirm option choice");
        chancelButton = makeButton( "Chancel", "Discard choice");
        panel = new JPanel();
        panel.setBackground( BACKCOLOR );
        panel.add( okButton );
        panel.add( chancelButton );
        panel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
        panel.setAlignmentY( JPanel.TOP_ALIGNMENT );
        contentPane.add(panel);        
        
        // Places the dialog at the owner's top-left corner with a fixed size of 450 by 380 pixels.
        setBounds ( caller.getX(), caller.getY(), 450, 380);
        // Closing from the title bar disposes the window, which fires windowClosed; it does not go
        // through the OK handler, so options are not updated.
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );

        // Must run after both buttons are created, because it dereferences okButton and
        // chancelButton.
        addEventHandler();
    }

    protected void addEventHandler() {
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e){
                setVisible(false);
            }
        });
        
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // For example, selecting "longest" yields the command "long", so smallest becomes
                // false.
                boolean smallest = cycles.getSelection().getActionCommand().equals("small");
                // basic is true only when "main and side compounds" is selected; "only main
                // compounds" gives false.
                boolean basic = mainsSides.getSelection().getActionCommand().equals("mainsSides");
                String comp = components.getSelection().getActionCommand();
                // Only the command "scc" turns cc off, so any other command counts as connected
                // components.
                boolean cc = ! comp.equals("scc");
                boolean useComp = compartments.getSelection().getActionCommand().equals("useComp");
                // The argument order is smallest, minimum cycle size, basic, cc, maximum crossings
                // per edge, useComp. Both fields are parsed before options is assigned, so a parse
                // failure keeps the old options.
                options = new LayoutOptions(smallest, Short.parseShort(minNumber.getText()), basic, cc, Short.parseShort( edgeCrossings.getText() ), useComp );
                // Hiding the modal dialog returns control to the code that showed it.
                setVisible(false);
            }
        });
        
        chancelButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
    }
    
    /**
     * Returns the options from the last OK press, or the defaults if OK was never pressed.
     */
    public LayoutOptions getOptions() { return this.options; }
}
