package org.lorvenia.simulation;

import java.util.HashMap;

import org.jdom.Element;

/**
 * The class SpeciesHolder.java holds the following information: species ID and the node elements
 * belonging to that species, stored by id.
 *  
 */
public class SpeciesHolder {

    private String speciesID;

    /**
     * Node elements keyed by id.
     */
    private HashMap nodeElements;

    private Element parentElement = null;

    /**
     * default constructor for species holder
     * 
     * @param speciesID
     * @param numberOfSpecies initial capacity of the node element map
     */
    public SpeciesHolder(String speciesID, int numberOfSpecies) {
        this.speciesID = speciesID;
        // numberOfSpecies only sets the initial map capacity; it is no limit.
        nodeElements = new HashMap(numberOfSpecies);
    }

    /**
     * Getter for species id string
     * 
     * @return String containing the species id
     */
    public String getSpeciesID() {
        return speciesID;
    }

    /**
     * adds a node to the node elements object
     * 
     * @param id
     * @param specElement
     */
    public void addNodeElement(String id, Element specElement) {
        // A second element under the same id replaces the first.
        nodeElements.put(id, specElement);
    }

    /**
     * returns the species id
     * 
     * @return the species id
     */
    public String getID() {
        // Returns the same value as getSpeciesID.
        return speciesID;
    }

    /**
     * getter for finding element pointed at by species info
     * 
     * @param id
     * @return the element stored under id, or null
     */
    public Element getNodeElement(String id) {
        // Null both for an unknown id and for an id stored with a null element.
        Element e = null;
        Object ret = nodeElements.get(id);
        if (ret != null) {
            e = (Element) ret;
        }
        return e;
    }

    /**
     * removes the node element stored under the given id
     * 
     * @param id
     */
    public void removeNodeElement(String id) {
        nodeElements.remove(id);
    }

    /**
     * set the parent element
     * 
     * @param element
     */
    public void setParentElement(Element element) {
        parentElement = element;
    }

    /**
     * returns the basis XML element for the node
     * 
     * @return the parent element
     */
    public Element getParentElement() {
        return parentElement;
    }
}
