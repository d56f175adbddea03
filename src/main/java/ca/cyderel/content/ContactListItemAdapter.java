/*
 * Binds rows of a contacts cursor to list items that show a name, a quick-contact badge with a
 * photo, and a suppress button that starts hidden. newView inflates each item and stores a
 * ContactItemViewCache in its tag. bindView reads the cursor by column position into that cache,
 * so the cursor's columns must follow PROJECTION_CONTACT_FIELDS. A listener shared by all items
 * toggles the suppress button on a swiped item and hides the button on the item swiped before.
 */
package ca.cyderel.content;

import android.content.ContentUris;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import ca.cyderel.R;
import ca.cyderel.view.HorizontalSwipeListener;

import java.io.InputStream;

public class ContactListItemAdapter extends ResourceCursorAdapter  {
	
	private static final String TAG = "ContactListItemAdapter";
	
	/**
	 * Per-item state kept in the view's tag. selected mirrors whether the suppress button is
	 * visible, and the ids refer to the row last bound to the view.
	 */
	public class ContactItemViewCache {
	    public long contactId;
	    public long rawContactId;
	    public TextView txtName;
	    public Button btnSuppressContact;
	    public boolean selected=false;
	    public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
	    public QuickContactBadge contactBadge;
	    
	    /**
	     * Flips selected and shows or hides the button to match, so two calls return the item to
	     * its first state.
	     */
	    public void setSuppressDisplay(){
	   	 	selected=!selected;
	    	if (selected)
	    		btnSuppressContact.setVisibility(View.VISIBLE);
	    	else
	    		btnSuppressContact.setVisibility(View.GONE);	    
	    }
	    
	    public void setSuppressDisplay(boolean forceVal){
	   	 	selected=forceVal;
	    	if (selected)
	    		btnSuppressContact.setVisibility(View.VISIBLE);
	    	else
	    		btnSuppressContact.setVisibility(View.GONE);	    
	    }
	}
	

	public ContactListItemAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);
	}
	
	/**
	 * bindView reads these by index: 1 is the lookup key, 2 the photo id, 3 the contact id, 4 the
	 * raw contact id and 5 the display name. Reordering the array changes what bindView shows.
	 */
	public static final String[] PROJECTION_CONTACT_FIELDS = {
		ContactsContract.Contacts._ID,
		ContactsContract.Contacts.LOOKUP_KEY,
		ContactsContract.Contacts.PHOTO_ID,
		ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID, 
		ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 
		ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.GroupMembership._ID,
		ContactsContract.CommonDataKinds.GroupMembership.DATA1, 
		ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID
		};
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		final ContactItemViewCache cache = (ContactItemViewCache) view.getTag();
		// Views are recycled, so the button is hidden again before the new row is bound.
		cache.setSuppressDisplay(false);
		
		cache.contactId = cursor.getLong(3);
		cache.rawContactId = cursor.getLong(4);
 	
		// Copies the name into the cache's reusable buffer and shows only sizeCopied characters,
		// so leftovers from a longer earlier name are not displayed.
		cursor.copyStringToBuffer(5, cache.nameBuffer);
		int size = cache.nameBuffer.sizeCopied;
		cache.txtName.setText(cache.nameBuffer.data, 0, size);
		// The button carries the raw contact id of its row.
		cache.btnSuppressContact.setTag(new Long(cache.rawContactId));
		String lookupKey=cursor.getString(1);
		cache.contactBadge.assignContactUri(ContactsContract.Contacts.getLookupUri(cache.contactId, lookupKey));

	    String photoId = cursor.getString(2);
	    // A null photo id means no photo, so the default contact picture is used and no stream is
	    // opened.
	    if (photoId == null) {
	    	cache.contactBadge.setImageResource(R.drawable.ic_contact_picture);
	    }
	    else {
	    	Uri myUri= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cache.contactId);
	    	InputStream is=ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), myUri);
	    	Bitmap bitmap=BitmapFactory.decodeStream(is);
	    	Log.d("ContactBadge", photoId);
	    	cache.contactBadge.setImageBitmap(bitmap);
	
	    }

	}

	@Override  
	public View newView(Context context, 
			Cursor cursor, ViewGroup parent) {
		
		View view = super.newView(context, cursor, parent);

		/* Creates a ContactItemViewCache to store text fields of the item 
	      * and binds it to the view
	      */
	    final ContactItemViewCache cache = new ContactItemViewCache();
	    cache.btnSuppressContact=(Button)view.findViewById(R.id.btnsuppresscontact);
	    cache.txtName = (TextView) view.findViewById(R.id.contactname);
	    cache.contactBadge=(QuickContactBadge) view.findViewById(R.id.contactbadge);
	    
	    view.setTag(cache);
	    // One listener instance serves every item, which lets it remember the previously swiped
	    // item.
	    view.setOnTouchListener(this.mSwipeListener);
		
		return view;
	}
	
	private HorizontalSwipeListener mSwipeListener=new HorizontalSwipeListener(){
		private ContactItemViewCache previousCache;
		@Override
		public void onTouchUp(View v) {
			
		}

		@Override
		public void onTouchDown(View v) {
		
		}

		@Override
		public void onLongClick(View v) {
			
		}

		@Override
		public void onClick(View v) {
			
		}

		@Override
		public void onRightToLeftSwipe(View v) {
			ContactItemViewCache cache=(ContactItemViewCache)v.getTag();
			showHideButton(cache);
		}

		@Override
		public void onLeftToRightSwipe(View v) {
	    	ContactItemViewCache cache=(ContactItemViewCache)v.getTag();
	    	showHideButton(cache);
		}

		// Toggles the suppress button of this item and hides the one of the previously swiped item
		private void showHideButton(ContactItemViewCache cache) {
			cache.setSuppressDisplay();
			// Swiping the same item again only toggles it. Swiping a different item hides the old
			// item's button and makes the new item the one remembered.
			if (cache!=previousCache){
				if (previousCache !=null){
					previousCache.setSuppressDisplay(false);
				}					
				previousCache=cache;
			}
		}};




}
