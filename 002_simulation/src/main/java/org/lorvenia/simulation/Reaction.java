package org.lorvenia.simulation;

import java.util.Collection;
import java.util.Vector;

/**
 * A chemical reaction as read by JJReaction: the names of its substrates and of its products, each in the
 * order in which they were given.
 */
public class Reaction {
	private Vector substrateNames;
	private Vector productNames;

	public Reaction(Vector substrateNames, Vector productNames) {
		this.substrateNames = substrateNames;
		this.productNames = productNames;
	}

	/** @return the substrate names (String) */
	public Collection getSubstrateNames() {
		return substrateNames;
	}

	/** @return the product names (String) */
	public Collection getProductNames() {
		return productNames;
	}
}
