/*
 * Android list screen showing every profile, sorted case-insensitively by name and then newest id
 * first, with the current profile highlighted. onResume reopens the database, registers the
 * managers and rebuilds the list; onPause closes the database. Each row is tagged with a
 * ProfileItemCache holding its id, view and delete button. A shared swipe listener sends tap, long
 * press, touch-up and swipe events to activity methods that read that tag. A tap opens the detail
 * screen, a long press makes the profile current, a swipe toggles the row's delete button, and the
 * delete button removes the profile with its drinks and sessions.
 */
package ca.cyderel;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.PersistenceException;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;
import ca.cyderel.view.EntityView;
import ca.cyderel.view.HorizontalSwipeListener;
import ca.cyderel.view.NavigationToolbar;
import ca.cyderel.view.ProfileItemView;

import java.util.ArrayList;
import java.util.List;

public class ProfileListActivity extends ListActivity {
	/**
	 * Request code used when opening the detail screen.
	 */
	public static final int RQ_OPEN_DETAIL = 1;
        
	private DbManager mCyderelDb;
    private ProfileManager mProfileMgr;    
    private List<Profile> mProfiles;
    
    private long mCurrentProfileId;
    
    private DrinkManager mDrinkManager;
    private DrinkSessionManager mSessionManager;
    
    /**
     * Id taken from the tapped delete button, kept while its data is removed.
     */
    private long mSuppressProfileid;
    
