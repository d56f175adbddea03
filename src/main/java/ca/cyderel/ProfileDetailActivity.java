/*
 * Android screen for editing one drinker profile (name, sex, weight and picture) and for making it
 * the current profile or deleting it. onResume opens the database, registers the profile, drink
 * and session managers, and loads the profile once, by the id passed in the intent or as a new
 * blank one. It then applies the weight unit from shared preferences and shows the profile.
 * onPause reads the edited profile back from the view, saves it and closes the database. Name and
 * weight are typed into managed dialogs that share one on-show listener, and a picked picture is
 * flagged in onActivityResult and applied in the next onResume.
 */
package ca.cyderel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.PersistenceException;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;
import ca.cyderel.view.EntityView;
import ca.cyderel.view.ProfileDetailView;
import ca.cyderel.view.ViewTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileDetailActivity extends Activity {
	private static final String ANDROID_LOG_TAG = "ProfileDetailActivity";
    private static final String TAG = ANDROID_LOG_TAG;
        
    /**
     * Request code that onActivityResult matches to recognise the picture picker's result.
     */
    private static final int INTENT_PICK_PICTURE = 3;
        
	private static final int DIALOG_NAME_ENTRY = 1;
	private static final int DIALOG_WEIGHT_ENTRY = 2;
    
    private DbManager mCyderelDb;
    private ProfileManager mProfileMgr;
    private DrinkManager mDrinkMgr;
    private DrinkSessionManager mSessionMgr;
    
    private Button mBtnWeightUnit;

    private EditText mEditProfileName;
    private EditText mEditWeight;
    private View	mEditWeightView;

    private ImageView mPictProfile;
    
    /**
     * Raw id extra from the launching intent; it is parsed as a long, so a non-numeric value fails
     * in onResume.
     */
    private Object mParamId;
    private Profile mProfile;
    
    private ProfileDetailView mProfileView;
    
    /**
     * Set by onActivityResult and consumed by onResume. Android calls onActivityResult before
     * onResume, so the new picture is shown on the same return.
     */
    private boolean mNewPicture = false;
    
    /**
     * Tells the shared on-show listener which dialog's field should get the keyboard.
     */
    private int currentDialog = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blurs whatever lies behind this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        mProfileView = new ProfileDetailView(this, null);
        setContentView(mProfileView);
        mPictProfile = (ImageView) mProfileView.findViewById(R.id.pictprofile);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The managers are created only in onResume, so this check skips the save when the screen
        // pauses before any resume.
        if (mProfileMgr != null){
        	 mProfile = mProfileView.getEntity();
        	 mProfileMgr.save(mProfile);
        }
        // The database is opened again in the next onResume, so each resume/pause pair owns one
        // open instance.
        mCyderelDb.close();
    }
        
    @Override
    protected void onResume() {
        super.onResume();         
             
        mCyderelDb = CyderelDb.getInstance(this);        
   	    // Managers are rebuilt on every resume because onPause closed the database they were
   	    // registered with.
   	    mProfileMgr = new ProfileManager();
   	    mProfileMgr.register(mCyderelDb);
   	   	    
   	    mDrinkMgr = new DrinkManager();
   	    mDrinkMgr.register(mCyderelDb);
   	    
   	    mSessionMgr = new DrinkSessionManager();
   	    mSessionMgr.register(mCyderelDb);
        
        // The profile is loaded only the first time. Returning from the picture picker or a dialog
        // keeps the in-memory edits instead of reloading from the database.
        if(mProfile == null){
        	Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
            	mParamId = intent.getExtras().get(EntityView.QRY_PARAM_ID);
            }
                                    
            try {
            	if (mParamId != null){
            		// A missing id, or an id with no stored profile, falls through to a new
            		// Profile below.
            		mProfile = mProfileMgr.get(Long.parseLong(mParamId.toString()));
            	}  
            	if (mProfile == null){
            		mProfile = new Profile();            		
            	}
            }
            catch(Exception e){
            	Log.e(TAG, "Error on parameter received :" + mParamId);
            	return;
            }             
        }
        SharedPreferences settings = getSharedPreferences(CyderelStartActivity.APP_PREFS, MODE_PRIVATE);
        // The weight unit always comes from shared preferences and overrides the stored one. It
        // defaults to kilograms when unset.
        mProfile.weightunit = settings.getInt(CyderelStartActivity.PREFS_WEIGHT_UNIT, Profile.WEIGHT_UNIT_KG);
                 
        if (mNewPicture){
        	// The picker wrote its crop to the per-profile file, so the profile now points at that
        	// path.
        	mProfile.pictProfile = getPictProfileFileName();
        	ViewTool.displayImage(mProfile.pictProfile, mPictProfile);
	        mNewPicture = false;
        }
                
       	// The display runs last so the view shows the unit and picture set above.
       	mProfileView.display(mProfile);
    }
        
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
                    
        switch (reqCode) {
        	case (INTENT_PICK_PICTURE) :
	        	if (resultCode == Activity.RESULT_OK) { 
	        		mNewPicture = true;
	        	}
	        	break;
         }
    }
        
    /**
     * Decodes the image file at the given path. Any failure, such as a missing file or bad data,
     * is logged and yields null.
     */
    private Bitmap getBitmap(String mediaGalley) {
    	Log.d(TAG, "mediaGalley : " + mediaGalley);
    	Bitmap bm = null;
    	InputStream is = null;
        try {
                is = new FileInputStream(mediaGalley);
                bm = BitmapFactory.decodeStream(is);
                is.close();
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage());
        	e.printStackTrace();
        } finally {
        	if (is != null){
        		try {
	                is.close();
                } catch (IOException e) {	                
	                e.printStackTrace();
                }
	        }
        } 
        return bm;                
    }
            
    private String getPictProfileFileName(){
    	// The path is built from the profile id, e.g. id 5 gives <app external files
    	// dir>/pictprofile5.png.
    	String pictfile = getExternalFilesDir(null)+"/pictprofile"+mProfile.id+".png";
        Log.d(TAG, "pictfile " + pictfile );
        return pictfile;
    }
    
    private Uri getPictProfileUri(){
    	return Uri.fromFile(new File(getPictProfileFileName()));        
    }
    
    private boolean isSDCARDMounted(){
    	String status = Environment.getExternalStorageState();
    	// True only in the fully mounted state; a read-only mount or a missing card returns false.
    	return status.equals(Environment.MEDIA_MOUNTED);             
    }
            
    /**
     * Sets the recent session's week-limit flag from how many drinks the profile logged in the
     * seven days up to now. Nothing happens when there is no recent session.
     */
    private void computeWeekAlert() throws PersistenceException{
    	// session of the profile within the last 9 hours
    	DrinkSession session = mSessionMgr.getPreviousProfileSession(mProfile.id, DrinkSession.SESSION_LIMIT_IN_MILLIS);
        if (session != null){
        	Calendar cal = Calendar.getInstance();
        	Date weekEnd = cal.getTime();
        	// Steps the calendar back seven days from now to get the window start.
        	cal.add(Calendar.DATE, -7);
        	Date weekStart = cal.getTime(); 
        	
        	List<Drink> drinksLastWeek = mDrinkMgr.getAll(mProfile.id, weekStart, weekEnd, null);  	
        	// The flag is 1 when the drink count passes the profile's weekly limit and 0
        	// otherwise, and the session is saved either way.
        	if (mProfile.hasExceedWeekLimit(drinksLastWeek.size())){
        		session.weekLimitAlert = 1;
        	}
        	else {
        		session.weekLimitAlert = 0;
        	}
        	mSessionMgr.save(session);
        }
    }
    
    
    public void selectPict(View v) {
    	// Saves before the picker opens; the output file name comes from mProfile.id.
    	mProfileMgr.save(mProfile);
    	
     	// Asks the gallery for an image cropped to a 150x150 square and written as PNG to the
     	// profile's file, instead of being returned in the result intent.
     	Intent intentPicture = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
     	intentPicture.putExtra("crop", "true");
     	intentPicture.putExtra("aspectX", 1);
     	intentPicture.putExtra("aspectY", 1);
     	intentPicture.putExtra("outputX", 150);
     	intentPicture.putExtra("outputY", 150);
     	intentPicture.putExtra("return-data", false);
     	intentPicture.putExtra("noFaceDetection", false);
     	
     	Uri outputUri = getPictProfileUri();
     	intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
     	intentPicture.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
     	
     	startActivityForResult(intentPicture, INTENT_PICK_PICTURE);
     	
    }
            
    public void selectName(View v) {
    	// Set here too, as onCreateDialog runs only the first time a dialog is shown.
    	currentDialog = DIALOG_NAME_ENTRY;
    	showDialog(DIALOG_NAME_ENTRY);
    }

    /**
     * Sex has no dialog; the view handles the choice itself.
     */
    public void selectSex(View v) {
    	mProfileView.selectSex();
    }

    public void selectWeight(View v) {    	
    	currentDialog = DIALOG_WEIGHT_ENTRY;
    	showDialog(DIALOG_WEIGHT_ENTRY);
    }
    
    
    
    /**
     * Switches the unit and converts the value in the weight field with a 2.2 factor, rounded to a
     * whole number. For example, 70 in kg becomes 154 in lbs, and 154 back to kg gives 70. It
     * relies on mEditWeight and mBtnWeightUnit, which are set only when the weight dialog is
     * built. The new unit is also saved as the app-wide preference.
     */
    public void onClickKgLbs(View v) {
    	mProfile.switchWeightUnit();
    	mEditWeight.getText().toString();    	
    	float weight = ProfileDetailActivity.getWeight(mEditWeight.getText().toString());
    	if (mProfile.isKgWeightUnit()){
    		mBtnWeightUnit.setText(R.string.kg);
    		mEditWeight.setText("" + Math.round(weight/2.2));
    	}else{
    		mEditWeight.setText("" + Math.round(weight*2.2));
    		mBtnWeightUnit.setText(R.string.lbs);  		
    	} 
    	CyderelStartActivity.saveCurrentWeightUnit(getApplicationContext(), mProfile.weightunit);
    }    
    
    /**
     * Blank or null text gives Profile.DEFAULT_WEIGHT. Text that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    private static float getWeight(String strValue){    	
    	float weight = Profile.DEFAULT_WEIGHT;
    	if (strValue != null && !TextUtils.isEmpty(strValue) ){
    		weight = Float.parseFloat(strValue);    		
    	}    	    	
    	return weight;
    }
    
    /**
     * One listener serves both dialogs: it picks the field from currentDialog, requests the soft
     * keyboard and selects all the text so typing replaces the old value.
     */
    private DialogInterface.OnShowListener mDialogOnShowListener = new DialogInterface.OnShowListener(){

		@Override
        public void onShow(DialogInterface dialog) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			EditText txt;
			if (currentDialog == DIALOG_NAME_ENTRY){
				txt = mEditProfileName;
			}else{
				txt = mEditWeight;
			}
			inputManager.showSoftInput(txt, InputMethodManager.SHOW_IMPLICIT);
			txt.selectAll();
        }
    };
    
        
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog modalDialog = null;
        View editNameView, view;
        LayoutInflater factory = LayoutInflater.from(this);

        switch (id) {
            case DIALOG_NAME_ENTRY:
            	currentDialog = DIALOG_NAME_ENTRY;
            	
            	view = editNameView = factory.inflate(R.layout.dialog_input_name, null);
            	// The field is looked up only once, so later builds keep the first inflated field.
            	if (mEditProfileName == null){
                	mEditProfileName = (EditText)view.findViewById(R.id.profilename);            		
            	}
            	mEditProfileName.setText(mProfile.profileName);
            	mEditProfileName.requestFocus();
            	
                AlertDialog d = new AlertDialog.Builder(this)
                    .setTitle(R.string.input_name)
                    .setView(editNameView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {                    	
                        public void onClick(DialogInterface dialog, int whichButton) {
                           // OK copies the typed name into the profile and redraws; Cancel leaves
                           // the profile unchanged.
                           mProfile.profileName = mEditProfileName.getText().toString();
                           mProfileView.display(mProfile);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
                d.setOnShowListener(mDialogOnShowListener);
                modalDialog = d;
                break;

            case DIALOG_WEIGHT_ENTRY:
            	
            	currentDialog = DIALOG_WEIGHT_ENTRY;
            	
            	// The weight view is inflated once and kept, so the field and unit button refer to
            	// the same widgets across builds.
            	if(mEditWeightView == null){
            		mEditWeightView  = factory.inflate(R.layout.dialog_input_weight, null);
            	}
            	            	
            	view = mEditWeightView;
            	
            	if (mEditWeight == null){
                	mEditWeight = (EditText)view.findViewById(R.id.profileweight);            		
            	}
            	// The field shows the weight in the profile's current unit.
            	mEditWeight.setText("" +mProfile.getDiplayableWeight());
                
                mBtnWeightUnit = (Button)view.findViewById(R.id.txtweightunit);   
                if (mProfile.isKgWeightUnit()){
    	        	mBtnWeightUnit.setText(R.string.kg);
    	        }else{
    	        	mBtnWeightUnit.setText(R.string.lbs);       		
    	        }
                AlertDialog weightDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.input_weight)
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                           // Weight is always stored in kg. A value typed in lbs is divided by
                           // 2.2, so 154 lbs is stored as 70 kg.
                           float weight = ProfileDetailActivity.getWeight(mEditWeight.getText().toString());
                           if (mProfile.isKgWeightUnit()){
                        	   mProfile.weightKg = weight;
                           }else{
                        	   mProfile.weightKg = weight/2.2f;
                           }                                                      
                           mProfileView.display(mProfile);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();    
               
                weightDialog.setOnShowListener(mDialogOnShowListener);
                modalDialog = weightDialog;
                break;
        }
        return modalDialog;
    }
        

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.app_menu_profile, menu);
       return true;
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_select_profile:
                CyderelStartActivity.saveCurrentProfile(this, mProfile.id);
                this.finish();
                break;
                
            case R.id.menu_delete_profile:
            	long suppressProfileid = mProfile.id;        	
            	// Drinks and sessions are deleted by profile id before the profile itself.
            	mDrinkMgr.delete("profileid=" + suppressProfileid);
            	mSessionMgr.delete("profileid=" + suppressProfileid);
            	mProfileMgr.delete(suppressProfileid);                               
            	// A deleted current profile is no longer current.
            	if (suppressProfileid == CyderelStartActivity.getCurrentProfileId(this)){
            		// Saving 0 clears the current-profile setting; the profile list treats 0 as
            		// unset and picks its first profile.
            		CyderelStartActivity.saveCurrentProfile(this, 0);
            	}
                this.finish();
                break;
                
            default:
            	// Items with a submenu return false so the framework opens the submenu; any other
            	// unknown item just toasts its title.
            	if (item.hasSubMenu()){
            		handled = false;
            	}else{
            		Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
            	}
        }
        return handled;
    }
}
