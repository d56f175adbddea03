package ca.cyderel.business;

import java.util.Date;

public abstract class Entity 
{
	public long id = 0;
	public Date createDt = new Date();
	/**
	 * Starts as the same Date object as createDt.
	 */
	public Date updateDt = this.createDt;
	
	public boolean isNew(){
		// An id of 0 marks an entity that has not been given an id yet.
		return (this.id==0)?true:false;
	}
	
	/**
	 * The id is the current time in milliseconds. Two calls in the same millisecond yield the same
	 * id.
	 */
	public long setid(){
		this.id = new Date().getTime();
		return this.id;
	}
	
	public long getId(){
		return this.id;
	}

	public String getCode(){
		return null;
	}
	
	@Override
	public int hashCode() 
	{
		// Built from the class and id, as equals is. The hash changes when id changes, so do not
		// change it while the entity is held in hashed collections.
		return (getClass().getSimpleName() + id).hashCode();
	}
	
	@Override 
	public String toString()
	{
		return getClass().getSimpleName() + id + ":" + getTitle();
	}
	
	public abstract String getTitle();
	
	@Override
	public boolean equals(Object b) 
	{
		// Equal by class and id only. Any two entities of one class with id 0 are equal.
		return b == this  ||
		       (b != null && 
		       getClass() == b.getClass() && 
		       ((Entity)b).id == id);
	}
}
