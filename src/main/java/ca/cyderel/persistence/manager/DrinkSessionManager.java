/*
 * Persists DrinkSession objects as rows of the drinksession table through DbEntityManager, with
 * the same parallel COLUMNS and COLUMNS_DATA_TYPE arrays that both map methods index by position.
 * It finds a profile's latest session that is still open and the sessions that start within a date
 * range. A static helper attaches Glass objects to drinks, which the drink table stores only by
 * glass id.
 */
package ca.cyderel.persistence.manager;

import android.content.ContentValues;
import android.database.Cursor;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Glass;
import ca.cyderel.persistence.DbEntityManager;
import ca.cyderel.persistence.PersistenceException;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stores the drink sessions. A session not yet given a drink has NULL first and last drink times.
 */
public class DrinkSessionManager extends DbEntityManager<DrinkSession> {

	private static final String[] COLUMNS = { COLUMN_ID, "profileid", "firstdrinktime", "lastdrinktime",
			"lastconcentration", "maxconcentration", "badgesession", "badgeprofile", "taxialert", "sobrietyalert",
			"daylimitalert", "weeklimitalert" };

	private static final String[] COLUMNS_DATA_TYPE = { COLUMN_ID_DATA_TYPE, DATA_INTEGER, DATA_DATE, DATA_DATE,
			DATA_DOUBLE, DATA_DOUBLE, DATA_INTEGER, DATA_INTEGER, DATA_INTEGER, DATA_INTEGER, DATA_INTEGER,
			DATA_INTEGER };

	/**
	 * The newest session of the profile whose last drink is later than now minus the period, or
	 * null.
	 */
	public DrinkSession getPreviousProfileSession(long profileId, long periodMillis) throws PersistenceException {
		// The comparison is strict, and a session whose lastdrinktime is NULL never matches it.
		// With a 3 h period, rows need lastdrinktime > now − 10,800,000. Sorting by _id desc puts
		// the highest id first.
		List<DrinkSession> sessions = getAll("profileid=? AND lastdrinktime>?", new String[] {
				String.valueOf(profileId), String.valueOf(System.currentTimeMillis() - periodMillis) }, "_id desc");
		// Only the first row is used; no match gives null.
		return sessions.isEmpty() ? null : sessions.get(0);
	}

	/**
	 * The sessions whose first drink falls in [start, end).
	 */
	public List<DrinkSession> getAllStartingSession(Date start, Date end, String orderBy) throws PersistenceException {
		// The end is excluded, so ranges that meet, such as one month and the next, never count
		// the same session twice. Sessions with a NULL firstdrinktime match neither bound.
		return getAll("firstdrinktime>=? AND firstdrinktime<?", new String[] { String.valueOf(start.getTime()),
				String.valueOf(end.getTime()) }, orderBy);
	}

	/**
	 * Gives each drink its glass, found by the drink's glass id.
	 */
	public static void map(List<Drink> drinks, Map<Long, Glass> glasses) {
		for (Drink d : drinks) {
			// Map.get returns null for an absent key, so a drink whose glass id is missing from
			// the map gets a null glass.
			d.setGlass(glasses.get(d.getGlassId()));
		}
	}

	@Override
	public void map(ContentValues values, DrinkSession s) {
		values.put(COLUMNS[1], s.profileid);
		mapDate(values, COLUMNS[2], s.firstDrinkTime);
		mapDate(values, COLUMNS[3], s.lastDrinkTime);
		values.put(COLUMNS[4], s.lastConcentration);
		values.put(COLUMNS[5], s.maxConcentration);
		values.put(COLUMNS[6], s.badgeSession);
		values.put(COLUMNS[7], s.badgeProfile);
		values.put(COLUMNS[8], s.taxiAlert);
		values.put(COLUMNS[9], s.sobrietyAlert);
		values.put(COLUMNS[10], s.dayLimitAlert);
		values.put(COLUMNS[11], s.weekLimitAlert);
	}

	@Override
	public void map(DrinkSession s, Cursor c) {
		s.profileid = c.getLong(1);
		// The isNull test keeps a session with no drink yet at a null time, instead of reading the
		// empty column as a date.
		s.firstDrinkTime = c.isNull(2) ? null : getDateValue(c, 2);
		s.lastDrinkTime = c.isNull(3) ? null : getDateValue(c, 3);
		// Stored with the double type but read back as a float.
		s.lastConcentration = c.getFloat(4);
		s.maxConcentration = c.getFloat(5);
		s.badgeSession = c.getInt(6);
		s.badgeProfile = c.getInt(7);
		s.taxiAlert = c.getInt(8);
		s.sobrietyAlert = c.getInt(9);
		s.dayLimitAlert = c.getInt(10);
		s.weekLimitAlert = c.getInt(11);
	}

	@Override
	public String getTableName() {
		return "drinksession";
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
	public DrinkSession createNewEntity() {
		return new DrinkSession();
	}
}
