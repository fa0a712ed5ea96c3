/*
 * Collects simulation images in a frame that hides rather than closes, showing each as a zoomed
 * thumbnail that the user can drag, reorder, sort, remove, rescale and export as one picture.
 * addSnapshot copies a BufferedImage's pixels into a new Image, which showSnapshot wraps in a
 * SnapShotPanel and hands to the JSnapCollectionPanel. That panel keeps the thumbnails in a list,
 * places them on a grid and paints them itself in list order, so later entries appear on top.
 * Every thumbnail reads the frame's shared zoom field, and the popup actions act on the mouse
 * position stored by the last press or release.
 */
package org.lorvenia.simulation;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * This class is responsible for managing snapshot "windows" that are generated as the
 * simulation progresses
 *  
 */
public class SnapshotManager extends JFrame {

    /**
     * Viewport for the collection panel; it scrolls once addPanel grows the panel's preferred size
     * past the frame.
     */
    private JScrollPane scrollpane;
    private JSnapCollectionPanel panel;
    private JPopupMenu snapshotPanelPopup;
    /**
     * Scale applied to each snapshot's original size for drawing, hit testing and layout; for
     * example, an 800x600 image at 0.45 is shown as 360x270.
     */
    private double zoom = 0.45;
    /**
     * Static, so every manager starts its file chooser where the last export went; empty means no
     * export yet, and user.home is used.
     */
    private static String currentDir = ""; //used by all snapshotmanagers to keep track of chosen dirs
    private int frameWidth = 400;
    private int frameHeight = 600;
    private int maxX = 0;
    private int maxY = 0;

    /**
     * constructor for snapshotmanager
     *  
     */
    public SnapshotManager() {

        //default constructor
        scrollpane = new JScrollPane();
        // The collection panel gets this frame so it can read zoom and show the popup menu.
        panel = new JSnapCollectionPanel(this);
        // to be on the safe side: overwrite any dispose, with setVisible(false)
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // Starting canvas size; addPanel and recalculatePositions only enlarge it when thumbnails
        // reach past it.
        panel.setPreferredSize(new Dimension(800, 800));
        // The collection panel is its own listener, so dragging and popup handling live in that
        // class.
        panel.addMouseListener(panel);
        panel.addMouseMotionListener(panel);
        scrollpane.setViewportView(panel);
        // The frame width set here also decides how many thumbnails fit in a row in setPosition.
        setBounds(50, 50, frameWidth, frameHeight);
        getContentPane().add(scrollpane);

        createPopupMenu();
    }

