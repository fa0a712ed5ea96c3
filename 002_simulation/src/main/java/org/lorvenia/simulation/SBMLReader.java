/*
 * Parses an SBML file with JDOM into GraphicalNode, GraphicalEdge and GraphicalReaction objects,
 * and records the XML elements each species and reaction came from in a DocumentHolder. The
 * constructor parses the file; readDocument then reads the species first into speciesListMap
 * (species id to its GraphicalNodes) and only then the reactions, whose species references are
 * resolved against that map. A reaction with a layout connector gets two pseudonodes at the
 * connector's endpoints; one without a connector gets zero-sized pseudonodes and a new connector
 * element. References without layout annotations get a new node, which is added both to
 * speciesListMap and to the species' listOfNodes, so reading changes the parsed document tree.
 */
package org.lorvenia.simulation;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class SBMLReader {
    /** namespace objects */
    Namespace nsp = Namespace.getNamespace(SBMLUtils.NS_URL);
    /**
     * Layout namespace, with a prefix, used for listOfNodes, connector, edge and listOfBasepoints;
     * nsp is the unprefixed namespace used for annotation elements.
     */
    Namespace lnsp = Namespace.getNamespace(SBMLUtils.LNS_PRE, SBMLUtils.LNS_URL);

    /**
     * Stays null when parsing failed; readDocument checks this before touching root.
     */
    Document doc;
    Element root;

    File currentFile;
    /**
     * Replaced by a new holder on every readDocument call; readSpeciesList, readReaction and
     * readEdge all add their holders to it.
     */
    DocumentHolder docHolder;

    /**
     * key = speciesID
     * value = Vector of nodes related to this species
     */
    HashMap speciesListMap = null;


    /**
     * Parse errors are only printed, leaving doc null, so callers learn of a failure through
     * readDocument returning null.
     */
    public SBMLReader(String fileName) {
        initDocument(fileName);
    }

    private void initDocument(String fileName) {
        SAXBuilder builder = new SAXBuilder();

        // Validation is off, and the features below stop the parser from resolving external
        // entities or loading an external DTD named in the file.
        builder.setValidation(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        File file = new File(fileName);
        // Kept for the DocumentHolder and as the DocumentMap key built from its absolute path.
        currentFile = file;

        try {
            doc = builder.build(file);
            System.out.println("Document is well formed.");
        }
        catch (JDOMException | java.io.IOException e) {
            System.out.println("Document is not well formed.");
            System.out.println(e.getMessage());
        }
    }

    /**
     * Species must be read before reactions, because reaction references are resolved through
     * speciesListMap. This is why the <listOfReactions> element is only stored during the scan.
     * Returns null when the file could not be parsed. A parsed document is registered in
     * DocumentMap and gives null when the model has no <listOfSpecies>. Its root needs a <model>
     * child in the root's namespace.
     */
    public Vector readDocument() {
        // Set only when a listOfSpecies child is found; without it no reactions are read.
        boolean validModel = false;
        if (doc == null) {
            return null;
        }

        docHolder = new DocumentHolder(currentFile, doc);
        root = doc.getRootElement();

        Vector readModel = null;


        ListIterator iter_model =
          root.getChild("model", root.getNamespace()).getChildren().listIterator();


        Element reactions = null;

        // Reactions are only remembered in this loop, so listOfReactions may come before
        // listOfSpecies in the file and still see every species.
        while (iter_model.hasNext()) {
            Element element = (Element)iter_model.next();

            if (element.getName().equals("listOfSpecies")) {
                readSpeciesList(element.getChildren());
                validModel = true;
            }
            else if (element.getName().equals("listOfReactions")) {
                reactions = element;
            }
        }

        if (validModel) {
            // A model with species but no listOfReactions gives an empty Vector rather than null.
            readModel = (reactions != null) ? readReactionsList(reactions.getChildren()) : new Vector();
        }
        else {
            System.err.println("Senseless model: No species found.");
        }

        // register the document holder in the document map
        DocumentMap.putDocument(currentFile.getAbsolutePath(), docHolder);
        // The holder is registered above even for a model without species, in which case readModel
        // is still null here.
        return readModel;
    }

    /**
     * Rebuilds speciesListMap; readEdge later appends nodes to these lists for references that
     * carry no layout.
     */
    private void readSpeciesList(List speciesList) {
        ListIterator node_iter = speciesList.listIterator();
        speciesListMap = new HashMap(speciesList.size());

        while (node_iter.hasNext()) {
            Element node = (Element)node_iter.next();
            String specieID = node.getAttributeValue("id");
            String specieName;

            // Without an id the name serves as both key and display name; if both are missing the
            // key is null, which HashMap accepts.
            if (specieID == null) {
                specieID = node.getAttributeValue("name");
                specieName = specieID;
            }
            else {
                specieName = node.getAttributeValue("name");
                if (specieName == null) {
                    specieName = specieID;
                }
            }

            // Starts with room for one node and grows in steps of three.
            Vector memberNodes = new Vector(1, 3);

            // The annotation element is looked up in nsp, while listOfNodes inside it is looked up
            // in the layout namespace.
            Element annotations = node.getChild("annotation", nsp);

            // alternative element name
            if (annotations == null) {
                annotations = node.getChild("annotations", nsp);
            }

            if (annotations != null) {
                Element nodeList = annotations.getChild("listOfNodes", lnsp);

                if (nodeList != null) {
                    List speciesNodes = nodeList.getChildren();
                    if (speciesNodes != null) {
                        // A SpeciesHolder exists only for species with a listOfNodes; readEdge
                        // creates one on demand for the others.
                        SpeciesHolder speciesHolder = new SpeciesHolder(specieID, speciesNodes.size());
                        speciesHolder.setParentElement(nodeList);

                        ListIterator iter = speciesNodes.listIterator();
                        while (iter.hasNext()) {
                            Element instance = (Element)iter.next();
                            // Children of listOfNodes not named node are skipped silently.
                            if (instance.getName().equals("node")) {
                                GraphicalNode graphicalNode = readNodeInstance(instance, specieName);

                                // Nodes rejected by readNodeInstance are left out of both the
                                // member list and the holder.
                                if (graphicalNode != null) {
                                    memberNodes.addElement(graphicalNode);
                                    speciesHolder.addNodeElement(graphicalNode.getID(), instance);
                                }
                            }
                        }
                        docHolder.addSpecies(speciesHolder);
                        // The same holder is registered a second time under the display name, so
                        // it can be found by name as well.
                        docHolder.addSpecies(specieName, speciesHolder);
                    }
                }
            }

            // A later species with the same id replaces the earlier entry, so only its nodes
            // remain reachable through the map.
            speciesListMap.put(specieID, memberNodes);
        }
    }

    /**
     * Returns null and prints a message when any of x, y, w, h or id is missing; non-numeric
     * coordinate text makes Double.parseDouble throw NumberFormatException, which is not caught
     * here.
     */
    private GraphicalNode readNodeInstance(Element node, String specieName) {
        double x = 0;
        double y = 0;
        double w = 0;
        double h = 0;

        boolean nullFound = false;

        String x_string = node.getAttributeValue("x");
        if (x_string != null) {
            x = Double.parseDouble(x_string);
        }
        else {
            nullFound = true;
        }

        String y_string = node.getAttributeValue("y");
        if (y_string != null) {
            y = Double.parseDouble(y_string);
        }
        else {
            nullFound = true;
        }

        String w_string = node.getAttributeValue("w");
        if (w_string != null) {
            w = Double.parseDouble(w_string);
        }
        else {
            nullFound = true;
        }

        String h_string =
          node.getAttributeValue("h");
        if (h_string != null) {
            h = Double.parseDouble(h_string);
        }
        else {
            nullFound = true;
        }

        String ID = node.getAttributeValue("id");

        GraphicalNode existingNode = null;

        if (nullFound || ID == null) {
            System.err.println("invalid node entry found for specie " + specieName);
        }
        else {

            existingNode = new GraphicalNode(x, y, w, h, ID,
              specieName);

            try {
                // Only numeric ids are reported to Utils.nodeCreated; for an id such as n5 the
                // exception is swallowed and the node is still returned.
                Utils.nodeCreated(Integer.parseInt(ID));
            }
            catch (NumberFormatException nfe) {}
        }
        return existingNode;
    }

    /**
     * Non-reaction children are reported and skipped, and only non-null results are kept, in
     * document order.
     */
    private Vector readReactionsList(List reactionList) {
        ListIterator reaction_iter = reactionList.listIterator();
        Vector reactions = new Vector(reactionList.size());

        while (reaction_iter.hasNext()) {
            Element reaction = (Element)reaction_iter.next();

            if (reaction.getName().equals("reaction")) {
                GraphicalReaction newReaction = readReaction(reaction);

                if (newReaction != null) {
                    reactions.addElement(newReaction);
                }
            }
            else {
                System.err.println("invalid element found in <listOfReactions... /> : " + reaction.getName());
            }
        }
        return reactions;
    }

    /**
     * Collects the connector and the species references of one reaction, then links each substrate
     * and product node to a connector node, so edgelist holds the connector edge plus one edge per
     * resolved reference.
     */
    private GraphicalReaction readReaction(Element reaction) {
        GraphicalReaction graphicalReaction = null;

        boolean reversible = false;
        String reversibleString =
          reaction.getAttributeValue("reversible");
        if (reversibleString != null) {
            // Only the exact text true counts; values such as 1 or TRUE leave reversible false.
            if (reversibleString.equals("true")) {
                reversible = true;
            }
        }

        ListIterator reaction_it = reaction.getChildren().listIterator();

        Vector layoutnodes = null;

        Vector substrates = null;

        Vector annotation_reactants = null;

        Vector annotation_products = null;

        Vector annotation_modifiers = null;

        // reference edges read from the species reference lists
        Vector sbml_substrates = new Vector();
        Vector sbml_products = new Vector();
        Vector sbml_modifiers = new Vector();

        HashMap edgelist = new HashMap(10);


        { // reactionHolder
            Element connectorList;

            String ID = reaction.getAttributeValue("id");
            // Falls back to the name attribute; the result may still be null.
            if (ID == null) { // older SBML Level 1 models
                ID = reaction.getAttributeValue("name");
            }

            ReactionHolder reactionHolder = new ReactionHolder(ID);
            reactionHolder.setReactionElement(reaction);

            // scan the elements of a <reaction>
            while (reaction_it.hasNext()) {
                Element element = (Element)reaction_it.next();

                // The annotation child is matched by local name in any namespace, while the
                // connector inside it must be in the layout namespace.
                if (element.getName().equals("annotation") ||
                element.getName().equals("annotations"))
                 {
                    connectorList = element.getChild("connector", lnsp);
                    if (connectorList != null) {

                        reactionHolder.setConnectorElement(connectorList);

                        // readConnector adds the connector edge to edgelist itself; null means a
                        // coordinate attribute was missing.
                        GraphicalEdge newEdge = readConnector(connectorList, edgelist);
                        if (newEdge != null) {
                            // Holds exactly the connector's start and end node; a second
                            // annotation with a connector replaces them.
                            layoutnodes = new Vector(2);
                            layoutnodes.addElement(newEdge.getStartNode());
                            layoutnodes.addElement(newEdge.getEndNode());
                        }
                        // Set even when the connector lacked coordinates; then layoutnodes stays
                        // null and the fallback below replaces the connector element.
                        reactionHolder.hasLayout(true);
                    }
                }
                else if (element.getName().equals("listOfModifiers")) {
                    List modifiers = element.getChildren();

                    if (modifiers != null) {
                        annotation_modifiers = new Vector(modifiers.size());

                        ListIterator modifiers_iterator =
                          modifiers.listIterator();
                        while (modifiers_iterator.hasNext()) {
                            Element currentModifier =
                              (Element)modifiers_iterator.next();
                            // Both the Level 1 spelling specieReference and speciesReference are
                            // accepted, here and for products and reactants.
                            if (currentModifier.getName().equals("specieReference") ||
                            currentModifier.getName().equals("speciesReference")) {
                                // Modifier nodes are resolved right away and kept only when found;
                                // products and reactants are resolved later by
                                // replaceReferenceByNodes.
                                RefEdge modifierEdge = readEdge(currentModifier, "", reactionHolder.getModifierMap());

                                if (modifierEdge != null) {
                                    sbml_modifiers.addElement(modifierEdge);
                                    GraphicalNode modifierNode = getGraphicalNodeInstance(modifierEdge);
                                    if (modifierNode != null) {
                                        annotation_modifiers.addElement(modifierNode);
                                    }
                                }
                            }
                        }
                    }
                }

                else if (element.getName().equals("listOfProducts")) {
                    List products = element.getChildren();
                    if (products != null) {
                        annotation_products = new Vector(products.size());

                        ListIterator product_iterator = products.listIterator();
                        while (product_iterator.hasNext()) {
                            Element currentProduct =
                              (Element)product_iterator.next();

                            if (currentProduct.getName().equals("specieReference") ||
                            currentProduct.getName().equals("speciesReference")) {
                                // Each readEdge call also puts the reference's edge element into
                                // the product map of the ReactionHolder under its nodeRef.
                                RefEdge productEdge = readEdge(currentProduct, "pseudo2", reactionHolder.getProductMap());

                                if (productEdge != null) {
                                    sbml_products.addElement(productEdge);
                                }
                            }
                        }
                    }
                }

                else if (element.getName().equals("listOfReactants")) {
                    List reactants = element.getChildren();

                    if (reactants != null) {
                        annotation_reactants = new Vector(reactants.size());

                        ListIterator reactant_iterator = reactants.listIterator();
                        while (reactant_iterator.hasNext()) {
                            Element currentReactant =
                              (Element)reactant_iterator.next();

                            if (currentReactant.getName().equals("specieReference") ||
                            currentReactant.getName().equals("speciesReference")) {
                                RefEdge reactantEdge = readEdge(currentReactant, "pseudo1", reactionHolder.getSubstrateMap());

                                if (reactantEdge != null) {
                                    sbml_substrates.addElement(reactantEdge);
                                }
                            }
                        }
                    }
                }
            } // end while (reaction_it.hasNext())

            // Each substrate node gets an edge to the connector start node and each product node
            // an edge to the connector end node; in both cases the edge runs from the species node
            // to the connector node.
            if (layoutnodes != null && layoutnodes.size() >= 2) {
                Vector subnodes = replaceReferenceByNodes(sbml_substrates, (GraphicalNode)layoutnodes.get(0), edgelist);
                Vector prodnodes = replaceReferenceByNodes(sbml_products, (GraphicalNode)layoutnodes.get(1), edgelist);

                graphicalReaction = new GraphicalReaction(ID, subnodes,
                  prodnodes, annotation_modifiers, layoutnodes, edgelist);
            }
            // no connector information found
            else if (layoutnodes == null || layoutnodes.size() != 1) {
                Element newConnector = new Element("connector", lnsp);
                reactionHolder.setConnectorElement(newConnector);
                // Unlike the scan above, the annotation is looked up only in nsp, so an annotation
                // in another namespace leads to a second annotation element being added.
                Element annotation = reaction.getChild("annotation", nsp);

                // alternative element name
                if (annotation == null) {
                    annotation = reaction.getChild("annotations", nsp);
                }

                if (annotation == null) {
                    annotation = new Element("annotation", nsp);
                    // add annotation element (maybe it was also missing in the original document)
                    reaction.addContent(annotation);
                }
                // Removes a connector left from a failed readConnector so the annotation holds
                // exactly one connector in the layout namespace.
                annotation.removeChild("connector", lnsp);
                annotation.addContent(newConnector);

                // Both pseudonodes sit at the origin with zero size and an empty species name; the
                // id is the prefix followed by a fresh Utils.createID value.
                String id1 = "pseudonode" + Utils.createID();
                GraphicalNode source = new GraphicalNode(0.0, 0.0, 0.0, 0.0,
                  id1, ""); // "" indicates missing specieID

                String id2 = "pseudonode" + Utils.createID();
                GraphicalNode target = new GraphicalNode(0.0, 0.0, 0.0, 0.0,
                  id2, "");

                // The placeholder connector edge has no basepoints.
                GraphicalEdge e = new GraphicalEdge(source, target, null);
                GraphicalReaction.addEdgeElement(edgelist, e);

                Vector nodes = new Vector(2);
                nodes.addElement(source);
                nodes.addElement(target);

                Vector subnodes = replaceReferenceByNodes(sbml_substrates, source, edgelist);
                Vector prodnodes = replaceReferenceByNodes(sbml_products, target, edgelist);

                // annotation_modifiers is null when the reaction has no listOfModifiers.
                graphicalReaction = new GraphicalReaction(ID,
                  subnodes, prodnodes, annotation_modifiers, nodes, edgelist);

            }

            // Every branch above sets graphicalReaction, and the holder is registered for every
            // reaction read.
            docHolder.addReaction(reactionHolder);
        }
        return graphicalReaction;
    }

    /**
     * Returns null and adds nothing to edgeList if any of x1, y1, x2 or y2 is missing; basepoints
     * are still parsed in that case and then dropped.
     */
    private GraphicalEdge readConnector(Element connectorElement, HashMap edgeList) {
        GraphicalEdge edge = null;
        Point2D.Double[] basepoint = null;
        boolean nullFound = false;
        double x1 = 0;
        double y1 = 0;
        double x2 = 0;
        double y2 = 0;

        String x1string =
          connectorElement.getAttributeValue("x1");
        if (x1string != null) {
            x1 = Double.parseDouble(x1string);
        }
        else {
            nullFound = true;
        }

        String y1string =
          connectorElement.getAttributeValue("y1");
        if (y1string != null) {
            y1 = Double.parseDouble(y1string);
        }
        else {
            nullFound = true;
        }

        String x2string =
          connectorElement.getAttributeValue("x2");
        if (x2string != null) {
            x2 = Double.parseDouble(x2string);
        }
        else {
            nullFound = true;
        }

        String y2string =
          connectorElement.getAttributeValue("y2");
        if (y2string != null) {
            y2 = Double.parseDouble(y2string);
        }
        else {
            nullFound = true;
        }

        // read basepoints
        Element bpsList = connectorElement.getChild("listOfBasepoints", lnsp);
        if (bpsList != null) {
            basepoint = readBasepoints(bpsList);
        }

        if (!nullFound) {
            // Each endpoint becomes a zero-sized pseudonode with a new id and an empty species
            // name.
            String id1 = "pseudonode" + Utils.createID();
            GraphicalNode n1 = new GraphicalNode(x1, y1, 0.0, 0.0, id1, "");

            String id2 = "pseudonode" + Utils.createID();
            GraphicalNode n2 = new GraphicalNode(x2, y2, 0.0, 0.0, id2, "");

            edge = new GraphicalEdge(n1, n2, basepoint);

            GraphicalReaction.addEdgeElement(edgeList, edge);
        }

        return edge;
    }

    /**
     * @@ for validity check
     * speciesnodes are namespace checked on the fly
     * speciesreferences should be namespace checked as well!? - maybe done automatically?
     */
    private RefEdge readEdge(Element ref, String type, HashMap conList) {
        // With an edge annotation the reference keeps its nodeRef; without one a new node is
        // created for the species and written into the document, as traced in the else branch.
        RefEdge rEdge = null;
        Point2D.Double[] basepoints = null;
        Vector edges = null;
        String edgeid = null;

        // species is tried first, then the Level 1 attribute specie.
        String specieID = ref.getAttributeValue("species");
        if (specieID == null) {
            specieID = ref.getAttributeValue("specie");
        }

        // look up the annotations
        Element annotation = ref.getChild("annotation", nsp);
        Element edge = null;

        // alternative element name
        if (annotation == null) {
            annotation = ref.getChild("annotations", nsp);
        }

        if (annotation != null) {
            edge = annotation.getChild("edge", lnsp);
        }

        if (edge != null) {

            // used for lookup
            if (edge != null) {
                // nodeRef becomes the RefEdge's start point reference, later matched against
                // GraphicalNode ids; a second reference with the same nodeRef replaces the first
                // in conList.
                edgeid = edge.getAttributeValue("nodeRef");

                Element nodelist_ed = edge.getChild("listOfBasepoints", lnsp);
                if (nodelist_ed != null) {
                    basepoints = readBasepoints(nodelist_ed);
                }
                rEdge = new RefEdge(edgeid, type, basepoints, specieID);

                // need to save the connector with a single edge
                conList.put(edgeid, edge);
            }
        }
        // set ref with no related pathway position (neither <annotation> nor <connector>)
        // the <edge> may not exist - so it is never empty
        else {
            // Example: a reference to species A without annotation, with createID giving 17,
            // yields node 17 in A's member list, a RefEdge pointing to 17, an edge element with
            // nodeRef 17 under the reference, and a node element with id 17 under A's listOfNodes.
            GraphicalNode simpleNode = new GraphicalNode(0.0, 0.0, String.valueOf(Utils.createID()), specieID);

            // A species that readSpeciesList never saw gets a new member list here, so later
            // lookups for it still succeed.
            Object result = speciesListMap.get(specieID);
            Vector memberNodes = null;

            if (result != null) {
                memberNodes = (Vector)result;
            }
            else {
                memberNodes = new Vector(1, 3);
            }

            memberNodes.addElement(simpleNode);
            speciesListMap.put(specieID, memberNodes);

            edgeid = simpleNode.getID();
            rEdge = new RefEdge(edgeid, type, null, specieID);

            // edge == null here!

            edge = new Element("edge", lnsp);
            edge.setAttribute("nodeRef", simpleNode.getID());
            conList.put(simpleNode.getID(), edge);

            // need to create the annotation element if not existing
            if (annotation == null) {
                annotation = new Element("annotation", nsp);
                ref.addContent(annotation);
            }
            annotation.addContent(edge);

            Element node = new Element("node", lnsp);
            node.setAttribute("id", simpleNode.getID());
            SpeciesHolder holder = null;

            holder = docHolder.getSpeciesHolder(specieID);

            if (holder != null) {
                // The node element is added only if the holder has none for this id yet.
                if (holder.getNodeElement(simpleNode.getID()) == null) {
                    holder.addNodeElement(simpleNode.getID(), node);
                }
            }
            else {
                // A new holder, registered only under the species id.
                holder = new SpeciesHolder(specieID, 3);
                holder.addNodeElement(simpleNode.getID(), node);
                docHolder.addSpecies(holder);
            }

            // Searches the listOfSpecies elements for the one whose id, or failing that name,
            // equals specieID.
            Element speciesList = XMLUtils.childSearch(root, "listOfSpecies");
            ListIterator speciesIter = speciesList.getChildren().listIterator();

            // contains the list of species nodes that the member belongs to
            Element member = null;
            String memberID;
            boolean stopSearch = false;

            while (speciesIter.hasNext() && !stopSearch) {
                member = (Element)speciesIter.next();
                memberID = member.getAttributeValue("id");

                if (memberID == null) {
                    memberID = member.getAttributeValue("name");
                }

                if (memberID.equals(specieID)) {
                    stopSearch = true;
                }
            }

            // Without a matching species element the node is in the map and holder but not in the
            // document tree, and the holder's parent element is left unchanged.
            if (!stopSearch) {
                return rEdge;
            }

            Element speciesAnnotation = member.getChild("annotation", nsp);
            // alternative element name
            if (speciesAnnotation == null) {
                speciesAnnotation = member.getChild("annotations", nsp);
            }

            // specie aktuell nicht im <annotation>-element aufgefuehrt?
            if (speciesAnnotation == null) {
                speciesAnnotation = new Element("annotation", nsp);
                member.addContent(speciesAnnotation);
            }

            Element listOfNodes =
              speciesAnnotation.getChild("listOfNodes", lnsp);
            if (listOfNodes == null) {
                listOfNodes = new Element("listOfNodes", lnsp);
                speciesAnnotation.addContent(listOfNodes);
            }
            listOfNodes.addContent(node);
            // Points the holder at the listOfNodes that now contains the new node element.
            holder.setParentElement(listOfNodes);
        }
        return rEdge;
    }


    /**
     * Splits the text on commas into points, then each point on whitespace into x and y; for
     * example 10 20, 30 40 gives (10,20) and (30,40).
     */
    private Point2D.Double[] parseBasePoints(String basepointsEntry) {
        StringTokenizer bpTokenizer = new StringTokenizer(basepointsEntry, ",");
        Point2D.Double[] basepoints = new Point2D.Double[bpTokenizer.countTokens()];

        int i = 0;
        String point = "";

        try {
            while (bpTokenizer.hasMoreTokens()) {
                point = bpTokenizer.nextToken();

                StringTokenizer coordinateTokenizer = new StringTokenizer(point);

                double xbp = Double.parseDouble(coordinateTokenizer.nextToken());
                double ybp = Double.parseDouble(coordinateTokenizer.nextToken());

                basepoints[i] = new Point2D.Double(xbp, ybp);
                i++;
            }
        }
        catch (NoSuchElementException e) {
            System.err.println("Parse error: x or y value in edge basepoints missing: bp=... " +
              point + " ...");
        }
        return basepoints;
    }

    /**
     * One point per child element, in document order, taken from its x and y attributes; the array
     * length equals the number of children.
     */
    private Point2D.Double[] readBasepoints(Element bpsElement) {
        List basepoints = bpsElement.getChildren();
        Point2D.Double[] b = new Point2D.Double[basepoints.size()];
        ListIterator bp_iterator = basepoints.listIterator();

        int j = 0;
        while (bp_iterator.hasNext()) {
            Element currentPoint = (Element)bp_iterator.next();
            b[j] = new Point2D.Double(Double.parseDouble(currentPoint.getAttributeValue("x")),
              Double.parseDouble(currentPoint.getAttributeValue("y")));
            j++;
        }

        return b;
    }

    /**
     * Returns the resolved species nodes in reference order; references whose node cannot be found
     * are skipped and get no edge.
     */
    private Vector replaceReferenceByNodes(Vector edges, GraphicalNode node, HashMap edgeList) {
        Vector newEdges = new Vector(edges.size());

        for (int i = 0; i < edges.size(); i++) {
            RefEdge currentEdge = (RefEdge)edges.get(i);


            // change the the start point noderef to the instance node (if node is unknown skip)
            GraphicalNode startPoint = getGraphicalNodeInstance(currentEdge);

            if (startPoint != null) {

                // The edge runs from the species node to the given connector node and keeps the
                // reference's basepoints.
                GraphicalEdge graphicalEdge = new GraphicalEdge(startPoint, node, currentEdge.getBasePoints());
                newEdges.addElement(startPoint);

                GraphicalReaction.addEdgeElement(edgeList, graphicalEdge);
            }
        }
        return newEdges;
    }

    /**
     * Linear search through the member list of the reference's species for the node whose id
     * equals the reference's start point; null if the species is unknown or no id matches.
     */
    private GraphicalNode getGraphicalNodeInstance(RefEdge ref) {
        GraphicalNode n = null;

        Object result = speciesListMap.get(ref.getSpeciesID());

        if (result != null) {
            Vector memberNodes = (Vector)result;

            // maybe it is a node that has not been read yet! (e.g. if a reaction is not yet
            // connected to a node re-present it when saving)
            // ignore these nodes when creating an instance
            boolean found = false;

            for (int i = 0; i < memberNodes.size() && !found; i++) {
                GraphicalNode node = (GraphicalNode)memberNodes.get(i);
                // Prints every node checked and the reference it is compared with.
                System.out.println("SR: node=" + node);
                System.out.println("SR: ref=" + ref.getStartPointRef());

                if (node.getID().equals(ref.getStartPointRef())) {
                    found = true;
                    n = node;
                }

            }
        }

        return n;
    }
}
