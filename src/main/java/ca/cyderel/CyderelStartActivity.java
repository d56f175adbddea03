/*
 * Shows a full-screen start page and, when startapp is called, recomputes session badges for every
 * stored profile before opening the calculator and finishing itself. Each onResume fetches the
 * shared database through CyderelDb.getInstance, registers a profile, drink and session manager on
 * it and has each create its table; onStop closes that database, so the managers are only meant to
 * be used between those two callbacks. The static helpers read and write one private
 * SharedPreferences file holding the current profile, weight unit, group id, taxi contact id and
 * calendar day, and return 0 or -1 when a key was never stored. moveSessionInTime is a separate
 * routine that shifts every stored session and drink one day earlier.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.DbManager;
import ca.cyderel.persistence.CyderelDb;
import ca.cyderel.persistence.PersistenceException;
import ca.cyderel.persistence.manager.DrinkManager;
import ca.cyderel.persistence.manager.DrinkSessionManager;
import ca.cyderel.persistence.manager.ProfileManager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

/**
 * entry point: start page that redirects to the application.
 * 
 */
public class CyderelStartActivity extends Activity {
    private static final String TAG = "CyderelStart";
    /**
     * Set by initDb on each resume and closed in onStop; all three managers below are registered
     * on this same instance.
     */
    private DbManager mCyderelDb;
    private DrinkManager mDrinkMgr;

    private ProfileManager mProfileMgr;
    private DrinkSessionManager mDrinkSessionMgr;

    /**
     * Name of the private preferences file used by every static getter and saver here; public so
     * other code can open the same file.
     */
    public static final String APP_PREFS = "cyderel.preferences";

    /**
     * Public key so other code can read the unit stored by saveCurrentWeightUnit; this class
     * defines no getter for it.
     */
    public static final String PREFS_WEIGHT_UNIT = "prefs.weightunit";

