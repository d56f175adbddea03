/*
 * Checks the start screen: opening it creates the profile, drink and drinksession tables, and
 * tapping its first control closes it and opens the calculator, which with no profile sends the
 * user on to the profile list. A second test seeds three sessions through the managers and expects
 * the tap to store the green session badge on the profile and on each session.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	@Test
	public void startsFromTheLauncher() {
		ActivityController<CyderelStartActivity> start = Robolectric.buildActivity(CyderelStartActivity.class).setup();
		DbManager db = CyderelDb.getInstance(RuntimeEnvironment.getApplication());
		// sqlite_master lists the schema, so exactly three rows means all three tables exist.
		Cursor tables = db.db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('profile', 'drink', 'drinksession')", null);
		assertEquals(3, tables.getCount());
		tables.close();
		db.close();
		// tapStart checks that the start screen finishes and returns the intent it started.
		Intent calculator = tapStart(start.get());
		assertEquals(CalculatorActivity.class.getName(), calculator.getComponent().getClassName());

		// With no profile yet, the calculator sends the user on to the profile list.
		CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class, calculator).setup().get();
		assertEquals(ProfileListActivity.class.getName(),
				shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tapGivesTheGreenSessionBadgeAfterThreeGreenSessions() throws Exception {
		ActivityController<CyderelStartActivity> start = Robolectric.buildActivity(CyderelStartActivity.class).setup();
		DbManager db = CyderelDb.getInstance(RuntimeEnvironment.getApplication());
		ProfileManager profiles = new ProfileManager();
		profiles.register(db);
		DrinkSessionManager sessions = new DrinkSessionManager();
		sessions.register(db);
		Profile p = new Profile();
		p.profileName = "Ann";
		profiles.save(p);
		// daysAgo runs 3, 2, 1, giving three sessions; the first is 3 × 86,400,000 = 259,200,000
		// ms before now, each with a single drink time and a last concentration of 0.03.
		for (int daysAgo = 3; daysAgo >= 1; daysAgo--) {
			DrinkSession s = new DrinkSession();
			s.profileid = p.id;
			s.firstDrinkTime = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
			s.lastDrinkTime = s.firstDrinkTime;
			s.lastConcentration = 0.03f;
			sessions.save(s);
		}
		db.close();

		// The badges are checked only after this tap, so they are computed and stored when start
		// is tapped.
		tapStart(start.get());

		// The earlier handle was closed, so the database is fetched again and both managers are
		// registered on it before reading.
		db = CyderelDb.getInstance(RuntimeEnvironment.getApplication());
		profiles.register(db);
		sessions.register(db);
		assertEquals(DrinkSession.SESSION_BADGE_GREEN, profiles.get(p.id).getSessionBadgeValue());
		for (DrinkSession s : sessions.getAll()) {
			assertEquals(DrinkSession.SESSION_BADGE_GREEN, s.badgeSession);
		}
		db.close();
	}

	private static Intent tapStart(CyderelStartActivity activity) {
		// The page is the first child of the content frame, and its first child is the start
		// control.
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		page.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}
}
