/*
 * Static checks decide from the drink just taken and the profile's drinks whether an alert
 * applies, and return a filled DrinkAlert or null. The day check counts drinks on the same
 * calendar date. The week and sobriety checks first narrow the list with getWeekDrinks, then count
 * drinks or distinct days. An alert copies the profile id and the current drink's session and
 * time.
 */
package ca.cyderel.business;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DrinkAlert
{
	public static int WEEKLY_DRINK_EXCEEDED = 1;
	public static int DAYLY_DRINK_EXCEEDED = 2;
	public static int WEEKLY_NO_SOBRIETY = 3;
	public static int WEEKLY_MAN_MAX_DRINK = 14;
	public static int WEEKLY_WOMAN_MAX_DRINK = 10;
	/**
	 * Equals 604,800,000 ms. The int product stays under the int maximum, so it is exact before
	 * being widened to long.
	 */
	private static final long WEEK_IN_MILLIS = 7 * 24 * 3600 * 1000;
	
	public long profileid;
	public long sessionid;
	public Date drinkTime;
	public int  alertType;
	public int  nbDrinks;

	
	public static DrinkAlert createWeekDrinkExceedAlert(Drink drink, Profile profile, DrinkSession session, List<Drink> allDrinks)
	{
		List<Drink> userDrinks = getWeekDrinks(drink.drinkTime, allDrinks);
		DrinkAlert alert = null;
		// The thresholds are more than 14 drinks in the window for a man, or more than 10 for a
		// woman.
		if((profile.isMan() && userDrinks.size() > WEEKLY_MAN_MAX_DRINK) ||
		   profile.isWoman() && userDrinks.size() > WEEKLY_WOMAN_MAX_DRINK)
		{
			alert = new DrinkAlert();
			alert.alertType = WEEKLY_DRINK_EXCEEDED;
			alert.profileid = profile.id;
			alert.sessionid = drink.sessionid;
			alert.drinkTime = drink.drinkTime;
			// weekly alert is disabled
			alert = null;
		}
		
		return alert;
	}
	
	public static DrinkAlert createDayDrinkExceedAlert(Drink currentDrink, Profile profile, List<Drink> allDrinks)
	{
		List<Drink> userDrinks = new ArrayList<Drink>();
		// Matches on the calendar day: the same day of month, month and year as the current drink.
		int dayOfMonth = currentDrink.drinkTime.getDate();
		for(Drink d : allDrinks)
		{
			if(d.drinkTime.getDate() == dayOfMonth && d.drinkTime.getMonth() == currentDrink.drinkTime.getMonth()
					&& d.drinkTime.getYear() == currentDrink.drinkTime.getYear())
				userDrinks.add(d);
		}
		DrinkAlert alert = null;
		// Four or more drinks that day trigger the alert; the current drink counts only if it is
		// in allDrinks.
		if(userDrinks.size() >= 4)
		{
			alert = new DrinkAlert();
			alert.alertType = DAYLY_DRINK_EXCEEDED;
			alert.profileid = profile.id;
			alert.sessionid = currentDrink.sessionid;
			alert.drinkTime = currentDrink.drinkTime;
			
		}
		return alert;
		
	}

	public static DrinkAlert createWeekSobrietyAlert(Drink currentDrink, Profile profile, List<Drink> allDrinks)
	{
		DrinkAlert alert = null;
		List<Drink> userDrinks = getWeekDrinks(currentDrink.drinkTime, allDrinks);
		
		HashMap<Integer, Drink> dailyDrinks = new HashMap<Integer, Drink>();
		
		for(Drink d : userDrinks)
		{
			// Keyed by day of month, so several drinks on one day collapse into one entry. Seven
			// distinct days are needed.
			dailyDrinks.put(d.drinkTime.getDate(), d);
		}
		
		if(dailyDrinks.size() >= 7)
		{
			alert = new DrinkAlert();
			alert.alertType = WEEKLY_NO_SOBRIETY;
			alert.profileid = profile.id;
			alert.sessionid = currentDrink.sessionid;
			alert.drinkTime = currentDrink.drinkTime;
		}
		return alert;
	}

	public static List<Drink> getWeekDrinks(Date drinkTime, List<Drink> allDrinks)
	{
		List<Drink> userDrinks = new ArrayList<Drink>();
		
		long dayTime = drinkTime.getTime();
		for(Drink d : allDrinks)
		{
			// Keeps drinks less than a week before drinkTime: a drink 6 days 23 hours earlier is
			// kept, one exactly 7 days earlier is not. Drinks later than drinkTime give a negative
			// difference and are kept too.
			if(dayTime - d.drinkTime.getTime() < WEEK_IN_MILLIS)
			{
				userDrinks.add(d);
			}
		}
		
		return userDrinks;
	}
}
