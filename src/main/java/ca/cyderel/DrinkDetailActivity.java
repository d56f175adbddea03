/*
 * Shows one drink in a window sized to its content and, when addDeleteDrink is called, either
 * stores a new drink in the profile's current session or deletes an existing one, then hands alert
 * extras back to the caller in the result intent. onResume reads the drink, glass, profile and
 * hour-offset extras, builds or loads the drink and attaches its glass from a GlassManager filled
 * with the built-in glasses. Adding reuses a recent session or creates one, checks the profile
 * badge and the three-drinks alert; both paths then evaluate day, week and sobriety alerts before
 * saving session and profile. The database is fetched in onResume and closed in onStop.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.PersistenceException;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.GlassManager;
import ca.cyderel.persistence.manager.ProfileManager;
import ca.cyderel.view.DrinkDetailView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * allow to add or delete a drink in calculator.
 * 
 */
public class DrinkDetailActivity extends Activity {
    private static final String TAG = "ProfileDetailActivity";
    /**
     * Extras read in onResume; each value is parsed from its toString text, so it may arrive as a
     * number or as a string.
     */
    public static final String INTENT_QRY_PARAM_PROFILEID = "intent.qry.param.profileid";
    public static final String INTENT_QRY_PARAM_GLASSID = "intent.qry.param.glassid";
    public static final String INTENT_QRY_PARAM_DRINKID = "intent.qry.param.drinkid";
    public static final String INTENT_QRY_PARAM_NB_HOURS = "intent.qry.param.nbhours";
    /**
     * Keys of the extras that addDeleteDrink puts on the result intent; each carries a count or a
     * badge value.
     */
    public static final String ALERT_3_DRINKS = "alert3drinks";
    public static final String ALERT_DAY_LIMIT = "alertDayLimit";
    public static final String ALERT_WEEK_LIMIT = "alertWeekLimit";
    public static final String ALERT_SOBRIETY = "alertSobriety";
    public static final String ALERT_NEW_PROFILE_BADGE = "alertNewProfileBadge";

