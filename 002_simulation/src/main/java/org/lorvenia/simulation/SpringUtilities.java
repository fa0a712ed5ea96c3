package org.lorvenia.simulation;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Static helper for containers laid out by a SpringLayout.
 */
public class SpringUtilities {

  /**
   * Places the first rows*cols components of parent in a grid, filled row by row. Every column is
   * as wide as its widest component and every row as high as its highest one. The grid starts at
   * (initialX, initialY), neighbouring cells are xPad / yPad apart, and the parent is sized to end
   * xPad / yPad behind the last column / row.
   */
  public static void makeCompactGrid(Container parent, int rows, int cols,
                                     int initialX, int initialY, int xPad, int yPad) {
    if (!(parent.getLayout() instanceof SpringLayout)) {
      System.err.println("makeCompactGrid: the layout of the container is no SpringLayout");
      return;
    }
    SpringLayout layout = (SpringLayout) parent.getLayout();

    // left edges and widths of the columns
    Spring left = Spring.constant(initialX);
    for (int c = 0; c < cols; c++) {
      Spring colWidth = Spring.constant(0);
      for (int r = 0; r < rows; r++) {
        colWidth = Spring.max(colWidth, cellConstraints(parent, layout, r, c, cols).getWidth());
      }
      for (int r = 0; r < rows; r++) {
        SpringLayout.Constraints cell = cellConstraints(parent, layout, r, c, cols);
        cell.setX(left);
        cell.setWidth(colWidth);
      }
      left = Spring.sum(left, Spring.sum(colWidth, Spring.constant(xPad)));
    }

    // top edges and heights of the rows
    Spring top = Spring.constant(initialY);
    for (int r = 0; r < rows; r++) {
      Spring rowHeight = Spring.constant(0);
      for (int c = 0; c < cols; c++) {
        rowHeight = Spring.max(rowHeight, cellConstraints(parent, layout, r, c, cols).getHeight());
      }
      for (int c = 0; c < cols; c++) {
        SpringLayout.Constraints cell = cellConstraints(parent, layout, r, c, cols);
        cell.setY(top);
        cell.setHeight(rowHeight);
      }
      top = Spring.sum(top, Spring.sum(rowHeight, Spring.constant(yPad)));
    }

    // the parent ends where the next column / row would start
    SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
    parentConstraints.setConstraint(SpringLayout.EAST, left);
    parentConstraints.setConstraint(SpringLayout.SOUTH, top);
  }

  // the constraints of the component in row r and column c
  private static SpringLayout.Constraints cellConstraints(Container parent, SpringLayout layout,
                                                          int r, int c, int cols) {
    Component comp = parent.getComponent(r * cols + c);
    return layout.getConstraints(comp);
  }
}
