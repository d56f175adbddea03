/*
 * Static helpers over the Android contacts provider: they list and create groups, add and remove
 * group members, insert a contact with a home phone in one batch, look up contacts by id or phone
 * number, and log rows for inspection. Group membership is a Data row whose MIMETYPE is the
 * group-membership item type and whose DATA1 holds the group id, so adding, testing and removing
 * membership all build that same filter. Contact ids are mapped to raw contact ids through
 * getRawContactId before membership rows are written. getGroups and getGroupMembers hand an open
 * cursor to the caller, while the other queries close theirs before returning.
 */
package ca.cyderel.content;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class ContactContentQuery {
	
	private static final String TAG="CONTENT_CONTACT_LOG";
	/**
	 * Fields requested from a group table. ContactsContract.Groups._ID and
	 * ContactsContract.Groups.TITLE should be always included in order that the
	 * adapter can identify records. The field names (instead of the ids) should
	 * be used to ensure compatibility across APIs versions.
	 * 
	 */
	public static final String[] PROJECTION_GROUP_FIELDS = {
			ContactsContract.Groups._ID, 
			ContactsContract.Groups.TITLE,
			ContactsContract.Groups.GROUP_VISIBLE, 
			ContactsContract.Groups.SHOULD_SYNC };

	/**
	 * Fields used to be displayed in the group edit view.
	 */
	public static final String[] DISPLAY_GROUP_FIELDS = {
			ContactsContract.Groups.TITLE,
			ContactsContract.Groups.GROUP_VISIBLE,
			ContactsContract.Groups.SHOULD_SYNC };

	/**
	 * Fields requested from a data table. ContactsContract.Data._ID and
	 * ContactsContract.Data.CONTACT_ID should be always included in order that the
	 * adapter can identify records. The field names (instead of the ids) should
	 * be used to ensure compatibility across APIs versions.
	 * 
	 */
	public static final String[] PROJECTION_GROUPMEMBER_FIELDS = {
			ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID,
			ContactsContract.Data.DATA1,
			ContactsContract.Data.MIMETYPE };

	/**
	 * Fields used to be displayed in the datum edit view.
	 */
	public static final String[] DISPLAY_GROUPMEMBER_FIELDS = {
			ContactsContract.Data.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID,
			ContactsContract.Data.DATA1,
			ContactsContract.Data.MIMETYPE };
	
	

	
	/**
	 * Gets the groups in the contact database
	 * @param conResolver Shared content resolver
	 * @return Cursor query result
	 */
	public static Cursor getGroups(ContentResolver conResolver) {
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		// No selection, arguments or sort order are given, so every group row the resolver exposes
		// comes back with the four projected columns. The caller owns the cursor and must close
		// it.
		Cursor cursor = conResolver.query(uri, PROJECTION_GROUP_FIELDS, null, null, null);
		return cursor;
	}
	public static long addGroup(ContentResolver conResolver, String groupName) {
		
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, groupName);
		// The new group is created visible and flagged for sync; both flags are among the columns
		// getGroups projects.
		values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
		values.put(ContactsContract.Groups.SHOULD_SYNC, 1);

		Uri newGroup = conResolver.insert(ContactsContract.Groups.CONTENT_URI, values);
	    // parseId reads the trailing numeric segment of the inserted row's URI. That value is the
	    // group _ID that the membership helpers expect as groupid.
	    return ContentUris.parseId(newGroup);
    }
	
	
	public static long getRawContactId(ContentResolver conResolver,long contactID) {
		final String[] PROJECTION_FIELDS = {
			ContactsContract.RawContacts._ID, 
			ContactsContract.RawContacts.CONTACT_ID,
		};
		// Selects the raw contacts aggregated under the given contact. A contact can have several,
		// and only the first row returned is used.
		String where = ContactsContract.RawContacts.CONTACT_ID+"="+contactID;
		Cursor cursor = conResolver.query(ContactsContract.RawContacts.CONTENT_URI, PROJECTION_FIELDS, where, null, null);
	    // Stays -1 when no raw contact matches, for example for an id that has no rows.
	    long id=-1;
		if (cursor.moveToNext()){
			id=cursor.getLong(0);
		}
    	cursor.close();
	    return id;
	}
	
	public static boolean isContactInGroup(ContentResolver conResolver, long groupid, long contactID) {
		// The contactID argument is compared with RAW_CONTACT_ID, so callers must pass a raw
		// contact id, as addContactToGroup does after its conversion.
		String where = ContactsContract.Data.DATA1+"="+groupid+" AND "
		+ContactsContract.Data.MIMETYPE+"='vnd.android.cursor.item/group_membership'"
		+" AND "+ContactsContract.Data.RAW_CONTACT_ID+"="+contactID;
				
		// The projection and sort order are borrowed from ContactListItemAdapter, but only the row
		// count is read here.
		Cursor c = conResolver.query(
            ContactsContract.Data.CONTENT_URI, 
            ContactListItemAdapter.PROJECTION_CONTACT_FIELDS, 
            where, 
            null, 
            ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// Any matching row counts as membership, so true is returned even when duplicate
		// membership rows exist.
		boolean exist=c.getCount()>0;
		c.close();
	    return exist;
	}
	

	
	/**
	 * Runs three inserts in one applyBatch: first a raw contact with null account type and name,
	 * then a structured name row and a home phone row. The last two take RAW_CONTACT_ID by back
	 * reference to result 0, so they attach to the raw contact created by the first operation.
	 */
	public static long  addContactAndHomePhone(ContentResolver conResolver, String contactName, String completNumber){
		// Remains -1 as the result whenever the batch throws.
		long newContactId=-1;
		int myPhoneType=ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		//Define an object ArrayList to hold all the data the batch is going to insert
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	    //Construct the query to insert the contact
	    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
	          .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
	          .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
	          .build());
	    //Construct the query to insert the name data
	    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	          .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
	          .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	          .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName) 
	          .build());
	    
	    //Construct the query to insert the phone data
	    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
	          .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
	          .withValue(ContactsContract.CommonDataKinds.Phone.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	          .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, completNumber)
	          .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, myPhoneType)
	          .build());
	
	          
		try {
       	ContentProviderResult[] res = conResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        // res[0] is the result of the raw contact insert, so the id returned is a raw contact id,
        // not an aggregated contact id.
        newContactId=ContentUris.parseId(res[0].uri);
        Log.d(TAG, "new contact TAXI : "+newContactId);
	  } catch (Exception e) {
		  // Any exception from the batch is logged and swallowed, and the caller only sees -1.
		  Log.e(TAG, "Exceptoin encoutered while inserting contact: " + e);
	  }
		return newContactId;
	}
	
	/**
	 * Converts the aggregated contact id to its first raw contact id, then inserts a membership
	 * row only when isContactInGroup finds none. Repeated calls therefore leave a single row.
	 */
	public static void addContactToGroup(ContentResolver conResolver, long groupid, long contactID) {
		//get raw id
		long rawContactId=getRawContactId( conResolver, contactID);
		if (!isContactInGroup ( conResolver, groupid,  rawContactId)){
	        ContentValues values = new ContentValues();
	        values.put (ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
	        values.put (ContactsContract.Data.DATA1, groupid);
	        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
	        // The row carries the raw id, the group id in DATA1 and the group-membership MIME
	        // type. These are the values that isContactInGroup and removeContactFromCyderelGroup
	        // filter on.
	        conResolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}
	
	
	public static void removeContactFromCyderelGroup(ContentResolver conResolver, long groupid, long contactId){
		String where = ContactsContract.Data.DATA1+"="+groupid+" AND "
		+ContactsContract.Data.MIMETYPE+"='vnd.android.cursor.item/group_membership'"
		+" AND "+ContactsContract.Data.RAW_CONTACT_ID+"="+contactId;	
		// contactId is matched against RAW_CONTACT_ID, so it must be a raw contact id. Every
		// membership row of that raw contact in the group is deleted, and nothing happens when
		// none exists.
		conResolver.delete(ContactsContract.Data.CONTENT_URI, where, null);
	}
	
	/**
	 * Gets the contacts of group <code>groupid</code> in the contact database
	 * @param conResolver Shared content resolver
	 * @return Cursor query result
	 */
	public static Cursor getGroupMembers(ContentResolver conResolver, long groupid) {
		// The literal column names data1 and mimetype are the same columns as Data.DATA1 and
		// Data.MIMETYPE used elsewhere. Rows come back sorted by display name with localized
		// collation, and the cursor is left open for the caller.
		String where="data1="+groupid+" AND mimetype='vnd.android.cursor.item/group_membership'";
		return conResolver.query(
       		     ContactsContract.Data.CONTENT_URI, 
       		     PROJECTION_GROUPMEMBER_FIELDS, 
       		     where, 
       		     null, 
       		     ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Logs the id, display name and lookup key of the contact whose _ID matches. The loop is
	 * bounded by getCount, so an empty result logs nothing even though moveToFirst fails.
	 */
	public static void showContactDetail(ContentResolver content, long contactId) {
		final String[] PROJECTION_FIELDS = {
				ContactsContract.Contacts._ID, 
				ContactsContract.Contacts.DISPLAY_NAME, 
				ContactsContract.Contacts.LOOKUP_KEY,
			};
		String where = ContactsContract.Contacts._ID+"="+contactId;
		Cursor cursor = content.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION_FIELDS, where, null, null);
		int nbRec=cursor.getCount();
		cursor.moveToFirst();
		for(int i=0; i<nbRec;i++){
			Log.d(TAG, "CNT_contact\t_id"+cursor.getString(0) + "\t" 
					+   cursor.getString(1) +"\t"          
                    +   cursor.getString(2));
			cursor.moveToNext();
		}
		cursor.close();
    }
	
	/**
	 * Queries Contacts by _ID and reads column 2 of the first row. When no row matches,
	 * foundContactId keeps -1 and false is returned.
	 */
	public static boolean isExistingContact(ContentResolver content, long contactId) {
		long foundContactId=-1;
		final String[] PROJECTION_FIELDS = {
				ContactsContract.Contacts._ID, 
				ContactsContract.Contacts.DISPLAY_NAME, 
				ContactsContract.Contacts.LOOKUP_KEY,
			};
		String where = ContactsContract.Contacts._ID+"="+contactId;
		Cursor cursor = content.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION_FIELDS, where, null, null);
		if(cursor.moveToFirst()){
			foundContactId=cursor.getLong(2);
		}
		cursor.close();
		
		return foundContactId!=-1;
    }
	
	public static void showContactByPhone(ContentResolver content, String phoneNbr) {
		final String[] PROJECTION_FIELDS = {
				ContactsContract.CommonDataKinds.Phone._ID, 
				ContactsContract.CommonDataKinds.Phone.NUMBER, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
			};
		String where = ContactsContract.CommonDataKinds.Phone.NUMBER+"=?";
		// The number is bound as a selection argument and compared for exact equality with the
		// stored NUMBER, so the same number stored with different formatting does not match.
		Cursor cursor = content.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION_FIELDS, where, new String[]{phoneNbr}, null);
		int nbRec=cursor.getCount();
		cursor.moveToFirst();
		for(int i=0; i<nbRec;i++){
			Log.d(TAG, "CNT_contact\t_id"+cursor.getString(0) + "\t" 
					+   cursor.getString(1) +"\t"          
                    +   cursor.getString(2)+"\t"          
                    +   cursor.getString(3));
			cursor.moveToNext();
		}
		cursor.close();
    }
	

	// return the  ContactsContract.Contacts.ContactID
	public static long getContactIdByPhone(ContentResolver content, String phoneNbr) {
		long foundContactId=-1;
		final String[] PROJECTION_FIELDS = {
				ContactsContract.CommonDataKinds.Phone._ID, 
				ContactsContract.CommonDataKinds.Phone.NUMBER, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
			};
		String where = ContactsContract.CommonDataKinds.Phone.NUMBER+"=?";
		Cursor cursor = content.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION_FIELDS, where, new String[]{phoneNbr}, null);
		if(cursor.moveToFirst()){
			foundContactId=cursor.getLong(2);
		}
		cursor.close();
		
		return foundContactId;
    }
	
	public static void showDataDetail(ContentResolver content, long contactId){
		final String[] PROJECTION_FIELDS = {
				ContactsContract.Data._ID, 
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME,
			};
		// Matches data rows that belong to the contact or whose own _ID equals the given value.
		String where = ContactsContract.Data.CONTACT_ID+"="+contactId;
		where += " OR  "+ContactsContract.Data._ID+"="+contactId;
		where += " OR  "+ContactsContract.Data.CONTACT_ID+"="+contactId;
		Cursor cursor = content.query(ContactsContract.Data.CONTENT_URI, PROJECTION_FIELDS, where, null, null);
		// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Log.d(TAG, "CNT_data \t_id"+cursor.getString(0) + "\t" 
					+   "raw_contact_id"+cursor.getString(1) +"\t"          
			        +   "contact_id"+cursor.getString(2)+"\t"          
			        +   cursor.getString(3));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	
	public static void showRawContactDetail(ContentResolver content, long contactId){
		final String[] PROJECTION_FIELDS = {
				ContactsContract.RawContacts._ID, 
				ContactsContract.RawContacts.CONTACT_ID,
				ContactsContract.RawContacts.ACCOUNT_NAME,
			};
		// Matches raw contacts aggregated under the contact, as well as the raw contact whose own
		// _ID equals the value.
		String where = ContactsContract.RawContacts.CONTACT_ID+"="+contactId;
		where += " OR  "+ContactsContract.RawContacts._ID+"="+contactId;
		Cursor cursor = content.query(ContactsContract.RawContacts.CONTENT_URI, PROJECTION_FIELDS, where, null, null);
		// The cursor starts before the first row, so moveToNext both advances and ends the loop,
		// and every row is logged.
		while(cursor.moveToNext()){
			Log.d(TAG, "CNT_raw \t_id"+cursor.getString(0) + "\t" 
					+   "contact_id"+cursor.getString(1) +"\t"          
			        +   "account"+cursor.getString(2));

		}
		cursor.close();
	}
	
	/**
	 * Logs the data rows whose data1 matches <code>groupid</code>.
	 */
	public static void showGroupMemberDetail(ContentResolver content, long groupid){
		final String[] PROJECTION_FIELDS = {
				ContactsContract.Data._ID, 
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.DATA1,
				ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID,
				ContactsContract.Data.DISPLAY_NAME
			};
		// Only DATA1 is filtered, without the MIME type condition used in getGroupMembers, so rows
		// of any kind whose data1 equals the group id are logged.
		String where = ContactsContract.Data.DATA1+"="+groupid;
		Cursor cursor = content.query(ContactsContract.Data.CONTENT_URI, PROJECTION_FIELDS, where, null, null);
		while(cursor.moveToNext()){
			Log.d(TAG, "CNT_member\t_id"+cursor.getString(0) + "\t" 
					+   "contact_id"+cursor.getString(1) +"\t"          
			        +   "raw_contactid"+cursor.getString(2)+"\t"          
			        +   cursor.getString(3)+"\t"          
			        +   cursor.getString(4)+"\t"          
			        +   cursor.getString(5));

		}
		cursor.close();
	}


	
}