    private DrinkManager mDrinkMgr;
    private DbManager mCyderelDb;
    private DrinkDetailView mDrinkView;
    private GlassManager mGlassMgr;
    private DrinkSessionManager mDrinkSessionMgr;
    private ProfileManager mProfileMgr;
    private Profile mProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wrap-content sizing lets the window shrink to the drink view instead of filling the
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDrinkView = new DrinkDetailView(this, null);
        setContentView(mDrinkView);
    }

    /**
     * The drink shown: a new unsaved Drink when no drink id was given, otherwise the stored one,
     * which is null when the id matches no row.
     */
    private Drink mCurrentDrink;

    @Override
    protected void onResume() {
        super.onResume();
        initDb();
        // Defaults: glass 1, the first built-in glass; drink id 0 meaning create; profile 0; and
        // -999 as the marker for no hour offset.
        long glassid = 1; // default glass
        long drinkid = 0; // create
        long profileid = 0;
        float nbhours = -999; // not set
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Object paramId = intent.getExtras().get(INTENT_QRY_PARAM_DRINKID);
            if (paramId != null) {
                // The extra's text must be a decimal integer; Long.parseLong throws
                // NumberFormatException otherwise.
                drinkid = Long.parseLong(paramId.toString());
            }
            paramId = intent.getExtras().get(INTENT_QRY_PARAM_GLASSID);
            if (paramId != null) {
                glassid = Long.parseLong(paramId.toString());
            }
            paramId = intent.getExtras().get(INTENT_QRY_PARAM_PROFILEID);
            if (paramId != null) {
                profileid = Long.parseLong(paramId.toString());
            }
            paramId = intent.getExtras().get(INTENT_QRY_PARAM_NB_HOURS);
            if (paramId != null) {
                nbhours = Float.parseFloat(paramId.toString());
            }
        }
        try {
            mDrinkView.isOnCreation = drinkid == 0;
            // The profile is loaded for both create and delete, since addDeleteDrink needs its id,
            // limits and badge state.
            mProfile = mProfileMgr.get(profileid);
            if (mDrinkView.isOnCreation) {
                mCurrentDrink = new Drink();
                if (nbhours != -999) {
                    // Backdates the new drink by the requested hours, e.g. 1.5 becomes
                    // 1.5*3,600,000 = 5,400,000 ms subtracted from the time the new Drink carries.
                    mCurrentDrink.drinkTime.setTime(mCurrentDrink.drinkTime.getTime()
                            - new Float(nbhours * 60 * 60 * 1000).longValue());
                }
                mCurrentDrink.setGlass(mGlassMgr.get(glassid));
            } else {
                mCurrentDrink = mDrinkMgr.get(drinkid);
                if (mCurrentDrink != null) {
                    // When editing, the glass comes from the drink's stored glass id, not from the
                    // glass extra.
                    mCurrentDrink.setGlass(mGlassMgr.get(mCurrentDrink.getGlassId()));
                }
            }
        } catch (PersistenceException e) {
            Log.e(TAG, "Error loading profile " + profileid + ", drink " + drinkid + " or glass " + glassid, e);
            // Without them the button has nothing to add or delete.
            finish();
            return;
        }
        // Reached only when every lookup succeeded.
        mDrinkView.display(mCurrentDrink);
    }

    private void initDb() {
        mCyderelDb = CyderelDb.getInstance(this);
        mDrinkMgr = new DrinkManager();
        mDrinkMgr.register(mCyderelDb);

        mDrinkSessionMgr = new DrinkSessionManager();
        mDrinkSessionMgr.register(mCyderelDb);

        mProfileMgr = new ProfileManager();
        mProfileMgr.register(mCyderelDb);

        mGlassMgr = new GlassManager();
        // Fills the glass cache with the built-in glasses; the glass manager is not registered on
        // the database.
        DrinkListDataSource.init(this, mGlassMgr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 only produces a debug log; any other result is ignored.
        if (requestCode == 2) {
            Log.d("DrinkDetailActivity", "back");
        }
    }

    private boolean isAddingDrink() {
        // Drink.isNew decides whether addDeleteDrink adds or deletes.
        return mCurrentDrink.isNew();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCyderelDb.close();
    }

    /**
     * Adds or deletes mCurrentDrink. A new session is saved before the drink joins it, the alert
     * checks run after the drink is saved or deleted so their counts include the change, and the
     * result is set before finish.
     */
    public void addDeleteDrink(View v) {
        try {
            Intent resultIntent = new Intent();
            DrinkSession session;
            if (this.isAddingDrink()) {

                // reuse the profile session of the last 9 hours, if any
                session = mDrinkSessionMgr.getPreviousProfileSession(mProfile.id, DrinkSession.SESSION_LIMIT_IN_MILLIS);

                // When no such session exists, a new one is stored and the profile's session count
                // grows by one.
                if (session == null) {
                    // A new session belongs to the current profile, and the profile's session
                    // count grows by one.
                    session = new DrinkSession();
                    session.profileid = mProfile.id;

                    mDrinkSessionMgr.save(session);
                    mProfile.nbSessions++;
                }
                // getEntity returns the drink as edited in the view; it is added to the session
                // before the drink itself is saved.
                Drink drink = mDrinkView.getEntity();
                session.add(drink);
                mDrinkMgr.save(drink);

                // compute the new profile badge
                if (mProfile.computeBadge()) {
                    // a new badge has been accorded !
                    resultIntent.putExtra(ALERT_NEW_PROFILE_BADGE, mProfile.profileBadge);
                    // The awarded badge is also recorded on the session, which is saved after the
                    // alerts.
                    session.badgeProfile = mProfile.profileBadge;
                }

                // Drink time in epoch milliseconds for the caller.
                resultIntent.putExtra("drinktime", drink.drinkTime.getTime());

                // Only adding can raise the glass-of-water alert.
                this.computeGlassOfWaterAlert(session, resultIntent);
            } else {
                // On delete the session is loaded by the drink's sessionid before the drink row is
                // removed, so the alert checks below count without it.
                session = mDrinkSessionMgr.get(mCurrentDrink.sessionid);
                mDrinkMgr.delete(mCurrentDrink.id);
            }

            // Runs for both add and delete; flags the session already has are left as they are.
            this.computeAlert(session, resultIntent);

            // If an exception is thrown before this line, no result is set and the caller receives
            // the default RESULT_CANCELED when finish runs.
            setResult(Activity.RESULT_OK, resultIntent);
            // one drink is either added or deleted...
            mDrinkSessionMgr.save(session);
            mProfileMgr.save(mProfile);
        } catch (PersistenceException e) {
            Log.e("DrinkDetailActivity", "Error getPreviousProfileSession" + e.getMessage(), e);
        }
        // return
        finish();
    }

    /**
     * Counts the session's drinks after the new one was saved, so the extra is added only when
     * this drink makes exactly 3; a fourth drink adds nothing.
     */
    private void computeGlassOfWaterAlert(DrinkSession session, Intent resultIntent) throws PersistenceException {
        int sessionDrink = mDrinkMgr.count("sessionid=" + session.id);
        if (sessionDrink == 3) {
            resultIntent.putExtra(ALERT_3_DRINKS, 3);
        }
    }

    /**
     * Each check runs only while the session's matching has...Alert call returns false, and then
     * stores either the count that exceeded the limit or 0. Example: 5 drinks in the last day
     * above the profile's day limit put ALERT_DAY_LIMIT=5 on the intent and set dayLimitAlert to
     * 5.
     */
    private void computeAlert(DrinkSession session, Intent resultIntent) throws PersistenceException {
        // day alert
        int nbLastDayDrinks = mDrinkMgr.countLastDayDrinks(mProfile.id);
        if (!session.hasDayLimitAlert()) {
            if (mProfile.hasExceedDayLimit(nbLastDayDrinks)) {
                resultIntent.putExtra(ALERT_DAY_LIMIT, nbLastDayDrinks);
                session.dayLimitAlert = nbLastDayDrinks;
            } else {
                session.dayLimitAlert = 0;
            }
        }

        // week alert
        List<Drink> weekDrinks = mDrinkMgr.getLastWeekDrinks(mProfile.id);
        // The same week list feeds the sobriety check below, so the database is queried once for
        // both.
        int nbLastWeekDrinks = weekDrinks.size();
        if (!session.hasWeekLimitAlert()) {
            if (mProfile.hasExceedWeekLimit(nbLastWeekDrinks)) {
                resultIntent.putExtra(ALERT_WEEK_LIMIT, nbLastWeekDrinks);
                session.weekLimitAlert = nbLastWeekDrinks;
            } else {
                session.weekLimitAlert = 0;
            }
        }

        // sobriety alert <=> drinks on 7 different days of the last week
        Calendar calendar = Calendar.getInstance();
        if (!session.hasSobrietyAlert()) {
            HashSet<Integer> days = new HashSet<Integer>();
            // Days are keyed by day of month, so drinks on 7 distinct calendar dates within the
            // week give a set of size 7.
            for (Drink drink : weekDrinks) {
                calendar.setTime(drink.drinkTime);
                days.add(calendar.get(Calendar.DAY_OF_MONTH));
            }
            if (days.size() >= 7) {
                if (!session.hasSobrietyAlert()) {
                    // put the number only once (if not already exist)
                    resultIntent.putExtra(ALERT_SOBRIETY, days.size());
                }
                // The sobriety flag is 1 or 0, while the day and week flags hold drink counts.
                session.sobrietyAlert = 1;
            } else {
                session.sobrietyAlert = 0;
            }
        }
    }
}
