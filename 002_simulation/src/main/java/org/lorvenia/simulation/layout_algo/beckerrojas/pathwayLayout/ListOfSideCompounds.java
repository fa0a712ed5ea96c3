/*
 * Keeps a sorted, duplicate-free set of side compound names in a TreeSet, filled from fixed
 * built-in lists or from single names. Single names are upper-cased on add, lookup and removal,
 * which makes those operations case-insensitive as long as the stored names are upper-case, as
 * every built-in one is. getVector hands out a sorted copy for display.
 */
package org.lorvenia.simulation.layout_algo.beckerrojas.pathwayLayout;

import java.util.TreeSet;
import java.util.Vector;

public class ListOfSideCompounds
{
	/**
	 * Raw TreeSet of Strings ordered by String.compareTo, so N10 sorts before N2.
	 */
	private TreeSet sideCompounds = null;

	public ListOfSideCompounds()
	{
		sideCompounds = new TreeSet();
	}

	/**
	 * Adding a list whose names are already present leaves the set unchanged, so lists can be
	 * merged in any order and repeated.
	 */
	public void addPredefinedSides()
	{
		sideCompounds.add("HCO3-");
		sideCompounds.add("CO2");
		sideCompounds.add("OH-");
		sideCompounds.add("PI");
		sideCompounds.add("PPI");
		sideCompounds.add("H2O");
		sideCompounds.add("H+");
		sideCompounds.add("H2");
		sideCompounds.add("NH3");
		sideCompounds.add("SO4-");
		sideCompounds.add("ATP");
		sideCompounds.add("DATP");
		sideCompounds.add("ADP");
		sideCompounds.add("DADP");
		sideCompounds.add("AMP");
		sideCompounds.add("CTP");
		sideCompounds.add("CDP");
		sideCompounds.add("GTP");
		sideCompounds.add("GDP");
		sideCompounds.add("ITP");
		sideCompounds.add("IDP");
		sideCompounds.add("UTP");
		sideCompounds.add("UDP");
		sideCompounds.add("FAD");
		sideCompounds.add("FADH2");
		sideCompounds.add("NAD");
		sideCompounds.add("NADH");
		sideCompounds.add("NADP");
		sideCompounds.add("NADPH");
		sideCompounds.add("GLUTAMINE");
		sideCompounds.add("GLUTAMATE");
		sideCompounds.add("2-OXOGLUTARATE");

		// The extra compounds are always part of the predefined list.
		addMyCompounds();
	}

	private void addMyCompounds()
	{
		sideCompounds.add("O2");
		sideCompounds.add("H2O2");
		sideCompounds.add("O2-");
		sideCompounds.add("NH4");
		sideCompounds.add("NH+");
		sideCompounds.add("NAD+");
		sideCompounds.add("NAD2");
		sideCompounds.add("NADP+");
		sideCompounds.add("NAD.");
		sideCompounds.add("MLT");
		sideCompounds.add("MLT.");
		sideCompounds.add("FADH");
		sideCompounds.add("AMINO-ACID");
		sideCompounds.add("OXO-ACID");
	}
	/**
	 * Adds the side compounds of the GD03 network.
	 */
	protected void addSocSidesGD03()
	{
		sideCompounds.add("N21");
		sideCompounds.add("N20");
		sideCompounds.add("N9");
		sideCompounds.add("N8");
		sideCompounds.add("N7");
		sideCompounds.add("N6");
		sideCompounds.add("N5");
		sideCompounds.add("N4");
		sideCompounds.add("N3");
		sideCompounds.add("N2");
		sideCompounds.add("N19");
		sideCompounds.add("N18");
		sideCompounds.add("N17");
		sideCompounds.add("N16");
		sideCompounds.add("N15");
		sideCompounds.add("N14");
		sideCompounds.add("N13");
		sideCompounds.add("N12");
		sideCompounds.add("N11");
		sideCompounds.add("N10");
		sideCompounds.add("N26");
		sideCompounds.add("N25");
		sideCompounds.add("N24");
		sideCompounds.add("N23");
		sideCompounds.add("N22");

	}

	/**
	 * Overlaps with the predefined list, such as ATP, H2O and NADH, are stored once because the
	 * set drops duplicates.
	 */
	protected void addSidesKarp10()
	{
		sideCompounds.add("ATP");
		sideCompounds.add("H+");
		sideCompounds.add("ADP");
		sideCompounds.add("NAD");
		sideCompounds.add("PHOSPHATE");
		sideCompounds.add("NADH");
		sideCompounds.add("H2O");
		sideCompounds.add("COENZYME_A");
		sideCompounds.add("CO2");
		sideCompounds.add("NADP");
		sideCompounds.add("NADPH");
		sideCompounds.add("UBIQUINOLS");
		sideCompounds.add("UBIQUINONES");
		sideCompounds.add("ACCEPTOR");
		sideCompounds.add("REDUCED_ACCEPTOR");
		sideCompounds.add("ACETYL_COA");
	}

	public boolean contains(String cpd)
	{
		// Upper-casing uses the default locale, as in addNewCompound and removeCompound.
		String cpdUpper = cpd.toUpperCase();
		return sideCompounds.contains(cpdUpper);
	}

	public void addNewCompound(String cpd)
	{
		String cpdUpper = cpd.toUpperCase();
		sideCompounds.add(cpdUpper);
	}

	public void removeCompound(String cpd)
	{
		String cpdUpper = cpd.toUpperCase();
		sideCompounds.remove(cpdUpper);
	}

	public void clearList()
	{
		sideCompounds.clear();
	}

	public Vector getVector()
	{
		// The empty case is needed because TreeSet.first throws NoSuchElementException on an empty
		// set.
		if (sideCompounds.size()==0)
		{
			return new Vector();
		}
		else
		{
			// The tail set from the first element is the whole set, so the Vector is a sorted copy
			// that later changes to the set do not affect.
			return new Vector(sideCompounds.tailSet(sideCompounds.first()));
		}
	}
}
