/*
 * Checks that the daily alert counts only drinks whose date falls on the same calendar day as the
 * new drink, ignoring drinks on the same day number in other months or years. A man reaches his
 * day limit at 4 drinks.
 */
package ca.cyderel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DrinkAlertTest {

	@Test
	public void theDayAlertCountsOnlyDrinksOfTheSameCalendarDay() {
		Profile man = new Profile();
		man.sex = Profile.MAN;
		List<Drink> history = new ArrayList<Drink>();
		Drink today = drink(2024, Calendar.MARCH, 3);
		history.add(today);
		history.add(drink(2024, Calendar.FEBRUARY, 3));
		history.add(drink(2024, Calendar.JANUARY, 3));
		history.add(drink(2023, Calendar.MARCH, 3));
		// Only one of the four drinks is on 3 March 2024, so the man stays under his day limit and
		// no alert is made.
		assertNull(DrinkAlert.createDayDrinkExceedAlert(today, man, history));

		for (int i = 0; i < 3; i++) {
			history.add(drink(2024, Calendar.MARCH, 3));
		}
		// Three more drinks on the same day make four, which is the man's day limit in
		// ProfileTest.
		assertEquals(DrinkAlert.DAYLY_DRINK_EXCEEDED, DrinkAlert.createDayDrinkExceedAlert(today, man, history).alertType);
	}

	private static Drink drink(int year, int month, int day) {
		Drink d = new Drink();
		// Every drink is at 20:00, so the drinks differ only by date.
		d.drinkTime = new GregorianCalendar(year, month, day, 20, 0).getTime();
		return d;
	}
}
