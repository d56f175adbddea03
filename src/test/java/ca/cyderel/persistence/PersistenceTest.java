/*
 * Robolectric tests of the SQLite persistence. Before each test, the database instance is fetched
 * and the profile, session and drink managers are registered with it and create their tables;
 * after each test, it is closed. Saving and then reopening must keep every field, including
 * millisecond dates, exact floats, negative badges and null dates. Drink queries are expected to
 * filter by profile and time window and to come back sorted by drink time. Starting sessions are
 * selected over a start-inclusive, end-exclusive range. Deletes are scoped by a where clause, a
 * failed insert throws and leaves the entity new, and empty id lists give valid SQL.
 */
package ca.cyderel.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Entity;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	/**
	 * One hour and one day in milliseconds.
	 */
	private static final long HOUR = 3600 * 1000L;
	private static final long DAY = 24 * HOUR;

	/**
	 * Set by open() before each test, and again when a test reopens the database.
	 */
	private DbManager db;
	/**
	 * The managers outlive a reopen, so open() registers them again with the fresh instance.
	 */
	private final ProfileManager profiles = new ProfileManager();
	private final DrinkSessionManager sessions = new DrinkSessionManager();
	private final DrinkManager drinks = new DrinkManager();

	@Before
	public void open() {
		db = CyderelDb.getInstance(RuntimeEnvironment.getApplication());
		// Each manager is registered with the database before its table is created.
		for (DbEntityManager<?> m : new DbEntityManager<?>[] { profiles, sessions, drinks }) {
			m.register(db);
			m.createTable();
		}
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void profileSessionsAndDrinksKeepEveryFieldAfterReopening() throws Exception {
		profile(); // a first profile, so that profile and session ids differ
		Profile p = new Profile();
		// A non-ASCII name checks that text round-trips unchanged.
		p.profileName = "Zoé";
		p.sex = Profile.WOMAN;
		p.weightKg = 61.5f;
		p.weightunit = Profile.WEIGHT_UNIT_LBS;
		p.nbSessions = 26;
		p.pictProfile = "content://contacts/7";
		p.profileBadge = 25;
		// A validated (negative) session badge must be stored as it is.
		p.setSessionBadgeValue(-3);
		profiles.save(p);

		DrinkSession s = new DrinkSession();
		s.profileid = p.id;
		// Millisecond parts check that dates keep full precision.
		s.firstDrinkTime = new Date(1300000000123L);
		s.lastDrinkTime = new Date(1300007200456L);
		// Compared with zero tolerance, so floats must come back exactly.
		s.lastConcentration = 0.0588f;
		s.maxConcentration = 0.0912f;
		s.badgeSession = 3;
		s.badgeProfile = 5;
		s.taxiAlert = 1;
		s.sobrietyAlert = 2;
		s.dayLimitAlert = 4;
		s.weekLimitAlert = 6;
		sessions.save(s);
		// A session with no drink times checks that null dates stay null.
		DrinkSession empty = new DrinkSession();
		empty.profileid = p.id;
		sessions.save(empty);

		Drink d = drink(p.id, s.id, 1300003600789L);
		// The glass is stored by id and read back with getGlassId.
		d.setGlass(8);
		d.dayLimitAlert = 3;
		d.weekLimitAlert = 7;
		drinks.save(d);

		// Closing and reopening makes every read below come from the database.
		close();
		open();

		Profile p2 = profiles.get(p.id);
		assertEquals("Zoé", p2.profileName);
		assertEquals(Profile.WOMAN, p2.sex);
		assertEquals(61.5f, p2.weightKg, 0f);
		assertEquals(Profile.WEIGHT_UNIT_LBS, p2.weightunit);
		assertEquals(26, p2.nbSessions);
		assertEquals("content://contacts/7", p2.pictProfile);
		assertEquals(25, p2.profileBadge);
		assertEquals(-3, p2.getSessionBadgeValue());

		DrinkSession s2 = sessions.get(s.id);
		assertEquals(p.id, s2.profileid);
		assertEquals(1300000000123L, s2.firstDrinkTime.getTime());
		assertEquals(1300007200456L, s2.lastDrinkTime.getTime());
		assertEquals(0.0588f, s2.lastConcentration, 0f);
		assertEquals(0.0912f, s2.maxConcentration, 0f);
		assertEquals(3, s2.badgeSession);
		assertEquals(5, s2.badgeProfile);
		assertEquals(1, s2.taxiAlert);
		assertEquals(2, s2.sobrietyAlert);
		assertEquals(4, s2.dayLimitAlert);
		assertEquals(6, s2.weekLimitAlert);
		DrinkSession empty2 = sessions.get(empty.id);
		assertNull(empty2.firstDrinkTime);
		assertNull(empty2.lastDrinkTime);

		List<Drink> read = drinks.getSessionDrinks(s.id);
		assertEquals(1, read.size());
		Drink d2 = read.get(0);
		assertEquals(d.id, d2.id);
		assertEquals(p.id, d2.profileid);
		assertEquals(s.id, d2.sessionid);
		assertEquals(1300003600789L, d2.drinkTime.getTime());
		assertEquals(8, d2.getGlassId());
		assertEquals(3, d2.dayLimitAlert);
		assertEquals(7, d2.weekLimitAlert);
	}

	@Test
	public void previousSessionIsOnlyTheProfilesOwnWithinNineHours() throws Exception {
		long now = System.currentTimeMillis();
		// The window is the session limit itself, nine hours per the test name.
		long nineHours = DrinkSession.SESSION_LIMIT_IN_MILLIS;
		Profile a = profile();
		Profile b = profile();
		Profile c = profile();
		DrinkSession recent = session(a.id, now - nineHours + 60000); // 8h59 ago
		// The newest session belongs to profile b, so it must not be returned for a.
		session(b.id, now - HOUR); // newer, but another profile's
		// Just outside the window, so c has no previous session.
		session(c.id, now - nineHours - 60000); // 9h01 ago

		assertEquals(recent.id, sessions.getPreviousProfileSession(a.id, nineHours).id);
		assertNull(sessions.getPreviousProfileSession(c.id, nineHours));
	}

	@Test
	public void lastDayAndLastWeekWindowsCountFromNowAndIncludeDrinksAhead() throws Exception {
		long now = System.currentTimeMillis();
		Profile p = profile();
		Profile other = profile();
		// Expected in the last day: 23 h ago and 2 h ahead, which gives 2. Expected in the last
		// week: everything except the drink 8 days ago, which gives 4. So each window has only a
		// lower bound and includes drinks ahead of now.
		long[] times = { now - 23 * HOUR, now - 25 * HOUR, now - 6 * DAY, now - 8 * DAY, now + 2 * HOUR };
		for (long t : times) {
			drinks.save(drink(p.id, 1, t));
		}
		// Another profile's drink inside the day window must not be counted.
		drinks.save(drink(other.id, 2, now - HOUR));

		assertEquals(2, drinks.countLastDayDrinks(p.id));
		assertEquals(4, drinks.countLastWeekDrinks(p.id));
		HashSet<Long> week = new HashSet<Long>();
		for (Drink d : drinks.getLastWeekDrinks(p.id)) {
			week.add(d.drinkTime.getTime());
		}
		assertEquals(new HashSet<Long>(Arrays.asList(times[0], times[1], times[2], times[4])), week);
	}

	@Test
	public void sessionDrinksComeInDrinkTimeOrder() throws Exception {
		long t = 1300000000000L;
		// Saved out of time order, so the sorted result comes from the query.
		for (long offset : new long[] { 2 * HOUR, 0, 3 * HOUR, HOUR }) {
			drinks.save(drink(1, 5, t + offset));
		}
		// A drink of another session falls between the others in time and must be left out.
		drinks.save(drink(1, 6, t + 30 * 60000));

		List<Long> times = new ArrayList<Long>();
		for (Drink d : drinks.getSessionDrinks(5)) {
			times.add(d.drinkTime.getTime());
		}
		assertEquals(Arrays.asList(t, t + HOUR, t + 2 * HOUR, t + 3 * HOUR), times);
	}

	@Test
	public void startingSessionsHaveTheirFirstDrinkFromStartIncludedToEndExcluded() throws Exception {
		long start = 1300000000000L;
		long end = start + DAY;
		// start − 1 and end are excluded, start and end − 1 are included, and a session with no
		// first drink is excluded.
		session(1, start - 1);
		DrinkSession atStart = session(1, start);
		DrinkSession beforeEnd = session(1, end - 1);
		session(1, end);
		sessions.save(new DrinkSession()); // no drink yet

		List<Long> ids = new ArrayList<Long>();
		// The third argument is passed as the SQL order clause.
		for (DrinkSession s : sessions.getAllStartingSession(new Date(start), new Date(end), "_id asc")) {
			ids.add(s.id);
		}
		assertEquals(Arrays.asList(atStart.id, beforeEnd.id), ids);
	}

	@Test
	public void deletingAProfilesDrinksAndSessionsKeepsTheOtherProfiles() throws Exception {
		Profile gone = profile();
		Profile kept = profile();
		for (Profile p : new Profile[] { gone, kept }) {
			DrinkSession s = session(p.id, 1300000000000L);
			drinks.save(drink(p.id, s.id, 1300000000000L));
			drinks.save(drink(p.id, s.id, 1300000600000L));
		}

		// Drinks, then sessions, then the profile are deleted, each by a raw where clause.
		drinks.delete("profileid=" + gone.id);
		sessions.delete("profileid=" + gone.id);
		profiles.delete(gone.id);

		assertEquals(0, drinks.count("profileid=" + gone.id));
		assertEquals(0, sessions.count("profileid=" + gone.id));
		assertNull(profiles.get(gone.id));
		assertEquals(2, drinks.count("profileid=" + kept.id));
		assertEquals(1, sessions.count("profileid=" + kept.id));
		// The kept profile is expected first in getAll().
		assertEquals(kept.id, profiles.getAll().get(0).id);
	}

	@Test
	public void aFailedInsertIsReportedAndTheEntityStaysNew() {
		// db.db is the raw SQLiteDatabase. Dropping the table makes the next insert fail.
		db.db.execSQL("DROP TABLE " + sessions.getTableName());
		DrinkSession s = new DrinkSession();
		try {
			sessions.save(s);
			fail();
		} catch (SQLException expected) {
			// save throws SQLException and assigns no id, so the entity still reports new.
			assertTrue(s.isNew());
		}
	}

	@Test
	public void idListsOfNoIdsAreEmptyAndStillQuery() throws Exception {
		drinks.save(drink(1, 5, 1300000000000L));
		// An empty list gives only its delimiters, "()" by default or the given ones.
		assertEquals("()", DbEntityManager.getStrIds(new ArrayList<Long>()));
		assertEquals("[]", DbEntityManager.getIds(new ArrayList<Entity>(), "[", "]", ";"));
		// SQLite accepts an empty IN list, which matches no row, so the count is 0 rather than an
		// error.
		assertEquals(0, drinks.count("_id in " + DbEntityManager.getStrIds(new ArrayList<Long>())));
	}

	private Profile profile() {
		Profile p = new Profile();
		p.profileName = "P";
		profiles.save(p);
		return p;
	}

	/**
	 * First and last drink share one time, which the window and range tests rely on.
	 */
	private DrinkSession session(long profileId, long firstAndLastDrink) {
		DrinkSession s = new DrinkSession();
		s.profileid = profileId;
		s.firstDrinkTime = new Date(firstAndLastDrink);
		s.lastDrinkTime = s.firstDrinkTime;
		sessions.save(s);
		return s;
	}

	/**
	 * Every helper drink uses glass 1.
	 */
	private static Drink drink(long profileId, long sessionId, long time) {
		Drink d = new Drink();
		d.profileid = profileId;
		d.sessionid = sessionId;
		d.drinkTime = new Date(time);
		d.setGlass(1);
		return d;
	}
}
