/*
 * Plain record of one alert: its profile, session and drink ids, a type constant and a drink
 * count.
 */
package ca.cyderel.business;

public class Alert 
{
	public static final int ALERT_SOBRIETY = 1;
	public static final int ALERT_WEEK_LIMIT = 2;
	public static final int ALERT_DAY_LIMIT = 3;
	public long profileid;
	public long sessionid;
	public long drinkid;
	public int  alertType;
	public int  nbDrink;
	
}
