/*
 * Builds SBML level 1 XML from a list of graphical reactions, or rewrites the layout annotations
 * of a document already loaded into a DocumentHolder. The first constructor creates a new root,
 * then a model holding one compartment, the species and the reactions. Walking the reactions also
 * fills speciesMap, which the species list is then built from. The second constructor visits each
 * reaction's holder and updates the connector, edge basepoints and node geometry in place,
 * creating replacement elements when nothing is registered under a node's current id.
 * writeSBMLDocument serializes whichever document the constructor left in doc.
 */
package org.lorvenia.simulation;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

public class SBMLWriter{

    Document doc;
    Element root;
    Namespace nsp = Namespace.getNamespace(SBMLUtils.NS_URL);
    Namespace lnsp = Namespace.getNamespace(SBMLUtils.LNS_PRE, SBMLUtils.LNS_URL);
    String compartmentName = "compartment";
    /**
     * Maps a species name to the Vector of distinct GraphicalNode objects drawn for it. It is null
     * until createReactionsElement replaces it, and createSpeciesListElement reads it afterwards.
     */
    HashMap speciesMap;



    public SBMLWriter(Vector reactions){
	
	initDocument();
	fillDocument(reactions);
    }



    public SBMLWriter(Vector reactions, DocumentHolder docHolder){
	// Only doc is set on this path and root stays null, so later changes go into the holder's own
	// document.
	doc = docHolder.getDocument();
	
	insertLayoutInformation(reactions, docHolder);
    }



    /**
     * Creates the sbml root in the default SBML namespace with level and version 1. It declares
     * the sl layout prefix and the xsi prefix, and puts schemaLocation in the xsi namespace.
     */
    private void initDocument(){
	root = new Element("sbml", nsp);
	root.setAttribute("level", "1");
	root.setAttribute("version", "1");
	Namespace sl = Namespace.getNamespace("sl", SBMLUtils.LNS_URL);
	Namespace xsi = Namespace.getNamespace("xsi", SBMLUtils.XSI_URL);
	root.setAttribute("schemaLocation", SBMLUtils.LSL_URL, xsi);
	root.addNamespaceDeclaration(sl);
	root.addNamespaceDeclaration(xsi);

	doc = new Document(root);

    }
	


    private void fillDocument(Vector reactions){
	Element model = new Element("model", nsp);
	model.setAttribute("name", "Untitled");

	// Reactions must be built before the species list because createNodesElement fills speciesMap
	// while it visits them. The children are still added below in compartment, species, reaction
	// order.
	Element listOfCompartments = createCompartmentsElement();
	Element listOfReactions = createReactionsElement(reactions);
	Element listOfSpecies = createSpeciesListElement();

	model.addContent(listOfCompartments);
	model.addContent(listOfSpecies);
	model.addContent(listOfReactions);


	root.addContent(model);
    }



    /**
     * An IOException is printed to stderr and not rethrown; false tells the caller that the write
     * failed.
     */
    public boolean writeSBMLDocument(String sbmlFileName){
	XMLOutputter out = new XMLOutputter();
	
        File sbmlFile = new File(sbmlFileName);
		// Indentation of three spaces plus newlines gives one element per line in the written
		// file.
		out.setIndent("   ");
		out.setNewlines(true);
	try {
		FileOutputStream fos = new FileOutputStream(sbmlFile);
		// The inner finally closes the stream even when output throws. An IOException from
		// opening, writing or closing reaches the catch below.
		try {
		    out.output(doc, fos);
		} finally {
		    fos.close();
		}
	} catch(IOException ioexc){
	    System.err.println(ioexc);
	    ioexc.printStackTrace();
	    return false;
	}
	return true;
    }

     


    private Element createCompartmentsElement(){
	Element listOfComps = new Element("listOfCompartments", nsp);
	
	Element comp = new Element("compartment", nsp);
	comp.setAttribute("name", compartmentName);
	comp.setAttribute("volume", "1");

	listOfComps.addContent(comp);

	return listOfComps;
    }
	


