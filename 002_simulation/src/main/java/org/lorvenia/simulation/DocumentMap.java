/*
 * Holds one process-wide table that maps names to DocumentHolder objects. An unknown name returns
 * null, and putting an existing name replaces its holder.
 */
package org.lorvenia.simulation;

import java.util.HashMap;

public class DocumentMap 
{
		   // Global table of documents, keyed by name
           private static HashMap docMap = new HashMap(10);

	public static DocumentHolder
	getDocumentHolder(String name)
	{
		Object o = docMap.get(name);
		if (o != null)
		{
			return (DocumentHolder) o;
		}
		else
		{
			return null;
		}
	}

	public static void
	putDocument(String name, DocumentHolder doc)
	{
		docMap.put(name, doc);
	}
}
