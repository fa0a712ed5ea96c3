package org.lorvenia.simulation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Drawing panel of the animator. Everything is drawn into an image buffer first: the controller
 * draws single steps into the panel's own buffer, while a running SimScheduler hands over its
 * pre-rendered frames with setBuffer. The panel only shows the current buffer.
 * It sits in a JScrollPane of the SimViewer; SimScheduler reads the size of that scroll pane.
 */
public class SimPanel extends JPanel {

  private Graph graph;
  // set by the Timer thread of SimScheduler, painted on the event dispatch thread
  private volatile BufferedImage imageBuffer;

  /**
   * Creates the buffer (TYPE_INT_RGB, like the frames of SimScheduler) and draws the graph into it.
   */
  public SimPanel(Graph graph, int width, int height) {
    this.graph = graph;
    setBackground(SimColors.gainsboro);
    initBuffer(width, height);
    // renders every node with its current size before drawing it
    graph.drawNodesIntoBuffer(imageBuffer);
  }

  private void initBuffer(int width, int height) {
    imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    setPreferredSize(new Dimension(width, height));
    updateConnections();
  }

  public BufferedImage getPanelImageBuffer() {
    return imageBuffer;
  }

  /**
   * Replaces the buffer by a frame of the same size, drawn elsewhere.
   */
  public void setBuffer(BufferedImage image) {
    imageBuffer = image;
  }

  /**
   * Recomputes the pseudo nodes and edges of the graph and draws background and connections into
   * the buffer. The nodes are drawn afterwards by the caller.
   */
  public void updateConnections() {
    graph.updateConnections();
    Graphics2D g = (Graphics2D) imageBuffer.getGraphics();
    g.setColor(SimColors.panelBackgroundColor);
    g.fillRect(0, 0, imageBuffer.getWidth(), imageBuffer.getHeight());
    g.setColor(SimColors.outlineColor);
    g.dispose();
    graph.drawConnectionsIntoBuffer(imageBuffer);
  }

  /**
   * Draws the buffer at once. It is called from the timer thread of the scheduler, so it does not
   * wait for a repaint on the event dispatch thread.
   */
  public void repaintPanel() {
    Graphics g = getGraphics();
    // null while the panel is not displayable
    if (g != null) {
      g.drawImage(imageBuffer, 0, 0, this);
      g.dispose();
    }
  }

  public void paintComponent(Graphics g) {
    // the background colour fills the part of the panel outside the buffer
    super.paintComponent(g);
    g.drawImage(imageBuffer, 0, 0, this);
  }

  /**
   * Scales the graph and the buffer by factor (> 1 enlarges) and draws the graph again. A node
   * shared by two reactions is listed twice in a graph read from SBML; rescaleGraphWithMinMax
   * moves it once, and keeps the node sizes within the animator's minimum and maximum.
   */
  public void zoom(double factor) {
    graph.rescaleGraphWithMinMax(factor);
    initBuffer(Math.max(1, (int) (imageBuffer.getWidth() * factor)),
               Math.max(1, (int) (imageBuffer.getHeight() * factor)));
    graph.drawNodesIntoBuffer(imageBuffer);
    revalidate();
    repaint();
  }
}
