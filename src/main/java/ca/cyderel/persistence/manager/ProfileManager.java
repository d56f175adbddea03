/*
 * Persists Profile objects as one row each of the profile table through DbEntityManager. COLUMNS
 * gives the column order, COLUMNS_DATA_TYPE gives each column's type at the same index, and the
 * two map methods copy fields to and from those positions.
 */
package ca.cyderel.persistence.manager;

import android.content.ContentValues;
import android.database.Cursor;

import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbEntityManager;

/**
 * Stores the profiles, one row each.
 */
public class ProfileManager extends DbEntityManager<Profile> {

	/**
	 * The positions here are the indices used by both map methods below.
	 */
	private static final String[] COLUMNS = { COLUMN_ID, "profilename", "sex", "weightkg", "weightunit",
			"nbsessions", "pictprofile", "profilebadge", "sessionbadge" };

	private static final String[] COLUMNS_DATA_TYPE = { COLUMN_ID_DATA_TYPE, DATA_TEXT, DATA_INTEGER, DATA_DOUBLE,
			DATA_INTEGER, DATA_INTEGER, DATA_TEXT, DATA_INTEGER, DATA_INTEGER };

	@Override
	public void map(ContentValues values, Profile p) {
		values.put(COLUMNS[1], p.profileName);
		values.put(COLUMNS[2], p.sex);
		values.put(COLUMNS[3], p.weightKg);
		values.put(COLUMNS[4], p.weightunit);
		values.put(COLUMNS[5], p.nbSessions);
		values.put(COLUMNS[6], p.pictProfile);
		values.put(COLUMNS[7], p.profileBadge);
		// The session badge goes through its getter and setter rather than a field; the stored
		// column holds that int value.
		values.put(COLUMNS[8], p.getSessionBadgeValue());
	}

	@Override
	public void map(Profile p, Cursor c) {
		// Values are read by cursor position, which must follow COLUMNS.
		p.profileName = c.getString(1);
		p.sex = c.getInt(2);
		p.weightKg = c.getFloat(3);
		p.weightunit = c.getInt(4);
		p.nbSessions = c.getInt(5);
		p.pictProfile = c.getString(6);
		p.profileBadge = c.getInt(7);
		p.setSessionBadgeValue(c.getInt(8));
	}

	@Override
	public String getTableName() {
		return "profile";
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
	public Profile createNewEntity() {
		return new Profile();
	}
}