    /**
     * Row currently highlighted as the current profile; only one row is highlighted at a time.
     */
    private ProfileItemCache mSelectedCache = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_list);
        NavigationToolbar navigationToolbar = (NavigationToolbar) findViewById(R.id.navigation_toolbar);
		navigationToolbar.setProfils();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        mCyderelDb = CyderelDb.getInstance(this);        
   	    mProfileMgr = new ProfileManager();
   	    mProfileMgr.register(mCyderelDb);
   	    
   	    mSessionManager = new DrinkSessionManager();
   	    mSessionManager.register(mCyderelDb);
   	    
   	    mDrinkManager = new DrinkManager();
   	    mDrinkManager.register(mCyderelDb);
   	    
   	    mProfiles=null;
   	    
   	    refreshList();
    }

    /**
     * Shared empty list given to the adapter when there are no profiles.
     */
    private static final List<Profile> EMPTY_LIST = new ArrayList<Profile>();
    
    private void displayNoProfileMessage(){
    	Toast.makeText(this,R.string.no_profile_create_one, Toast.LENGTH_SHORT).show();
    }
    
    private void refreshList() {
    	try {    		
			mProfiles = mProfileMgr.getAll(null, "lower(profilename) asc, _id desc ");
			if (mProfiles.size() == 0){
				displayNoProfileMessage();
				setListAdapter(new ProfileListAdapter(this, R.layout.profile_item, EMPTY_LIST));
			}else{				
				mCurrentProfileId = CyderelStartActivity.getCurrentProfileId(this);
				// A stored id of 0 means no current profile, so the first profile in sort order
				// becomes current and is saved.
				if (mCurrentProfileId == 0){
					mCurrentProfileId = mProfiles.get(0).id;
					CyderelStartActivity.saveCurrentProfile(this, mCurrentProfileId);
				}
								
		        setListAdapter(new ProfileListAdapter(this, R.layout.profile_item, mProfiles));
			}
		} catch (PersistenceException e) {
			e.printStackTrace();
		}    	    	        
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCyderelDb.close();
    }

    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {        
        // The position indexes mProfiles directly because the adapter was built from this same
        // list.
        openDetailProfile(mProfiles.get(position).id);
    }
    
    private void openDetailProfile(Long profileid){
    	Intent intent = new Intent(this, ProfileDetailActivity.class);    	
        intent.putExtra(EntityView.QRY_PARAM_ID,profileid);
        startActivityForResult(intent, RQ_OPEN_DETAIL);
    }
                               
    public void addProfile(View view) {    	
    	// The blank profile is saved first so it has a database id to pass to the detail screen.
    	Profile prf = new Profile();
    	mProfileMgr.save(prf);
    	openDetailProfile(prf.id);
    }
	
	private void onClickProfileItem(View v){
		ProfileItemCache cache = (ProfileItemCache)v.getTag();
		
		Intent intent = new Intent(this, ProfileDetailActivity.class);
        intent.putExtra(EntityView.QRY_PARAM_ID, cache.profileId);
        startActivityForResult(intent, RQ_OPEN_DETAIL);		
    }
	
	private void onLongClickProfileItem(View v){
		ProfileItemCache cache = (ProfileItemCache)v.getTag();
		// A long press on a row that is already current does nothing. Otherwise the new row is
		// highlighted, the old one is cleared and the choice is saved.
		if (mCurrentProfileId != cache.profileId ){
			mCurrentProfileId = cache.profileId;
			CyderelStartActivity.saveCurrentProfile(this, mCurrentProfileId);
			cache.setSelected(true);
			if (mSelectedCache != null){
				mSelectedCache.setSelected(false);
			}
			mSelectedCache = cache;
		}
	}
	
	private void onTouchUpProfileItem(View v){
		ProfileItemCache cache = (ProfileItemCache)v.getTag();
		// On release, any row other than the selected one goes back to a transparent background.
		if (cache != mSelectedCache){
			cache.setSelected(false);			
		}
	}
		
	private class ProfileListAdapter extends ArrayAdapter<Profile> {
        
		private HorizontalSwipeListener mSwipeListener = new HorizontalSwipeListener(){
					
			// Row whose delete button is currently shown, if any.
			private ProfileItemCache mSuppressCache = null;
			
			@Override
			public void onRightToLeftSwipe(View v) {
				processRightToLeftSwipe(v);
			}
		
			@Override
			public void onLeftToRightSwipe(View v) {
				processLeftToRightSwipe(v);
			}
		
			@Override
			public void onTouchDown(View view) {
			
			}
		
			@Override
			public void onTouchUp(View view) {
				onTouchUpProfileItem(view);
			}
					
			@Override
			public void onClick(View v) {
				onClickProfileItem(v);			
			}
		
			@Override
			public void onLongClick(View view) {
				onLongClickProfileItem(view);
			}
			
			// Swipes in both directions do the same thing: toggle this row's delete button.
			public void processLeftToRightSwipe(View v) {
				ProfileItemCache cache = (ProfileItemCache)v.getTag();
				displaySuppressButton(cache);
			}
	
			public void processRightToLeftSwipe(View v) {
				ProfileItemCache cache = (ProfileItemCache)v.getTag();
				displaySuppressButton(cache);
			}
			
			// toggles the delete button of this item and hides the one previously shown
			private void displaySuppressButton(ProfileItemCache cache){				
				cache.onSuppress();
				if (cache != mSuppressCache){
					if (mSuppressCache != null){
						mSuppressCache.onSuppress(false); 
					}
					mSuppressCache = cache;
				}
			}			
		};
		
        public ProfileListAdapter(Context context, int resource, List<Profile> prfs) {
            super(context, resource, prfs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {        	
        	// A new row view is built on every call, and its position is read from mProfiles.
        	ProfileItemView profileItemView = new ProfileItemView(ProfileListActivity.this);
        	Profile profile = mProfiles.get(position);
    		profileItemView.display(profile);
    		    		
    		ProfileItemCache cache = new ProfileItemCache();
			cache.mainView = profileItemView;
			cache.profileId =profile.id;
			cache.btnSuppress = (Button) profileItemView.findViewById(R.id.btnsuppressprofile);        			
			// The button's tag holds the profile id that suppressProfile reads.
			cache.btnSuppress.setTag(profile.id);
			
			// A lone profile is always highlighted, as is the current one, and that row becomes
			// the tracked selection.
			if(mProfiles.size()==1 || mCurrentProfileId == cache.profileId){
				cache.setSelected(true);
				mSelectedCache = cache;				
			}
			
			profileItemView.setOnTouchListener(mSwipeListener);
			
			profileItemView.setTag(cache);			
    		return profileItemView;
        }
    }
	
	public void suppressProfile(View btnSuppress){        	
    	mSuppressProfileid = (Long) btnSuppress.getTag();            	            	
    	// Drinks and sessions are removed by profile id before the profile row.
    	mDrinkManager.delete("profileid=" + mSuppressProfileid);
    	mSessionManager.delete("profileid=" + mSuppressProfileid);
    	mProfileMgr.delete(mSuppressProfileid);               
    	// A deleted current profile is no longer current; refreshList then makes the first one current.
    	if (mSuppressProfileid == CyderelStartActivity.getCurrentProfileId(this)){
    		CyderelStartActivity.saveCurrentProfile(this, 0);
    	}
        
    	refreshList();        
    }
	
	
	/**
	 * Per-row state kept as the view tag: profile id, row view, delete button and whether the
	 * button is showing.
	 */
	public class ProfileItemCache{
		long profileId;
		View mainView;
		Button btnSuppress;			
		boolean suppressMode = false;
		
		void setSelected(boolean selection){			
			if (selection) {
				// ARGB colour with a low alpha, giving a light translucent highlight.
				mainView.setBackgroundColor(0x20EEFF00);
			}
			else {
				mainView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		/**
		 * Forces the delete button's visibility, unlike the no-argument version below, which
		 * toggles it.
		 */
		void onSuppress(boolean val){
			suppressMode = val;
			if (suppressMode){
    			btnSuppress.setVisibility(View.VISIBLE);
    		}
    		else{
    			btnSuppress.setVisibility(View.INVISIBLE);
    		}
		}
		
		void onSuppress(){			
			suppressMode = !suppressMode;
			if (suppressMode){
    			btnSuppress.setVisibility(View.VISIBLE);
    		}
    		else{
    			btnSuppress.setVisibility(View.INVISIBLE);
    		}
		}
	}
	
	@Override
    public void onBackPressed() {
        this.finish();
    }
}
