/*
 * Checks the help list and its flipper pages, back navigation, the toolbar, the help gallery and
 * its options menu, and the two menus that embed other screens as nested activities. The tab and
 * thin menu tests need allowNestedActivities: it swaps the SDK-sandbox feature flags for ones that
 * are all off, and restoreSandboxFlags puts the originals back after each test. The tab test also
 * replaces Robolectric's tab shadows so that the framework's own tab code runs.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;

import host.contacts.ContactsStubProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpAndMenusTest {

	@Test
	public void helpListsTheSevenTopicsAndATopicOpensItsPage() {
		HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		String[] topics = activity.getResources().getStringArray(R.array.helpmenu);
		ListView list = activity.findViewById(R.id.helplist);
		// Seven topics, each list item being the matching string of the helpmenu array.
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(topics[i], list.getAdapter().getItem(i));
		}

		shadowOf(list).performItemClick(2);
		ViewFlipper flipper = activity.findViewById(R.id.helpviewflipper);
		// The list is flipper child 0, so topic i opens child i + 1: item 2 shows child 3.
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals(topics[2], ((TextView) activity.findViewById(R.id.txthelp0300)).getText().toString());
	}

	@Test
	public void nextGoesOnAndBackReturnsToTheListThenLeaves() {
		HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.helplist);
		ViewFlipper flipper = activity.findViewById(R.id.helpviewflipper);
		shadowOf(list).performItemClick(0);
		ViewGroup page = (ViewGroup) flipper.getCurrentView();
		// The page's last child moves on to the next page: from child 1 to child 2.
		page.getChildAt(page.getChildCount() - 1).performClick();
		assertEquals(2, flipper.getDisplayedChild());

		// Back returns straight to the list rather than to the previous page; a second back leaves
		// the activity.
		activity.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAfterLeavingAndComingBackToAPageStillReturnsToTheList() {
		ActivityController<HelpListActivity> controller = Robolectric.buildActivity(HelpListActivity.class).setup();
		HelpListActivity activity = controller.get();
		// Item 4 opens child 5; the pause and resume check that the return to the list survives
		// leaving the page.
		shadowOf((ListView) activity.findViewById(R.id.helplist)).performItemClick(4);
		controller.pause().resume();

		activity.onBackPressed();
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.helpviewflipper)).getDisplayedChild());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void toolbarMarksHelpAndOpensTheOtherScreens() {
		HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
		View own = activity.findViewById(R.id.icon_open_help);
		// Only the help icon is highlighted, and tapping it starts nothing.
		assertEquals(R.drawable.navigation_box_selected, shadowOf(own.getBackground()).getCreatedFromResId());
		assertNull(activity.findViewById(R.id.icon_open_stats).getBackground());
		own.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.icon_open_stats).performClick();
		assertEquals(StatistiquesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/*
	 * Robolectric fakes TabActivity, TabHost and TabSpec (its TabActivity.getTabHost() returns a new,
	 * empty TabHost and its TabSpec keeps a tab's intent without starting it): these shadows, with no
	 * method of their own, let the framework's own code run instead.
	 */
	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends ShadowActivityGroup {}

	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {}

	/**
	 * Null unless allowNestedActivities ran, so restoreSandboxFlags only writes back a value it
	 * saved.
	 */
	private Object sandboxFlags;

	/*
	 * On SDK 35 LocalActivityManager.startActivity checks the SDK-sandbox flag, then asks the system
	 * context that Robolectric's ActivityThread does not have (NullPointerException): the flag is
	 * turned off for the tab and flipper menus, and set back after.
	 */
	private void allowNestedActivities() {
		// The original flags are kept for restoreSandboxFlags before the replacement answers false
		// for every flag.
		sandboxFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
	}

	@After
	public void restoreSandboxFlags() {
		if (sandboxFlags != null) {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", sandboxFlags);
		}
	}

	@Test
	@Config(shadows = { FrameworkTabActivity.class, FrameworkTabHost.class, FrameworkTabSpec.class })
	public void tabMenuHostsTheFiveScreens() {
		allowNestedActivities();
		// Queries to the contacts authority reach the stub provider.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		Robolectric.buildActivity(CyderelStartActivity.class).setup(); // makes the app's tables, as at launch
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		TabWidget tabs = menu.getTabHost().getTabWidget();
		// Five tabs, with the calculator as the first current screen.
		assertEquals(5, tabs.getTabCount());
		assertEquals(CalculatorActivity.class, menu.getLocalActivityManager().getCurrentActivity().getClass());

		Class<?>[] screens = { CalculatorActivity.class, ProfileListActivity.class, StatistiquesActivity.class,
				TransportActivity.class, HelpListActivity.class };
		// Going from the last tab to the first makes every click change the tab, the last one
		// returning to the calculator.
		for (int i = 4; i >= 0; i--) {
			tabs.getChildTabViewAt(i).performClick();
			assertEquals(i, menu.getTabHost().getCurrentTab());
			assertEquals(screens[i], menu.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void thinMenuFlipsBetweenCalculatorAndProfiles() {
		allowNestedActivities();
		Robolectric.buildActivity(CyderelStartActivity.class).setup(); // makes the app's tables, as at launch
		ThinMenuActivity menu = Robolectric.buildActivity(ThinMenuActivity.class).setup().get();
		ViewFlipper flipper = menu.findViewById(R.id.menuflipper);
		// Both screens are looked up under the ids the thin menu starts them with.
		Activity calculator = menu.getLocalActivityManager().getActivity("calculator");
		Activity profiles = menu.getLocalActivityManager().getActivity("profiles");
		assertTrue(calculator instanceof CalculatorActivity);
		assertTrue(profiles instanceof ProfileListActivity);
		assertEquals(2, flipper.getChildCount());
		// The flipper holds the two activities' decor views, the calculator first.
		assertEquals(calculator.getWindow().getDecorView(), flipper.getChildAt(0));
		assertEquals(profiles.getWindow().getDecorView(), flipper.getChildAt(1));
	}

	@Test
	public void helpGalleryShowsTheSevenScreensAndItsMenuOpensTheOthers() {
		HelpGalleryActivity activity = Robolectric.buildActivity(HelpGalleryActivity.class).setup().get();
		Adapter screens = ((Gallery) activity.findViewById(R.id.helpgallery)).getAdapter();
		// Seven pictures, each shown from its own drawable resource in order.
		assertEquals(7, screens.getCount());
		int[] pictures = { R.drawable.screen_help_1, R.drawable.screen_help_2, R.drawable.screen_help_3,
				R.drawable.screen_help_4, R.drawable.screen_help_5, R.drawable.screen_help_6, R.drawable.screen_help_7 };
		for (int i = 0; i < 7; i++) {
			ImageView screen = (ImageView) screens.getView(i, null, null);
			assertEquals(pictures[i], shadowOf(screen.getDrawable()).getCreatedFromResId());
		}

		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu must return true for the menu to show, with four items.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(4, menu.size());
		int[] items = { R.id.menu_calculator, R.id.menu_stats, R.id.menu_profils, R.id.menu_transport };
		Class<?>[] opened = { CalculatorActivity.class, StatistiquesActivity.class, ProfileListActivity.class,
				TransportActivity.class };
		for (int i = 0; i < items.length; i++) {
			assertNotNull(menu.findItem(items[i]));
			// items and opened are parallel arrays: each item must start the screen at the same
			// index.
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
