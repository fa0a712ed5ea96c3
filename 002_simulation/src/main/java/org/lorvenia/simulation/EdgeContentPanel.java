/*
 * Builds an editing panel for one Edge, with three labelled controls: line type, color and arrow
 * type. Each control reads its starting state from the edge and writes every new choice straight
 * back to it, so no separate apply step exists. The nested static classes reach the edge through
 * the enclosing panel's private edge field. The color control is a label showing a filled swatch
 * that opens a color chooser when clicked. The arrow combo box lists icons drawn from paths rather
 * than text entries.
 */
package org.lorvenia.simulation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EdgeContentPanel extends JPanel
                         implements SimColors
{
	private ColorChoiceField colorField;
	private Edge edge;

	public
	EdgeContentPanel(Edge edge)
	{
		super();
		
		// The edge must be set before initPanel, because each control reads its initial value from
		// it.
		this.edge = edge;
		initPanel();
		
		setPreferredSize(new Dimension(120, 120));
	}

	private void
	initPanel()
	{
		// Three rows by two columns with gaps of 10 across and 5 down; children fill row by row,
		// so each label must be added just before its control.
		setLayout(new GridLayout(3,2,10,5));
				
		// Add edge type labels
		add(new JLabel("Edge type:"));
		EdgeTypeComboBox edgeTypeComboBox = new EdgeTypeComboBox(this);
		
		add(edgeTypeComboBox);
		
		add(new JLabel("Color:"));
		colorField = new ColorChoiceField(this);
		add(colorField);
		
		add(new JLabel("Arrow type"));
		ArrowTypeComboBox arrowTypeComboBox = new ArrowTypeComboBox(this, edge);
		add(arrowTypeComboBox);
		
	}
		
	public Edge
	getEdge()
	{
		return edge;
	}
		
	/**
	 * Shows the edge's color as a swatch icon; clicking it lets the user pick a new color for the
	 * edge.
	 */
	private static class ColorChoiceField extends JLabel
	{
		Color chosenColor;

        private final EdgeContentPanel contentPanel;

		public
		ColorChoiceField(EdgeContentPanel panel) 
		{
			super();

            contentPanel = panel;
			// The starting color is read from the edge, and it is also the initial choice in the
			// color dialog.
			chosenColor = panel.edge.getColor();
			setIcon(new ColorIcon(this, chosenColor));
			
			addMouseListener(new ColorIconListener(this));
		}

		private static class ColorIconListener extends MouseAdapter
		{
			private final ColorChoiceField owner;
			
			private
			ColorIconListener(final ColorChoiceField i_owner)
			{
				owner = i_owner;
			}

			public void mouseClicked(MouseEvent e)
			{
				// showDialog returns null when the user cancels, which leaves the swatch and the
				// edge unchanged.
				Color newColor = JColorChooser.showDialog(owner.contentPanel,
					                                      "Select a color:", 
					                                      owner.chosenColor);
					                                      
					if (newColor != null)
					{
						((ColorIcon) owner.getIcon()).setColor(newColor);
						// Updating the edge, the swatch and chosenColor together keeps them in
						// step, and the next dialog opens on the new color.
						owner.contentPanel.edge.setColor(newColor);
						owner.chosenColor = newColor;
					}
			}
		}
						
		/**
		 * A fixed 120 by 20 image filled with one color, which serves as the swatch.
		 */
		private static class ColorIcon extends ImageIcon
		{
			BufferedImage img;
			int width;
			int height;

            private final ColorChoiceField owner;
			
			public
			ColorIcon(final ColorChoiceField i_owner, final Color i_color)
			{
				super();
				
				owner = i_owner;
				width = 120;
				height = 20;
				
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				
				Graphics2D g2 = img.createGraphics();
				g2.setColor(i_color);
				g2.fillRect(0, 0, width, height);
				setImage(img);
			}
			
			public void
			setColor(Color color)
			{
				// Repaints the existing image in place, so the label keeps the same icon and only
				// needs a repaint to show the change.
				Graphics g = img.getGraphics();
				g.setColor(color);
				g.fillRect(0, 0, width, height);
				
				owner.repaint();
			}
		}
	}
		
	/**
	 * Offers four line types, each written to the edge as soon as it is selected.
	 */
	private static class EdgeTypeComboBox extends JComboBox
	{
		private final EdgeContentPanel contentPanel;

		public
		EdgeTypeComboBox(final EdgeContentPanel i_contentPanel)
		{
			contentPanel = i_contentPanel;

			addItem("Polygon");
			addItem("Cubic Spline");
			addItem("B-Spline");
			addItem("Bezier");
				
			// The first addItem already selected "Polygon". Because the listener is attached
			// before the switch below, choosing index 1 to 3 there fires a SELECTED event that
			// sets the edge's current line type again.
			addItemListener(new EdgeTypeSelectedListener());

			// Maps the edge's line type to a list position; an unknown type shows "Polygon" but
			// does not change the edge.
			switch (i_contentPanel.edge.getLineType())
			{
				case Edge.LINETYPE_POLYGON:
					setSelectedIndex(0);
					break;

				case Edge.LINETYPE_CUBICSPLINE:
					setSelectedIndex(1);
					break;

				case Edge.LINETYPE_BSPLINE:
					setSelectedIndex(2);
					break;

				case Edge.LINETYPE_BEZIER:
					setSelectedIndex(3);
					break;

				default:
					setSelectedIndex(0);
					break;
			}
		}

		private class
		EdgeTypeSelectedListener implements ItemListener
		{
	        public void 
			itemStateChanged(ItemEvent event) 
			{
				// A change of selection also fires DESELECTED for the old item; only the new item
				// is acted on.
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					String selection = (String)event.getItem();
					// Matches on the display strings, so these must equal the addItem labels; any
					// other string is treated as Bezier.
					if (selection.equals("Polygon"))
					{
						contentPanel.edge.setLineType(Edge.LINETYPE_POLYGON);
					}
					else if (selection.equals("Cubic Spline"))
					{
						contentPanel.edge.setLineType(Edge.LINETYPE_CUBICSPLINE);	
					}
					else if (selection.equals("B-Spline"))
					{
						contentPanel.edge.setLineType(Edge.LINETYPE_BSPLINE);	
					}
					else
					{
						contentPanel.edge.setLineType(Edge.LINETYPE_BEZIER);	
					}
				}
			}
		}
	}
	
	/**
	 * The items are ArrowIcon objects in the order none, forward, backward and both, which matches
	 * the indices 0 to 3 used below.
	 */
	private static class ArrowTypeComboBox extends JComboBox
	{
		private ArrowIcon forwardArrow;
		private ArrowIcon backwardArrow;
		private ArrowIcon bidirectionalArrow;
		private ArrowIcon line;

        private final EdgeContentPanel contentPanel;
		
		public
		ArrowTypeComboBox(final EdgeContentPanel panel, final Edge edge)
		{
			super();
			
			contentPanel = panel;

			forwardArrow = new ArrowIcon(this, Edge.ARROWTYPE_FORWARD);
			backwardArrow = new ArrowIcon(this, Edge.ARROWTYPE_BACKWARD);
			bidirectionalArrow = new ArrowIcon(this, Edge.ARROWTYPE_BOTH);
			line = new ArrowIcon(this, Edge.ARROWTYPE_NONE);
			addItem(line);
			addItem(forwardArrow);
			addItem(backwardArrow);
			addItem(bidirectionalArrow);
			
			addItemListener(new ArrowSelectedListener());
				
			// Any arrow type other than none, forward or backward shows the two-headed icon.
			if (edge.getArrowType() == Edge.ARROWTYPE_NONE)
			{
				setSelectedIndex(0);
			}
			else if (edge.getArrowType() == Edge.ARROWTYPE_FORWARD)
			{
				setSelectedIndex(1);
			}
			else if (edge.getArrowType() == Edge.ARROWTYPE_BACKWARD)
			{
				setSelectedIndex(2);
			}
			else
			{
				setSelectedIndex(3);
			}
		}

		private class
		ArrowSelectedListener implements ItemListener
		{
	        public void 
			itemStateChanged(final ItemEvent event) 
			{
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					ArrowIcon selection = (ArrowIcon)event.getItem();
					// Compares by identity against the four icon fields, so the selected item must
					// be one of these instances.
					if (selection == forwardArrow)
					{
						contentPanel.edge.setArrow(Edge.ARROWTYPE_FORWARD);
					}
					else if (selection == backwardArrow)
					{
						contentPanel.edge.setArrow(Edge.ARROWTYPE_BACKWARD);	
					}
					else if (selection == line)
					{
						contentPanel.edge.setArrow(Edge.ARROWTYPE_NONE);
					}
					else
					{
						contentPanel.edge.setArrow(Edge.ARROWTYPE_BOTH);	
					}
				}
			}
		}
		
		/**
		 * A 100 by 20 image with the panel's background color, showing an arrow path drawn in
		 * black and filled.
		 */
		private static class ArrowIcon extends ImageIcon
		{
			BufferedImage img;
			int width;
			int height;

            private final ArrowTypeComboBox owner;
			
			public
			ArrowIcon(final ArrowTypeComboBox i_owner, final int arrowType)
			{
				super();
				
				owner = i_owner;
				width = 100;
				height = 20;
				
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				
				Graphics2D g2 = img.createGraphics();
				g2.setColor(SimColors.panelBackgroundColor);
				g2.fillRect(0, 0, width, height);
				g2.setColor(Color.black);

				GeneralPath arrow = createArrow(arrowType);
						
				g2.draw(arrow);
				g2.fill(arrow);
				setImage(img);
			}
					
			/**
			 * Builds a closed outline centered on y = height/2 = 10, so it can be filled. For the
			 * forward arrow, the shaft runs from x 20 to 60 between y 8 and 12, and the head
			 * widens to y 2 through 18 and comes to a tip at (80, 10).
			 */
			private GeneralPath
			createArrow(final int arrowType)
			{
				//
				// Create the arrow path
				//
				GeneralPath arrow = new GeneralPath();
								
				if (arrowType == Edge.ARROWTYPE_NONE)
				{
					arrow.moveTo(20, height/2-2);
					arrow.lineTo(width-20, height/2-2);
					arrow.lineTo(width-20, height/2+2);
					arrow.lineTo(20, height/2+2);
					arrow.closePath();
				}
				else
				if (arrowType == Edge.ARROWTYPE_FORWARD)
				{
					arrow.moveTo(20, height/2-2);
					arrow.lineTo(width-40, height/2-2);
					arrow.lineTo(width-40, height/2-8);
					arrow.lineTo(width-20, height/2);
					arrow.lineTo(width-40, height/2+8);
					arrow.lineTo(width-40, height/2+2);
					arrow.lineTo(20,       height/2+2);
					arrow.closePath();
				}
				else 
				if (arrowType == Edge.ARROWTYPE_BACKWARD)
				{
					// A mirror of the forward shape, with the tip at x 22 and the head base at x
					// 40.
					arrow.moveTo(22, height/2);
					arrow.lineTo(40, height/2-8);
					arrow.lineTo(40, height/2-2);
					arrow.lineTo(width-20, height/2-2);
					arrow.lineTo(width-20, height/2+2);
					arrow.lineTo(40,       height/2+2);
					arrow.lineTo(40,       height/2+8);
					arrow.closePath();
				}
				else
				{
					// Any type not matched above, which includes ARROWTYPE_BOTH, gets a head at
					// each end of the shaft.
					arrow.moveTo(22, height/2);
					arrow.lineTo(40, height/2-8);
					arrow.lineTo(40, height/2-2);
					arrow.lineTo(width-40, height/2-2);
					arrow.lineTo(width-40, height/2-8);
					arrow.lineTo(width-20, height/2);
					arrow.lineTo(width-40, height/2+8);
					arrow.lineTo(width-40, height/2+2);
					arrow.lineTo(40,       height/2+2);
					arrow.lineTo(40,       height/2+8);
					arrow.closePath();
				}
			
				return arrow;
			}
							
		}
			
	}
}
