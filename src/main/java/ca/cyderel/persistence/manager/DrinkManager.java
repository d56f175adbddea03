/*
 * Persists Drink objects as rows of the drink table through the DbEntityManager base, and answers
 * the drink queries the app needs: the drinks of one session, a profile's drinks between two
 * dates, and a profile's drinks within a rolling day or week before now. COLUMNS and
 * COLUMNS_DATA_TYPE are parallel arrays, and both map methods address columns by their position in
 * COLUMNS, so the three must change together.
 */
package ca.cyderel.persistence.manager;

import android.content.ContentValues;
import android.database.Cursor;

import ca.cyderel.business.Drink;
import ca.cyderel.persistence.DbEntityManager;
import ca.cyderel.persistence.PersistenceException;

import java.util.Date;
import java.util.List;

/**
 * Stores the drinks. A drink keeps only the id of its glass; DrinkSessionManager.map gives it the
 * Glass back.
 */
public class DrinkManager extends DbEntityManager<Drink> {

	/**
	 * 24 * 60 * 60 is 86,400 as an int, and the 1000L factor makes the product the long
	 * 86,400,000; a week is 604,800,000 ms.
	 */
	private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
	private static final long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;

	/**
	 * Index 0 is COLUMN_ID, which neither map method writes or reads; indices 1 to 6 are the ones
	 * the map methods use.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, "profileid", "sessionid", "drinktime", "glassid",
			"daylimitalert", "weeklimitalert" };

	/**
	 * Entry i is the type of COLUMNS[i], so both arrays must keep the same length (7) and order.
	 */
	private static final String[] COLUMNS_DATA_TYPE = { COLUMN_ID_DATA_TYPE, DATA_INTEGER, DATA_INTEGER, DATA_DATE,
			DATA_INTEGER, DATA_INTEGER, DATA_INTEGER };

	/**
	 * The drinks of a session, in drink time order.
	 */
	public List<Drink> getSessionDrinks(long sessionId) throws PersistenceException {
		return getAll("sessionid=?", new String[] { String.valueOf(sessionId) }, "drinktime asc");
	}

	/**
	 * The drinks of a profile from start to end, both included.
	 */
	public List<Drink> getAll(long profileId, Date start, Date end, String orderBy) throws PersistenceException {
		// Both bounds are compared as their getTime() values, so a null start or end throws
		// NullPointerException here.
		return getAll("profileid=? AND drinktime>=? AND drinktime<=?", new String[] { String.valueOf(profileId),
				String.valueOf(start.getTime()), String.valueOf(end.getTime()) }, orderBy);
	}

	public int countLastDayDrinks(long profileId) throws PersistenceException {
		// The window is rolling, not a calendar day: at 10:00 it counts drinks from 10:00 the day
		// before onward. The whole list is loaded only to take its size.
		return getDrinksSince(profileId, DAY_IN_MILLIS).size();
	}

	public int countLastWeekDrinks(long profileId) throws PersistenceException {
		return getLastWeekDrinks(profileId).size();
	}

	public List<Drink> getLastWeekDrinks(long profileId) throws PersistenceException {
		return getDrinksSince(profileId, WEEK_IN_MILLIS);
	}

	/**
	 * The drinks of a profile since now minus the period, those timed ahead of now included.
	 */
	private List<Drink> getDrinksSince(long profileId, long periodMillis) throws PersistenceException {
		// No upper bound is set, and a null order leaves the row order to the database. For
		// example, with a one-day period the query keeps drinktime >= now − 86,400,000.
		return getAll("profileid=? AND drinktime>=?", new String[] { String.valueOf(profileId),
				String.valueOf(System.currentTimeMillis() - periodMillis) }, null);
	}

	@Override
	public void map(ContentValues values, Drink d) {
		values.put(COLUMNS[1], d.profileid);
		values.put(COLUMNS[2], d.sessionid);
		mapDate(values, COLUMNS[3], d.drinkTime);
		// Only the glass id is stored, not the Glass object.
		values.put(COLUMNS[4], d.getGlassId());
		values.put(COLUMNS[5], d.dayLimitAlert);
		values.put(COLUMNS[6], d.weekLimitAlert);
	}

	@Override
	public void map(Drink d, Cursor c) {
		// Cursor values are read by position, so the query must return the columns in COLUMNS
		// order.
		d.profileid = c.getLong(1);
		d.sessionid = c.getLong(2);
		d.drinkTime = getDateValue(c, 3);
		// Only the id is set here; the Glass object is attached later from the glass map.
		d.setGlass(c.getLong(4));
		d.dayLimitAlert = c.getInt(5);
		d.weekLimitAlert = c.getInt(6);
	}

	@Override
	public String getTableName() {
		return "drink";
	}

	@Override
	public String[] getColumns() {
		return COLUMNS;
	}

	@Override
	public String[] getColumnsDataType() {
		return COLUMNS_DATA_TYPE;
	}

	@Override
	public Drink createNewEntity() {
		return new Drink();
	}
}
