/*
 * Shows seven help screen images in a Gallery and offers an options menu that opens other
 * activities. onCreate finds the Gallery, and onResume attaches a new adapter each time. The
 * adapter's getView builds an ImageView for the drawable at each position. Choosing a menu entry
 * starts the matching activity. Any other leaf entry shows its title in a toast.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

@Deprecated
public class HelpGalleryActivity extends Activity {
	/**
	 * Drawable ids in display order. getCount and getView index this array directly, so gallery
	 * position 0 shows screen_help_1 and position 6 shows screen_help_7.
	 */
	static final Integer[] HELP_SCREENS = { R.drawable.screen_help_1, R.drawable.screen_help_2,
			R.drawable.screen_help_3, R.drawable.screen_help_4, R.drawable.screen_help_5,
			R.drawable.screen_help_6, R.drawable.screen_help_7 };
	private int mCurrentHelp;
	private Gallery mGallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_gallery);
		mGallery = (Gallery) findViewById(R.id.helpgallery);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter is set on every resume, so the gallery rebuilds its image views from
		// HELP_SCREENS each time.
		mGallery.setAdapter(new HelpPictAdapter());

	}

	public void changePicture(View v) {

	}

	public class HelpPictAdapter extends BaseAdapter {

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}

		@Override
		public int getCount() {
			return HELP_SCREENS.length;
		}

		@Override
		public Object getItem(int position) {
			// The position itself is used both as the item and as the id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call creates a new ImageView for the requested
			// drawable.
			ImageView i = new ImageView(HelpGalleryActivity.this);
			i.setImageResource(HELP_SCREENS[position]);
			return i;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.app_menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_calculator:
			startActivity(new Intent(this, CalculatorActivity.class));
			return false;
		case R.id.menu_stats:
			startActivity(new Intent(this, StatistiquesActivity.class));
			return false;
		case R.id.menu_profils:
			startActivity(new Intent(this, ProfileListActivity.class));
			return true;
		case R.id.menu_transport:
			startActivity(new Intent(this, TransportActivity.class));
			return true;
		default:
			// Entries without a submenu show their title briefly and count as handled. Entries
			// with a submenu return false, which lets normal menu processing continue.
			if (!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				return true;
			} else
				return false;
		}
	}
}
