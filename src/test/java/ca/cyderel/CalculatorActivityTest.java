/*
 * Drives CalculatorActivity under Robolectric against a database that TestDb fills beforehand,
 * then checks the shown text and colours, the toasts, the screens started, and the rows stored
 * afterwards. Each test writes its data and closes TestDb before open() builds the activity. The
 * shared controller lets addDrinkAfter pause the calculator, feed it the results of the clink
 * screen and the drink screen, and resume it. The graph tests render DrinkSessionGraphView into a
 * bitmap and find drinks by the colour of their dot.
 */
package ca.cyderel;

import static ca.cyderel.TestDb.hoursAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.view.DrinkSessionDetailView;
import ca.cyderel.view.DrinkSessionGraphView;
import ca.cyderel.view.GlassView;

import java.time.Duration;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

	/**
	 * Used as the period for getPreviousProfileSession, so the lookup matches the one the app uses
	 * for a current session.
	 */
	private static final long HOURS_9 = DrinkSession.SESSION_LIMIT_IN_MILLIS;

	/**
	 * Set by open(); addDrinkAfter and the pause/resume checks reuse it.
	 */
	private ActivityController<CalculatorActivity> calculator;

	private CalculatorActivity open() {
		// setup() takes the activity through create, start and resume. Idling the main looper then
		// runs the tasks posted meanwhile, so the screen is filled before any assertion.
		calculator = Robolectric.buildActivity(CalculatorActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return calculator.get();
	}

	@Test
	public void showsTheCurrentProfileWithItsGlassesAndConcentration() {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		Profile ann = t.profile("Ann");
		// Saving a pending session badge on Ann makes the calculator show a toast for it.
		ann.setSessionBadgeValue(DrinkSession.SESSION_BADGE_GREEN);
		t.profiles.save(ann);
		t.session(ann, 8, hoursAgo(0.5));
		t.db.close();
		// Makes Ann, not the first profile Bob, the current profile when the calculator opens.
		CyderelStartActivity.saveCurrentProfile(RuntimeEnvironment.getApplication(), ann.id);

		CalculatorActivity activity = open();

		assertEquals("Ann", text(activity, R.id.txtprofilename));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnnext).getVisibility());
		// One view per glass: nine glasses.
		assertEquals(9, ((ViewGroup) activity.findViewById(R.id.drinklist)).getChildCount());
		// one beer for 75 kg, half an hour ago: 0.026 - 0.0075
		assertEquals("0.018", text(activity, R.id.txtapproximativetaux));
		assertEquals(DrinkSessionDetailView.BAC_GREEN_COLOR,
				((TextView) activity.findViewById(R.id.txtapproximativetaux)).getCurrentTextColor());
		// the pending session badge is shown once, then consumed
		assertEquals(1, ShadowToast.shownToastCount());
		// Rerunning resume would show the badge a second time if it were not consumed.
		calculator.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());

		activity.findViewById(R.id.btnnext).performClick();
		// idleFor also runs tasks that are posted with a delay of up to a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Bob", text(activity, R.id.txtprofilename));
		assertEquals(bob.id, CyderelStartActivity.getCurrentProfileId(activity));
		// Bob has no session, so his concentration shows as zero.
		assertEquals("0.000", text(activity, R.id.txtapproximativetaux));
	}

	@Test
	public void tapOnAGlassAddsADrinkNowInANewSession() throws Exception {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		t.db.close();
		CalculatorActivity activity = open();

		ViewGroup glasses = activity.findViewById(R.id.drinklist);
		((GlassView) glasses.getChildAt(7)).imgView.performClick();
		Intent trinque = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrinqueActivity.class.getName(), trinque.getComponent().getClassName());
		// The eighth glass view (index 7) carries glass id 8.
		assertEquals(8L, trinque.getLongExtra("intent.qry.param.glassid", 0));

		Intent result = addDrinkAfter(trinque, Activity.RESULT_OK);

		// first use: the usage badge toast; the concentration follows the new drink
		assertEquals(activity.getString(R.string.congrats_first_use), toastText());
		assertEquals(DrinkSessionDetailView.BAC_GREEN_COLOR,
				((TextView) activity.findViewById(R.id.txtapproximativetaux)).getCurrentTextColor());
		assertTrue(Float.parseFloat(text(activity, R.id.txtapproximativetaux)) > 0.02f);
		// The drink screen's result carries the time of the drink it added.
		assertTrue(result.getLongExtra("drinktime", 0) > 0);

		// A fresh TestDb reads what the activity stored.
		t = new TestDb();
		Profile stored = t.profiles.get(bob.id);
		assertEquals(1, stored.nbSessions);
		assertEquals(Profile.PROFIL_BADGE_LVL01, stored.profileBadge);
		// The new drink's session is found through the same lookup as an open session.
		DrinkSession session = t.sessions.getPreviousProfileSession(bob.id, DrinkSession.SESSION_LIMIT_IN_MILLIS);
		assertEquals(8L, t.drinks.getSessionDrinks(session.id).get(0).getGlassId());
		t.db.close();
	}

	@Test
	public void aLongPressReleasedWithoutADragAddsNoDrinkAndLeavesNoDragPending() {
		TestDb t = new TestDb();
		t.profile("Bob");
		t.db.close();
		CalculatorActivity activity = open();

		View glass = ((GlassView) ((ViewGroup) activity.findViewById(R.id.drinklist)).getChildAt(0)).imgView;
		// A click follows the long press without any drag; the move and release on the panel after
		// it must not start any screen either.
		glass.performLongClick();
		glass.performClick();
		View panel = activity.findViewById(R.id.drinklistviewgroup);
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theDrinkScreenClosesWhenItsProfileCannotBeRead() {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		// Dropping the profile table makes reading Bob's profile fail when the drink screen opens.
		t.db.db.execSQL("DROP TABLE " + t.profiles.getTableName());
		t.db.close();

		DrinkDetailActivity add = Robolectric.buildActivity(DrinkDetailActivity.class,
				new Intent().putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_PROFILEID, bob.id)).setup().get();
		assertTrue(add.isFinishing());
	}

	@Test
	public void aThirdDrinkRaisesTheAlertsAskedForAndTheDrivingWarningOnce() throws Exception {
		TestDb t = new TestDb();
		Profile eve = t.profile("Eve");
		eve.sex = Profile.WOMAN;
		eve.weightKg = 60;
		t.profiles.save(eve);
		// a drink on each of the six days before: the week limit and no sober day
		for (int day = 1; day <= 6; day++) {
			// Each day d gets times d × 24 + 1 and d × 24 + 2 hours ago; for example, day 3 gives
			// 73 and 74 hours ago.
			t.session(eve, 3, hoursAgo(day * 24 + 1), hoursAgo(day * 24 + 2));
		}
		// Today's session already has two times within the last half hour, so the tap adds its
		// third drink.
		t.session(eve, 3, hoursAgo(0.5), hoursAgo(0.25));
		t.db.close();
		CalculatorActivity activity = open();
		// Clears the toasts from opening, so the count below covers only those from the new drink.
		ShadowToast.reset();

		ViewGroup glasses = activity.findViewById(R.id.drinklist);
		((GlassView) glasses.getChildAt(2)).imgView.performClick();
		Intent result = addDrinkAfter(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK);

		// Three drinks in the current session.
		assertEquals(3, result.getIntExtra(DrinkDetailActivity.ALERT_3_DRINKS, -1));
		// the counts depend on where midnight falls, not the alerts
		assertTrue(result.getIntExtra(DrinkDetailActivity.ALERT_DAY_LIMIT, -1) >= Profile.DAY_WOMAN_LIMIT);
		assertTrue(result.getIntExtra(DrinkDetailActivity.ALERT_WEEK_LIMIT, -1) >= Profile.WEEK_WOMAN_LIMIT);
		assertTrue(result.getIntExtra(DrinkDetailActivity.ALERT_SOBRIETY, -1) >= 7);
		// No new profile badge, so the extra is absent and the default −1 comes back.
		assertEquals(-1, result.getIntExtra(DrinkDetailActivity.ALERT_NEW_PROFILE_BADGE, -1));
		// glass of water, day, week, sobriety, then driving: above 0.08, in red
		assertEquals(5, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.warning_driving), toastText());
		assertEquals(DrinkSessionDetailView.BAC_RED_COLOR,
				((TextView) activity.findViewById(R.id.txtapproximativetaux)).getCurrentTextColor());
		// Reopening must not repeat the five toasts.
		calculator.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, ShadowToast.shownToastCount());
	}

	/**
	 * Bob, who had a beer a quarter of an hour ago (on screen whatever the minute of the hour), in
	 * the calculator.
	 */
	private Profile openWithABeer() {
		TestDb t = new TestDb();
		Profile bob = t.profile("Bob");
		t.session(bob, 8, hoursAgo(0.25));
		t.db.close();
		open();
		return bob;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGlassDroppedOnADrinkOfTheGraphIsDrunkAtThatDrinksTime() throws Exception {
		Profile bob = openWithABeer();
		CalculatorActivity activity = calculator.get();
		DrinkSessionGraphView graph = activity.findViewById(R.id.drinksessiongraphview);
		// The drink's dot is located before the drag so the drop can land on its x.
		Point drink = find(draw(graph), GREEN_DOT);

		ViewGroup glasses = activity.findViewById(R.id.drinklist);
		((GlassView) glasses.getChildAt(0)).imgView.performLongClick();
		View panel = activity.findViewById(R.id.drinklistviewgroup);
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drink.x, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drink.x, 10, 0));
		Intent trinque = shadowOf(activity).getNextStartedActivity();
		// The first glass view (index 0) carries glass id 1.
		assertEquals(1L, trinque.getLongExtra("intent.qry.param.glassid", 0));
		addDrinkAfter(trinque, Activity.RESULT_OK);

		TestDb t = new TestDb();
		List<Drink> drinks = t.drinks.getSessionDrinks(t.sessions.getPreviousProfileSession(bob.id, HOURS_9).id);
		t.db.close();
		assertEquals(2, drinks.size());
		// Integer division keeps whole minutes: 89,000 ms apart gives 1.
		long minutesApart = (drinks.get(1).drinkTime.getTime() - drinks.get(0).drinkTime.getTime()) / 60000;
		// The two drinks must be less than about a minute apart; the long is compared as a double
		// with a delta of 1.
		assertEquals(0, minutesApart, 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTapOnADrinkOfTheGraphDeletesIt() throws Exception {
		Profile bob = openWithABeer();
		CalculatorActivity activity = calculator.get();
		DrinkSessionGraphView graph = activity.findViewById(R.id.drinksessiongraphview);
		Point drink = find(draw(graph), GREEN_DOT);

		// Rows of the drawn bitmap are offset by the graph's top (the limit test adds it too), so
		// it is taken off to give a touch in the view's own coordinates.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drink.x, drink.y - graph.getTop(), 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drink.x, drink.y - graph.getTop(), 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent drinkScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrinkDetailActivity.class.getName(), drinkScreen.getComponent().getClassName());
		// The calculator is paused while the drink screen runs, and it receives that screen's
		// result before it resumes.
		calculator.pause();
		DrinkDetailActivity detail = Robolectric.buildActivity(DrinkDetailActivity.class, drinkScreen).setup().get();
		TextView delete = detail.findViewById(R.id.btnadddelete);
		// Opened from a drink already stored, the Add/Delete button reads Delete.
		assertEquals(detail.getString(R.string.delete), delete.getText().toString());
		delete.performClick();
		shadowOf(activity).receiveResult(drinkScreen, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		calculator.resume();
		shadowOf(Looper.getMainLooper()).idle();

		// With its only drink removed, Bob's concentration is back to zero.
		assertEquals("0.000", text(activity, R.id.txtapproximativetaux));
		TestDb t = new TestDb();
		assertEquals(0, t.drinks.count("profileid=" + bob.id));
		t.db.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theGraphShowsTheLimitAndScrollsTheHoursWithADrag() {
		openWithABeer();
		CalculatorActivity activity = calculator.get();
		DrinkSessionGraphView graph = activity.findViewById(R.id.drinksessiongraphview);
		Bitmap before = draw(graph);
		Point drink = find(before, GREEN_DOT);
		// The scale runs from 0.20 at the top of the graph to 0 at its bottom, so 0.08 sits (0.20
		// − 0.08) / 0.20 = 0.6 of the way down. For a height of 300 px that is row top + 180.
		int limitY = graph.getTop() + Math.round(graph.getHeight() * (0.20f - 0.08f) / 0.20f);
		int limitPixels = 0;
		for (int x = 0; x < before.getWidth(); x++) {
			// The mask drops alpha and blue, so only the red and green channels are compared with
			// the line colour.
			limitPixels += (before.getPixel(x, limitY) & 0xFFFF00) == 0x831600 ? 1 : 0;
		}
		// The limit line must cover more than half of that row.
		assertTrue(limitPixels > before.getWidth() / 2);

		// The finger moves 50 px to the right between DOWN and MOVE.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 50, 0));
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 50, 0));

		// the hours move 1.4 times as far as the finger
		assertEquals(drink.x + 70, find(draw(graph), GREEN_DOT).x, 2);
	}

	/**
	 * find() matches this exact ARGB value, so any antialiased edge pixels are left out of the
	 * centre.
	 */
	private static final int GREEN_DOT = 0xFF2DA001;

	/**
	 * Draws the graph as the screen would, once to size it and once more after the refresh it
	 * asks for.
	 */
	private static Bitmap draw(DrinkSessionGraphView graph) {
		// The bitmap is getTop() taller than the view so that the offset rows fit.
		Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getTop() + graph.getHeight(), Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the first pass to transparent, so only the second drawing remains.
		bitmap.eraseColor(0);
		graph.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The centre of the pixels of that colour, in the graph's own coordinates.
	 */
	private static Point find(Bitmap bitmap, int color) {
		// Long sums keep large bitmaps from overflowing an int.
		long sumX = 0, sumY = 0, n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					sumX += x;
					sumY += y;
					n++;
				}
			}
		}
		assertTrue("no pixel of that colour", n > 0);
		// The integer means round toward zero.
		return new Point((int) (sumX / n), (int) (sumY / n));
	}

	/**
	 * The clink screen answers, the drink screen opens and its Add is tapped; the calculator gets
	 * the drink screen's result and comes back.
	 */
	private Intent addDrinkAfter(Intent trinque, int trinqueResult) {
		CalculatorActivity activity = calculator.get();
		// The calculator stays paused while the other screens run, as when they cover it, and
		// resumes once both results are in.
		calculator.pause();
		// The clink screen answers with no data intent.
		shadowOf(activity).receiveResult(trinque, trinqueResult, null);
		Intent drinkScreen = shadowOf(activity).getNextStartedActivity();
		assertEquals(DrinkDetailActivity.class.getName(), drinkScreen.getComponent().getClassName());
		DrinkDetailActivity detail = Robolectric.buildActivity(DrinkDetailActivity.class, drinkScreen).setup().get();
		// For a new drink this button is Add.
		detail.findViewById(R.id.btnadddelete).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Intent result = shadowOf(detail).getResultIntent();
		shadowOf(activity).receiveResult(drinkScreen, Activity.RESULT_OK, result);
		calculator.resume();
		// Runs what resume posted, such as the toasts and the updated concentration.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast with its own layout carries its text in txtcongrats; otherwise the plain toast
		// text is used.
		TextView custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.txtcongrats);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
