/*
 * Drives the profile list and profile detail screens under Robolectric and checks what they show,
 * start and store. Each test seeds the app database through TestDb, closes it, builds an activity,
 * acts on its views, menu or returned results, then opens TestDb again to read the stored rows
 * back. The extra "qry.param.id" carries the profile id from the list to the detail screen, and
 * CyderelStartActivity's current-profile setting is read through whichever activity is at hand.
 * The touch helper sends row gestures: a long hold makes a profile current, and a horizontal move
 * reveals its delete button.
 */
package ca.cyderel;

import static ca.cyderel.TestDb.hoursAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.cyderel.business.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	@Test
	public void anEmptyListSaysSoAndAddCreatesAProfileAndOpensIt() throws Exception {
		// Opening and closing TestDb creates the three tables with no rows, so the list starts
		// empty and shows the no-profile toast.
		new TestDb().db.close();
		ProfileListActivity list = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
		assertEquals(list.getString(R.string.no_profile_create_one), ShadowToast.getTextOfLatestToast());

		// The first child of the layout root's first view is clicked as the add control, which
		// stores a new profile before starting the detail screen.
		View content = ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		((android.view.ViewGroup) content).getChildAt(0).performClick();

		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ProfileDetailActivity.class.getName(), detail.getComponent().getClassName());
		TestDb t = new TestDb();
		// getLongExtra falls back to 0 when the extra is missing, and no saved profile has that
		// id, so this also checks that the extra is set.
		assertEquals(t.profiles.getAll().get(0).id, detail.getLongExtra("qry.param.id", 0));
		t.db.close();
	}

	@Test
	public void rowsAreSortedByNameAndOpenBecomeCurrentOrAreDeleted() throws Exception {
		TestDb t = new TestDb();
		// With "Ann", "bob" and "Carl", the expected order Ann, bob, Carl needs a case-insensitive
		// sort; by character code every capital comes before any lowercase letter, which would
		// give Ann, Carl, bob.
		t.profile("bob");
		Profile carl = t.profile("Carl");
		Profile ann = t.profile("Ann");
		// One drink each for Carl and Ann, so deleting Carl can be checked to remove his rows and
		// keep Ann's single drink.
		t.session(carl, 8, hoursAgo(1));
		t.session(ann, 8, hoursAgo(1));
		t.db.close();
		ProfileListActivity list = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
		ListView rows = list.getListView();
		// Runs pending main-looper work so the list has its rows before they are read by position.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann", name(rows.getChildAt(0)));
		assertEquals("bob", name(rows.getChildAt(1)));
		assertEquals("Carl", name(rows.getChildAt(2)));

		// A tap with no hold and no move opens the detail of Ann's row.
		touch(rows.getChildAt(0), 0, 0);
		assertEquals(ann.id, shadowOf(list).getNextStartedActivity().getLongExtra("qry.param.id", 0));

		// Held 600 ms without moving, the touch makes Carl the current profile instead of opening
		// him.
		touch(rows.getChildAt(2), 600, 0);
		assertEquals(carl.id, CyderelStartActivity.getCurrentProfileId(list));

		View carlRow = rows.getChildAt(2);
		// A move of 100 pixels to the left reveals the row's delete button.
		touch(carlRow, 0, -100);
		View delete = carlRow.findViewById(R.id.btnsuppressprofile);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, rows.getAdapter().getCount());
		// Carl was current, so deleting him leaves Ann as the current profile.
		assertEquals(ann.id, CyderelStartActivity.getCurrentProfileId(list));
		t = new TestDb();
		assertNull(t.profiles.get(carl.id));
		// Neither count can be negative, so a zero sum means no drink and no session of Carl
		// remains.
		assertEquals(0, t.drinks.count("profileid=" + carl.id) + t.sessions.count("profileid=" + carl.id));
		assertEquals(1, t.drinks.count("profileid=" + ann.id));
		t.db.close();
	}

	@Test
	public void theDetailEditsNameSexAndWeightInPoundsAndSavesOnPause() throws Exception {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		t.db.close();
		ActivityController<ProfileDetailActivity> controller = Robolectric.buildActivity(ProfileDetailActivity.class,
				new Intent().putExtra("qry.param.id", bob.id)).setup();
		ProfileDetailActivity detail = controller.get();

		detail.findViewById(R.id.txtprofilename).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.profilename)).setText("Zoé");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A single tap on the sex field, with no dialog answered, is expected to leave the new
		// profile female.
		detail.findViewById(R.id.txtprofilesex).performClick();
		detail.findViewById(R.id.txtprofileweight).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The unit is switched to pounds before the value is typed, so 132 is read as pounds.
		dialog.findViewById(R.id.txtweightunit).performClick();
		((EditText) dialog.findViewById(R.id.profileweight)).setText("132");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Zoé", text(detail, R.id.txtprofilename));
		assertEquals(detail.getString(R.string.female), text(detail, R.id.txtprofilesex));
		assertEquals("132 lbs", text(detail, R.id.txtprofileweight));
		// Edits reach the database only on pause, so the stored profile is read after it.
		controller.pause();
		t = new TestDb();
		Profile stored = t.profiles.get(bob.id);
		t.db.close();
		assertEquals("Zoé", stored.profileName);
		assertTrue(stored.isWoman());
		// 132 pounds must give 60 kg within 0.01, which holds for a ratio of 2.2 pounds per
		// kilogram; a factor of 0.4536 kg per pound would give about 59.87 and fail.
		assertEquals(60f, stored.weightKg, 0.01f);
		// the unit is kept in the preferences: the next opening shows pounds
		ProfileDetailActivity again = Robolectric.buildActivity(ProfileDetailActivity.class,
				new Intent().putExtra("qry.param.id", bob.id)).setup().get();
		// The stored 60 kg times 2.2 is shown again as 132 pounds.
		assertEquals("132 lbs", text(again, R.id.txtprofileweight));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePictureIsPickedToAFileAndShownWithTheBadgesEarned() throws Exception {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		// A level-25 profile badge and the negated green session badge value are stored before the
		// screen opens.
		bob.profileBadge = Profile.PROFIL_BADGE_LVL25;
		bob.setSessionBadgeValue(-ca.cyderel.business.DrinkSession.SESSION_BADGE_GREEN);
		t.profiles.save(bob);
		t.db.close();
		ActivityController<ProfileDetailActivity> controller = Robolectric.buildActivity(ProfileDetailActivity.class,
				new Intent().putExtra("qry.param.id", bob.id)).setup();
		ProfileDetailActivity detail = controller.get();
		// Earned badges are drawn at alpha 255 and the others at 60: the 25x one is lit and the
		// 50x one is not, the three-green one is lit and the three-red one is not.
		assertEquals(255, ((ImageView) detail.findViewById(R.id.pictutilisation_25x)).getImageAlpha());
		assertEquals(60, ((ImageView) detail.findViewById(R.id.pictutilisation_50x)).getImageAlpha());
		assertEquals(255, ((ImageView) detail.findViewById(R.id.pictthreegreen)).getImageAlpha());
		assertEquals(60, ((ImageView) detail.findViewById(R.id.pictthreered)).getImageAlpha());

		detail.findViewById(R.id.pictprofile).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The screen is paused as while the picker is in front; the file is then written and the
		// result delivered before resuming.
		controller.pause();
		// the host's picker crops the picture into the file it was given
		android.net.Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 150 by 150 PNG is written to the output path; the result intent is empty, so the
		// picture can only come from this file.
		Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(Paths.get(output.getPath()), png.toByteArray());
		shadowOf(detail).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
		controller.resume();

		ImageView picture = detail.findViewById(R.id.pictprofile);
		// The shown bitmap is 150 pixels wide, the size of the file written, so the screen loaded
		// that file.
		assertEquals(150, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		controller.pause();
		t = new TestDb();
		// On pause the profile stores the output file path as its picture.
		assertEquals(output.getPath(), t.profiles.get(bob.id).pictProfile);
		t.db.close();
	}

	@Test
	public void theMenuMakesTheProfileCurrentOrDeletesItWithItsDrinks() throws Exception {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		Profile ann = t.profile("Ann");
		t.session(ann, 8, hoursAgo(1));
		t.db.close();
		ProfileDetailActivity bobs = Robolectric.buildActivity(ProfileDetailActivity.class,
				new Intent().putExtra("qry.param.id", bob.id)).setup().get();
		// Choosing select makes Bob current and closes his detail.
		shadowOf(bobs).clickMenuItem(R.id.menu_select_profile);
		assertEquals(bob.id, CyderelStartActivity.getCurrentProfileId(bobs));
		assertTrue(bobs.isFinishing());

		ActivityController<ProfileDetailActivity> anns = Robolectric.buildActivity(ProfileDetailActivity.class,
				new Intent().putExtra("qry.param.id", ann.id)).setup();
		// Ann is made current first so that deleting her can be seen to reset the current profile
		// id to 0.
		CyderelStartActivity.saveCurrentProfile(bobs, ann.id);
		shadowOf(anns.get()).clickMenuItem(R.id.menu_delete_profile);
		assertTrue(anns.get().isFinishing());
		// With the current profile deleted, the stored current id reads 0.
		assertEquals(0, CyderelStartActivity.getCurrentProfileId(bobs));
		anns.pause();
		t = new TestDb();
		assertNull(t.profiles.get(ann.id));
		assertEquals(0, t.drinks.count("profileid=" + ann.id) + t.sessions.count("profileid=" + ann.id));
		t.db.close();
	}

	/**
	 * Reads the name shown in a profile list row.
	 */
	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.profilename)).getText().toString();
	}

	/**
	 * Reads the text of one of the activity's TextViews by id.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A finger down on the row, held for the time given, then lifted dx pixels further.
	 */
	private static void touch(View row, long holdMillis, float dx) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// Both events are at x 150, y 10 and carry the same down and event times, so only the real
		// sleep between the two dispatches separates them.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 10, 0));
		Thread.sleep(holdMillis);
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150 + dx, 10, 0));
	}
}
