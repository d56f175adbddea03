/*
 * Robolectric tests of three screens. TrinqueActivity, given a glass id in its intent, shows that
 * glass in both image views and prepares one sound before it is visible. Once visible, the glasses
 * meet and part within 1300 ms of main-looper time, and the sound starts. The activity then
 * finishes, and tearing it down releases the player. Without a glass id it finishes during setup.
 * DebugActivity and MoveBgActivity only need to inflate their layouts.
 */
package ca.cyderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrinqueAndDebugTest {

	@Test
	public void clinksTheGivenGlassThenCloses() {
		List<MediaPlayer> players = new ArrayList<>();
		// Every data source is reported as 5000 ms long with no preparation delay.
		// ShadowMediaPlayer needs media info for a source before a player can be given it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Keeps each player the activity creates, so the assertions can read its shadow state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Glass 1 is red wine: the layout's own picture is the beer glass, so this shows the glass was set.
		Intent intent = new Intent().putExtra("intent.qry.param.glassid", 1L);
		ActivityController<TrinqueActivity> controller =
				Robolectric.buildActivity(TrinqueActivity.class, intent).create().start().resume();
		TrinqueActivity activity = controller.get();

		// Both glass views must show the chosen glass, not only one of them.
		for (int id : new int[] { R.id.imgglasstopleft, R.id.imgglassbottomright }) {
			ImageView glass = activity.findViewById(id);
			assertEquals(R.drawable.drink_red_wine, shadowOf(glass.getDrawable()).getCreatedFromResId());
		}
		// Exactly one player exists, and it is already prepared while the screen is not yet shown.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
		assertFalse(activity.isFinishing());

		// Shown on screen, the glasses meet (600 ms), clink, part (600 ms) and the screen closes.
		controller.visible();
		// 1300 ms covers both 600 ms moves with 100 ms to spare, so the clink has played and the
		// finish has been requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(activity.isFinishing());
		// END is the shadow state after release(), so destroying the activity is expected to
		// release its player.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void closesAtOnceWithoutAGlass() {
		// setup() runs create, start, postCreate, resume and visible, so an activity that finishes
		// during creation already reports isFinishing().
		TrinqueActivity activity = Robolectric.buildActivity(TrinqueActivity.class).setup().get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void debugAndMoveBgScreensShowTheirLayouts() {
		DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
		// The first child of the content frame is the inflated layout root, and its first child is
		// expected to be the help text.
		ViewGroup page = (ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(debug.getString(R.string.help), ((TextView) page.getChildAt(0)).getText().toString());

		MoveBgActivity moveBg = Robolectric.buildActivity(MoveBgActivity.class).setup().get();
		assertNotNull(moveBg.findViewById(R.id.imgglasstopleft));
		assertNotNull(moveBg.findViewById(R.id.imgglassbottomright));
	}
}
