/*
 * Holds the JDOM elements that belong to one reaction ID: the reaction element, a connector
 * element, and maps of substrate, product and modifier elements keyed by species ID, plus a layout
 * flag. There is no put method, so callers fill the maps through the live HashMap references the
 * getters return.
 */
package org.lorvenia.simulation;

import java.util.HashMap;

import org.jdom.Element;

public class ReactionHolder
{
  private String reactionID;
  private Element reactionElement;
  private Element connectorElement;
  /**
   * Raw maps from species ID to Element. The initial capacity of 5 only sizes the table; more
   * entries still fit.
   */
  private HashMap substrateElements = new HashMap(5);
  private HashMap productElements = new HashMap(5);
  private HashMap modifierElements = new HashMap(5);
  private boolean hasLayoutFlag = false;

  public ReactionHolder(String reactionID)
  {
    this.reactionID = reactionID;
  }

  public HashMap getSubstrateMap()
  {
    return substrateElements;
  }

  public Element getSubstrateElement(String speciesID)
  {
    Element element = null;

    // An absent species ID gives null from get, and the method then returns null. A stored value
    // that is not an Element would throw ClassCastException at the cast.
    Object entry = substrateElements.get(speciesID);
    if (entry != null)
      element = (Element)entry;

    return element;
  }

  public HashMap getProductMap()
  {
    return productElements;
  }

  public Element getProductElement(String speciesID)
  {
    Element element = null;

    Object entry = productElements.get(speciesID);
    if (entry != null)
      element = (Element)entry;

    return element;
  }

  public HashMap getModifierMap()
  {
    return modifierElements;
  }

  public Element getModifierElement(String speciesID)
  {
    Element element = null;

    Object entry = modifierElements.get(speciesID);
    if (entry != null)
      element = (Element)entry;

    return element;
  }
  
  public void setConnectorElement(Element element)
  {
    this.connectorElement = element;
  }

  public Element getConnectorElement()
  {
    return connectorElement;
  }

  public String getID()
  {
    return reactionID;
  }

  public Element getReactionElement()
  {
    return reactionElement;
  }

  public void setReactionElement(Element reactionElement)
  {
    this.reactionElement = reactionElement;
  }

  public boolean hasLayout()
  {
    return hasLayoutFlag;
  }

  /**
   * This overload of hasLayout takes a boolean and acts as the setter for the flag read above,
   * which starts false.
   */
  public void hasLayout(boolean flag)
  {
    hasLayoutFlag = flag;
  }
}
