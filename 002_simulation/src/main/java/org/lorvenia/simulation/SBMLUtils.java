/*
 * Holds the namespace constants that SBMLReader uses, and a static map that records which older
 * node ids each new node id stands for. The four updateObjectsInfo overloads do nothing while
 * currentDoc is null, create the map on first use and flatten chains: when an old id already has
 * an entry, its recorded ids move to the new id and the old entry is removed. getOldIDs reads the
 * map and expects it to exist already.
 */
package org.lorvenia.simulation;

import java.util.HashMap;
import java.util.Vector;

/**
 * This is a class static objects that is used to keep track of mapping of metaIDs.
 */
public class SBMLUtils {

    public static String NS_URL = "http://www.sbml.org/sbml/level1";
    public static String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
    public static String LNS_PRE = "sl";
    public static String LNS_URL = "http://projects.lorvenia.org/bcb/sbml/level1";

    /**
     * Namespace and schema location separated by a space, the form an xsi:schemaLocation value
     * takes.
     */
    public static String LSL_URL = "http://projects.lorvenia.org/bcb/sbml/level1" + " " + "http://projects.lorvenia.org/bcb/sbml/level1/layout.xsd";

    /**
     * Key is a new node id; value is a Vector of the ids it replaced, after flattening.
     */
    private static HashMap nodeMappings = null;

    public static DocumentHolder currentDoc = null;

    public SBMLUtils() {
    }

    /**
     * Example: merging a and b into c, where a already maps to x and y, gives c mapped to x, y, b
     * and removes the entry for a.
     */
    public static void updateObjectsInfo(Node newNode, Vector oldNodes) {
        if (currentDoc != null) {
            if (nodeMappings == null) {
                init();
            }

            Vector oldIDs = new Vector(oldNodes.size() * 2);

            for (int i = 0; i < oldNodes.size(); i++) {
                Node node = (Node)oldNodes.get(i);
                Object result = nodeMappings.get(node.getStringID());

                if (result == null) {
                    // no prior mapping existed
                    oldIDs.add(node.getStringID());
                }
                else { // some mappings yet
                    Vector ids = (Vector)result;
                    oldIDs.addAll(ids);

                    nodeMappings.remove(node.getStringID());
                }
            }
            nodeMappings.put(newNode.getStringID(), oldIDs);
        }
    }

    /**
     * Same merge as the Node version, working directly on string ids.
     */
    public static void updateObjectsInfo(String newID, Vector oldIDs) {
        if (currentDoc != null) {
            if (nodeMappings == null) {
                init();
            }

            Vector allOldIDs = new Vector(oldIDs.size() * 2);

            for (int i = 0; i < oldIDs.size(); i++) {
                String currentOldID = (String)oldIDs.get(i);
                Object result = nodeMappings.get(currentOldID);

                if (result == null) {
                    // no prior mapping existed
                    allOldIDs.add(currentOldID);
                }
                else { // some mappings yet
                    Vector ids = (Vector)result;
                    allOldIDs.addAll(ids);

                    nodeMappings.remove(currentOldID);
                }
            }
            nodeMappings.put(newID, allOldIDs);
        }
    }

    /**
     * A one-to-one rename: new maps to the old id, or takes over the old id's recorded ids, whose
     * entry is then removed.
     */
    public static void updateObjectsInfo(Node newNode, Node oldNode) {
        if (currentDoc != null) {
            if (nodeMappings == null) {
                init();
            }

            Object result = nodeMappings.get(oldNode.getStringID());
            Vector oldIDs = new Vector(1);
            oldIDs.add(oldNode.getStringID());

            if (result == null) {
                nodeMappings.put(newNode.getStringID(), oldIDs);
            }
            else {
                nodeMappings.remove(oldNode.getStringID());
                nodeMappings.put(newNode.getStringID(), result);
            }
        }
    }

    /**
     * String-id form of the one-to-one rename above.
     */
    public static void updateObjectsInfo(String newID, String oldID) {
        if (currentDoc != null) {
            if (nodeMappings == null) {
                init();
            }

            Object result = nodeMappings.get(oldID);
            Vector oldIDs = new Vector(1);
            oldIDs.add(oldID);

            if (result == null) {
                nodeMappings.put(newID, oldIDs);
            }
            else {
                nodeMappings.remove(oldID);
                nodeMappings.put(newID, result);
            }
        }
    }

    /**
     * Replaces the map, so all recorded mappings are lost.
     */
    public static void init() {
        nodeMappings = new HashMap(10);
    }

    /**
     * Returns null when newID has no entry; nodeMappings must already exist, through init or an
     * update call made while currentDoc was set.
     */
    public static Vector getOldIDs(String newID) {
        Vector oldIDs = null;

        // Mapping found
        Object result = nodeMappings.get(newID);
        if (result != null) {
            oldIDs = (Vector)result;
        }
        return oldIDs;
    }
}
