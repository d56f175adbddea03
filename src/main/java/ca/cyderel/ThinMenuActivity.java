/*
 * Hosts two child activities, CalculatorActivity and ProfileListActivity, inside one ViewFlipper.
 * Each is started through the LocalActivityManager under its own id, and its window's decor view
 * is tagged with that id. Added flipper children keep this order: calculator, then profiles.
 */
package ca.cyderel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ViewFlipper;

@Deprecated
public class ThinMenuActivity extends ActivityGroup
{

	private ViewFlipper mViewFlipper;

	@Override protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_thin_menu);

		mViewFlipper = (ViewFlipper) findViewById(R.id.menuflipper);

		Intent intent = new Intent(this, CalculatorActivity.class);
		String id = "calculator";
		// startActivity can return a null window. In that case the child is skipped and the
		// flipper has fewer pages.
		Window wnd = getLocalActivityManager().startActivity(id, intent);

		if (wnd != null) {
			wnd.getDecorView().setTag(id);
			mViewFlipper.addView(wnd.getDecorView());
		}

		intent = new Intent(this, ProfileListActivity.class);
		id = "profiles";
		wnd = getLocalActivityManager().startActivity(id, intent);

		if (wnd != null) {
			wnd.getDecorView().setTag(id);
			mViewFlipper.addView(wnd.getDecorView());
		}
	}
}
