/*
 * Builds the app's top-level tab bar with five tabs, in this order: calculator, profiles,
 * statistics, transport and help. Each tab hosts its activity through an Intent and takes its
 * label and icon from resources. The first tab is selected at the end of onCreate. onResume logs
 * the height of the tab strip and the measured height of the current tab's view.
 */
package ca.cyderel;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

public class MainMenuActivity extends TabActivity {
	TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_top_menu);
		Resources res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, CalculatorActivity.class);

		// The tag string identifies the tab within the TabHost. The indicator pairs the label with
		// an icon.
		spec = tabHost.newTabSpec("cal")
				.setIndicator(res.getString(R.string.calculator), res.getDrawable(R.drawable.icon_calculateur_active))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ProfileListActivity.class);
		spec = tabHost.newTabSpec("prof")
				.setIndicator(res.getString(R.string.profils), res.getDrawable(R.drawable.icon_profils_active))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, StatistiquesActivity.class);
		spec = tabHost.newTabSpec("stats").setIndicator(res.getString(R.string.stats), res.getDrawable(R.drawable.icon_stats))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, TransportActivity.class);
		spec = tabHost
				.newTabSpec("trams")
				.setIndicator(res.getString(R.string.transports), res.getDrawable(R.drawable.icon_transport_active))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HelpListActivity.class);
		spec = tabHost.newTabSpec("help").setIndicator(res.getString(R.string.help), res.getDrawable(R.drawable.icon_help))
				.setContent(intent);
		tabHost.addTab(spec);

		// Index 0 is the calculator tab, because it was added first.
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These heights are read before the first layout pass may have run, so the logged values
		// can be 0.
		Log.d("TEST", "@@@@@@ "+findViewById(android.R.id.tabs).getHeight());
		Log.d("TEST", "@@@@@@23 "+tabHost.getCurrentView().getMeasuredHeight());
	}
}
