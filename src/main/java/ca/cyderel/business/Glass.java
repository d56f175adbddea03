/*
 * A kind of drink with a name, picture resource, alcohol percentage and volume in ml; the full
 * constructor sets the id directly.
 */
package ca.cyderel.business;

public class Glass 
extends Entity
{
	public int pictureResource;
	public float alcoholPercentage;
	public float volumeMl;
	public String glassName;
	

	
	@Override
	public String getTitle()
	{
		return "drink res:" + glassName ;
	}
	
	public Glass()
	{}
	
	public Glass(long glassid, String glassName, int pictResource, float percentageAlcohol, float vol){
		this.id=glassid;
		this.glassName = glassName;
		this.alcoholPercentage = percentageAlcohol;
		this.volumeMl = vol;
		this.pictureResource = pictResource;
	}
	
}
