/*
 * Runs the main methods of DrinkListDataSource and SessionDrinkCalendar with System.out captured,
 * and checks the lines they print. The run helper swaps standard output for an in-memory UTF-8
 * stream, restores it afterwards, and splits the output into lines.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ca.cyderel.business.SessionDrinkCalendar;
import ca.cyderel.business.WidmarkEquation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Job J19: the command-line mains. */
public class CommandLineMainsTest {

	@Test
	public void drinkListPrintsAHeaderAndOneCsvRowPerDrink() throws Exception {
		String[] lines = run(() -> DrinkListDataSource.main(new String[0]));
		// Leading and trailing commas make cells[0] empty, so the name is cells[1].
		assertEquals(",name,%alcool,volume,%BAC,DrinkTime,Elimination,", lines[0]);
		// The trailing space in "beer " is part of the printed name.
		String[] names = { "beer ", "strong_beer", "cider", "red_wine", "white_wine", "spirit", "shooter", "portwine", "cocktail" };
		// One header line plus nine drink rows.
		assertEquals(1 + names.length, lines.length);
		for (int i = 0; i < names.length; i++) {
			String[] cells = lines[i + 1].split(",");
			assertEquals(lines[i + 1], names[i], cells[1]);
			// the BAC column: that drink for the default profile, a 75 kg man, at drink time
			float expected = WidmarkEquation.getMaleBloodAlcoholConcentration(0f, Float.parseFloat(cells[2]),
					Float.parseFloat(cells[3]), 75f, 0f);
			// The printed BAC must match the Widmark value within 1e-6.
			assertEquals(lines[i + 1], expected, Float.parseFloat(cells[4]), 1e-6);
		}
	}

	@Test
	public void calendarPrintsTheJuly2011GridFromSundayToSaturday() throws Exception {
		String[] lines = run(() -> SessionDrinkCalendar.main(new String[0]));
		// The month prints as 6, the zero-based month number that Calendar uses for July.
		assertEquals("month - year : 6 2011", lines[0]);
		// Only the start of each date is checked; the time zone follows it.
		assertTrue(lines[2], lines[2].startsWith("startDate : Fri Jul 01 00:00:00 "));
		assertTrue(lines[3], lines[3].startsWith("endDate : Sun Jul 31 00:00:00 "));
		assertTrue(lines[4], lines[4].startsWith("startCalendarDate : Sun Jun 26 00:00:00 "));
		assertTrue(lines[5], lines[5].startsWith("endCalendarDate : Sat Aug 06 00:00:00 "));
		// Six header lines, then 6 weeks × 7 days = 42 days from Sunday June 26 to Saturday August
		// 6.
		assertEquals(6 + 42, lines.length);
		for (int day = 0; day < 42; day++) {
			// day / 7 gives the week: day 13 is in week 1 and day 41 in week 5.
			assertTrue(lines[6 + day], lines[6 + day].startsWith("week:" + day / 7 + " - "));
		}
		assertTrue(lines[6].contains("Sun Jun 26"));
		assertTrue(lines[6 + 41].contains("Sat Aug 06"));
	}

	private interface Main {
		void run() throws Exception;
	}

	private static String[] run(Main main) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush with UTF-8 matches the decoding below.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			// Restored in finally so that a failing main does not leave System.out redirected.
			System.setOut(saved);
		}
		// The optional \r also splits Windows line ends.
		return out.toString("UTF-8").split("\\r?\\n");
	}
}
