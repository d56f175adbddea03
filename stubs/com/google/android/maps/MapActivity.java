// Stand-in for the Maps add-on's MapActivity (the add-on is served by no registry): an Activity
// that hosts a MapView, with only what this app calls.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
