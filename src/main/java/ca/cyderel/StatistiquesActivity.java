/*
 * Shows a month calendar of drink sessions and lists the sessions of one chosen day. onResume
 * builds the persistence managers, an empty list and the calendar listener. It then restores the
 * saved year, month and day, or falls back to today's month. displayCalendarSessions marks the
 * days of the shown month that have a starting session. displayDaySessions then fills the list for
 * a marked day, sorted by profile name. Selecting a day saves it through CyderelStartActivity, so
 * the next resume reopens it.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.content.DrinkSessionListAdapter;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.PersistenceException;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;
import ca.cyderel.view.CalendarView;
import ca.cyderel.view.NavigationToolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StatistiquesActivity extends Activity
{

	private CalendarView mCalendarView;
	private ListView mSessionListView;
	private DrinkSessionManager mDrinkSessionMgr;
	private ProfileManager mProfilemgr;

	/**
	 * One shared empty list given to every adapter that must show nothing: an unmarked day, a
	 * failed query or a month change.
	 */
	private final List<DrinkSession> EMPTY_LIST = new ArrayList<DrinkSession>();

	@Override public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.statistiques);

		mCalendarView = (CalendarView) this.findViewById(R.id.calendarview);

		final NavigationToolbar navigationToolbar = (NavigationToolbar) this.findViewById(R.id.navigation_toolbar);
		navigationToolbar.setStats();
	}

	/**
	 * Expects each row view's tag to hold its session id as a Long. The cast unboxes it for
	 * openDrinkSessionDetail.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override public void onItemClick(final AdapterView< ? > adapter, final View view, final int position, final long id)
		{
			openDrinkSessionDetail( (Long) view.getTag());
		}
	};

	/**
	 * No onActivityResult is defined here. When the detail screen closes, onResume runs again and
	 * reloads the calendar and the list.
	 */
	private void openDrinkSessionDetail(final long drinkSessionId) {
		final Intent intent = new Intent(this, DrinkSessionDetailActivity.class);
		intent.putExtra(DrinkSessionDetailActivity.INTENT_QRY_PARAM_DRINKSESSIONID, drinkSessionId);
		startActivityForResult(intent, DrinkSessionDetailActivity.RQ_DRINKSESSION_DETAIL);
	}

	/**
	 * Managers, adapter and calendar listener are all recreated on every resume, so data changed
	 * on another screen shows up when this one returns.
	 */
	@Override protected void onResume() {
		super.onResume();

		final DbManager cyderelDb = CyderelDb.getInstance(this);

		mDrinkSessionMgr = new DrinkSessionManager();
		mDrinkSessionMgr.register(cyderelDb);

		mProfilemgr = new ProfileManager();
		mProfilemgr.register(cyderelDb);

		mSessionListView = (ListView) this.findViewById(R.id.listsessions);
		mSessionListView.setOnItemClickListener(mItemClickListener);

		final DrinkSessionListAdapter adapter = new DrinkSessionListAdapter(getApplicationContext(), R.layout.drink_session_item,
				EMPTY_LIST);
		mSessionListView.setAdapter(adapter);

		mCalendarView.calendarListener = new CalendarView.CalendarListener()
		{
			@Override public void onDateSelected(final int year, final int month, final int dayOfMonth) {
				displayDaySessions(year, month, dayOfMonth);
				// Saving after displaying means the next onResume reselects this same day.
				saveCalendarPreferences(year, month, dayOfMonth);
			}

			@Override public void onChangeMonth(final int previousYear, final int previousMonth, final int currentYear, final int currentMonth)
			{
				// The old month's marks are cleared first. If the query in displayCalendarSessions
				// fails, no stale days stay highlighted.
				mCalendarView.highlight(new int[0]);
				displayCalendarSessions(currentYear, currentMonth);
			}
		};

		final int lastDay = CyderelStartActivity.getCalendarDay(this);

		// The calendar shows the saved day's month; -1 means no day has been saved yet, and then
		// today's month is shown.
		final Calendar c = Calendar.getInstance();
		final int year = (lastDay != -1)? CyderelStartActivity.getCalendarYear(this) : c.get(Calendar.YEAR);
		final int month = (lastDay != -1)? CyderelStartActivity.getCalendarMonth(this) : c.get(Calendar.MONTH);
		mCalendarView.display(year, month);

		// Must run before displayDaySessions, because that method only queries days that the
		// calendar already reports as highlighted.
		displayCalendarSessions(year, month);

		if (lastDay != -1) {
			displayDaySessions(year, month, lastDay);
			mCalendarView.setSelection(lastDay);
		}

	}

	private void saveCalendarPreferences(final int year, final int month, final int dayOfMonth) {
		CyderelStartActivity.saveCalendarCurrentDay(this, year, month, dayOfMonth);
	}

	/**
	 * Only highlighted days reach the database. Any other day just shows the empty list.
	 */
	private void displayDaySessions(final int year, final int month, final int dayOfMonth) {
		if (!mCalendarView.isHighlightDay(dayOfMonth)) {
			mSessionListView.setAdapter(new DrinkSessionListAdapter(getApplicationContext(), R.layout.drink_session_item, EMPTY_LIST));
			return;
		}

		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		final Date start = calendar.getTime();
		// The range runs from midnight to the next midnight. Example: day 31 of month index 11
		// rolls over to day 1 of month 0 of the next year.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		final Date end = calendar.getTime();

		try {
			final List<DrinkSession> sessions = mDrinkSessionMgr.getAllStartingSession(start, end, null);

			// Load profile
			final Map<Long, Profile> profiles = new HashMap<Long, Profile>();

			// Each profile is fetched once per distinct profile id. Later sessions of the same
			// profile reuse the cached object from the map.
			for (final DrinkSession session : sessions) {
				Profile profile = profiles.get(session.profileid);

				if (profile == null) {
					profile = mProfilemgr.get(session.profileid);
					profiles.put(session.profileid, profile);
				}

				session.profile = profile;
			}

			// Keys are the profile name plus a running index, which keeps duplicate names as
			// separate entries. The TreeMap orders them as strings. Example: "Ann0" sorts before
			// "Bob1", and a null name gives "2", which sorts before both because digits come
			// before letters.
			final TreeMap<String, DrinkSession> sessionByName = new TreeMap<String, DrinkSession>();
			int i = 0;
			for (final DrinkSession session : sessions) {
				sessionByName.put(((session.profile.profileName == null)? "" : session.profile.profileName) + i++, session);
			}

			// The fetched list is refilled in name order and then handed to the adapter.
			sessions.clear();
			sessions.addAll(sessionByName.values());

			final DrinkSessionListAdapter adapter = new DrinkSessionListAdapter(getApplicationContext(), R.layout.drink_session_item,
					sessions);
			mSessionListView.setAdapter(adapter);
		}
		catch (final PersistenceException e) {
			// On failure the list is emptied, so no other day's sessions stay shown.
			mSessionListView.setAdapter(new DrinkSessionListAdapter(getApplicationContext(), R.layout.drink_session_item, EMPTY_LIST));
			e.printStackTrace();
		}
	}

	/**
	 * The list is blanked first, because a month change leaves no day selected.
	 */
	private void displayCalendarSessions(final int year, final int month) {

		mSessionListView.setAdapter(new DrinkSessionListAdapter(getApplicationContext(), R.layout.drink_session_item, EMPTY_LIST));

		final Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		final Date start = c.getTime();
		// The range covers the whole month. Example: month index 1 runs from day 1 of month 1 to
		// day 1 of month 2, whatever the month's length.
		c.add(Calendar.MONTH, 1);
		final Date end = c.getTime();

		try {
			final List<DrinkSession> sessions = mDrinkSessionMgr.getAllStartingSession(start, end, null);

			// Grouper les sessions par jour.
			final Set<Integer> dayOfMonths = new HashSet<Integer>();

			// Reusing c here is harmless, because start and end were already copied out as Dates.
			for (final DrinkSession session : sessions) {
				c.setTime(session.firstDrinkTime);
				dayOfMonths.add(c.get(Calendar.DAY_OF_MONTH));
			}

			// A month without sessions passes null, while a month with sessions passes the
			// distinct day numbers in set order.
			if (dayOfMonths.size() == 0) {
				mCalendarView.highlight(null);
			}
			else {
				final int[] vals = new int[dayOfMonths.size()];
				int i = 0;
				for (final Integer d : dayOfMonths) {
					vals[i++] = d;
				}
				mCalendarView.highlight(vals);
			}
		}
		catch (final PersistenceException e) {
			e.printStackTrace();
		}
	}
}
