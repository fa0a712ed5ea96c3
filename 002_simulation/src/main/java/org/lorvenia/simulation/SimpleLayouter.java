package org.lorvenia.simulation;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * This class performs a simple initial layout of reactions, placing each
 * reaction into its own box of a grid and arranging its nodes by their role.
 * 
 * This layouter is used if read in layout is absent
 */

public class SimpleLayouter {
    /**
     * Layout state is static and shared between calls. checkLayout resets the row, column and x
     * offset when it finishes.
     */
    private static int numberOfReactions;
    private static final int reactionHeight = 150;
    private static final int reactionMargin = 60;
    private static final int nodeSize = 15;
    private static final int pseudoNodeSize = 5;
    private static final int compoundMargin = 30;
    private static int rowNo = 0;
    private static int colNo = 0;
    private static int maxCol;
    private static int xRange = 0;

    /**
     * maxCol is ceil(sqrt(count)), so 10 reactions give 4 boxes per row. All boxes are counted,
     * but only boxes that get laid out take a grid slot.
     */
    public static void checkLayout(Vector boxes) {
        numberOfReactions = boxes.size();
        maxCol = (int) Math.ceil(Math.sqrt(numberOfReactions));

        for (int i = 0; i < boxes.size(); i++) {
            ReactionBox box = (ReactionBox) boxes.get(i);
            if (reactionHasToBeLayouted(box)) {
                performInitialLayout(box, getLayoutBox(box));
            }
        }

	// reset parameters for following layout rounds
        resetLayoutParameters();
    }


    // check if the reaction needs to be layouted: either the document knows the reaction
    // and it has no layout, or all participating nodes and pseudoNodes share the same placement
    private static boolean reactionHasToBeLayouted(ReactionBox box) {
        boolean toLayout = true;
        Vector nodes = box.getNodes();
	int node1=0;
        int nodeCorner = 0;
	DocumentHolder currentDoc = SBMLUtils.currentDoc;
	ReactionHolder reactionHolder;

        // When the document knows the reaction, only its layout flag decides. Otherwise a layout
        // is needed only if all pseudo nodes and all nodes share coordinates.
        if (SBMLUtils.currentDoc != null && box.getID() != null
                && (reactionHolder=SBMLUtils.currentDoc.getReactionHolder(box.getID()))!=null) {
            if (reactionHolder.hasLayout()) {
                toLayout = false;
            } // end of if ()
        } // end of if ()
	else if (!Utils.sameCoordinates(box.getPseudoNodes()))
	    toLayout = false;
	else if (!Utils.sameCoordinates(box.getNodes()))
	    toLayout = false;

        return toLayout;
    }

    private static Rectangle getLayoutBox(ReactionBox box) {
        Rectangle rect = null;
        int leftNodes = 0;
        int rightNodes = 0;
        int controlNodes = 0;
        Node node;


        Vector nodes = box.getNodes();

        for (int i = 0; i < nodes.size(); i++) {
            node = (Node) nodes.get(i);
            if (node.getRole() == 1) {
                leftNodes++;
            } else if (node.getRole() == 2) {
                rightNodes++;
            } // end of else ()

        }

        controlNodes = nodes.size() - leftNodes - rightNodes;

        // Width comes from the larger side. For example, 3 inputs and 1 output give 3*(15+30)+30 =
        // 165.
        int maxSide = Math.max(leftNodes, rightNodes) * (nodeSize + 30) + compoundMargin;

        // boxes are filled row by row, with maxCol boxes per row
        rect = new Rectangle(xRange, rowNo * reactionHeight, maxSide, reactionHeight);
        // The next box starts to the right of this one. After maxCol boxes, x returns to 0 and y
        // moves down by reactionHeight, so rows can differ in width.
        colNo += 1;
        xRange += maxSide;
        if (colNo >= maxCol) {
            colNo = 0;
            rowNo += 1;
            xRange = 0;
        }

        return rect;
    }

    private static void performInitialLayout(ReactionBox box, Rectangle rect) {

        Vector nodes = box.getNodes();
        Vector inputs = new Vector(nodes.size());
        Vector outputs = new Vector(nodes.size());
        Vector edges = box.getEdges();
        Node node;


        for (int i = 0; i < nodes.size(); i++) {
            node = (Node) nodes.get(i);
            if (node.getRole() == 1) {
                inputs.add(node);
            } else if (node.getRole() == 2) {
                outputs.add(node);
            } // end of else ()

        }

	Node pseudoNode;

        double y = rect.getY() + compoundMargin;
        double x = rect.getX() + compoundMargin;

        // Several inputs span the width minus both margins, with the ends on the margins. For
        // example, width 165 and 3 inputs give spacing 105/2 = 52.5. A single input is centred.
        if (inputs.size() > 1) {
            double rowWidth = rect.getWidth() - 2 * compoundMargin;
            double distance = rowWidth / (inputs.size() - 1);
            for (int i = 0 ; i < inputs.size(); i++) {
                node = (Node) inputs.get(i);
                node.moveNodeTo(x + i * distance, y);
                node.renderObject();
            }
        } // end of if ()
        else if (inputs.size() == 1) {
                node = (Node) inputs.get(0);
                node.moveNodeTo(rect.getX() + rect.getWidth() / 2.0, y);
                node.renderObject();
        }

        Vector pNodes = box.getPseudoNodes();
	// At least two pseudo nodes are required. Both are centred horizontally, 3/8 of the inner
	// height from the top and from the bottom. With height 150 that is y offsets 63.75 and 86.25.
	pseudoNode = (Node) pNodes.get(0);
        pseudoNode.moveNodeTo(rect.getX() + rect.getWidth() / 2.0,
                         rect.getY() + compoundMargin + (rect.getHeight() - 2 * compoundMargin) * 3.0 / 8.0);
        pseudoNode.renderObject();
	pseudoNode = (Node) pNodes.get(1);
        pseudoNode.moveNodeTo(rect.getX() + rect.getWidth() / 2.0,
                              rect.getY() + rect.getHeight() - compoundMargin - (rect.getHeight() - 2 * compoundMargin) * 3.0 / 8.0);
        pseudoNode.renderObject();
        y = rect.getY() + rect.getHeight() - compoundMargin;

        if (outputs.size() > 1) {
            // Outputs span the width minus both margins, with the ends on the margins. For
            // example, width 165 and 2 outputs are 105 apart.
            double rowWidth = rect.getWidth() - 2 * compoundMargin;
            double distance = rowWidth / (outputs.size() - 1);
            for (int i = 0; i < outputs.size(); i++) {
                node = (Node) outputs.get(i);
                node.moveNodeTo(x + i * distance, y);
                node.renderObject();
            }
        } // end of if ()
        else if (outputs.size() == 1) {
            node = (Node) outputs.get(0);
            node.moveNodeTo(rect.getX() + rect.getWidth() / 2.0, y);
            node.renderObject();
        }
        for (int i = 0; i < edges.size(); i++) {
            Edge edgeObj = (Edge) edges.get(i);
            edgeObj.setBasePoints(null);
            edgeObj.renderObject();
        }
        // The bounding box is recomputed last, after every node and edge has moved.
        box.setBoundingBox(box.getBounds());
    }


    private static void resetLayoutParameters() {
        rowNo = 0;
        colNo = 0;
        xRange = 0;
    }
}
