package org.lorvenia.simulation.layout.beckerrojas.pathwayLayout;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Filter list of side compounds. Compounds contained in this list are filtered out. This Class provides a TreeMap in which
 * the compounds are stored.
 */
public class ListOfSideCompounds {
    ///List of filtered compounds
    private TreeMap sideCompounds;

    /**
     * Default constructor
     */
    public ListOfSideCompounds() {
        // Keys and values are the same upper-case name, so the map acts as a sorted set with one
        // entry per name.
        sideCompounds = new TreeMap();

        //fill treemap with sidecompounds
        sideCompounds.put("HCO3-","HCO3-");
        sideCompounds.put("CO2","CO2");
        sideCompounds.put("OH-","OH-");
        sideCompounds.put("PI","PI");
        sideCompounds.put("PPI","PPI");
        sideCompounds.put("H2O","H2O");
        sideCompounds.put("H+","H+");
        sideCompounds.put("H2","H2");
        sideCompounds.put("NH3","NH3");
        sideCompounds.put("SO4-","SO4-");
        sideCompounds.put("ATP","ATP");
        sideCompounds.put("ADP","ADP");
        sideCompounds.put("AMP","AMP");
        sideCompounds.put("FAD","FAD");
        sideCompounds.put("FADH2","FADH2");
        sideCompounds.put("NAD","NAD");
        sideCompounds.put("NADH","NADH");
        sideCompounds.put("NADP","NADP");
        sideCompounds.put("NADPH","NADPH");
        sideCompounds.put("GLUTAMINE","GLUTAMINE");
        sideCompounds.put("GLUTAMATE","GLUTAMATE");
        sideCompounds.put("2-OXOGLUTARATE","2-OXOGLUTARATE");

        // Runs after the defaults, so a name put here again just overwrites the same key.
        this.addMyCompounds();
    }


    /**
     * Method to add new compounds at the end of constructor
     *
     */
    private void addMyCompounds(){
        sideCompounds.put("O2","O2");
        sideCompounds.put("H2O2","H2O2");
        sideCompounds.put("O2-","O2-");

        sideCompounds.put("NH4","NH4");
        sideCompounds.put("NAD+","NAD+");
        sideCompounds.put("NADP+","NADP+");
        sideCompounds.put("NAD.","NAD.");

        sideCompounds.put("MLT","MLT");
        sideCompounds.put("MLT.","MLT.");
        sideCompounds.put("FADH","FADH");

    }


    /**
     * Method to check if a given compound is in the List or not
     *
     * @param compound compound name
     * @return true if in list
     */
    public boolean contains(String compound){
        // Entries are stored upper-case, so matching ignores case ("atp" matches "ATP"). A null
        // name throws NullPointerException here.
        compound = compound.toUpperCase();
        // containsValue scans every entry, but since each key equals its value it gives the same
        // result as containsKey.
        return sideCompounds.containsValue(compound);
    }


    /**
     * Method to add a new compound to the filter list
     *
     * @param compound name of the compound
     */
    public void addNewCompound(String compound){
        // Upper-cased the same way as in contains, so lookups for the added name ignore case.
        // Adding a name twice leaves one entry.
        compound = compound.toUpperCase();
        sideCompounds.put(compound,compound);
    }


    /**
     * Method to remove a compound which is filtered out
     *
     * @param compound name of compound
     */
    public void removeCompound (String compound){
        compound = compound.toUpperCase();
        // Removing a name that is not in the list leaves the list unchanged.
        sideCompounds.remove(compound);
    }

    /**
     * Method to clear the list
     */
    public void clearList(){
        // Also drops the built-in defaults. After this, contains is false for every name until
        // names are added again.
        sideCompounds.clear();
    }

    /**
     * Method which returns the filter list as a vector
     *
     * @return Vector with all compounds in filter list
     */
    public Vector getVector(){
        // The Vector is a new collection in the map's sorted key order, so changing it does not
        // change the filter list.
        Vector help = new Vector(sideCompounds.values());
        return help;
    }
}