    /**
     * Builds a separate Image from the grabbed pixel array rather than keeping bf. Each call adds
     * one thumbnail and makes the frame visible.
     */
    public void addSnapshot(BufferedImage bf, String timeLabel) {

        //first, convert buffered image to normal image
        int w = bf.getWidth();
        int h = bf.getHeight();
        int[] pixel = new int[w * h];
        PixelGrabber pixelGrabber = new PixelGrabber(bf, 0, 0, w, h, pixel, 0, w);

        try {
            // If interrupted, the stack trace is printed and the snapshot is still built from
            // whatever the array holds.
            pixelGrabber.grabPixels();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // create image
        MemoryImageSource mis = null;
        //create raw image
        mis = new MemoryImageSource(w, h, pixel, 0, w);
        //get Image
        showSnapshot(Toolkit.getDefaultToolkit().createImage(mis), w, h, timeLabel);
    }

    /**
     * shows a snapshot in the panel
     * 
     * @param image
     */

    private void showSnapshot(Image image, int w, int h, String label) {

        // The panel's scaled size comes from the zoom in effect at this moment.
        SnapShotPanel ssp = new SnapShotPanel(this, image, w, h, label);
        addToTopPanel(ssp);

        if (isVisible()) {
            repaint();
        }
        // Called for every snapshot, so the frame reappears after the user has hidden it.
        show();
    }

    private void addToTopPanel(SnapShotPanel ssp) {
        panel.addPanel(ssp);
    }

    private void removePanel(SnapShotPanel ssp) {
    };

    private void removeAllPanels() {
        //nothing for the moment
    }

    private void createPopupMenu() {
        // One listener serves all items and dispatches on the item text, so each label must match
        // a string tested in actionPerformed.
        PopupActionListener menuListener = new PopupActionListener();
        snapshotPanelPopup = new JPopupMenu();

        Font f = SimColors.menuFont;

        JMenuItem jmi1 = new JMenuItem("bring to front");
        jmi1.setFont(f);
        jmi1.addActionListener(menuListener);

        JMenuItem jmi2 = new JMenuItem("put to back");
        jmi2.setFont(f);
        jmi2.addActionListener(menuListener);

        JMenuItem jmi3 = new JMenuItem("sort by timestep");
        jmi3.setFont(f);
        jmi3.addActionListener(menuListener);

        JMenuItem jmi4 = new JMenuItem("remove all images");
        jmi4.setFont(f);
        jmi4.addActionListener(menuListener);

        JMenuItem jmi5 = new JMenuItem("remove this image");
        jmi5.setFont(f);
        jmi5.addActionListener(menuListener);

        JMenuItem jmi6 = new JMenuItem("change zoom factor");
        jmi6.setFont(f);
        jmi6.addActionListener(menuListener);

        JMenuItem jmi7 = new JMenuItem("write png image");
        jmi7.setFont(f);
        jmi7.addActionListener(menuListener);

        JMenuItem jmi8 = new JMenuItem("write bmp image");
        jmi8.setFont(f);
        jmi8.addActionListener(menuListener);

        // Items are added in display order, not creation order: the single-image actions come
        // first and the file writers come last.
        snapshotPanelPopup.add(jmi5);
        snapshotPanelPopup.add(jmi1);
        snapshotPanelPopup.add(jmi2);
        snapshotPanelPopup.add(jmi3);
        snapshotPanelPopup.add(jmi6);
        snapshotPanelPopup.addSeparator();
        snapshotPanelPopup.add(jmi4);
        snapshotPanelPopup.addSeparator();
        snapshotPanelPopup.add(jmi7);
        snapshotPanelPopup.add(jmi8);
    }

    /**
     * Keeps the unscaled image and size, from which the scaled copy and bounds are derived on each
     * zoom change. compareTo parses the time label as a double, so sorting throws
     * NumberFormatException if any label is not numeric.
     */
    private static class SnapShotPanel extends JPanel implements Comparable {
        Image img;
        Image scaledImage;
        int w;
        int h;
        String time;
        private final SnapshotManager owner;

        public SnapShotPanel(SnapshotManager owner, Image img, int w, int h,
                String time) {
            this.owner = owner;
            this.time = time;
            this.img = img;

            // Scaled sizes are truncated; for example, 333 pixels at 0.45 gives 149.85, which
            // becomes 149.
            this.scaledImage = this.img.getScaledInstance(
                    (int) ((double) w * owner.zoom),
                    (int) ((double) h * owner.zoom), Image.SCALE_SMOOTH);
            setPreferredSize(new Dimension(
                    (int) ((double) w * owner.zoom),
                    (int) ((double) h * owner.zoom)));
            this.w = w;
            this.h = h;
        }

        /**
         * Refreshes the scaled image and preferred size from the current zoom but leaves the
         * location alone; recalculatePositions moves the panel afterwards.
         */
        public void rescalePanel() {
            this.scaledImage = this.img.getScaledInstance(
                    (int) ((double) w * owner.zoom),
                    (int) ((double) h * owner.zoom), Image.SCALE_SMOOTH);
            setPreferredSize(new Dimension(
                    (int) ((double) w * owner.zoom),
                    (int) ((double) h * owner.zoom)));
        }

        /**
         * Called by the collection panel with that panel's Graphics, so it draws at its own x and
         * y within the collection. The label font follows zoom; for example, 20 at 0.45 rounds to
         * 9 points.
         */
        public void paint(Graphics g) {
            g.drawImage(scaledImage, getX(), getY(), SimColors.ivory, null);
            g.setColor(SimColors.defaultLineColor);
            int thisW = (int) ((double) w * owner.zoom);
            int thisH = (int) ((double) h * owner.zoom);
            g.drawRect(getX(), getY(), thisW, thisH);
            g.setColor(SimColors.outlineColor);
            int fontSize = (int) Math.round(20 * owner.zoom);
            g.setFont(new Font("SansSerif",
                    Font.PLAIN, fontSize));
            //repaint the label
            g.drawString(time, getX() + 10, getY() + thisH - 5);
        };

        /**
         * Right edge in collection coordinates, using the scaled width. The collection uses it to
         * size itself and the export image.
         */
        public int getMaxX() {
            return getX() + (int) ((double) w * owner.zoom);
        }

        public int getMaxY() {
            return getY() + (int) ((double) h * owner.zoom);
        }

        /**
         * Repainting both the old and new rectangles clears the spot the thumbnail left and draws
         * it where it moved.
         */
        public void moveTo(int x, int y, JSnapCollectionPanel wrapperPanel) {
            Rectangle oldbounds = getBounds(null);
            Rectangle newBounds = new Rectangle(x, y, (int) oldbounds.getWidth(),
                    (int) oldbounds.getHeight());
            setLocation(x, y);
            wrapperPanel.repaint(oldbounds);
            wrapperPanel.repaint(newBounds);
        }

        /**
         * Returns the unscaled image width, not the on-screen width; layout and validation
         * multiply it by zoom themselves.
         */
        public int getWidth() {
            return w;
        }

        public int getHeight() {
            return h;
        }

        public String getTime() {
            return time;
        }

        public Image getImage() {
            return img;
        }

        public void setPosition(int x, int y) {
        }

        /**
         * Orders by time label parsed as a number, so "10" sorts after "9".
         */
        public int compareTo(Object obj) {
            double snap1time = Double.parseDouble(time);
            double snap2time = Double.parseDouble(((SnapShotPanel) obj).getTime());
            return Double.compare(snap1time, snap2time);
        }
    }

    /**
     * Holds the thumbnails in a list that sets both paint order and stacking: the last entry is
     * drawn last and is found first by getPanelChoice. Thumbnails are not Swing children; their
     * bounds are used only for painting and hit testing.
     */
    private static class JSnapCollectionPanel extends JPanel implements
            MouseListener, MouseMotionListener {
        LinkedList panels;
        int mouseX;
        int mouseY;
        SnapShotPanel selectedPanel;
        /**
         * Offset of the press point inside the selected thumbnail, so a drag moves the thumbnail
         * without snapping its corner to the cursor.
         */
        int originMouseDiffX;
        int originMouseDiffY;
        int w;
        int h;
        private final SnapshotManager owner;

        private JSnapCollectionPanel(SnapshotManager owner) {
            this.owner = owner;
            panels = new LinkedList();

            selectedPanel = null;
        }

        public void addPanel(SnapShotPanel ssp) {
            // The slot is computed from the list size before adding, so the new thumbnail takes
            // the next free grid cell.
            setPosition(ssp, panels.size());

            panels.add(ssp);

            int mx = getMaxX();
            int my = getMaxY();
            // The canvas only grows, so the scroll pane can reach thumbnails beyond its first
            // size.
            if (mx > getWidth() || my > getHeight()) {
                setSize(Math.max(mx, getWidth()), Math.max(my, getHeight()));
                setPreferredSize(new Dimension(Math.max(mx, getWidth()), Math.max(
                        my, getHeight())));
            }
            ssp.repaint();
        }

        /**
         * Puts every thumbnail back into the grid cell given by its list index, discarding
         * positions set by dragging.
         */
        public void recalculatePositions() {
            //recalculates the origins of all snaps on currentposition of xposition
            int i = 0;
            Enumeration enum1 = Collections.enumeration(panels);
            while (enum1.hasMoreElements()) {
                setPosition((SnapShotPanel) enum1.nextElement(), i);
                i++;
            }

            int mx = getMaxX();
            int my = getMaxY();

            //TODO: FIND A BETTER WAY TO RESIZE THIS AFTER REMOVAL OF IMAGE
            if (mx > getWidth() || my > getHeight()) {
                setSize(Math.max(mx, getWidth()), Math.max(my, getHeight()));
                setPreferredSize(new Dimension(Math.max(mx, getWidth()), Math.max(
                        my, getHeight())));
            }
        }

        /**
         * Each panel rescales from the owner's zoom field. Panels are not moved here, so callers
         * follow with recalculatePositions.
         */
        public void changeZoomFactor(double zoom) {
            int i = 0;
            Enumeration enum1 = Collections.enumeration(panels);
            while (enum1.hasMoreElements()) {
                ((SnapShotPanel) enum1.nextElement()).rescalePanel();
            }

        }

        /**
         * Moving to the end of the list puts the thumbnail on top, since it is painted last and
         * hit-tested first.
         */
        public void toEnd(SnapShotPanel ssp) {
            panels.remove(ssp);
            panels.addLast(ssp);
        }

        /**
         * Moving to the start puts the thumbnail beneath all the others.
         */
        public void toBeginning(SnapShotPanel ssp) {
            panels.remove(ssp);
            panels.addFirst(ssp);
        }

        public void setPosition(SnapShotPanel panel, int i) {
            // The number of cells per row is the frame width divided by this thumbnail's scaled
            // width, with a minimum of 1. For example, with a 400-wide frame and 200-wide images
            // at 0.45 (90 pixels), four fit per row, and index 5 lands in column 1, row 1 at x=90.
            // isValidZoom keeps the divisor at 1 or more after a zoom change.
            int wrapThreshold = Math.max(1, owner.getWidth() / (int) (panel.getWidth() * owner.zoom));
            int xPosNum = i % wrapThreshold;
            int yPosNum = i / wrapThreshold;
            Point p = new Point((int) (xPosNum * panel.getWidth() * owner.zoom),
                    (int) (yPosNum * panel.getHeight() * owner.zoom));
            panel.setBounds((int) p.getX(), (int) p.getY(),
                    (int) (panel.getWidth() * owner.zoom),
                    (int) (panel.getHeight() * owner.zoom));
        }

        /**
         * Clears the whole panel and redraws every thumbnail in list order, so overlaps always
         * match the list.
         */
        public void paint(Graphics g) {
            //redraw the entire window, shouldnt be too big anyway
            g.clearRect(0, 0, getWidth(), getHeight());
            Enumeration enum1 = Collections.enumeration(panels);
            while (enum1.hasMoreElements()) {
                ((SnapShotPanel) enum1.nextElement()).paint(g);
            }
        }

        /**
         * Renders the same picture into an offscreen image that reaches the furthest right and
         * bottom thumbnail edges; writeImageToFile exports it.
         */
        public Image getImage() {

            Image img = createImage(getMaxX(), getMaxY());
            Graphics g = img.getGraphics();
            //redraw the entire window, shouldnt be too big anyway
            g.clearRect(getX(), getY(), getWidth(), getHeight());
            Enumeration enum1 = Collections.enumeration(panels);
            while (enum1.hasMoreElements()) {
                ((SnapShotPanel) enum1.nextElement()).paint(g);
            }
            return img;
        };

        /*
         * returns the maximal value of x in the snapshot panels
         */
        private int getMaxX() {
            // Stays 0 when the list is empty.
            int maxX = 0;
            Enumeration enum1 = Collections.enumeration(panels);
            while (enum1.hasMoreElements()) {
                maxX = Math.max(maxX, ((SnapShotPanel) enum1.nextElement()).getMaxX());
            }
            return maxX;
        }

        private int getMaxY() {
            int maxY = 0;
            Enumeration enum1 = Collections.enumeration(panels);
            while (enum1.hasMoreElements()) {
                maxY = Math.max(maxY, ((SnapShotPanel) enum1.nextElement()).getMaxY());
            }
            return maxY;
        }

        /**
         * Includes mousepoint selection algorithm
         * 
         * @param mouse_x
         * @param mouse_y
         * @return the topmost panel in which the mouse is contained, or null
         */

        private SnapShotPanel getPanelChoice(int mouse_x, int mouse_y) {
            // Finds the topmost thumbnail under a point, or null if the point is over empty space.
            SnapShotPanel ssp = null;
            boolean found = false;
            // Reversing lets the search test the topmost (last painted) thumbnail first. The
            // second reverse restores the list, because paint order and sorting depend on it.
            Collections.reverse(panels);
            int i = 0;
            Enumeration enum1 = Collections.enumeration(panels);
            while (!found && enum1.hasMoreElements()) {
                ssp = (SnapShotPanel) enum1.nextElement();
                if (ssp.getBounds().contains(mouse_x, mouse_y)) {
                    found = true;
                }
            }
            Collections.reverse(panels);
            return found ? ssp : null;
        }

        public void removePanel(SnapShotPanel ssp) {
            panels.remove(ssp);
        }

        public void removeAllPanels() {
            panels.clear();
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // The position is stored even for popup triggers, so popup actions target the
            // thumbnail that was right-clicked.
            mouseX = e.getX();
            mouseY = e.getY();
            // Popup triggers are tested on both press and release because platforms differ in
            // which event is the trigger.
            if (e.isPopupTrigger()) {
                owner.snapshotPanelPopup.show(e.getComponent(), e.getX(), e.getY());
            } else {
                // Mark the event that is being processed with reference to the
                // selected object, if any
                selectedPanel = getPanelChoice(mouseX, mouseY);
                if (selectedPanel != null) {
                    originMouseDiffX = mouseX - selectedPanel.getX();
                    originMouseDiffY = mouseY - selectedPanel.getY();
                }
            }

        }

        public void mouseReleased(MouseEvent e) {
            mouseX = e.getX();
            mouseY = e.getY();
            if (e.isPopupTrigger()) {
                owner.snapshotPanelPopup.show(e.getComponent(), e.getX(), e.getY());
            } else {
                // Clearing the selection ends the drag; later drags do nothing until the next
                // press picks a thumbnail.
                selectedPanel = null;
            }
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            // Drags with the meta modifier, which AWT sets for the right button, do not move
            // thumbnails.
            if (!e.isMetaDown()) {
                int x = e.getX();
                int y = e.getY();
                if (selectedPanel != null) {
                    selectedPanel.moveTo(x - originMouseDiffX, y
                            - originMouseDiffY, this);
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        /**
         * Returns the live list, which lets the sort action reorder it in place.
         */
        public LinkedList getPanels() {
            return panels;
        }
    };

    /**
     * An inner class, so it can read and set the frame's zoom and reach the collection panel.
     */
    class PopupActionListener implements ActionListener {
        String entry;
        int xPos;
        int yPos;

        /**
         * Acts on the item's text and the last stored mouse position, then repaints the collection
         * whatever was chosen.
         */
        public void actionPerformed(ActionEvent evt) {
            entry = evt.getActionCommand();
            xPos = panel.getMouseX();
            yPos = panel.getMouseY();
            if (entry.equals("remove this image")) {
                // The search returns null over empty space; nothing in the list is null, so the
                // removal then changes nothing.
                SnapShotPanel sspnl = panel.getPanelChoice(xPos, yPos);
                removePanel(sspnl);
                panel.removePanel(sspnl);
                panel.recalculatePositions();
            } else if (entry.equals("bring to front")) {
                SnapShotPanel sspnl = panel.getPanelChoice(xPos, yPos);
                if (sspnl != null) {
                    panel.toEnd(sspnl);
                }
            } else if (entry.equals("put to back")) {
                SnapShotPanel sspnl = panel.getPanelChoice(xPos, yPos);
                if (sspnl != null) {
                    panel.toBeginning(sspnl);
                }
            } else if (entry.equals("sort by timestep")) {
                // Sorts the live list by numeric time label, then lays the grid out again in that
                // order.
                Collections.sort(panel.getPanels());
                panel.recalculatePositions();
            } else if (entry.equals("remove all images")) {
                removeAllPanels();
                panel.removeAllPanels();
            } else if (entry.equals("change zoom factor")) {
                // The dialog is prefilled with the current zoom and returns null on cancel, which
                // leaves everything unchanged.
                String inputValue = JOptionPane.showInputDialog(
                        "Specify zoom factor:", new Double(zoom));
                if (inputValue != null) {

                    try {
                        double myvar = Double.parseDouble(inputValue);
                        // Invalid values go through the same catch as unparsable text, so both
                        // show one message.
                        if (!isValidZoom(myvar)) {
                            throw new NumberFormatException();
                        }
                        // Set before changeZoomFactor, which reads this field. Input that does not
                        // parse or is too small leaves the old zoom in place.
                        zoom = myvar;
                        //zoom has changed in this step - repaint all snaps
                        panel.changeZoomFactor(zoom);

                        // Sizes have changed, so every grid cell must be recomputed.
                        panel.recalculatePositions();
                    } catch (NumberFormatException exc) {
                        JOptionPane.showMessageDialog(SnapshotManager.this,
                                "Number specified is not correct, try again");
                    }
                }

            } else if (entry.equals("write png image")) {
                writeImageToFile("png");
            } else if (entry.equals("write bmp image")) {
                writeImageToFile("bmp");
            }
            panel.repaint();
        }

        /**
         * writes the image to a file
         * 
         */
        private void writeImageToFile(String format) {
            // Returns early with a message when there is nothing to draw.
            if (panel.getPanels().isEmpty()) {
                JOptionPane.showMessageDialog(SnapshotManager.this,
                        "There are no snapshots to write");
                return;
            }
            try {
                if (currentDir.equals("")) {
                    currentDir = System.getProperty("user.home");
                }

                File file = null;
                final JFileChooser fc = new JFileChooser();

                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setMultiSelectionEnabled(false);
                fc.setDialogTitle("Choose a file to write the image to");
                fc.setCurrentDirectory(new File(currentDir));
                // An open dialog is used to pick the target; a typed name that does not exist yet
                // is still accepted.
                int returnVal = fc.showOpenDialog(SnapshotManager.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    file = fc.getSelectedFile();
                    // Stored in the static field so the next export from any manager opens here.
                    currentDir = file.getParent();
                    // ImageIO.write returns false when it has no writer for the format, which is
                    // reported instead of failing silently.
                    if (!ImageIO.write((BufferedImage) panel.getImage(), format, file)) {
                        JOptionPane.showMessageDialog(SnapshotManager.this,
                                "No writer found for format " + format + ", image not written");
                    }
                }
            } catch (IOException e) {
                System.out.println("io error");
                JOptionPane.showMessageDialog(SnapshotManager.this,
                        "Image could not be written: " + e.getMessage());
            }
        }

        /**
         * Accepts a zoom only if it is positive and every thumbnail keeps at least one pixel of
         * width and height. !(z > 0) also rejects NaN. For example, a 2-pixel-wide image at 0.4
         * gives 0.8, which truncates to 0 and is rejected.
         */
        private boolean isValidZoom(double z) {
            if (!(z > 0)) {
                return false;
            }
            Enumeration enum1 = Collections.enumeration(panel.getPanels());
            while (enum1.hasMoreElements()) {
                SnapShotPanel ssp = (SnapShotPanel) enum1.nextElement();
                if ((int) (ssp.getWidth() * z) < 1 || (int) (ssp.getHeight() * z) < 1) {
                    return false;
                }
            }
            return true;
        }
    };

}