    /**
     * Emits one specie per map entry, in HashMap iteration order, named after the first node in
     * that entry's Vector. Each node in the Vector becomes a layout node carrying position, size
     * and id, so a species drawn twice gets two node elements.
     */
    private Element createSpeciesListElement(){
	Element listOfSpecies = new Element("listOfSpecies", nsp);

	Iterator nodeVIt = speciesMap.values().iterator();
	while(nodeVIt.hasNext()){
	    Vector nodeList = (Vector)nodeVIt.next();
	    GraphicalNode tmpNode = (GraphicalNode)nodeList.get(0);
	    Element spe = new Element("specie", nsp);
	    spe.setAttribute("name", tmpNode.getName());
	    spe.setAttribute("compartment", compartmentName);
	    spe.setAttribute("initialAmount", String.valueOf(0));

	    Element annot = new Element("annotation", nsp);
	    Element lon = new Element("listOfNodes", lnsp);

	    for(int i=0; i<nodeList.size(); i++){
		GraphicalNode currentNode = (GraphicalNode)nodeList.get(i);

		Element tmpElement = new Element("node", lnsp);

		tmpElement.setAttribute("x", String.valueOf(currentNode.getX()));
		tmpElement.setAttribute("y", String.valueOf(currentNode.getY()));
		tmpElement.setAttribute("w", String.valueOf(currentNode.getWidth()));
		tmpElement.setAttribute("h", String.valueOf(currentNode.getHeight()));
		tmpElement.setAttribute("id", currentNode.getID());

		lon.addContent(tmpElement);
	    }

	    annot.addContent(lon);
	    spe.addContent(annot);
	    listOfSpecies.addContent(spe);
	}


	return listOfSpecies;
    }



    /**
     * For each reaction it writes name and reversibility, an optional connector annotation, and
     * reactant, product and modifier lists. Any list whose Vector is null is skipped.
     */
    private Element createReactionsElement(Vector reactions){
	Element listOfRs = new Element("listOfReactions", nsp);
	GraphicalEdge tmpEdge = null;

	// The initial capacity is ten entries per reaction; for example, 3 reactions give a capacity
	// of 30.
	speciesMap = new HashMap(reactions.size()*10);
	for(int i=0; i<reactions.size(); i++){
	    GraphicalReaction gr = (GraphicalReaction)reactions.get(i);
	    
	    Element r = new Element("reaction", nsp);
	    r.setAttribute("name", gr.getID());
	    r.setAttribute("reversible", String.valueOf(gr.isReversible()));

	    // A connector is written only when there are exactly two pseudo nodes. Its basepoints come
	    // from the edge running from the first pseudo node to the second, if the reaction has one.
	    if(gr.getPseudoNodes() != null && gr.getPseudoNodes().size() == 2){
		Element annot = new Element("annotation", nsp);
		Element conn = new Element("connector", lnsp);

		GraphicalNode start = (GraphicalNode)gr.getPseudoNodes().get(0);
		conn.setAttribute("x1", String.valueOf(start.getX()));
		conn.setAttribute("y1", String.valueOf(start.getY()));


		GraphicalNode end = (GraphicalNode)gr.getPseudoNodes().get(1);
		conn.setAttribute("x2", String.valueOf(end.getX()));
		conn.setAttribute("y2", String.valueOf(end.getY()));

		
		HashSet tmpEdges = gr.getEdgesWithStartPoint(start);
		tmpEdge = null;
		if(tmpEdges != null)
		    tmpEdge = findEdgeWithPoints(tmpEdges, start, end);
		if(  tmpEdge != null &&  tmpEdge.getBasePoints() != null )
		    setBasepoints(conn, tmpEdge.getBasePoints());
				

		annot.addContent(conn);
		r.addContent(annot);
	    }

	    // The type code picks the end node for the edge lookup: 1 means pseudo node 0, 2 means
	    // pseudo node 1, and 3 leaves the end null.
	    Element tmpElement = createNodesElement("listOfReactants", gr.getSubstrates(), gr, 1);
	    if(tmpElement != null)
		r.addContent(tmpElement);
	    tmpElement = createNodesElement("listOfProducts", gr.getProducts(), gr, 2);
	    if(tmpElement != null)
		    r.addContent(tmpElement);
	    tmpElement = createNodesElement("listOfModifiers", gr.getModifiers(), gr, 3);
	    if(tmpElement != null)
		r.addContent(tmpElement);
	    


	    listOfRs.addContent(r);
	}

	return listOfRs;
    }



