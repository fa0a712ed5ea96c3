/*
 * Builds a GraphML document with JDOM at construction and writes it to a file on request. The
 * constructor creates a graphml root that declares a size key and holds one undirected graph
 * element. It then adds, for every reaction box, its nodes and pseudo nodes as node elements and
 * its edges as edge elements. A node ID is written only the first time it appears across all
 * boxes, while every edge is written as listed. writeGraphMLDocument serializes the finished
 * document with indentation and reports success as a boolean.
 */
package org.lorvenia.simulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class GraphMLWriter 
{
	Document doc ;
	Element root ;
	
	public GraphMLWriter( Vector reactionBoxes )
	{
		initDocument() ;
		fillDocument( reactionBoxes ) ;
	}
	private void initDocument()
	{
		root = new Element( "graph" ) ;
		root.setAttribute( "edgedefault", "undirected" ) ;
		Element graphML = new Element( "graphml" ) ;
		setDataKeys( graphML ) ;
		graphML.addContent( root ) ;
		doc = new Document( graphML ) ;
		DocType graphMLDocType = new DocType( "graphml", "graphml.dtd" ) ;
		doc.setDocType( graphMLDocType ) ;
	}
	private void fillDocument( Vector reactionBoxes )
	{
		// Maps node IDs already written to their nodes; the capacity of ten per box is only a
		// starting size.
		HashMap usedNodes = new HashMap( reactionBoxes.size() * 10 ) ;
		for ( int i = 0 ; i < reactionBoxes.size() ; i++ )
		{
			Vector actNodes = ( ( ReactionBox ) reactionBoxes.get( i ) ).getNodes() ;
			// Pseudo nodes join the regular nodes, so they are also written as node elements.
			actNodes.addAll( ( ( ReactionBox ) reactionBoxes.get( i ) ).getPseudoNodes() ) ;
			for ( int j = 0 ; j < actNodes.size() ; j++ )
			{
				Node actualNode = ( Node ) actNodes.get( j ) ;
				Integer actID = new Integer( actualNode.getID() ) ;
				// A node shared by several boxes is written once, at its first appearance.
				if ( usedNodes.get( actID ) == null )
				{
					root.addContent( createGraphMLNodeElement( actualNode ) ) ;
					usedNodes.put( actID, actualNode ) ;
				}
			}
			Vector actEdges = ( ( ReactionBox ) reactionBoxes.get( i ) ).getEdges() ;
			for ( int j = 0 ; j < actEdges.size() ; j++ )
			{
				Edge actualEdge = ( Edge ) actEdges.get( j ) ;
				root.addContent( createGraphMLEdgeElement( actualEdge ) ) ;
			}
		}
	}
	private void setDataKeys( Element root )
	{
		// Declares a size key for nodes on the graphml element, before the graph element is added
		// after it.
		Element graphMLNodeSpecs = new Element( "key" ) ;
		graphMLNodeSpecs.setAttribute( "id", "size" ) ;
		graphMLNodeSpecs.setAttribute( "for", "node" ) ;
		root.addContent( graphMLNodeSpecs ) ;
	}
	public Element createGraphMLNodeElement( Node node )
	{
		Element newNode = new Element( "node" ) ;
		newNode.setAttribute( "id", String.valueOf( node.getID() ) ) ;			
		newNode.setAttribute( "size", String.valueOf( node.getSize() ) ) ;
		return newNode ;
	}
	public Element createGraphMLEdgeElement( Edge edge )
	{
		Element newEdge = new Element( "edge" ) ;
		newEdge.setAttribute( "id", String.valueOf( edge.getID() ) ) ;			
		newEdge.setAttribute( "source", String.valueOf( edge.getStartNode().getID() ) ) ;
		newEdge.setAttribute( "target", String.valueOf( edge.getEndNode().getID() ) ) ;
		return newEdge ;
	}
	/**
	 * write this XML Document to an GraphML File
	 * @param fileName
	 */
	public boolean writeGraphMLDocument( String fileName )
	{
		// Errors are printed, and false tells the caller that the file was not written.
		XMLOutputter outputter = new XMLOutputter() ;
		File outputFile = new File( fileName ) ;
		FileOutputStream fOut = null ;
		try 
		{
			outputter.setIndent( "   " ) ;
			outputter.setNewlines( true ) ;
			fOut = new FileOutputStream( outputFile ) ;
			outputter.output( doc, fOut ) ;
		} 
		catch ( IOException err ) 
		{
			System.err.println( err ) ;
			err.printStackTrace() ;
			// The finally block still closes the stream before false reaches the caller.
			return false ;
		}
		finally
		{
			if ( fOut != null )
			{
				try
				{
					fOut.close() ;
				}
				catch ( IOException closeErr )
				{
					// A failed close is only printed; the method still returns true.
					System.err.println( closeErr ) ;
				}
			}
		}
		return true ;
	}

}
