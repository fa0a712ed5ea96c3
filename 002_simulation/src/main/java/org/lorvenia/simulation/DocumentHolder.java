package org.lorvenia.simulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Pairs a JDOM document with the file it is written back to, plus tables of reaction and species
 * holders keyed by ID (species holders also by name).
 */
public class DocumentHolder 
{
		   private File file;
		   private Document doc;

           private HashMap reactions;
           // Table of species by ID and by name
	       private HashMap species;

	public
	DocumentHolder(File file, Document doc)
	{
		this.file = file;
		this.doc = doc;

        // These are only initial capacities and set no limit.
        reactions = new HashMap(50);
		species = new HashMap(250);
	}

	public File
	getFile()
	{
		return file;
	}

	public Document
	getDocument()
	{
		return doc;
	}

	/** Returns false, after printing the error, when the file could not be written. */
	public boolean
	writeDocument()
	{
		XMLOutputter outp = new XMLOutputter();

		try
		{
			outp.setIndent("   "); 
			outp.setNewlines(true);
		
			// Each write opens the file afresh, replacing its previous contents.
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				outp.output(doc, fos);
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException ex)
		{
			System.err.println(ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	// Reactions
	public void
	addReaction(ReactionHolder reaction)
	{
		// A later holder with the same ID replaces the earlier one.
		reactions.put(reaction.getID(), reaction);
	}

	// Species
	public void
	addSpecies(SpeciesHolder species)
	{
		this.species.put(species.getID(), species);
	}

	// The editor's nodes carry the species name, so a species is also found by its name.
	public void
	addSpecies(String name, SpeciesHolder species)
	{
		this.species.put(name, species);
	}

	public ReactionHolder
	getReactionHolder(String id)
	{
		ReactionHolder reactionHolder = null;
		
		// An unknown ID gives null.
		Object o = reactions.get(id);
		if (o != null)
		{
			reactionHolder = (ReactionHolder) o;
		}
		
		return reactionHolder;
	}

	public SpeciesHolder
	getSpeciesHolder(String id)
	{
		SpeciesHolder speciesHolder = null;
		
		Object o = species.get(id);
		if (o != null)
		{
			speciesHolder = (SpeciesHolder) o;
		}
		
		return speciesHolder;

	}
}
