/*
 * Shows a list of help topics and flips a ViewFlipper to the page for the topic that is tapped.
 * Child 0 of the flipper holds the list, and mCurrentHelp tracks which child is displayed.
 * onResume reads the helpmenu string array, puts its first seven entries into the page text views
 * and fills the list with every entry. changePicture moves on to the next child. Back returns to
 * the list from any page and only leaves the activity when the list is already showing.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.cyderel.view.NavigationToolbar;

import java.util.ArrayList;
import java.util.List;

public class HelpListActivity extends Activity {
	private ViewFlipper mViewFlipper;
	private int mCurrentHelp;
	private ListView mListView;
	private TextView mTxtHelp100;
	private TextView mTxtHelp200;
	private TextView mTxtHelp300;
	private TextView mTxtHelp400;
	private TextView mTxtHelp500;
	private TextView mTxtHelp600;
	private TextView mTxtHelp700;
	/**
	 * List position p shows child p + 1, because child 0 is the list itself. For example, tapping
	 * the third topic (p = 2) displays child 3.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCurrentHelp = position + 1;
			mViewFlipper.setDisplayedChild(mCurrentHelp);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_viewflipper);
		mViewFlipper = (ViewFlipper) findViewById(R.id.helpviewflipper);
		mListView = (ListView) findViewById(R.id.helplist);
		mListView.setOnItemClickListener(mItemClickListener);
		mTxtHelp100 = (TextView) findViewById(R.id.txthelp0100);
		mTxtHelp200 = (TextView) findViewById(R.id.txthelp0200);
		mTxtHelp300 = (TextView) findViewById(R.id.txthelp0300);
		mTxtHelp400 = (TextView) findViewById(R.id.txthelp0400);
		mTxtHelp500 = (TextView) findViewById(R.id.txthelp0500);
		mTxtHelp600 = (TextView) findViewById(R.id.txthelp0600);
		mTxtHelp700 = (TextView) findViewById(R.id.txthelp0700);

		NavigationToolbar navigationToolbar = (NavigationToolbar) findViewById(R.id.navigation_toolbar);
		navigationToolbar.setHelp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Follows the child still shown, where 0 is the list; onBackPressed checks this value to
		// decide whether to leave the activity.
		mCurrentHelp = mViewFlipper.getDisplayedChild();

		// The array needs at least seven entries, or items[6] throws
		// ArrayIndexOutOfBoundsException. All entries, including any beyond seven, become list
		// rows.
		String[] items = getResources().getStringArray(R.array.helpmenu);
		mTxtHelp100.setText(items[0]);
		mTxtHelp200.setText(items[1]);
		mTxtHelp300.setText(items[2]);
		mTxtHelp400.setText(items[3]);
		mTxtHelp500.setText(items[4]);
		mTxtHelp600.setText(items[5]);
		mTxtHelp700.setText(items[6]);

		List<String> itms = new ArrayList<>();
		for (String str : items) {
			itms.add(str);
		}
		// The adapter is rebuilt on each resume from the same array, so the list and the page
		// titles stay in step.
		mListView.setAdapter(new ItemListAdapter(getApplicationContext(), R.layout.help_item, itms));
	}

	public void changePicture(View v) {
		// The pre-increment updates the counter before the flip, keeping it equal to the shown
		// child. From child 3, for example, it shows child 4.
		mViewFlipper.setDisplayedChild(++mCurrentHelp);
	}

	@Override
	public void onBackPressed() {
		if (mCurrentHelp != 0) {
			mCurrentHelp = 0;
			// The slide_right in-animation stays set on the flipper after this, so later page
			// changes also use it.
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
			mViewFlipper.setDisplayedChild(mCurrentHelp);
		} else {
			// The list is already showing, so the default Back handling leaves the activity.
			super.onBackPressed();
		}
	}

	private class ItemListAdapter extends ArrayAdapter<String> {
		/**
		 * A separate reference to the rows, which getView reads by position.
		 */
		List<String> menuItems;

		public ItemListAdapter(Context context, int resource, List<String> items) {
			super(context, resource, items);
			menuItems = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// A recycled row is reused when one is given; otherwise a help_item row is inflated.
			if (convertView == null) {
				itemView = View.inflate(getApplicationContext(), R.layout.help_item, null);
			} else {
				itemView = convertView;
			}
			TextView txtView = (TextView) itemView.findViewById(R.id.txtmenuitem);
			txtView.setText(menuItems.get(position));
			return itemView;
		}
	}
}
