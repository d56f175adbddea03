/*
 * One recorded drink, tied to a session and a profile by id. Its time starts as the entity's
 * creation time, and it refers to its glass by id and, when set from an object, also by reference.
 */
package ca.cyderel.business;

import java.util.Date;

public class Drink  extends Entity
{	 
	public long 			profileid;
	public long				sessionid;
	public Date				drinkTime;
	public int 	dayLimitAlert = 0;
	public int 	weekLimitAlert = 0;	
	private long 	mGlassid;
	private Glass mGlass;
	
	public Drink() {
		super();
		drinkTime = this.createDt;
	}
	
	
	@Override
	public String getTitle(){
		return drinkTime + " session:" + sessionid + " glass:" + mGlassid;
	}
	
	public void setGlass(Glass aGlass){
		mGlassid = aGlass.id;
		mGlass = aGlass;
	}
	/**
	 * Changes only the id; getGlass still returns any Glass object set earlier, or null.
	 */
	public void setGlass(long aGlassid){
		mGlassid = aGlassid;
	}
	public long getGlassId(){
		return mGlassid;
	}
	
	public Glass getGlass(){
		return mGlass;
	}
		
}