    private static final String CALENDAR_DAY = "prefs.calendar.day";
    private static final String CALENDAR_MONTH = "prefs.calendar.month";
    private static final String CALENDAR_YEAR = "prefs.calendar.year";
    private static final String DIEZE_TAXI_ID = "prefs.diezetaxi";
    private static final String PREFS_PROFILE_ID = "prefs.profileid";
    private static final String CYDEREL_GROUP_ID = "prefs.cyderel.groupid";
    public static final int VIBRATION_TIME = 80;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws; the
        // fullscreen flag then hides the status bar for the start page.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.startpage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The managers are rebuilt on every resume because onStop closes the database; without
        // this, launchApp after a stop and restart would use a closed connection.
        initDb();
    }

    /**
     * Moves every stored session's first and last drink time and every drink's time back by 24
     * hours and saves each one. A PersistenceException is only printed, so a failure midway leaves
     * some rows shifted and others not.
     */
    public void moveSessionInTime(ProfileManager profileMgr, DrinkSessionManager drinkSessionMgr,
            DrinkManager drinkMgr) {
        try {
            List<Drink> drinks = drinkMgr.getAll();
            Collection<DrinkSession> sessions = drinkSessionMgr.getAllOrderByIdDesc();
            // One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before
            // being widened to long.
            long dayBefore = 24 * 60 * 60 * 1000;
            for (DrinkSession session : sessions) {
                // Sessions get new Date objects, while drinks below are changed in place with
                // setTime; both are saved right after the change.
                session.lastDrinkTime = new Date(session.lastDrinkTime.getTime() - dayBefore);
                session.firstDrinkTime = new Date(session.firstDrinkTime.getTime() - dayBefore);
                drinkSessionMgr.save(session);
            }
            for (Drink d : drinks) {
                d.drinkTime.setTime(d.drinkTime.getTime() - dayBefore);
                drinkMgr.save(d);
            }

        } catch (PersistenceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the per-profile badge rule to each profile in turn; a persistence error stops the
     * loop at that profile and is only logged, so launchApp still opens the calculator.
     */
    private void computeSessionBadge() {
        try {
            List<Profile> profiles = mProfileMgr.getAll();
            for (Profile profile : profiles) {
                computeSessionBadge(profile);
            }
        } catch (PersistenceException e) {
            Log.d(TAG, "compute session badge error", e);
        }
        Log.d(TAG, "##################### end computing");
    }

    /**
     * Looks at the last 3 closed sessions of the profile (newest first). When
     * the oldest of them already has a session badge, the profile badge is
     * reset to 0 if the newest one has none. Otherwise the 3 sessions get a
     * green, orange or red badge when they all share that color, and the
     * profile takes the session badge of the newest one.
     */
    private void computeSessionBadge(Profile profile) throws PersistenceException {
        DrinkSession session1, session2, session3;
        // Counting first lets profiles with fewer than 3 sessions skip the rule without loading
        // any session.
        int total = mDrinkSessionMgr.count("profileid=" + profile.id);

        if (total >= 3) {
            // Sorted by id descending, so index 0 is the most recently created session.
            List<DrinkSession> drinkSessions = mDrinkSessionMgr.getAll("profileid=" + profile.id,
                    "_id desc");
            session1 = drinkSessions.get(0);
            // An open newest session is left out and the next three are used instead; with exactly
            // 3 sessions only 2 would remain, so the method returns. Example: total 5 with index 0
            // open uses indexes 1, 2 and 3.
            if (!session1.isClosed()) {
                // if the first session is not closed I don't consider it (at
                // least 3)
                if (total == 3) {
                    return;
                }
                session1 = drinkSessions.get(1);
                session2 = drinkSessions.get(2);
                session3 = drinkSessions.get(3);
            } else {
                session2 = drinkSessions.get(1);
                session3 = drinkSessions.get(2);
            }

            // In this branch no session is saved; only the profile may change.
            if (session3.hasBadgeSession()) {
                if (!session1.hasBadgeSession()) {
                    profile.setSessionBadgeValue(0);
                    mProfileMgr.save(profile);
                }
            } else {

                // update the session badges of the last 3 DrinkSession (not
                // the last 3 drinks)
                boolean update = false;
                // The colors are tested in the order green, orange, red; a window with mixed
                // colors matches none and the sessions stay as they were.
                if (session1.isGreen() && session2.isGreen() && session3.isGreen()) {
                    session1.setGreenBadge();
                    session2.setGreenBadge();
                    session3.setGreenBadge();
                    update = true;
                } else if (session1.isOrange() && session2.isOrange() && session3.isOrange()) {
                    session1.setOrangeBadge();
                    session2.setOrangeBadge();
                    session3.setOrangeBadge();
                    update = true;
                } else if (session1.isRed() && session2.isRed() && session3.isRed()) {
                    session1.setRedBadge();
                    session2.setRedBadge();
                    session3.setRedBadge();
                    update = true;
                }
                
                // Sessions are saved only when a badge was set, but the profile below is saved
                // every time this branch runs, taking session1's badgeSession even when it did not
                // change.
                if (update) {
                    mDrinkSessionMgr.save(session1);
                    mDrinkSessionMgr.save(session2);
                    mDrinkSessionMgr.save(session3);    
                }
                
                // set the profile badge with the new value (n)
                profile.setSessionBadgeValue(session1.badgeSession);
                mProfileMgr.save(profile);
            }
        }
    }

    /**
     * Each manager is registered on the shared database before createTable is called on it; this
     * runs on every resume.
     */
    private void initDb() {
        mCyderelDb = CyderelDb.getInstance(this);
        mProfileMgr = new ProfileManager();
        mProfileMgr.register(mCyderelDb);
        mProfileMgr.createTable();

        mDrinkMgr = new DrinkManager();
        mDrinkMgr.register(mCyderelDb);
        mDrinkMgr.createTable();

        mDrinkSessionMgr = new DrinkSessionManager();
        mDrinkSessionMgr.register(mCyderelDb);
        mDrinkSessionMgr.createTable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the instance fetched in initDb; the next onResume calls initDb again before any
        // manager is used.
        mCyderelDb.close();
    }

    /**
     * Has the View parameter that Android requires for a handler named in an onClick layout
     * attribute; the view itself is not read.
     */
    public void startapp(View v) {
        launchApp();
    }

    /**
     * computes the session badges, then opens the calculator.
     */
    private void launchApp() {
        Intent intent = new Intent(this, CalculatorActivity.class);
        // CLEAR_TOP removes activities above an existing calculator in the task instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Badges are computed on the calling thread before the calculator starts, so the
        // calculator sees the updated profile and session values.
        computeSessionBadge();
        startActivity(intent);
        // Finishing removes the start page from the back stack, so Back from the calculator does
        // not return here.
        this.finish();
    }

    /**
     * commit writes synchronously before returning; the same pattern is used by every saver in
     * this class.
     */
    public static void saveCurrentProfile(Context ctx, long id) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_PROFILE_ID, id);
        editor.commit();
    }

    /**
     * 
     * @param ctx
     * 
     * @return the id of the current selected profile ; else 0
     */
    public static long getCurrentProfileId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        return prefs.getLong(PREFS_PROFILE_ID, 0);
    }
    
    /**
     * Stored under the public PREFS_WEIGHT_UNIT key as an int.
     */
    public static void saveCurrentWeightUnit(Context ctx, int weightunit) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_WEIGHT_UNIT, weightunit);
        editor.commit();
    }
    
    /**
     * The group id is read back by getCyderelGroupId, which returns -1 until this has been called.
     */
    public static void saveCyderelGroupId(Context ctx, long groupId) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(CYDEREL_GROUP_ID, groupId);
        editor.commit();
    }

    /**
     * @return the id of cyderel group contact ; else -1
     */
    public static long getCyderelGroupId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        return prefs.getLong(CYDEREL_GROUP_ID, -1);
    }

    /**
     * Returns -1 until saveDiezeTaxiId has stored a contact id.
     */
    public static long getDiezeTaxiId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        return prefs.getLong(DIEZE_TAXI_ID, -1);
    }

    public static void saveDiezeTaxiId(Context ctx, long contactId) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(DIEZE_TAXI_ID, contactId);
        editor.commit();
    }

    /**
     * All three values go through one editor and one commit, so they are written together.
     */
    public static void saveCalendarCurrentDay(Context ctx, int year, int month, int day) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CALENDAR_YEAR, year);
        editor.putInt(CALENDAR_MONTH, month);
        editor.putInt(CALENDAR_DAY, day);
        editor.commit();
    }

    /**
     * Each calendar getter returns -1 for a value never saved; the month is returned exactly as it
     * was stored.
     */
    public static int getCalendarDay(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        return prefs.getInt(CALENDAR_DAY, -1);
    }

    public static int getCalendarMonth(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        return prefs.getInt(CALENDAR_MONTH, -1);
    }

    public static int getCalendarYear(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        return prefs.getInt(CALENDAR_YEAR, -1);
    }

    /**
     * run executes on the thread of the Timer that schedules it, not the UI thread, and calls
     * launchApp from there.
     */
    class StartApp extends TimerTask {
        @Override
        public void run() {
            launchApp();
        }
    }

}