    /**
     * Joins points as " x y,x y" by adding a trailing comma after each point and cutting the last
     * character. For example, (1,2),(3,4) gives " 1.0 2.0,3.0 4.0". With an empty array the cut
     * removes the leading space and yields "".
     */
    private String mapBasePoints(Point2D.Double bp[]){
        String bpStr = "";
        bpStr += " ";
        for(int i=0; i<bp.length; i++)
            bpStr += String.valueOf(bp[i].getX()) + " " + String.valueOf(bp[i].getY()) + ",";
        bpStr = bpStr.substring(0, bpStr.length()-1);

        return bpStr;
    }




    /**
     * Returns null for a null list so the caller adds nothing. Each node becomes a
     * speciesReference with stoichiometry 1 and an edge annotation holding nodeRef and, when
     * found, basepoints.
     */
    private Element createNodesElement(String listName, Vector nodeList, GraphicalReaction gr, int nodeType){
	Element listOfNodes   = null;
	GraphicalEdge tmpEdge = null;	
	GraphicalNode end     = null;


	if(nodeList == null){ return listOfNodes; }

	switch(nodeType){
	case 1: end = (GraphicalNode)gr.getPseudoNodes().get(0);
	    break;
	case 2: end = (GraphicalNode)gr.getPseudoNodes().get(1);
	    break;
	}

	listOfNodes = new Element(listName, nsp);

	for(int j=0; j<nodeList.size(); j++){
	    GraphicalNode tmpNode = (GraphicalNode)nodeList.get(j);
	    
	    
	    Element spr = new Element("speciesReference", nsp);
	    spr.setAttribute("species", tmpNode.getName());
	    spr.setAttribute("stoichiometry", String.valueOf(1));
	    
	    //add annotation tag
	    Element annot = new Element("annotation", nsp);
	    Element edge = new Element("edge", lnsp);
	    edge.setAttribute("nodeRef", tmpNode.getID());
	    
	    
	    HashSet tmpEdges = gr.getEdgesWithStartPoint(tmpNode);
	    tmpEdge = null;
	    
	    if(tmpEdges != null)
		tmpEdge = findEdgeWithPoints(tmpEdges, tmpNode, end);
	    
	    if(tmpNode != null && tmpEdge != null)
		setBasepoints(edge, tmpEdge.getBasePoints());
		
	    // Records the node under its species name. The contains check keeps a node shared by
	    // several reactions from being listed twice.
	    Vector nodes = (Vector)speciesMap.get(tmpNode.getName());
	    if(nodes == null){
		nodes = new Vector(1,2);
	    }
	    if(!nodes.contains(tmpNode)){
		nodes.add(tmpNode);
		speciesMap.put(tmpNode.getName(), nodes);
	    }
	    
	    annot.addContent(edge);
	    spr.addContent(annot);
	    listOfNodes.addContent(spr);	    
	}
	
	return listOfNodes;
    }




