/*
 * Drives the transport screen against ContactsStubProvider and Robolectric's location and activity
 * shadows. The screen creates an app contact group and a taxi contact once, keeps their ids
 * through CyderelStartActivity, centers its map on the last known position, and starts intents for
 * the taxi contact, public transit, the contact picker and a phone call. A contact list, shown
 * through a ViewFlipper, holds picked contacts, can hide those without a photo and removes one
 * after a swipe. The helpers add contacts in the address book's tables, pick them through a result
 * delivered by the test, and pin Calendar.getInstance to a chosen day while the screen resumes.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.cyderel.content.ContactContentQuery;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import host.contacts.ContactsStubProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TransportActivityTest {

	/**
	 * The app's content resolver, set before each test and used by the helpers to add and count
	 * contacts.
	 */
	private ContentResolver resolver;

	@Before
	public void registerContacts() {
		// Registers ContactsStubProvider under the contacts authority, so the ContactsContract
		// URIs used by the screen and the helpers reach it.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void createsTheAppGroupAndTheTaxiContactOnlyOnce() {
		TransportActivity first = Robolectric.buildActivity(TransportActivity.class).setup().get();
		long groupId = CyderelStartActivity.getCyderelGroupId(first);
		long taxiId = CyderelStartActivity.getDiezeTaxiId(first);
		assertTrue(groupId > 0 && taxiId > 0);
		// The first opening adds exactly one group and one raw contact.
		assertEquals(1, count(ContactsContract.Groups.CONTENT_URI));
		assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI));

		// A second opening finds both and reuses their ids instead of inserting again.
		TransportActivity second = Robolectric.buildActivity(TransportActivity.class).setup().get();
		assertEquals(1, count(ContactsContract.Groups.CONTENT_URI));
		assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI));
		assertEquals(groupId, CyderelStartActivity.getCyderelGroupId(second));
		assertEquals(taxiId, CyderelStartActivity.getDiezeTaxiId(second));
	}

	@Test
	public void taxiAsksFirstThenOpensTheTaxiContact() {
		TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
		activity.findViewById(R.id.imgtransporttaxi).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals(activity.getString(R.string.call_service_fee_warning), shadowOf(confirm).getMessage().toString());
		// Nothing is started while the fee warning waits for an answer.
		assertNull(shadowOf(activity).peekNextStartedActivity());

		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper work posted by the positive button before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				CyderelStartActivity.getDiezeTaxiId(activity)), started.getData());
	}

	@Test
	public void theMapAndPublicTransportUseTheLastKnownPosition() {
		// The position must be set before the screen starts, where it reads the last known
		// location.
		setLastKnownPosition(45.5, -73.6);
		TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
		MapView map = activity.findViewById(R.id.gmap);
		// GeoPoint takes microdegrees, so 45.5 and -73.6 become 45,500,000 and -73,600,000, and
		// that point must project to the map's center pixel.
		Point p = map.getProjection().toPixels(new GeoPoint(45500000, -73600000), null);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), p);

		activity.findViewById(R.id.imgtransportpublic).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Public transit opens a geo URI of the same position at zoom 18.
		assertEquals(Uri.parse("geo:45.5,-73.6?z=18"), started.getData());
	}

	@Test
	public void locationUpdatesStopWhileTheScreenIsPaused() {
		ActivityController<TransportActivity> controller = Robolectric.buildActivity(TransportActivity.class).setup();
		LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// One listener while resumed, none while paused, one again after resume.
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
		controller.pause();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
	}

	@Test
	public void contactDetailLogsReadEveryRowAndEmptyResults() {
		// Ann gets a name row and a photo row; id 99 is never inserted, so the other three calls
		// query empty results.
		long ann = addContact("Ann", true);
		ContactContentQuery.showDataDetail(resolver, ann);
		ContactContentQuery.showRawContactDetail(resolver, 99);
		ContactContentQuery.showGroupMemberDetail(resolver, 99);
		ContactContentQuery.showDataDetail(resolver, 99);
		// The four calls together must leave exactly two log entries under this tag.
		assertEquals(2, ShadowLog.getLogsForTag("CONTENT_CONTACT_LOG").size());
	}

	@Test
	public void aPickedContactIsListed() {
		TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
		activity.findViewById(R.id.imgtransportcontact).performClick();
		// The contact button shows child 2 of the flipper, the contact list.
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.viewflipper)).getDisplayedChild());

		pick(activity, addContact("Ann", false));
		ListView list = activity.findViewById(R.id.contactList);
		assertEquals(1, list.getChildCount());
		assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.contactname)).getText().toString());
	}

	@Test
	public void photoFilterHidesMembersWithoutAPhoto() {
		TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
		activity.findViewById(R.id.imgtransportcontact).performClick();
		pick(activity, addContact("Ann", true));
		pick(activity, addContact("Bob", false));
		ListView list = activity.findViewById(R.id.contactList);
		assertEquals(2, list.getChildCount());

		// The photo filter hides Bob, who has no photo row, and keeps Ann.
		activity.findViewById(R.id.showInvisible).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.contactname)).getText().toString());
	}

	@Test
	public void swipeShowsTheRemoveButtonWhichRemovesTheMember() {
		TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
		activity.findViewById(R.id.imgtransportcontact).performClick();
		pick(activity, addContact("Ann", false));
		ListView list = activity.findViewById(R.id.contactList);
		View row = list.getChildAt(0);
		View remove = row.findViewById(R.id.btnsuppresscontact);
		// The remove button starts hidden.
		assertEquals(View.GONE, remove.getVisibility());

		long now = SystemClock.uptimeMillis();
		// Down at x 200 and up at x 100 a hundred milliseconds later: a 100-pixel move to the left
		// reveals the button.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 10, 0));
		assertEquals(View.VISIBLE, remove.getVisibility());

		remove.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Removing the only member leaves the adapter empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void nezRougeCallsDuringItsSeason() {
		// On a day inside the season the button is clickable with its active drawable, and a tap
		// starts a call to a tel URI.
		TransportActivity activity = startOn(2024, Calendar.DECEMBER, 10);
		View nezRouge = activity.findViewById(R.id.imgtransportnezrouge);
		assertTrue(nezRouge.isClickable());
		assertEquals(R.drawable.btn_nez_rouge, shadowOf(((ImageView) nezRouge).getDrawable()).getCreatedFromResId());
		nezRouge.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel", started.getData().getScheme());
	}

	@Test
	public void nezRougeIsOffOutOfSeason() {
		// On a day outside the season the button is not clickable, and a tap starts nothing.
		TransportActivity activity = startOn(2025, Calendar.FEBRUARY, 1);
		View nezRouge = activity.findViewById(R.id.imgtransportnezrouge);
		assertFalse(nezRouge.isClickable());
		nezRouge.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private TransportActivity startOn(int year, int month, int day) {
		// Create and start run on the real calendar; only resume runs under the mock.
		ActivityController<TransportActivity> controller =
				Robolectric.buildActivity(TransportActivity.class).create().start();
		// CALLS_REAL_METHODS keeps every other static Calendar method real, and try-with-resources
		// ends the mock so code after resume sees the real clock.
		try (MockedStatic<Calendar> calendar = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
			// Each call gets a new calendar at 20:00 of the given day, so a caller that changes it
			// does not affect later calls.
			calendar.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(year, month, day, 20, 0));
			controller.resume();
		}
		// Made visible once the mock is closed.
		return controller.visible().get();
	}

	private void setLastKnownPosition(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The location manager shadow records the simulated fix, and the screen built afterwards
		// reads it as the last known position.
		shadowOf(manager).simulateLocation(location);
	}

	/** Adds a contact (a raw contact with its name, and a photo if asked) as the device's address book would have it. */
	private long addContact(String name, boolean withPhoto) {
		ContentValues values = new ContentValues();
		// A null account name makes a raw contact tied to no account.
		values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
		// The id parsed from the insert URI is the raw contact id; pick later uses it as the
		// contact id.
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
		values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		// The photo row holds a 4 by 4 PNG as bytes.
		if (withPhoto) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, png.toByteArray());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		return id;
	}

	/** Taps the add button and picks this contact in the address book. */
	private static void pick(TransportActivity activity, long contactId) {
		activity.findViewById(R.id.btnsearchcontacts).performClick();
		// The add button must start a pick on the contacts URI for a result.
		ShadowActivity.IntentForResult pickRequest = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickRequest.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pickRequest.intent.getData());
		// The result carries the contact URI with the given id, as the address book would return
		// it.
		shadowOf(activity).receiveResult(pickRequest.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
		// Runs posted work so the list shows the new member.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int count(Uri uri) {
		// try-with-resources closes the cursor after the count is read.
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}
}
