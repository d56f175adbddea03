/*
 * Checks that CalculatorActivity.formatConcentration shows five characters, with the default
 * locale set to US for each test and restored after it.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class FormatConcentrationTest {

	private Locale saved;

	@Before
	public void useUsLocale() {
		saved = Locale.getDefault();
		// The US locale makes the decimal separator a point.
		Locale.setDefault(Locale.US);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	@Test
	public void showsFiveCharacters() {
		assertEquals("0.050", CalculatorActivity.formatConcentration(0.05f));
		assertEquals("0.123", CalculatorActivity.formatConcentration(0.1234f));
		// The decimals shrink as the integer part grows: 0.1234 gives "0.123" but 12.5 gives
		// "12.50".
		assertEquals("12.50", CalculatorActivity.formatConcentration(12.5f));
	}
}
