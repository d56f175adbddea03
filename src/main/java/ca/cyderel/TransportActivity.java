/*
 * Transport screen showing a map with the last known position, a list of contacts in the app's own
 * contact group, and taxi and Nez Rouge call actions. onCreate makes sure the group and a #TAXI
 * contact exist, storing their ids through CyderelStartActivity, and fills the contact list.
 * onResume starts GPS updates, centres the map and enables the Nez Rouge button only inside its
 * seasonal window. onPause stops the updates. A ViewFlipper switches between screens: mCurrentView
 * tracks the shown child, and several handlers act only when the matching child is current.
 */
package ca.cyderel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import ca.cyderel.content.ContactContentQuery;
import ca.cyderel.content.ContactListItemAdapter;
import ca.cyderel.view.NavigationToolbar;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.Calendar;
import java.util.List;

public class TransportActivity extends MapActivity implements LocationListener
{
	/**
	 * These bound the Nez Rouge window: day 3 of December through day 1 of January before hour 3.
	 * isNezRougePeriod compares the day and hour values against the current time.
	 */
	private static final int NZRG_START_MONTH = Calendar.DECEMBER;
	private static final int NZRG_START_DAY = 3;
	private static final int NZRG_FINISH_MONTH = Calendar.JANUARY;
	private static final int NZRG_FINISH_DAY = 1;
	private static final int NZRG_FINISH_HOUR = 3;

	private MapView mMapView;
	private ImageButton mBtnCurrentPosition;
	private ImageButton mBtnSearchContacts;
	private ListView mContactList;
	private CheckBox mPictureFilterControl;
	private ImageView imgNezRouge;

	/**
	 * Shared between moveToLocalPosition, which sets it, and EventOverlay, which draws a marker
	 * only while it is non-null.
	 */
	private GeoPoint mCurrentGeoPoint = null;

	/**
	 * When true, the contact query keeps only rows that have a photo.
	 */
	private boolean mPictureFilter = false;

	private ViewFlipper mViewFlipper;
	/**
	 * Index of the shown flipper child. moveToLocalePosition acts only on 1, onSearchContacts only
	 * on 2, and back returns to 0.
	 */
	private int mCurrentView = 0;

	private LocationManager mLocationMgr = null;
	private MapController mMapController = null;

	private static final String DIEZE_TAXI_NAME = "#TAXI";
	private static final String DIEZE_TAXI_NUMBER = "#8294";

	private static final String NEZ_ROUGE_NUMBER = "1 866 337 5273";
	private static String TAG = "Transport";

	/**
	 * Request code matched in onActivityResult for the contact picker.
	 */
	private static final int PICK_CONTACT = 1;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int CONFIRM_TAXI = 3;

	/**
	 * Both ids are persisted through CyderelStartActivity. Values of 0 or below are treated as not
	 * yet known.
	 */
	private long mCyderelGroupId;
	private long mDiezeTaxiId;