    /**
     * For each reaction that has a holder, substrates and products update their existing edge and
     * node elements by the node's current id. When the id is missing, the matching old-id element
     * is updated or the node element is replaced.
     */
    private void insertLayoutInformation(Vector reactions, DocumentHolder docHolder){
	GraphicalNode node;
	GraphicalEdge edge = null;

	for(int i=0; i<reactions.size(); i++){
            GraphicalReaction gReaction = (GraphicalReaction)reactions.get(i);

	    ReactionHolder rHolder = docHolder.getReactionHolder(gReaction.getID());
	    if(rHolder != null){

		Element conEl = rHolder.getConnectorElement();
		updateConnector(conEl, gReaction);

		Vector substrates = gReaction.getSubstrates();
		for(int j=0; j<substrates.size(); j++){
		    node = (GraphicalNode)substrates.get(j);
		    String oldID = node.getID();

		    Element subEl = rHolder.getSubstrateElement(oldID);
		    
		    HashSet tmpEdges = gReaction.getEdgesWithStartPoint(node);
		    edge = null;
		    if(tmpEdges != null)
			edge = findEdgeWithPoints(tmpEdges, node, (GraphicalNode)gReaction.getPseudoNodes().get(0));

		    if(edge != null){
			if(subEl != null)
                            updateEdgeInfo(edge, subEl);
			else 
			    replaceEdge(edge, rHolder, 0);
                    }

		    SpeciesHolder tmpHolder = docHolder.getSpeciesHolder(node.getName());
		    Element subNodeEl = tmpHolder.getNodeElement(oldID);
		    if(subNodeEl != null)
                        updateNodeInfo(node, subNodeEl);
		    else
			replaceNode(node, tmpHolder);
		}


		Vector products = gReaction.getProducts();
		GraphicalEdge prodEdge = null;
		for(int j=0; j<products.size(); j++){
		    node = (GraphicalNode)products.get(j);
		    String oldID = node.getID();

                    Element prodEl = rHolder.getProductElement(oldID);
                    
                    HashSet tmpEdges = gReaction.getEdgesWithStartPoint(node);
		    prodEdge = null;
		    if(tmpEdges != null)
			prodEdge = findEdgeWithPoints(tmpEdges, node, (GraphicalNode)gReaction.getPseudoNodes().get(1));
                    
                    if(prodEdge != null) {
			if(prodEl != null)
                            updateEdgeInfo(prodEdge, prodEl);
			else 
			    replaceEdge(prodEdge, rHolder, 1);
                    }

                    SpeciesHolder tmpHolder = docHolder.getSpeciesHolder(node.getName());
                    Element prodNodeEl = tmpHolder.getNodeElement(oldID);
		    if(prodNodeEl != null)
                        updateNodeInfo(node, prodNodeEl);
		    else
			replaceNode(node, tmpHolder);
		}


		Vector modifiers = gReaction.getModifiers();
		edge = null;
		for(int j=0; j<modifiers.size(); j++){
		    node = (GraphicalNode)modifiers.get(j);
                    String oldID = node.getID();

                    Element modEl = rHolder.getModifierElement(oldID);

		    gReaction.getEdgesWithStartPoint(node);
		    // modifier edges are not looked up
		    edge = null;

		    if(edge != null){
                        if(modEl != null)
                            updateEdgeInfo(edge, modEl);
			else 
			    replaceEdge(edge, rHolder, 2);
                    }


                    SpeciesHolder tmpHolder = docHolder.getSpeciesHolder(node.getName());
                    Element nodeEl = tmpHolder.getNodeElement(oldID);
                    // For modifiers, a missing node element is left as is and no replacement node
                    // is added.
                    if(nodeEl != null)
                        updateNodeInfo(node, nodeEl);
		}
	    }
	}

	SBMLUtils.init();
    }




    /**
     * Scans the set linearly and stops at the first edge whose start and end nodes are equal to
     * the given ones.
     */
    private GraphicalEdge findEdgeWithPoints(HashSet edges, GraphicalNode startPoint, GraphicalNode endPoint){
	GraphicalEdge edge = null;
	Iterator edgIt = edges.iterator();
	boolean found = false;
	while(!found && edgIt.hasNext()){
	    edge = (GraphicalEdge)edgIt.next();
	    if(edge.getStartNode().equals(startPoint) &&
	       edge.getEndNode().equals(endPoint))
		found = true;
	}

	// Without this reset, a failed search would return the last edge visited.
	if(!found) edge = null;

	return edge;
    }




    /**
     * Rewrites the connector endpoints the same way creation does. If there are not exactly two
     * pseudo nodes the element is untouched. If no connecting edge is found, its old basepoints
     * stay.
     */
    private void updateConnector(Element conEl, GraphicalReaction gReaction){
	Vector points = gReaction.getPseudoNodes();
	if(points != null && points.size() == 2){

	    GraphicalNode point1 = (GraphicalNode)points.get(0);
	    GraphicalNode point2 = (GraphicalNode)points.get(1);
	    
	    conEl.setAttribute("x1", String.valueOf(point1.getX()));
	    conEl.setAttribute("y1", String.valueOf(point1.getY()));
	    conEl.setAttribute("x2", String.valueOf(point2.getX()));
	    conEl.setAttribute("y2", String.valueOf(point2.getY()));


	    HashSet tmpEdges = gReaction.getEdgesWithStartPoint(point1);
	    GraphicalEdge edge = null;
	    if(tmpEdges != null)
		edge = findEdgeWithPoints(tmpEdges, point1, point2);
	    
	    if(edge != null)
		setBasepoints(conEl, edge.getBasePoints());
	}
    }




