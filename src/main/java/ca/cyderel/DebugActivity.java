/*
 * Activity that only sets the help_design layout as its content on creation; its day click handler
 * has an empty body.
 */
package ca.cyderel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class DebugActivity extends Activity {

	// UI
	private ListView mSessionListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.help_design);
	}
	
	public void onDayClick(View v) {
		
	}
}
