/*
 * Represents one profile's drinking session. It collects drinks, tracks the earliest and latest
 * drink times, and turns the drinks into a blood alcohol curve reported through a
 * DrinkSessionListener. setDrinkSession adds drinks and then walks them in list order. Each drink
 * gets a BloodAlcoholConcentration whose starting level carries over from the previous drink while
 * that drink's alcohol is not yet eliminated. The listener first gets a cleared path, then graph
 * points and the current bac. The walk sets lastConcentration and maxConcentration, which the
 * colour checks read.
 */
package ca.cyderel.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DrinkSession 
extends Entity
{
	/**
	 * Colour bands on lastConcentration: green is above 0 and below 0.05, orange is from 0.05 up
	 * to 0.08, and red is 0.08 and up.
	 */
	public static final float GREEN_LIMIT = 0.05f;
	public static final float ORANGE_LIMIT = 0.08f;
	public static final int LAST_THREE_DRINK_IN_GREEN= 1;
	public static final int LAST_THREE_DRINK_IN_YELLOW= 2;
	public static final int LAST_THREE_DRINK_IN_RED= 3;
	public static final int SESSION_BADGE_GREEN= 1;
	public static final int SESSION_BADGE_ORANGE= 2;
	public static final int SESSION_BADGE_RED= 3;
	
	public static final int MAX_FUTURE_HOURS = 6;
	public static final int MAX_PAST_HOURS = 3;
	
	/**
	 * 9 hours, or 32,400,000 ms, after the last drink, isClosed reports the session closed.
	 */
	public static final int SESSION_LIMIT_IN_MILLIS = 1000 * 60 * 60 * 9;
	
	public float 	lastConcentration;
	public float 	maxConcentration;
	public int 		badgeSession;
	public int 		badgeProfile;
	public int 		taxiAlert;
	public int      sobrietyAlert;
	public int 		dayLimitAlert;
	public int 		weekLimitAlert;
	public long 	profileid;
	
	public Profile 	profile;
	public List<Drink> drinks = new ArrayList<Drink>();
	public Date 	firstDrinkTime;
	public Date    	lastDrinkTime;
	
	public interface DrinkSessionListener
	{
		void clearPath();
		void addConcentration(Date time, float bac, Drink drink, boolean projection);
		void addNewPath(Date time, float bac, Drink drink, boolean projection);
		void onCurrentConcentration(Date time, float bac);
		void onSessionBadge(Date time, float bac, int sessionBadge);
	}
	
	public void setGreenBadge(){
		this.badgeSession = DrinkSession.SESSION_BADGE_GREEN;
	}
	
	public void setOrangeBadge(){
		this.badgeSession = DrinkSession.SESSION_BADGE_ORANGE;
	}
	
	public void setRedBadge(){
		this.badgeSession = DrinkSession.SESSION_BADGE_RED;
	}

	public boolean isGreen(){
		// Exactly 0 is excluded, so a session with no concentration is neither green, orange nor
		// red.
		return 0.00f < this.lastConcentration && this.lastConcentration < GREEN_LIMIT;
	}
	
	public boolean isOrange(){
		return this.lastConcentration >= GREEN_LIMIT && this.lastConcentration < ORANGE_LIMIT;
	}
	
	public boolean isRed(){
		return this.lastConcentration >= ORANGE_LIMIT;
	}
	
	public boolean hasBadgeSession(){
		return this.badgeSession != 0;
	}
	
	public boolean hasSobrietyAlert(){
		return this.sobrietyAlert != 0;
	}
	
	public boolean hasWeekLimitAlert(){
		return this.weekLimitAlert != 0;
	}
	
	public boolean hasDayLimitAlert(){
		return this.dayLimitAlert != 0;

	}
	
	public void resetDrinkTime(){
		this.firstDrinkTime = null;
		this.lastDrinkTime = null;
	}
	
	public void add(Drink aDrink){
		// firstDrinkTime keeps the earliest drink time seen and lastDrinkTime the latest, whatever
		// order drinks arrive in.
		if(this.firstDrinkTime == null || aDrink.drinkTime.before(this.firstDrinkTime)){
			this.firstDrinkTime = aDrink.drinkTime;
		}
		if(this.lastDrinkTime == null || aDrink.drinkTime.after(this.lastDrinkTime)){
			this.lastDrinkTime = aDrink.drinkTime;
		}
		// The drink takes this session's id and profileid as they are now; later changes to either
		// are not copied to drinks already added.
		aDrink.sessionid = this.id;
		this.drinks.add(aDrink);
		aDrink.profileid = this.profileid;
	}

	public void setDrinkSession(Collection<Drink> aDrinks, Profile prof, DrinkSessionListener drinkSessionListener){
		
		// With no drinks, applySession still runs and reports a current bac of 0.
		if(aDrinks.size() == 0){
			this.lastConcentration = 0;
		} 
		for(Drink drink : aDrinks){
			add(drink);
		}
		
		applySession(prof, drinkSessionListener);		
	}

	private void applySession(Profile prof, 
			DrinkSessionListener drinkSessionListener) 
	{ 
		maxConcentration = 0f;
		BloodAlcoholConcentration previousPoint = null;
		BloodAlcoholConcentration recentPoint = null;
		Date now = new Date();
		
		drinkSessionListener.clearPath();
	
		// Each drink's carried-over level comes from the drink before it in the list, not
		// necessarily the one before it in time.
		for(Drink drink : this.drinks){
			BloodAlcoholConcentration currentPoint = new BloodAlcoholConcentration();
			currentPoint.drink = drink;
			
			// Ends as the last drink in list order that was taken before now; its curve gives the
			// current bac below.
			if(currentPoint.drink.drinkTime.before(now))
			{
				recentPoint = currentPoint;
			}
						
			boolean newPath = true;
			if( previousPoint != null ){
				// first is starting time and max of bac
				// later starting time only, except in case of reset
				// end with elimination time and bac at zero
				
				if( previousPoint.eliminationTime.after(currentPoint.drink.drinkTime) ){
					// calculate concentration
					BloodAlcoholConcentration abscissaPoint = new BloodAlcoholConcentration();
					// Evaluates the previous drink's curve at the current drink's time; that value
					// becomes this drink's starting bac.
					abscissaPoint.drink = previousPoint.drink;
					abscissaPoint.initialBac = previousPoint.initialBac;
					abscissaPoint.calculateConcentration(prof, currentPoint.drink.drinkTime);
					
					// continuation of blood alcohol
					currentPoint.initialBac = abscissaPoint.bac;
					
					// more than 5 minutes between the two points
					if(Math.abs(previousPoint.drink.drinkTime.getTime() - abscissaPoint.bacTime.getTime()) > 5 * 60 * 1000L)
					{
						// draw projected graph
						drinkSessionListener.addConcentration(abscissaPoint.bacTime,abscissaPoint.bac,abscissaPoint.drink, true);
					}
					// The projected point above is drawn only when the two drinks are more than 5
					// minutes apart: 10 minutes draws it, 3 does not. Either way, the current
					// point continues this path.
					newPath = false;
				} else {
					// project the elimination time
					BloodAlcoholConcentration endingPoint = new BloodAlcoholConcentration();
					endingPoint.drink = previousPoint.drink;
					endingPoint.initialBac = previousPoint.initialBac;
					// bac at elimination time is like 0.00 or lower
					endingPoint.calculateConcentration(prof, previousPoint.eliminationTime);
					// The previous drink's alcohol was gone before this drink, so its path is
					// closed at its elimination time with bac forced to 0, and the current point
					// starts a new path.
					endingPoint.bac = 0.00f;
					
					drinkSessionListener.addConcentration(endingPoint.bacTime,endingPoint.bac,endingPoint.drink, true);
					newPath = true;
				}
			}
			// calculate concentration at drinking time
			currentPoint.calculateConcentration(prof, null);
			
			// find max concentration
			if (this.maxConcentration < currentPoint.bac )
				this.maxConcentration = currentPoint.bac;
			
			// set last drink concentration;
			this.lastConcentration = currentPoint.bac;
			
			// draw graph
			if(newPath){
				drinkSessionListener.addNewPath(currentPoint.bacTime,currentPoint.bac,currentPoint.drink, false);
			} else {
				drinkSessionListener.addConcentration(currentPoint.bacTime,currentPoint.bac,currentPoint.drink, false);
			}
			
			previousPoint = currentPoint;
		}
		
		// report the concentration at the current time,
		// never below 0.00
		if(recentPoint != null)
		{
			// Evaluates the recent drink's curve at now; for a drink at 21:00 checked at 23:00,
			// that is its level two hours on.
			BloodAlcoholConcentration currentTimePoint = new BloodAlcoholConcentration();
			currentTimePoint.drink = recentPoint.drink;
			currentTimePoint.initialBac = recentPoint.initialBac;
			currentTimePoint.calculateConcentration(prof, now);
			drinkSessionListener.onCurrentConcentration(now, (currentTimePoint.bac > 0? currentTimePoint.bac: 0f));
		}
		else {
			// no drink before now: bac is at zero
			drinkSessionListener.onCurrentConcentration(now, 0f);
		}
		// draw last point graph
		if( previousPoint != null){
			
			// Ends the graph at the last drink's elimination point. Unlike the gap case above, bac
			// here keeps its calculated value instead of being set to 0.
			BloodAlcoholConcentration endingPoint = new BloodAlcoholConcentration();
			endingPoint.drink = previousPoint.drink;
			endingPoint.initialBac = previousPoint.initialBac;
			// bac at elimination time is 0.00 or low;
			endingPoint.calculateConcentration(prof, previousPoint.eliminationTime);
			
			drinkSessionListener.addConcentration(endingPoint.bacTime,endingPoint.bac,endingPoint.drink, true);
		
		}
		
	}
	
	@Override
	public String getTitle() {
		return "id:" + this.id + " profileid:" + this.profileid;
	}
	
	public boolean isClosed(){
		// A session without drinks is never closed. Otherwise it closes 9 hours after the last
		// drink: a last drink at 20:00 means closed after 05:00 the next day.
		return (this.lastDrinkTime==null) ? false : (this.lastDrinkTime.getTime() + DrinkSession.SESSION_LIMIT_IN_MILLIS) < (new Date().getTime());
	}
	
	public String toString(){
		return (this.firstDrinkTime == null || this.lastDrinkTime == null)? " @id:" + this.id : " @id:" + this.id + "\tprofileid:" + this.profileid + "\t" + this.firstDrinkTime.toLocaleString() + "\t" +  this.lastDrinkTime.toLocaleString() + "\t" + this.lastConcentration + "\t" + this.isClosed() + "\tBadgeSession:" +  this.badgeSession + "\tBadgeProfile:" +  this.badgeProfile + "\tTAXI:" + this.taxiAlert;
	}
	
	public boolean alertTaxi(){
		boolean doAlert= false;
		// Returns true only on the first call; taxiAlert is then 1 and later calls return false.
		if(this.taxiAlert != 1){
			doAlert = true;
			this.taxiAlert = 1;
		}
		return doAlert;
	}
	
	/**
	 * One point on the curve for one drink. bacTime and bac are the evaluated point, initialBac is
	 * the level carried in from the previous drink, and eliminationTime is when this drink's curve
	 * ends.
	 */
	public class BloodAlcoholConcentration{
		public Date bacTime;
		public Date eliminationTime = null;
		public float initialBac = 0.00f;
		public float bac = 0.00f; // ratio
		public Drink drink = null;
		
		public void calculateConcentration(Profile profile, Date projectedDate){
			// With projectedDate null, the hours stay 0 and bac is the level right at drinkTime.
			// Otherwise the hours are the elapsed time, so 90 minutes later gives 1.5. The drink's
			// glass must be set, because its alcohol percentage and volume feed the equations.
			float timeSinceLastDrinkInHours=0f;
			
			
			// If projected date is not null, 
			// we are calculating concentration 
			// at a projectedDate instead of at drink time
					
			if(projectedDate != null){
				// calculate calculateConcentration
				// base on projected date
				timeSinceLastDrinkInHours = (projectedDate.getTime() - drink.drinkTime.getTime())/(3600*1000f);
				bacTime = projectedDate;
			} else {
				bacTime = drink.drinkTime;
			}
			
			// Any profile that is not a man uses the female equations. The hours variable is then
			// reused for the elimination hours, which do not depend on projectedDate. For example,
			// 2.5 hours puts eliminationTime 9,000,000 ms after drinkTime.
			if(profile.isMan()){
				// calculate calculateConcentration
				bac = WidmarkEquation.getMaleBloodAlcoholConcentration(initialBac, this.drink.getGlass().alcoholPercentage, this.drink.getGlass().volumeMl, profile.weightKg, timeSinceLastDrinkInHours);
				// calculate eliminationTime
				timeSinceLastDrinkInHours = WidmarkEquation.getMaleBloodAlcoholEliminationTime(initialBac, this.drink.getGlass().alcoholPercentage, this.drink.getGlass().volumeMl, profile.weightKg);
			} else {
				// calculate calculateConcentration
				bac = WidmarkEquation.getFemaleBloodAlcoholConcentration(initialBac, this.drink.getGlass().alcoholPercentage, this.drink.getGlass().volumeMl, profile.weightKg, timeSinceLastDrinkInHours);
				
				// calculate eliminationTime
				timeSinceLastDrinkInHours = WidmarkEquation.getFemaleBloodAlcoholEliminationTime(initialBac, this.drink.getGlass().alcoholPercentage, this.drink.getGlass().volumeMl, profile.weightKg);
			}
			
			// need eliminationTime in order to display a drinking path
			this.eliminationTime = new Date(this.drink.drinkTime.getTime() + new Float(1000*60*60*timeSinceLastDrinkInHours).longValue());
		}
		
		@Override
		public String toString(){
			return "," + this.drink.getGlass().glassName + "," + this.drink.getGlass().alcoholPercentage
					+ "," + this.drink.getGlass().volumeMl + "," + this.bac + "," + this.drink.drinkTime + "," + this.eliminationTime + ",";
		}
	}
}
