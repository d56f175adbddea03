/*
 * Tests DrinkSession's blood-alcohol curve, its closing rule and its colour bands. A recording
 * listener captures each listener call in order, with its time and level. Paths and levels follow
 * the Widmark figures of WidmarkEquationTest: a 60 kg woman at 0.017 per hour.
 */
package ca.cyderel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DrinkSessionTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600 * 1000L;
	/** One beer for a 60 kg woman. */
	private static final float PEAK = 0.8f * 0.05f * 341f / (6 * 60f);

	@Test
	public void aDrinkBeforeEliminationContinuesThePathAndOneAfterStartsANewPath() {
		long now = System.currentTimeMillis();
		// The second beer comes one hour after the first, and the third comes four hours after the
		// second.
		long t1 = now - 10 * HOUR, t2 = now - 9 * HOUR, t3 = now - 5 * HOUR;
		DrinkSession s = new DrinkSession();
		Recorder r = new Recorder();
		s.setDrinkSession(Arrays.asList(beer(t1), beer(t2), beer(t3)), woman(), r);

		// Expected calls: clear; start a path at t1; the first beer projected to t2; the real
		// point at t2; a projected end at zero; a new path at t3 (still before now); the current
		// level; a projected point. The new path is expected because the level from the first two
		// beers is gone before t3.
		assertEquals(Arrays.asList("clear", "new", "add~", "add", "add~", "new", "now", "add~"), r.kinds);
		// 0.0379 + 0.0379 − 0.017 ≈ 0.0588.
		float atSecond = PEAK + PEAK - 0.017f; // what is left of the first beer, plus the second
		r.check(1, t1, PEAK);
		r.check(2, t2, PEAK - 0.017f); // the first beer's curve, 1 h later
		r.check(3, t2, atSecond);
		assertEquals(0f, r.bacs.get(4), 0f); // the closed path ends on the axis...
		// 0.0588 / 0.017 ≈ 3.46 h after t2, which is earlier than t3 at 4 h, so the third beer
		// cannot continue the path.
		long closing = t2 + (long) (atSecond / 0.017f * HOUR);
		// The five-minute tolerance allows for float rounding in the computed time.
		assertEquals(closing, r.times.get(4), 5 * 60000); // ...when the second beer is eliminated
		r.check(5, t3, PEAK);
		// The highest level of the session is at t2, above a single beer's peak.
		assertEquals(atSecond, s.maxConcentration, 1e-5);
		// lastConcentration is expected to hold the level at the last drink. The current level, 5
		// h after t3, is zero per the next test.
		assertEquals(PEAK, s.lastConcentration, 1e-5);
	}

	@Test
	public void currentLevelIsWhatRemainsAndNeverBelowZero() {
		long now = System.currentTimeMillis();
		Recorder oneHourAgo = new Recorder();
		new DrinkSession().setDrinkSession(Arrays.asList(beer(now - HOUR)), woman(), oneHourAgo);
		// 0.0379 − 0.017 ≈ 0.0209 after one hour.
		assertEquals(PEAK - 0.017f, oneHourAgo.current(), 1e-4);

		Recorder longAgo = new Recorder();
		new DrinkSession().setDrinkSession(Arrays.asList(beer(now - 5 * HOUR)), woman(), longAgo);
		// Five hours at 0.017 per hour removes 0.085, more than the 0.0379 peak, so the level is
		// held at zero rather than going negative.
		assertEquals(0f, longAgo.current(), 0f);
	}

	@Test
	public void closesNineHoursAfterTheLastDrink() {
		long now = System.currentTimeMillis();
		DrinkSession s = new DrinkSession();
		// With no last drink time, the session is not closed.
		assertFalse(s.isClosed()); // no drink yet
		// One minute short of nine hours keeps the session open; one minute past closes it.
		s.lastDrinkTime = new Date(now - 9 * HOUR + 60000);
		assertFalse(s.isClosed());
		s.lastDrinkTime = new Date(now - 9 * HOUR - 60000);
		assertTrue(s.isClosed());
	}

	@Test
	public void greenBelow005OrangeBelow008RedFrom008() {
		// Zero falls in no band, so an empty session shows no colour.
		assertBand(0f, "");
		assertBand(0.049f, "green");
		assertBand(0.05f, "orange");
		assertBand(0.079f, "orange");
		assertBand(0.08f, "red");
	}

	/**
	 * Joins the name of every band the session reports, so overlapping bands such as "greenorange"
	 * fail the assertion.
	 */
	private static void assertBand(float bac, String band) {
		DrinkSession s = new DrinkSession();
		s.lastConcentration = bac;
		String actual = (s.isGreen() ? "green" : "") + (s.isOrange() ? "orange" : "") + (s.isRed() ? "red" : "");
		assertEquals("at " + bac, band, actual);
	}

	private static Profile woman() {
		Profile p = new Profile();
		p.sex = Profile.WOMAN;
		p.weightKg = 60f;
		return p;
	}

	private static Drink beer(long time) {
		Drink d = new Drink();
		// The 0.05 strength and 341 ml match the figures in PEAK.
		d.setGlass(new Glass(8, "beer", 0, 0.05f, 341f));
		d.drinkTime = new Date(time);
		return d;
	}

	/** Records the listener calls; "~" marks a projected point, "now" the current level. */
	private static class Recorder implements DrinkSession.DrinkSessionListener {
		final List<String> kinds = new ArrayList<String>();
		final List<Long> times = new ArrayList<Long>();
		final List<Float> bacs = new ArrayList<Float>();

		private void record(String kind, Date time, float bac) {
			kinds.add(kind);
			// clearPath gives no time, so null is recorded.
			times.add(time == null ? null : time.getTime());
			bacs.add(bac);
		}

		void check(int i, long time, float bac) {
			assertEquals("time of call " + i, time, (long) times.get(i));
			assertEquals("bac of call " + i, bac, bacs.get(i), 1e-5);
		}

		float current() {
			// The level of the first "now" call.
			return bacs.get(kinds.indexOf("now"));
		}

		public void clearPath() {
			record("clear", null, 0f);
		}

		public void addConcentration(Date time, float bac, Drink drink, boolean projection) {
			record(projection ? "add~" : "add", time, bac);
		}

		public void addNewPath(Date time, float bac, Drink drink, boolean projection) {
			record(projection ? "new~" : "new", time, bac);
		}

		public void onCurrentConcentration(Date time, float bac) {
			record("now", time, bac);
		}

		/**
		 * No "badge" entry appears in the first test's expected sequence, so that session is
		 * expected to award no badge.
		 */
		public void onSessionBadge(Date time, float bac, int sessionBadge) {
			record("badge", time, bac);
		}
	}
}
