/*
 * Holds one edge given by the string references of its start and end nodes, its bend points and a
 * species identifier, all set once in the constructor and returned unchanged by the getters.
 */
package org.lorvenia.simulation;

import java.awt.geom.Point2D;

public class RefEdge {
    private String startNodeRef;
    private String endNodeRef;
    private Point2D.Double[] basePoints;
    private String speciesID;

    public RefEdge (String startNodeRef,
                    String endNodeRef,
                    Point2D.Double[] basePoints,
                    String speciesID) {
        this.startNodeRef = startNodeRef;
        this.endNodeRef = endNodeRef;
        this.basePoints = basePoints;
        this.speciesID = speciesID;
    }

    public String getStartPointRef()  {
        return this.startNodeRef;
    }

	public String getEndPointRef()    {
		return this.endNodeRef;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements also change this
	 * edge.
	 */
	public Point2D.Double[] getBasePoints() {
		return this.basePoints;
	}

	public String getSpeciesID() {
		return this.speciesID;
	}
}
