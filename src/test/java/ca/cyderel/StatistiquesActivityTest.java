/*
 * Exercises the statistics calendar and the session detail screen. The calendar tests seed
 * sessions on days of the current or previous month and check the highlighted days, the title
 * built from the arraymonth resource, the session list of a clicked day, and that the last clicked
 * day and its month return when the screen is built again or resumed. The detail tests store a
 * session with set alert and badge fields and read back the labels, colors and visibilities the
 * screen derives, or expect the screen to finish when its profile cannot be read.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.view.CalendarView;
import ca.cyderel.view.DrinkSessionDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StatistiquesActivityTest {

	/**
	 * Text color of a day that has sessions; a selected day is drawn white instead.
	 */
	private static final int MARKED_DAY_COLOR = 0xFF608CB9;

	@Test
	@Config(qualifiers = "h640dp")
	public void theMonthHighlightsItsSessionDaysAndADayListsItsSessionsByName() {
		TestDb t = new TestDb();
		Profile zed = t.profile("Zed");
		Profile ann = t.profile("Ann");
		// Zed's session is created first and is earlier in the day, yet the day list must show Ann
		// first, so rows are ordered by profile name.
		DrinkSession zeds = t.session(zed, 8, dayOfThisMonth(2, 20));
		t.session(ann, 8, dayOfThisMonth(2, 21));
		t.session(ann, 8, dayOfThisMonth(5, 20));
		t.db.close();
		StatistiquesActivity stats = Robolectric.buildActivity(StatistiquesActivity.class).setup().get();
		CalendarView calendar = stats.findViewById(R.id.calendarview);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so it indexes the arraymonth names directly.
		String month = stats.getResources().getStringArray(R.array.arraymonth)[now.get(Calendar.MONTH)];
		TextView title = calendar.findViewById(R.id.txtmonthttle);
		assertEquals(month + " " + now.get(Calendar.YEAR), title.getText().toString());
		assertEquals(MARKED_DAY_COLOR, ((Button) calendar.getDayView(2)).getCurrentTextColor());
		assertEquals(MARKED_DAY_COLOR, ((Button) calendar.getDayView(5)).getCurrentTextColor());
		// Day 3 has no session, so it is not highlighted.
		assertFalse(calendar.isHighlightDay(3));

		calendar.getDayView(2).performClick();
		ListView sessions = stats.findViewById(R.id.listsessions);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann", profileName(sessions.getChildAt(0)));
		assertEquals("Zed", profileName(sessions.getChildAt(1)));
		// Position 1 is Zed's row, so his session id is passed to the detail screen.
		sessions.performItemClick(sessions.getChildAt(1), 1, 1);
		Intent detail = shadowOf(stats).getNextStartedActivity();
		assertEquals(DrinkSessionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(zeds.id, detail.getLongExtra(DrinkSessionDetailActivity.INTENT_QRY_PARAM_DRINKSESSIONID, 0));
		// Selecting day 5 turns it white and gives day 2 back its marked color.
		calendar.setSelection(5);
		assertEquals(MARKED_DAY_COLOR, ((Button) calendar.getDayView(2)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((Button) calendar.getDayView(5)).getCurrentTextColor());

		calendar.findViewById(R.id.btnprevious).performClick();
		now.add(Calendar.MONTH, -1);
		assertTrue(title.getText().toString().startsWith(
				stats.getResources().getStringArray(R.array.arraymonth)[now.get(Calendar.MONTH)]));
		// All sessions are in the current month, so day 2 of the previous month is plain; moving
		// next brings the highlight back.
		assertFalse(calendar.isHighlightDay(2));
		calendar.findViewById(R.id.btnnext).performClick();
		assertTrue(calendar.isHighlightDay(2));

		// the last chosen day comes back
		StatistiquesActivity again = Robolectric.buildActivity(StatistiquesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The day restored is 2, the last one clicked, with its two sessions; the later
		// setSelection(5) did not replace it.
		assertEquals(2, ((ListView) again.findViewById(R.id.listsessions)).getAdapter().getCount());
		CalendarView againCalendar = again.findViewById(R.id.calendarview);
		assertEquals(Color.WHITE, ((Button) againCalendar.getDayView(2)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void comingBackShowsTheChosenDayOfAnotherMonthWithItsSessions() {
		TestDb t = new TestDb();
		Profile ann = t.profile("Ann");
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// The same Calendar is reused, so setting only the day moves the second session to day 20
		// at the same hour.
		lastMonth.set(Calendar.DAY_OF_MONTH, 8);
		lastMonth.set(Calendar.HOUR_OF_DAY, 20);
		t.session(ann, 8, lastMonth.getTime());
		lastMonth.set(Calendar.DAY_OF_MONTH, 20);
		t.session(ann, 8, lastMonth.getTime());
		t.session(ann, 8, dayOfThisMonth(3, 20));
		t.db.close();
		ActivityController<StatistiquesActivity> controller = Robolectric.buildActivity(StatistiquesActivity.class).setup();
		CalendarView calendar = controller.get().findViewById(R.id.calendarview);
		calendar.findViewById(R.id.btnprevious).performClick();
		// Day 20 of last month is clicked after moving back one month.
		calendar.getDayView(20).performClick();

		// back from the session detail
		controller.pause().resume();
		// After pause and resume the calendar still shows last month: both its session days are
		// highlighted, this month's day 3 is not, and day 20 stays selected with its one session.
		String month = controller.get().getResources().getStringArray(R.array.arraymonth)[lastMonth.get(Calendar.MONTH)];
		assertEquals(month + " " + lastMonth.get(Calendar.YEAR),
				((TextView) calendar.findViewById(R.id.txtmonthttle)).getText().toString());
		assertTrue(calendar.isHighlightDay(8) && calendar.isHighlightDay(20));
		assertFalse(calendar.isHighlightDay(3));
		assertEquals(Color.WHITE, ((Button) calendar.getDayView(20)).getCurrentTextColor());
		assertEquals(1, ((ListView) controller.get().findViewById(R.id.listsessions)).getAdapter().getCount());
	}

	@Test
	public void aSessionShowsItsDrinksHighestLevelBadgeAndTheLimitsStillExceeded() throws Exception {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		DrinkSession s = t.session(bob, 8, TestDb.hoursAgo(4), TestDb.hoursAgo(3), TestDb.hoursAgo(2),
				TestDb.hoursAgo(1));
		// These fields are set after the drinks are saved, then stored by a second save.
		s.maxConcentration = 0.09f;
		s.badgeSession = DrinkSession.SESSION_BADGE_RED;
		s.sobrietyAlert = 1;
		s.dayLimitAlert = 4;
		s.weekLimitAlert = 15;
		t.sessions.save(s);
		t.db.close();

		DrinkSessionDetailActivity detail = Robolectric.buildActivity(DrinkSessionDetailActivity.class,
				new Intent().putExtra(DrinkSessionDetailActivity.INTENT_QRY_PARAM_DRINKSESSIONID, s.id)).setup().get();

		assertEquals("Bob", text(detail, R.id.profilename));
		assertEquals(4, ((ListView) detail.findViewById(R.id.listdrinks)).getAdapter().getCount());
		TextView highest = detail.findViewById(R.id.sessionhightbac);
		// A peak of 0.09 is shown with three decimals and a percent sign, in the red color.
		assertEquals("0.090%", highest.getText().toString());
		assertEquals(DrinkSessionDetailView.BAC_RED_COLOR, highest.getCurrentTextColor());
		// The red session badge shows the three-uses warning text.
		assertEquals(detail.getString(R.string.three_uses_above_008_warning), text(detail, R.id.txtbadgesession));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.msgsobrietyalert).getVisibility());
		// four drinks today still exceed the day limit, not the week limit any more
		assertEquals("4/1j", text(detail, R.id.txtdailydrinklimit));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.txtdailydrinklimit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.txtweekdrinklimit).getVisibility());
	}

	@Test
	public void aSessionWhoseProfileCannotBeReadClosesItsDetail() {
		TestDb t = new TestDb();
		DrinkSession s = t.session(t.profile("Bob"), 8, TestDb.hoursAgo(1));
		// Dropping the profile table leaves a session whose profile cannot be read, and the detail
		// must finish on creation.
		t.db.db.execSQL("DROP TABLE " + t.profiles.getTableName());
		t.db.close();

		DrinkSessionDetailActivity detail = Robolectric.buildActivity(DrinkSessionDetailActivity.class,
				new Intent().putExtra(DrinkSessionDetailActivity.INTENT_QRY_PARAM_DRINKSESSIONID, s.id)).setup().get();
		assertTrue(detail.isFinishing());
	}

	/**
	 * Only day and hour are set; year and month are the current ones, and minutes and seconds are
	 * those of now.
	 */
	private static Date dayOfThisMonth(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTime();
	}

	private static String profileName(View row) {
		return ((TextView) row.findViewById(R.id.profilename)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
