package ca.cyderel.business;

import java.util.Calendar;
import java.util.Date;

/**
 * This Bean encapsulate Date information for display drink session grid
 * 
 *
 */
public class SessionDrinkCalendar 
{
	public Date currentDate;
	public int year;
	public int month;
	public Date startDate;
	public Date endDate;
	public Date startCalendar;
	public Date endCalendar;
	
	/**
	 * Sets up the month bounds and the bounds of the week grid for the given month and year.
	 * @param aMonth
	 * @param aYear
	 */
	public void setPeriod(int aMonth, int aYear){
		// aMonth is a zero-based Calendar month, so main's 6 means July 2011. The grid runs from
		// Sunday to Saturday, because DAY_OF_WEEK is 1 on Sunday.
		Calendar cal = Calendar.getInstance();
		currentDate = cal.getTime();
		this.year=aYear;
		this.month=aMonth;
		// <-Start date
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		startDate = cal.getTime();
		// ->end Date
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		endDate = cal.getTime();
		// <-Start of the grid
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK)-1));// go back to the start of the week
		while(month==cal.get(Calendar.MONTH)){
			cal.add(Calendar.DAY_OF_MONTH, -7);//step back by whole weeks until before the month
		}
		startCalendar=cal.getTime();
		// -> end of calendar
		cal.add(Calendar.DAY_OF_MONTH, 7);
		while(month==cal.get(Calendar.MONTH)){
			cal.add(Calendar.DAY_OF_MONTH, 7);// step forward by whole weeks until after the month
		}
		cal.add(Calendar.DAY_OF_MONTH, -1);
		endCalendar=cal.getTime();
		
	}
	
	
	public static void main(String args[]){
		SessionDrinkCalendar c= new SessionDrinkCalendar();
		c.setPeriod(6, 2011);
		print(c);
	}
	
	public static void print(SessionDrinkCalendar calendarPos){
		System.out.println("month - year : "+calendarPos.month + " "+calendarPos.year);
		System.out.println("currentDay : "+ calendarPos.currentDate);
		System.out.println("startDate : "+ calendarPos.startDate);
		System.out.println("endDate : "+ calendarPos.endDate);
		System.out.println("startCalendarDate : "+ calendarPos.startCalendar);
		System.out.println("endCalendarDate : "+ calendarPos.endCalendar);
		Calendar cal=Calendar.getInstance();
		cal.setTime(calendarPos.startCalendar);
		int cpt=0;
		while(!cal.getTime().after(calendarPos.endCalendar)){
			System.out.println("week:"+cpt+" - "+cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH, 1);
			// The week counter moves on each time the walk reaches a Sunday.
			if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
				cpt++;
		}
	}
	

}