	@Override public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.transports);

		this.mMapView = (MapView) findViewById(R.id.gmap);

		this.mMapView.setBuiltInZoomControls(true);

		this.mMapView.getOverlays().add(new EventOverlay());

		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_enter));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_exit));

		mBtnCurrentPosition = (ImageButton) findViewById(R.id.btnmovelocalposition);
		mBtnSearchContacts = (ImageButton) findViewById(R.id.btnsearchcontacts);
		mBtnSearchContacts.setImageResource(android.R.drawable.ic_menu_add);

		mContactList = (ListView) findViewById(R.id.contactList);

		mPictureFilterControl = (CheckBox) findViewById(R.id.showInvisible);

		mPictureFilter = false;
		mPictureFilterControl.setChecked(false);
		mPictureFilterControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				mPictureFilter = isChecked;
				displayCyderelGroupMembers();
			}
		});

		mBtnCurrentPosition.setImageResource(android.R.drawable.ic_menu_mylocation);

		// Création (si inexistant) du groupe de contact de l'application
		// dans la liste de contact
		addCyderelGroup();

		// Runs after addCyderelGroup, because the query filters on the group id loaded or created
		// there.
		displayCyderelGroupMembers();

		addTaxiNumero();

		Log.d(TAG, "#8294 : " + ContactContentQuery.getContactIdByPhone(getContentResolver(), DIEZE_TAXI_NUMBER));

		final NavigationToolbar navigationToolbar = (NavigationToolbar) this.findViewById(R.id.navigation_toolbar);
		navigationToolbar.setTransport();

		imgNezRouge = (ImageView) this.findViewById(R.id.imgtransportnezrouge);
	}

	@Override protected void onResume() {
		super.onResume();

		this.mLocationMgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at most every 20000 ms or 100 m. The map is placed by
		// moveToLocalPosition from last known locations, not by the listener callbacks.
		this.mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000L, 100.0F, this);

		// The controller must be set before moveToLocalPosition, which zooms and animates with it.
		mMapController = mMapView.getController();
		this.moveToLocalPosition();

		// The window is checked on every resume, so the button changes state when the date crosses
		// a boundary while the screen is paused.
		if (isNezRougePeriod()) {
			imgNezRouge.setImageResource(R.drawable.btn_nez_rouge);
			imgNezRouge.setClickable(true);
			imgNezRouge.setOnClickListener(mNezRougeListener);
		}
		else {
			imgNezRouge.setImageResource(R.drawable.btn_nez_rouge_disabled);
			imgNezRouge.setClickable(false);
		}

	}

	@Override protected void onPause() {
		super.onPause();
		// onResume asks for the updates again.
		this.mLocationMgr.removeUpdates(this);
	}

	private View.OnClickListener mNezRougeListener = new View.OnClickListener()
	{
		@Override public void onClick(final View v) {
			callNezRouge();
		}
	};

	private void callNezRouge() {
		// ACTION_CALL dials the number directly rather than opening the dialer first.
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + NEZ_ROUGE_NUMBER));
		startActivity(intent);
	}

	/**
	 * Finds the taxi contact in up to three steps: the saved id if that contact still exists, then
	 * a lookup by phone number, then creating the contact. Example: the saved id points to a
	 * deleted contact, so the id becomes -1, the number lookup finds nothing, a new contact is
	 * added, and its id is saved.
	 */
	private void addTaxiNumero() {
		this.mDiezeTaxiId = CyderelStartActivity.getDiezeTaxiId(this);

		// Vérification de l'existence du contact TAXI
		// Ce contact a pu être supprimé par l'utilisateur
		if (mDiezeTaxiId > 0 && !ContactContentQuery.isExistingContact(getContentResolver(), mDiezeTaxiId)) {
			mDiezeTaxiId = -1;
		}

		// The id is saved again only when it had to be looked up or created.
		if (this.mDiezeTaxiId <= 0) {
			// Verifions si le contact #TAXI existe (l'utilisateur a pu l'ajouter manuellement ...)

			mDiezeTaxiId = ContactContentQuery.getContactIdByPhone(getContentResolver(), DIEZE_TAXI_NUMBER);

			if (mDiezeTaxiId <= 0) {
				// Le contact n'existe pas on le crée.
				mDiezeTaxiId = ContactContentQuery.addContactAndHomePhone(getContentResolver(), DIEZE_TAXI_NAME, DIEZE_TAXI_NUMBER);
			}

			CyderelStartActivity.saveDiezeTaxiId(this, mDiezeTaxiId);
		}
	}

	/**
	 * The group is created only when no positive id has been saved, so later calls reuse the
	 * stored id.
	 */
	private void addCyderelGroup() {
		mCyderelGroupId = CyderelStartActivity.getCyderelGroupId(this);

		if (mCyderelGroupId <= 0) {
			// Création du groupe de contact Cyderel.
			mCyderelGroupId = ContactContentQuery.addGroup(getContentResolver(), this.getString(R.string.app_name));

			CyderelStartActivity.saveCyderelGroupId(this, mCyderelGroupId);
		}
	}

	/**
	 * Récupération de la sélection de contact dans le carnet d'adresses du téléphone.
	 */
	@Override protected void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		// Only the contact picker result is handled. The picked contact id is the last segment of
		// the returned URI.
		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == RESULT_OK) {
				final Uri contactData = data.getData();

				final long idContact = ContentUris.parseId(contactData);

				ContactContentQuery.addContactToGroup(getContentResolver(), mCyderelGroupId, idContact);
			}
			break;
		}
	}

	/**
	 * Selects the group-membership data rows whose group row id equals mCyderelGroupId. The
	 * picture filter can narrow them to rows with a photo, and results are sorted by display name
	 * with localized collation.
	 */
	private void displayCyderelGroupMembers() {
		String where = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=" + this.mCyderelGroupId
				+ " AND " + ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";

		if (this.mPictureFilter) {
			where += " AND photo_id NOT NULL ";
		}

		// The previous list's cursor is released before a new one replaces it.
		if (this.mContactList.getAdapter() != null) {
			// The cast holds because only this method sets the list's adapter, and it always sets
			// a ContactListItemAdapter.
			final Cursor old = ((ContactListItemAdapter) this.mContactList.getAdapter()).getCursor();
			stopManagingCursor(old);
			old.close();
		}

		final Cursor c = this.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI, ContactListItemAdapter.PROJECTION_CONTACT_FIELDS, where, null,
						ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		// The activity now manages this cursor. Each call creates a new one and releases the last.
		startManagingCursor(c);

		final ContactListItemAdapter adapter = new ContactListItemAdapter(this, R.layout.contact_entry, c);

		this.mContactList.setAdapter(adapter);
	}

	/**
	 * Required by MapActivity. False reports that no route is shown.
	 */
	@Override protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Holds the last fix read by moveToLocalPosition or onClickPublic.
	 */
	Location mCurrentLocation = null;

	/**
	 * Tries the last GPS fix first, then the network fix. When neither exists, the marker point is
	 * cleared and the map stays where it was.
	 */
	private synchronized void moveToLocalPosition() {
		mMapController.setZoom(16);

		mCurrentLocation = null;
		mCurrentLocation = mLocationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (mCurrentLocation == null) {
			mCurrentLocation = mLocationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (mCurrentLocation != null) {
			this.mCurrentGeoPoint = this.getGeoPoint(mCurrentLocation);

			mMapController.animateTo(this.mCurrentGeoPoint);
		}
		else {
			mCurrentGeoPoint = null;
		}
	}

	private GeoPoint getGeoPoint(final Location loc) {
		// Converts degrees to the microdegree integers GeoPoint takes. Example: latitude 45.5
		// becomes 45500000. The cast truncates toward zero.
		return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
	}

	private class EventOverlay extends Overlay
	{
		/**
		 * The marker bitmap is decoded on each draw. It is drawn 50 pixels above the projected
		 * point.
		 */
		@Override public boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) {
			if (mCurrentGeoPoint != null) {
				final Point screenPts = new Point();
				mapView.getProjection().toPixels(mCurrentGeoPoint, screenPts);

				final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_maps_indicator_current_position);
				canvas.drawBitmap(bmp, screenPts.x, screenPts.y - 50, null);
			}

			return true;
		}
	}

	@Override public void onLocationChanged(final Location location) {}

	@Override public void onProviderDisabled(final String provider) {}

	@Override public void onProviderEnabled(final String provider) {}

	@Override public void onStatusChanged(final String provider, final int status, final Bundle extras) {}

	/**
	 * Back first returns to child 0. Only from there does it leave the activity.
	 */
	@Override public void onBackPressed() {

		if (mCurrentView != 0) {
			mCurrentView = 0;
			mViewFlipper.setDisplayedChild(mCurrentView);
		}
		else {
			super.onBackPressed();
		}

	}

	/**
	 * The picked contact comes back through onActivityResult with PICK_CONTACT and is added to the
	 * app's group.
	 */
	public void onSearchContacts(final View view) {
		if (mCurrentView == 2) {
			final Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

			startActivityForResult(contactPickerIntent, PICK_CONTACT);
		}
	}

	public void moveToLocalePosition(final View view) {
		if (mCurrentView == 1) {
			this.moveToLocalPosition();
		}
	}

	/**
	 * True when at least one activity matches the action under MATCH_DEFAULT_ONLY.
	 */
	public boolean isIntentAvailable(final Context context, final String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}

	/**
	 * Opens the current position in any app that handles geo URIs, at zoom 18. Example: a fix at
	 * 45.5, -73.6 gives "geo:45.5,-73.6?z=18". Without a fix it uses 0,0.
	 */
	public void onClickPublic(final View view) {
		String geoUri;

		mCurrentLocation = null;
		mCurrentLocation = mLocationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (mCurrentLocation == null) {
			mCurrentLocation = mLocationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (mCurrentLocation != null) {
			geoUri = "geo:" + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude() + "?z=18";
		}
		else {
			geoUri = "geo:0,0?z=18";
		}

		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
		startActivity(intent);
	}

	public void onClickContact(final View v) {
		mCurrentView = 2;
		mViewFlipper.setDisplayedChild(mCurrentView);
	}

	public void suppressProfile(final View v) {

		// Expects the view's tag to hold the contact id as a Long. The cast unboxes it.
		final long contactId = (Long) v.getTag(); 

		ContactContentQuery.removeContactFromCyderelGroup(getContentResolver(), this.mCyderelGroupId, contactId);
	}

	public void onClickTaxi(final View v) {
		this.showDialog(CONFIRM_TAXI);
	}

	/**
	 * showDialog creates each dialog once per id through this method. OK opens the #TAXI contact's
	 * card using the id from addTaxiNumero. Unknown ids yield null.
	 */
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case CONFIRM_TAXI:
			dialog = new AlertDialog.Builder(this)
					.setMessage(this.getString(R.string.call_service_fee_warning))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int whichButton) {
							Uri personUri = ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI, mDiezeTaxiId);
							startActivity(new Intent(Intent.ACTION_VIEW, personUri));
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int whichButton) {
							/* User clicked Cancel */
						}
					})
					.create();
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	public void onClickNezrouge(final View view) {
	}

	/**
	 * True from day 3 of December to day 1 of January before hour 3. Examples: December 2 gives
	 * false, December 31 gives true, January 1 at hour 2 gives true, January 1 at hour 3 gives
	 * false, and January 2 gives false.
	 */
	private boolean isNezRougePeriod() {
		final Calendar now = Calendar.getInstance();

		final int currentMonth = now.get(Calendar.MONTH);

		return ((currentMonth == Calendar.DECEMBER || currentMonth == Calendar.JANUARY)
				&& (currentMonth != Calendar.DECEMBER || now.get(Calendar.DAY_OF_MONTH) >= NZRG_START_DAY)
				&& (currentMonth != Calendar.JANUARY || now.get(Calendar.DAY_OF_MONTH) == NZRG_FINISH_DAY) &&
				(currentMonth != Calendar.JANUARY
				|| now.get(Calendar.DAY_OF_MONTH) != NZRG_FINISH_DAY || now.get(Calendar.HOUR_OF_DAY) < NZRG_FINISH_HOUR));
	}
}
