// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// does not have. It keeps groups, raw contacts and their data rows in an in-memory SQLite database;
// each raw contact is its own contact, so a contact id equals its raw contact id. It serves only
// what the app asks: inserts of groups, raw contacts and data (also through applyBatch), queries of
// groups, raw contacts, contacts, data, phones and a contact's photo, deletes, and change notices.
// Tests and runs register it as the device would: Robolectric.setupContentProvider(
// ContactsStubProvider.class, ContactsContract.AUTHORITY).
package host.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every URI goes through the one UriMatcher. Queries read the SQL views, which derive contact_id,
 * lookup and photo_id from the raw contact id. Inserts, updates and deletes write the base tables
 * and then notify the whole authority.
 */
public class ContactsStubProvider extends ContentProvider {

	private static final int GROUPS = 1;
	private static final int RAW_CONTACTS = 2;
	private static final int CONTACTS = 3;
	private static final int CONTACT_PHOTO = 4;
	private static final int DATA = 5;
	private static final int PHONES = 6;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private static final String[] SCHEMA = {
			"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, group_visible INTEGER,"
					+ " should_sync INTEGER)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
					+ " data1 TEXT, data2 TEXT, data15 BLOB)",
			"CREATE VIEW view_raw_contacts AS SELECT _id, _id AS contact_id, account_type, account_name"
					+ " FROM raw_contacts",
			"CREATE VIEW view_contacts AS SELECT r._id AS _id, n.data1 AS display_name, 'lookup' || r._id AS lookup,"
					+ " p._id AS photo_id FROM raw_contacts r"
					+ " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = 'vnd.android.cursor.item/name'"
					+ " LEFT JOIN data p ON p.raw_contact_id = r._id AND p.mimetype = 'vnd.android.cursor.item/photo'",
			"CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
					+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
					+ " d.data15 AS data15, NULL AS group_sourceid, c.display_name AS display_name,"
					+ " c.lookup AS lookup, c.photo_id AS photo_id FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id" };

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (String sql : SCHEMA) {
					database.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String view;
		switch (MATCHER.match(uri)) {
		case GROUPS:
			view = "groups";
			break;
		case RAW_CONTACTS:
			view = "view_raw_contacts";
			break;
		case CONTACTS:
			view = "view_contacts";
			break;
		case DATA:
			view = "view_data";
			break;
		case PHONES:
			view = "view_data";
			selectionArgs = withArgs(selectionArgs, Phone.CONTENT_ITEM_TYPE);
			selection = (selection == null ? "" : "(" + selection + ") AND ") + "mimetype=?";
			break;
		case CONTACT_PHOTO:
			view = "view_data";
			selectionArgs = new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE };
			selection = "contact_id=? AND mimetype=?";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = db.query(view, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	private static String[] withArgs(String[] args, String arg) {
		List<String> all = new ArrayList<String>();
		if (args != null) {
			all.addAll(Arrays.asList(args));
		}
		all.add(arg);
		return all.toArray(new String[0]);
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case GROUPS:
			return "groups";
		case RAW_CONTACTS:
			return "raw_contacts";
		case DATA:
			return "data";
		// Write calls on the contacts, phones and photo URIs throw here, whereas the real provider
		// does accept deleting a contact through the contacts URI.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(table(uri), null, values);
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives no MIME type for any URI, unlike the real contacts provider, which
		// reports a directory or item type for its URIs.
		return null;
	}
}
