package org.lorvenia.simulation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads an ASCII reaction file: one reaction per line, substrates and products separated by "->", the
 * compounds of each side separated by "+", e.g.
 * <pre>
 *   A + B -> C + D
 * </pre>
 * One side may be empty, but not both. Empty lines are skipped; lines that are not a reaction are reported
 * and skipped.
 */
public class JJReaction {

	public JJReaction() {
	}

	/**
	 * @return the reactions of the file in the order given; an empty array if the file cannot be read
	 */
	public Reaction[] parseReactions(String fileName) {
		Vector reactions = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.trim().length() == 0) continue;
				int arrow = line.indexOf("->");
				Vector substrates = arrow < 0 ? null : parseSide(line.substring(0, arrow));
				Vector products = arrow < 0 ? null : parseSide(line.substring(arrow + 2));
				if (substrates == null || products == null || substrates.size() + products.size() == 0)
					System.err.println(fileName + ", line " + lineNumber + ": not a reaction: " + line);
				else
					reactions.add(new Reaction(substrates, products));
			}
			reader.close();
		} catch (IOException e) {
			System.err.println("could not read reaction file " + fileName + ": " + e.getMessage());
		}
		return (Reaction[]) reactions.toArray(new Reaction[reactions.size()]);
	}

	/** @return the compound names of one side of a reaction, or null if one of them is empty */
	private Vector parseSide(String side) {
		Vector names = new Vector();
		if (side.trim().length() == 0) return names;
		String[] parts = side.split("\\+", -1);
		for (int i = 0; i < parts.length; i++) {
			String name = parts[i].trim();
			if (name.length() == 0) return null;
			names.add(name);
		}
		return names;
	}
}
