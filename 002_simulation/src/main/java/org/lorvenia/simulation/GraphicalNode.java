/*
 * Holds a node's rectangle (x, y, width, height), its center, an id, a name and a side-compound
 * flag. Equality and hashing use the id alone. Constructors default the size to 25 by 10 and
 * derive the center from the top-left corner. The setters and setBoundingBox change position and
 * size but leave the stored center unchanged.
 */
package org.lorvenia.simulation;

import java.awt.geom.Rectangle2D;

public class GraphicalNode 
{
	private double x, y, w, h ;
	private double centerX, centerY ;
	private String id, name ;
	private boolean isSideCompound = false ;
	public GraphicalNode( double x, double y )
	{
		w = 25 ;
		h = 10 ;
		this.x = x ;
		this.y = y ;
		// Example: x = 100 and w = 25 give centerX = 112.5.
		centerX = x + w / 2 ;
		centerY = y + h / 2 ;
		// Without a given id, one is generated with Utils.createID and the name stays empty.
		id = String.valueOf( Utils.createID() ) ;
		name = "" ;
	}
	public GraphicalNode( double x, double y, String id )
	{
		w = 25 ;
		h = 10 ;
		this.x = x ;
		this.y = y ;
		centerX = x + w / 2 ;
		centerY = y + h / 2 ;
		this.id = id ;
		// The id doubles as the name when no name is given.
		name = id ;
	}
	public GraphicalNode( double x, double y, double w, double h, String id )
	{
		// Delegates to take the id and name, then overrides the default size and recomputes the
		// center from it.
		this( x, y, id ) ;
		this.w = w ;
		this.h = h ;
		centerX = x + w / 2 ;
		centerY = y + h / 2 ;
	}
	public GraphicalNode( double x, double y, String id, String name )
	{
		w = 25 ;
		h = 10 ;
		this.x = x ;
		this.y = y ;
		centerX = x + w / 2 ;
		centerY = y + h / 2 ;
		this.id = id ;
		this.name = name ;
	}
	public GraphicalNode( double x, double y, double w, double h, String id, String name )
	{
		this( x, y, id, name ) ;
		this.w = w ;
		this.h = h ;
		centerX = x + w / 2 ;
		centerY = y + h / 2 ;
	}
	public String toString()
	{
		return	id + ":" + name + "  " + "x: " + x + "  " + "y: " + y + "  " + "w: " + w + "   " + "h: " + h ;
	}
	public double getX()
	{
		return x ;
	}
	public void setX( double x )
	{
		this.x = x ;
	}
	public double getCenterX()
	{
		return centerX ;
	}
	public double getCenterY()
	{
		return centerY ;
	}
	public void setY( double y )
	{
		this.y = y ;
	}
	public double getY()
	{
		return y ;
	}
	public double getWidth()
	{
		return w ;
	}
	public void setWidth( double w )
	{
		this.w = w ;
	}
	public double getHeight()
	{
		return h ;
	}
	public void setHeight( double h )
	{
		this.h = h ;
	}
	public Rectangle2D.Double getBoundingBox()
	{
		return new Rectangle2D.Double( x, y, w, h ) ;
	}
	public void setBoundingBox( Rectangle2D.Double box )
	{
		this.x = box.getX() ;
		this.y = box.getY() ;
		this.w = box.getWidth() ;
		this.h = box.getHeight() ;
	}
	public void setBoundingBox( double x, double y, double w, double h )
	{
		this.x = x ;
		this.y = y ;
		this.w = w ;
		this.h = h ;
	}
	public String getID()
	{
		return id ;
	}
	public String getName()
	{
		return name ;
	}
	public void setName( String name )
	{
		this.name = name ;
	}
	public void setSideCompoundFlag( boolean isSideCompound )
	{
		this.isSideCompound = isSideCompound ;
	}
	public boolean isSideCompoundP()
	{
		return isSideCompound ;
	}
	/**
	 * only ID is tested  
	 */
	public boolean equals( Object obj )
	{
		// Any object that is not a GraphicalNode, null included, is unequal.
		if ( !( obj instanceof GraphicalNode ) )
		return false ;
		return ( ( GraphicalNode ) obj ).getID().equals( this.getID() ) ;
	}
	public int hashCode()
	{
		// Hashes only the id, matching equals, so equal nodes share a hash; a null id hashes to 0.
		return id == null ? 0 : id.hashCode() ;
	}

}
