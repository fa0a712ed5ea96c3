package org.lorvenia.simulation;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files whose extension is one of those added.
 * Extensions are given without the dot and compared without regard to case.
 */
public class GraphFileFilter extends FileFilter
{
	private Vector extensions = new Vector(3, 1);
	private String description = "";

	public
	GraphFileFilter()
	{
		super();
	}

	public void
	addExtension(String extension)
	{
		extensions.add(extension.toLowerCase());
	}

	public void
	setDescription(String description)
	{
		this.description = description;
	}

	public String
	getDescription()
	{
		return description;
	}

	/**
	 * Directories always pass, because the chooser lets the user browse and select them. A file
	 * passes if the text after its last dot is one of the extensions.
	 */
	public boolean
	accept(File f)
	{
		if (f.isDirectory())
		{
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		return (dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase()));
	}
}