    /**
     * Builds a "x y, x y" string. For example, (1,2),(3,4) gives "1.0 2.0, 3.0 4.0". A null array
     * removes the bp attribute instead.
     */
    private void setBasepointsAttribute(Element edge, GraphicalEdge ge){
	Point2D.Double points[] = ge.getBasePoints();

	if(points != null){
	    String pointsString = String.valueOf(points[0].getX()) + " " +
		String.valueOf(points[0].getY());
	    for(int i=1; i<points.length; i++)
		pointsString += ", " +
		    String.valueOf(points[i].getX()) + " " +
		    String.valueOf(points[i].getY());
	    
	    edge.setAttribute("bp", pointsString);
	}
	else{
	    edge.removeAttribute("bp", lnsp);
	}
    }




    private void setBasepoints(Element xmlRep, Point2D.Double bps[]){
        // The old list is removed first so repeated updates do not pile up basepoint lists. A null
        // array leaves the element with none, and an empty array leaves an empty list.
        Element listOfRefs = xmlRep.getChild("listOfBasepoints", lnsp);
        if(listOfRefs != null)
            xmlRep.removeContent(listOfRefs);
	
	if(bps != null){
	    Element listOfBps = new Element("listOfBasepoints", lnsp);
	    
	    for(int i=0; i<bps.length; i++){
		Element bp = new Element("bp", lnsp);
		bp.setAttribute("x", String.valueOf(bps[i].getX()));
		bp.setAttribute("y", String.valueOf(bps[i].getY()));
		
		listOfBps.addContent(bp);
	    }
	    xmlRep.addContent(listOfBps);
	}
    }





    private void updateEdgeInfo(GraphicalEdge edge, Element spRefEl){
	setBasepoints(spRefEl, edge.getBasePoints());

	// Points nodeRef at the start node's current id so the reference follows a node whose id
	// changed.
	spRefEl.setAttribute("nodeRef", edge.getStartNode().getID());
    }



    private void updateNodeInfo(GraphicalNode node, Element nodeEl){
        nodeEl.setAttribute("id", node.getID());
        nodeEl.setAttribute("x", String.valueOf(node.getX()));
        nodeEl.setAttribute("y", String.valueOf(node.getY()));
        nodeEl.setAttribute("w", String.valueOf(node.getWidth()));
        nodeEl.setAttribute("h", String.valueOf(node.getHeight()));	
    }




    /**
     * The new element is added and registered under the current id before any removal. Then each
     * element registered under an id from SBMLUtils.getOldIDs is detached from the species parent
     * and unregistered.
     */
    private void replaceNode(GraphicalNode node, SpeciesHolder sHolder){
	
	Vector ids = SBMLUtils.getOldIDs(node.getID());

	Element newNodeEl = new Element("node", lnsp);
	updateNodeInfo(node, newNodeEl);
	sHolder.addNodeElement(node.getID(), newNodeEl);

	Element spParent = sHolder.getParentElement();
	spParent.addContent(newNodeEl);

	Element nEl = null;
	for(int i=0; i<ids.size(); i++){
	    nEl = sHolder.getNodeElement((String)ids.get(i));
	    if(nEl != null){
		spParent.removeContent(nEl);
		sHolder.removeNodeElement((String)ids.get(i));
	    }
	}    	
    }




    private void replaceEdge(GraphicalEdge edge, ReactionHolder rHolder, int type){
	Element reactionEl = rHolder.getReactionElement();
	Element eEl = null;
	HashMap id2elMap = null;
	// Types 0, 1 and 2 select the substrate, product and modifier maps.
	switch(type){
	case 0: id2elMap = rHolder.getSubstrateMap();
	    break;
	case 1: id2elMap = rHolder.getProductMap();
	    break;
	case 2: id2elMap = rHolder.getModifierMap();
	    break;
	}


	Vector ids = SBMLUtils.getOldIDs(edge.getStartNode().getID());
	boolean found = false;
	// Stops at the first old id that has an element. If none matches, eEl stays null and the
	// document is unchanged.
	for(int i=0; !found && i<ids.size(); i++){
	    eEl = (Element)id2elMap.get((String)ids.get(i));
	    if(eEl != null)
		found = true;
	} 	


	if(eEl != null)
	    updateEdgeInfo(edge, eEl);
    }

}
