/*
 * Main calculator screen: shows one profile at a time with its drink session graph and blood
 * alcohol readout, and lets the user add a drink by tapping or dragging a glass. onResume opens
 * the database and loads the profiles, or redirects to the profile list when there are none, then
 * restores the last selected profile; onPause closes the database. A tap or a drag starts
 * TrinqueActivity, whose result opens DrinkDetailActivity, whose result shows alerts and restores
 * the glass strip. The graph view calls back through mDrinkHandler, and fields for touch position,
 * selected glass and two flags carry drag state between listeners.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Glass;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.PersistenceException;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.GlassManager;
import ca.cyderel.persistence.manager.ProfileManager;
import ca.cyderel.view.BadgeResource;
import ca.cyderel.view.DrinkSessionDetailView;
import ca.cyderel.view.DrinkSessionGraphView;
import ca.cyderel.view.EntityView;
import ca.cyderel.view.GlassView;
import ca.cyderel.view.NavigationToolbar;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class CalculatorActivity extends Activity {
	/**
	 * Tag du module pour les logs.
	 */
	private final static String TAG = "CalculatorActivity";

	/**
	 * Resultat pour la confirmation une fois l'ouverture du profil termine.
	 */
	private final static int RQ_OPEN_PROFIL_DETAIL = 1;

	/**
	 * Resultat pour la confirmation une fois l'ajout de consommation pour la
	 * session.
	 */
	private final static int RQ_ADD_DRINK_DETAIL = 2;
	/**
	 * Request code for DrinkDetailActivity opened on an existing drink; the graph handler also
	 * uses it as the message code that carries a concentration value.
	 */
	private final static int RQ_REMOVE_DRINK_DETAIL = 3;

	/**
	 * Resultat lors de l'appel a TrinqueActivity apres un glisser.
	 */
	private final static int RQ_START_TRINQUE_ANIMATION = 4;

	/**
	 * Resultat lors de l'appel a TrinqueActivity pour le temps courant.
	 */
	private final static int RQ_START_TRINQUE_ANIMATION_CURRENT_TIME = 5;

	// OnScreen Display
	private TextView mTxtProfilename;
	private ImageButton mBtnPrevious;
	private ImageButton mBtnNext;
	private Animation animIn, animOut;
	private Animation animRightOut;
	private Animation animRightIn;
	private Animation animLeftOut;
	private Animation animLeftIn;

	private DrinkSessionGraphView mDrinkSessionGraphView;

	// Views
	private ViewGroup mMainLayout;
	private HorizontalScrollView mHscrollView;
	private LinearLayout mDrinkPanelList;
	private TextView mTxtCurrentConcentration;
	private TextView mTxtPurcentage;

	// Database
	private DbManager mCyderelDb;
	private ProfileManager mProfileMgr;
	private DrinkManager mDrinkMgr;
	/**
	 * Built with the activity rather than in onResume, because onCreate already uses it to build
	 * the glass strip and set up DrinkListDataSource.
	 */
	private GlassManager mGlassMgr = new GlassManager();
	private DrinkSessionManager mDrinkSessionMgr;

	// animation des verres...
	private Bitmap mAnimationBitmap;
	/**
	 * Overlay added to mMainLayout while a glass is dragged; it draws mAnimationBitmap at the
	 * touch position.
	 */
	private GlassAnimationView mGlassView;
	/**
	 * Last touch coordinates, relative to the view that received the event; -1 in both means the
	 * overlay draws nothing.
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * Offsets added to the touch point so the dragged bitmap sits near the finger; set in
	 * onSelectDrink.
	 */
	private int mStartX, mStartY;

	// vibration 
	private Vibrator mVibrator;
	
	// Model
	private List<Profile> mProfiles;
	private Profile mCurrentProfile;
	private DrinkSession mCurrentDrinkSession = null;
	/**
	 * Index into mProfiles; next and previous wrap it, and displayProfile resets it to 0 when it
	 * is out of range.
	 */
	private int mCurrentProfileIndex = 0;
	private Glass mSelectedGlass;
	/**
	 * mCanStartAnimation is set by a long press and waits for the next move; mIsOnAnimation stays
	 * true while the overlay is shown, so that a release starts TrinqueActivity.
	 */
	private boolean mIsOnAnimation = false;
	private boolean mCanStartAnimation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator);

		DrinkListDataSource.init(this, mGlassMgr);

		// Find views
		mBtnPrevious = (ImageButton) findViewById(R.id.btnprevious);
		mBtnNext = (ImageButton) findViewById(R.id.btnnext);
		mTxtProfilename = (TextView) findViewById(R.id.txtprofilename);
		mTxtCurrentConcentration = (TextView) findViewById(R.id.txtapproximativetaux);
		mTxtPurcentage = (TextView) findViewById(R.id.txtpurcentage);
		mMainLayout = (ViewGroup) findViewById(R.id.mainlayout);
		mMainLayout.setFocusableInTouchMode(true);
		// Both the main layout and the glass strip report touches, so a drag is followed over the
		// graph and over the strip.
		mMainLayout.setOnTouchListener(mTouchListener);
		mHscrollView = (HorizontalScrollView) findViewById(R.id.drinklistviewgroup);
		mHscrollView.setOnTouchListener(mTouchListener);
		mDrinkPanelList = (LinearLayout) findViewById(R.id.drinklist);
		mDrinkSessionGraphView = (DrinkSessionGraphView) findViewById(R.id.drinksessiongraphview);
		NavigationToolbar navigationToolbar = (NavigationToolbar) findViewById(R.id.navigation_toolbar);
		navigationToolbar.setCalculator();
		
		// Animation area
		mGlassView = new GlassAnimationView(this);

		// vibration
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// Initialize
		initGlassListView();
		initAnimation();
		
		// Assign listeners
		mDrinkSessionGraphView.drinkHandler = mDrinkHandler;
	}

	//
	// Initialization functions
	//

	/**
	 * Image animation initialization.
	 */
	private void initAnimation() {
		// Out animations slide the profile name from its place by 90% of the parent's width in 300
		// ms, right here and left for animLeftOut; only they carry the listener, which swaps the
		// text and then starts the matching in animation.
		animRightOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animRightOut.setDuration(300);
		animRightOut.setAnimationListener(profileAnimationListener);

		// In animations start 90% of the parent's width off on the opposite side and slide back to
		// the name's own position.
		animRightIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.9f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animRightIn.setDuration(300);

		animLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -0.9f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animLeftOut.setDuration(300);
		animLeftOut.setAnimationListener(profileAnimationListener);

		animLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.9f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animLeftIn.setDuration(300);

	}

	/**
	 * Appelee lorsque l'activity devient visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The managers are rebuilt and registered on every resume because onPause closes the
		// database.
		mCyderelDb = CyderelDb.getInstance(this);

		// Configure le profile-p
		mProfileMgr = new ProfileManager();
		mProfileMgr.register(mCyderelDb);

		// Configure session-p
		mDrinkSessionMgr = new DrinkSessionManager();
		mDrinkSessionMgr.register(mCyderelDb);

		// Configure drink-p
		mDrinkMgr = new DrinkManager();
		mDrinkMgr.register(mCyderelDb);

		try {
			int count = mProfileMgr.count(null);
			// With no profile there is nothing to show, so the method hands off to the profile
			// list and returns before mProfiles is loaded.
			if (count == 0) {
				// Redirect to the profile list when no profile exists
				Intent intent = new Intent(this, ProfileListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return;
			}
		} catch (PersistenceException e) {
			Log.e(TAG, "Error getting profiles :" + e.getMessage(), e);
		}

		// Retrieve all profiles from persistence
		try {
			// Sorted by profile name, descending; next and previous step through this order.
			mProfiles = mProfileMgr.getAll(null, "profilename desc");
		} catch (PersistenceException e) {
			Log.e(TAG, "Error getting profiles list" + e.getMessage(), e);
		}

		displayRecentProfile();
		Log.d("TEST", "*********** H : " + mDrinkSessionGraphView.getHeight() + " T : " + mDrinkSessionGraphView.getTop());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ferme le gestionnaire de persistence
		mCyderelDb.close();
	}

	/**
	 * Reinitialise la position de l'animation du verre.
	 */
	private void resetAnimationPos() {
		mTouchX = -1;
		mTouchY = -1;
	}

	/**
	 * Shows mProfiles at mCurrentProfileIndex and hides both arrows when there is at most one
	 * profile. When next or previous has set animOut, the name is changed by the animation
	 * listener at the end of the slide; otherwise it is set at once. A pending session badge is
	 * then announced and saved.
	 */
	private void displayProfile() {
		// Checks if needs or can display the adjacent buttons
		//
		boolean displayAdjacentButtons = true;
		if (mProfiles.size() <= mCurrentProfileIndex) {
			// Deleted profile
			// Reselect first profile
			mCurrentProfileIndex = 0;
		}

		if (mProfiles.size() <= 1) {
			displayAdjacentButtons = false;
		}
		mBtnNext.setVisibility(displayAdjacentButtons == true ? View.VISIBLE : View.INVISIBLE);
		mBtnPrevious.setVisibility(displayAdjacentButtons == false ? View.INVISIBLE : View.VISIBLE);

		// Sets current profile
		//
		mCurrentProfile = mProfiles.get(mCurrentProfileIndex);

		// Displays default animation if no animation is set.
		//
		if (animOut == null)
			mTxtProfilename.setText(mCurrentProfile.profileName);
		else
			mTxtProfilename.startAnimation(animOut);

		// Check if can display session badge
		//
		if (mCurrentProfile.hasSessionBadge()) {
			alertBadgeSession();
		}
	}

	/**
	 * Affiche le dernier profil selectionne et sa session.
	 */
	private void displayRecentProfile() {
		// Id stored by saveCurrentProfile; 0, or an id missing from the list, keeps index 0.
		long profileid = CyderelStartActivity.getCurrentProfileId(this);

		// Select a default profile if the designed one wasn't found
		//
		mCurrentProfileIndex = 0;

		if (profileid != 0) {
			for (int i = 0; i < mProfiles.size(); i++) {
				Profile profile = mProfiles.get(i);
				if (profile.id == profileid) {
					mCurrentProfileIndex = i;
					break;
				}
			}
		}

		// The profile goes first because displayDrinkSession reads mCurrentProfile.
		displayProfile();
		displayDrinkSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Drag path: the drink is placed at the time under the finger, whatever resultCode is.
		if (requestCode == RQ_START_TRINQUE_ANIMATION) {
			openDrinkDetail(false);
		}

		// Tap path, timed now. A RQ_START_TRINQUE_ANIMATION result also reaches the else-if below,
		// which only matches RQ_ADD_DRINK_DETAIL.
		if (requestCode == RQ_START_TRINQUE_ANIMATION_CURRENT_TIME) {
			openDrinkDetail(true);
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == RQ_ADD_DRINK_DETAIL) {
			// Each alert extra defaults to -1 when DrinkDetailActivity did not set it, so only the
			// flagged alerts show, in this order, each as its own toast.
			int newProfileBadge = data.getIntExtra(DrinkDetailActivity.ALERT_NEW_PROFILE_BADGE, -1);
			if (newProfileBadge != -1) {
				alertNewProfileBadge(newProfileBadge);
			}

			int drinkLimit = data.getIntExtra(DrinkDetailActivity.ALERT_3_DRINKS, -1);
			if (drinkLimit != -1) {
				alert3Drinks();
			}

			int dayLimit = data.getIntExtra(DrinkDetailActivity.ALERT_DAY_LIMIT, -1);
			if (dayLimit != -1) {
				alertDailyExceeded();
			}

			int weekLimit = data.getIntExtra(DrinkDetailActivity.ALERT_WEEK_LIMIT, -1);
			if (weekLimit != -1) {
				alertWeeklyExceeded();
			}

			int sobriety = data.getIntExtra(DrinkDetailActivity.ALERT_SOBRIETY, -1);
			if (sobriety != -1) {
				alertSobriety();
			}

			// Time of the added drink in epoch milliseconds; the graph scrolls to show it.
			long drinktime = data.getLongExtra("drinktime", -1);
			if (drinktime != -1) {
				mDrinkSessionGraphView.moveGraphTo(new Date(drinktime));
			}
		}

		/**
		 * reactiver la vue des verres
		 */
		if (requestCode == RQ_ADD_DRINK_DETAIL || requestCode == RQ_REMOVE_DRINK_DETAIL) {
			// Both drink detail codes end the tap or drag flow here: the overlay is removed and
			// the glass strip hidden by the tap path comes back.
			setCheersAnimationOff();
		}

	}

	/**
	 * Builds a long toast from the congrats layout with the given image and message, placed at the
	 * center and nudged by 10 pixels on each axis.
	 */
	private void alert(int imgRes, String msg) {
		View congratsView = View.inflate(this, R.layout.congrats, null);
		ImageView imgCongrats = (ImageView) congratsView.findViewById(R.id.imgcongrats);
		TextView txtCongrats = (TextView) congratsView.findViewById(R.id.txtcongrats);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(congratsView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 10, 10);
		imgCongrats.setImageResource(imgRes);
		txtCongrats.setText(msg);
		toast.show();
	}

	private void alertDailyExceeded() {
		alert(R.drawable.moderation_arret, R.string.day_limit_exceed);
	}

	/**
	 * Resolves the string resource, then hands it to the String overload.
	 */
	private void alert(int imgRes, int txtRes) {
		Resources res = getResources();
		String msg = res.getString(txtRes);

		alert(imgRes, msg);
	}

	private void alertWeeklyExceeded() {
		alert(R.drawable.moderation_arret, R.string.weekly_limit_exceed);
	}

	private void alertSobriety() {
		alert(R.drawable.moderation_arret, R.string.no_week_drink);
	}

	private void alertNewProfileBadge(int badge) {

		// Image and text are both looked up by badge number.
		alert( BadgeResource.getProfileBadgeImageResource(badge), BadgeResource.getProfileBadgeCongratsText(getApplicationContext(), badge) );
	}

	private void alert3Drinks() {

		// Plain text toast, without the image layout.
		Toast toast = Toast.makeText(this, R.string.take_water_glass, Toast.LENGTH_LONG);
		toast.show();
	}

	private void alertBadgeSession() {
		
		// The badge is shown first; only a positive badge is validated, and the profile is saved
		// either way.
		alert(BadgeResource.getSessionBadgeImage(mCurrentProfile.getSessionBadge()), BadgeResource.getSessionBadgeText(mCurrentProfile.getSessionBadge()));
		if (mCurrentProfile.getSessionBadge() > 0) {
			mCurrentProfile.validateBadge();
		}
		mProfileMgr.save(mCurrentProfile);
	}

	private void alertConcentrationLimitExceeded() {
		alert(R.drawable.moderation_arret, R.string.warning_driving);
	}

	//
	// Helper methods
	//

	/**
	 * initialiser la liste des drinks disponibles... ne modifiera pas l'état de
	 * la session
	 */
	private void initGlassListView() {
		// One GlassView per glass, tagged with the glass id as a string; the click listeners parse
		// that tag back into an id. The drawing cache is enabled so onSelectDrink can take the
		// glass image as a bitmap for the drag overlay.
		try {
			for (Glass drink : mGlassMgr.getAll()) {
				GlassView drinkView = new GlassView(this);
				drinkView.display(drink);
				// tag
				drinkView.imgView.setTag("" + drink.id);

				// la vue
				mDrinkPanelList.addView(drinkView);

				// pour les animations
				drinkView.imgView.setDrawingCacheEnabled(true);
				drinkView.imgView.setOnLongClickListener(mDrinkLongClickListener);
				drinkView.imgView.setOnClickListener(mDrinkClickListener);

			}
		} catch (PersistenceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refraichit le graphique
	 */
	private void displayDrinkSession() {

		// Reset to a gray 0.000 first, so a profile without a current session shows no old value;
		// colored values are written by updateCurrentConcentration.
		mTxtCurrentConcentration.setText("0.000");
		mTxtCurrentConcentration.setTextColor(Color.GRAY);
		mTxtPurcentage.setTextColor(Color.GRAY);

		try {
			// Cleared before recomputing so drinks of the previous profile are not drawn.
			mDrinkSessionGraphView.pathListener.clearPath();
			if (mCurrentProfile != null) {
				// recuperer la session en cour...
				mCurrentDrinkSession = mDrinkSessionMgr.getPreviousProfileSession(mCurrentProfile.id, DrinkSession.SESSION_LIMIT_IN_MILLIS);
				// Null means no session is found within DrinkSession.SESSION_LIMIT_IN_MILLIS, and
				// the graph stays empty.
				if (mCurrentDrinkSession != null) {
					mCurrentDrinkSession.resetDrinkTime();

					// recuperer la liste de drinks
					List<Drink> alldrinks = mDrinkMgr.getSessionDrinks(mCurrentDrinkSession.id);

					// faire le map drink -> glass
					DrinkSessionManager.map(alldrinks, mGlassMgr.glasses);

					// calculer la session et mettre a jour le graph
					mCurrentDrinkSession.setDrinkSession(alldrinks, mCurrentProfile, mDrinkSessionGraphView.pathListener);

					// sauvegarder la session
					mDrinkSessionMgr.save(mCurrentDrinkSession);
				}
			}
		}
		catch (PersistenceException e) {
			Log.e(TAG, "error display current session :" + e.getMessage(), e);
		}

		// lancer la redessiner forcée
		mDrinkSessionGraphView.invalidate();
	}

	
	//
	// Private methods
	//
	private void updateCurrentConcentration(float newVal) {
		// Above ORANGE_LIMIT turns red, above GREEN_LIMIT orange, otherwise green; zero or less
		// keeps the text 0.000. A value between the two limits turns orange and skips the taxi
		// check.
		mTxtCurrentConcentration.setText("0.000");

		if (newVal > 0.0f) {
			mTxtCurrentConcentration.setText(formatConcentration(newVal));
		}
		if (newVal > DrinkSession.ORANGE_LIMIT) {
			mTxtCurrentConcentration.setTextColor(DrinkSessionDetailView.BAC_RED_COLOR);
			mTxtPurcentage.setTextColor(DrinkSessionDetailView.BAC_RED_COLOR);
		}
		else if (newVal > DrinkSession.GREEN_LIMIT) {
			mTxtCurrentConcentration.setTextColor(DrinkSessionDetailView.BAC_ORANGE_COLOR);
			mTxtPurcentage.setTextColor(DrinkSessionDetailView.BAC_ORANGE_COLOR);
		}
		else {
			mTxtCurrentConcentration.setTextColor(DrinkSessionDetailView.BAC_GREEN_COLOR);
			mTxtPurcentage.setTextColor(DrinkSessionDetailView.BAC_GREEN_COLOR);
		}

		if (newVal > DrinkSession.ORANGE_LIMIT) {
			// The warning shows only when alertTaxi() returns true; the session is then saved so
			// that state is kept.
			if (mCurrentDrinkSession.alertTaxi()) {
				alertConcentrationLimitExceeded();
				mDrinkSessionMgr.save(mCurrentDrinkSession);
			}
		}
	}

	/**
	 * Format le taux d'alcool dune maniere propre
	 */
	public static String formatConcentration(float val) {
		// Uses the default locale's format (at most three fraction digits), pads with zeros and
		// cuts to five characters: 0.08f gives "0.08", then "0.0800000", then "0.080"; 1.5f gives
		// "1.500"; 12.3f gives "12.30".
		NumberFormat numberFormat = NumberFormat.getInstance();
		String result = numberFormat.format(val) + "00000";
		if (result.length() > 5) {
			result = result.substring(0, 5);
		}
		return result;
	}

	/**
	 * Hides the glass strip and adds the overlay; setCheersAnimationOff undoes both and resets the
	 * touch position, so the overlay draws nothing when it is added again.
	 */
	private void setCheersAnimationOn() {

		mDrinkPanelList.setVisibility(View.GONE);
		mDrinkPanelList.invalidate();

		mMainLayout.addView(mGlassView);
	}

	private void setCheersAnimationOff() {
		mMainLayout.removeView(mGlassView);
		resetAnimationPos();

		mDrinkPanelList.setVisibility(View.VISIBLE);
		mDrinkPanelList.invalidate();

	}
	
	private void vibrateOnce() {
		
		// Duration comes from CyderelStartActivity.VIBRATION_TIME.
		mVibrator.vibrate(CyderelStartActivity.VIBRATION_TIME);
		
	}

	/**
	 * Called on a long press: keeps the glass image and resolves the glass. x is the strip's left
	 * edge minus half the glass width, and y is the strip's bottom minus three quarters of the
	 * glass height; left 0, width 80, bottom 600 and height 80 give mStartX -40 and mStartY 540.
	 */
	private void onSelectDrink(View v, long glassId) {
		try {
			mAnimationBitmap = v.getDrawingCache();
			mSelectedGlass = mGlassMgr.get(glassId);

			mStartX = (mHscrollView.getLeft() - v.getWidth() / 2);
			mStartY = (mHscrollView.getBottom() - v.getHeight() * 3 / 4);

		} catch (PersistenceException e) {
			e.printStackTrace();
		}
	}

	//
	// Event handlers
	//
	public void previousProfile(View v) {
		// Left slides must be set before displayProfile, which starts animOut.
		animIn = animLeftIn;
		animOut = animLeftOut;

		// profil precedent
		mCurrentProfileIndex--;
		// boucler au debut
		if (mCurrentProfileIndex < 0) {
			// Wraps to the last profile: with 3 profiles, index 0 goes to 2.
			mCurrentProfileIndex = mProfiles.size() - 1;
		}
		// charger le profil precedent
		mCurrentProfile = mProfiles.get(mCurrentProfileIndex);
		// configurer l'utilisateur a envoyer au strat
		CyderelStartActivity.saveCurrentProfile(this, mCurrentProfile.id);
		// propiete l'animation
		setGraphAnim(mMainLayout, getApplicationContext());
		// raffraichir la vue globale
		displayProfile();
		displayDrinkSession();
	}

	public void nextProfile(View v) {
		animIn = animRightIn;
		animOut = animRightOut;

		// profil suivant
		mCurrentProfileIndex++;
		// boucler a la fin
		if (mCurrentProfileIndex >= mProfiles.size()) {
			// Wraps to the first profile: with 3 profiles, index 2 goes to 0.
			mCurrentProfileIndex = 0;
		}
		// charger le profil suivant
		mCurrentProfile = mProfiles.get(mCurrentProfileIndex);
		// configurer l'utilisateur a envoyer au strat
		CyderelStartActivity.saveCurrentProfile(this, mCurrentProfile.id);
		// propiete l'animation
		setGraphAnim(mMainLayout, getApplicationContext());
		// raffraichir la vue globale
		displayProfile();
		displayDrinkSession();
	}

	// Animation de l affichage du graphique, voir si je peux le garder
	public void setGraphAnim(ViewGroup panel, Context ctx) {
		Animation animation = new AlphaAnimation(0.0f, 0.6f); // Change alpha
																// from invisible
																// to partly
																// visible
		animation.setDuration(1200); // duration - 1.2 seconds
		// Only assigned here; the invalidate in displayDrinkSession, which both navigation
		// handlers call next, redraws the graph with the fade to 60% opacity over 1.2 seconds.
		mDrinkSessionGraphView.setAnimation(animation); // assign animation

	}

	//
	// Menu clicks and related listeners
	//

	private void openCurrentProfile() {
		Intent intent = new Intent(this, ProfileDetailActivity.class);
		// Assign
		intent.putExtra(EntityView.QRY_PARAM_ID, mCurrentProfile.id);
		// onActivityResult has no branch for this request code.
		startActivityForResult(intent, RQ_OPEN_PROFIL_DETAIL);
	}

	private void deleteDrink(long drinkid) {
		// Opens the detail for an existing drink of the current profile; its result brings the
		// glass strip back in onActivityResult.
		Intent intent = new Intent(this, DrinkDetailActivity.class);

		intent.putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_DRINKID, drinkid);
		intent.putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_PROFILEID, mCurrentProfile.id);
		startActivityForResult(intent, RQ_REMOVE_DRINK_DETAIL);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	private void startAnimation(int intentAction) {
		Intent intent = new Intent(this, TrinqueActivity.class);
		// The request code decides which branch of onActivityResult opens the drink detail
		// afterwards.
		intent.putExtra("intent.qry.param.glassid", mSelectedGlass.id);
		
		startActivityForResult(intent, intentAction);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	private void openDrinkDetail(boolean currentTime) {
		Intent intent = new Intent(this, DrinkDetailActivity.class);
		intent.putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_GLASSID, mSelectedGlass.id);
		intent.putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_PROFILEID, mCurrentProfile.id);

		if (currentTime) {
			intent.putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_NB_HOURS, 0);
		}
		else {
			// Hour offset of the drop point: the graph's drag offset in hours minus the hours at
			// the last touch x. The tap path passes 0.
			float nbHours = mDrinkSessionGraphView.getDragDiffHours() - mDrinkSessionGraphView.getPointNbHour(mTouchX);
			intent.putExtra(DrinkDetailActivity.INTENT_QRY_PARAM_NB_HOURS, nbHours);
		}

		startActivityForResult(intent, RQ_ADD_DRINK_DETAIL);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	//
	// Buttons listeners
	//

	public void openCurrentProfile(View v) {
		openCurrentProfile();
	}

	public void openHelp(View v) {
		Intent intent = new Intent(this, HelpListActivity.class);
		startActivity(intent);
	}

	public void openTransport(View v) {
		Intent intent = new Intent(this, TransportActivity.class);
		startActivity(intent);
	}

	public void openProfile(View v) {
		Intent intent = new Intent(this, ProfileListActivity.class);
		startActivity(intent);
	}

	public void openStats(View v) {
		Intent intent = new Intent(this, StatistiquesActivity.class);
		startActivity(intent);
	}

	//
	// Listener declarations
	//
	private Animation.AnimationListener profileAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs at the end of an out slide: sets the new name, slides it in, then clears both
			// animations so later displayProfile calls set the name directly.
			mTxtProfilename.setText(mCurrentProfile.profileName);
			mTxtProfilename.startAnimation(animIn);
			animIn = null;
			animOut = null;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	private OnClickListener mDrinkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A long press released without a drag ends here: it adds no drink and ends the drag.
			if (mCanStartAnimation) {
				mCanStartAnimation = false;
				return;
			}
			try {
				// The tag holds the glass id set in initGlassListView.
				mSelectedGlass = mGlassMgr.get(Long.parseLong(v.getTag().toString()));
				
				// Hidden now; onActivityResult shows it again once the drink detail returns.
				mDrinkPanelList.setVisibility(View.GONE);
				mDrinkPanelList.invalidate();
				startAnimation(RQ_START_TRINQUE_ANIMATION_CURRENT_TIME);
								
			} catch (NumberFormatException e) {
				Log.d(TAG, "NumberFormatException: " + e.getMessage(), e);
			} catch (PersistenceException e) {
				Log.d(TAG, "PersistenceException: " + e.getMessage(), e);
			}
		}
	};

	private OnLongClickListener mDrinkLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Arms the drag, so the next move over a listened view shows the overlay. Returning
			// false leaves the long press unconsumed, so the release still reaches onClick, which
			// the flag turns into a no-op.
			mCanStartAnimation = true;

			vibrateOnce();
			
			onSelectDrink(v, Long.parseLong((v.getTag().toString())));
			return false;
		}

	};

	/**
	 * Messages from the graph view, keyed by the request code constants:
	 * RQ_START_TRINQUE_ANIMATION reloads the session, RQ_ADD_DRINK_DETAIL opens the given drink
	 * for removal, and RQ_REMOVE_DRINK_DETAIL carries a Float concentration for the readout.
	 */
	private Handler mDrinkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQ_START_TRINQUE_ANIMATION:
				displayDrinkSession();
				break;

			case RQ_ADD_DRINK_DETAIL:
				Drink drink = (Drink) msg.obj;
				if (drink != null) {
					deleteDrink(drink.id);
				}
				break;
				
			case RQ_REMOVE_DRINK_DETAIL:
				updateCurrentConcentration((Float)msg.obj);
				break;
				
			default:
				super.handleMessage(msg);
			}
		}
	};

	private OnTouchListener mTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Kept for drawing the overlay and for the drop time in openDrinkDetail.
			mTouchX = event.getX();
			mTouchY = event.getY();
			
			Log.d("TEST", "*****######***#### HEIGHT : " + mDrinkSessionGraphView.getHeight());
			 switch (event.getAction()) {
			 case MotionEvent.ACTION_UP:
				 Log.d(TAG, "ACTION_UP");
				 // A release after a drag starts TrinqueActivity with the drag request code; the
				 // overlay stays until the drink detail returns.
				 if (mIsOnAnimation) {
					 startAnimation(RQ_START_TRINQUE_ANIMATION);
					 mIsOnAnimation = false;
					 mCanStartAnimation = false;
				 }
				 break;
				 
			 case MotionEvent.ACTION_MOVE:
			 
				 // The first move after a long press shows the overlay; later moves only redraw it
				 // at the new point.
				 if (mCanStartAnimation && !mIsOnAnimation) {
					 setCheersAnimationOn();
					 mIsOnAnimation = true;
					 mCanStartAnimation = false;
				 }
			 
				 mGlassView.invalidate();
				 mMainLayout.invalidate();
				 Log.d(TAG, "ACTION_MOVE");
				 break;
			 }

			// Returns false so scrolling and clicks on these views keep working.
			return false;
		}
	};
	
	private class GlassAnimationView extends View {

		public GlassAnimationView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Draws nothing until a touch has set a position; the bitmap is the one taken in
			// onSelectDrink.
			if (mTouchX != -1 || mTouchY != -1) {
				canvas.drawBitmap(mAnimationBitmap, mTouchX + mStartX, mTouchY + mStartY, null);
			}

		}
	}
}
