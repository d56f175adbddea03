/*
 * Shows one drink session in a window with a blurred background. onResume loads the session from
 * the id extra, then its profile and its drinks, attaches each drink's built-in glass and passes
 * everything to the view along with the profile name and picture. The day and week limit lines are
 * shown only when the session recorded that alert and the profile's current last-day or last-week
 * count still exceeds the limit. A loading failure finishes the activity, while a failure in the
 * limit check is only logged.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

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
import ca.cyderel.view.DrinkSessionDetailView;
import ca.cyderel.view.ViewTool;

/**
 * allow to display a session.
 * 
 */
public class DrinkSessionDetailActivity extends Activity {
    /**
     * Request code for callers that start this screen for a result.
     */
    public static final int RQ_DRINKSESSION_DETAIL = 1;
    public static final String INTENT_QRY_PARAM_DRINKSESSIONID = "qrydrinksessionid";
    private static final String TAG = "DrinkSessionDetail";

    private DbManager mCyderelDb;
    private DrinkSessionDetailView mSessionView;
    private DrinkManager mDrinkMgr;
    private GlassManager mGlassMgr;
    private DrinkSessionManager mDrinkSessionMgr;
    private ProfileManager mProfileMgr;

    private DrinkSession mSession;
    private Profile mProfile;

    /**
     * Fetches the shared database and registers three managers on it; glasses come from the
     * built-in list, not from the database.
     */
    private void initDb() {
        mCyderelDb = CyderelDb.getInstance(this);
        mDrinkMgr = new DrinkManager();
        mDrinkMgr.register(mCyderelDb);

        mDrinkSessionMgr = new DrinkSessionManager();
        mDrinkSessionMgr.register(mCyderelDb);

        mProfileMgr = new ProfileManager();
        mProfileMgr.register(mCyderelDb);

        mGlassMgr = new GlassManager();
        DrinkListDataSource.init(this, mGlassMgr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        mSessionView = new DrinkSessionDetailView(this, null);
        setContentView(mSessionView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initDb();
        // Stays 0 when the intent carries no extras; a bundle without the session key makes
        // onResume return before anything is loaded.
        long sessionId = 0;

        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Object paramId = intent.getExtras().get(INTENT_QRY_PARAM_DRINKSESSIONID);
            if (paramId == null) {
                return;
            }
            sessionId = Long.parseLong(paramId.toString());
        }

        try {
            // The session has to load before its profile and drinks can be looked up; a
            // PersistenceException at any step finishes the activity.
            mSession = mDrinkSessionMgr.get(sessionId);
            mProfile = mProfileMgr.get(mSession.profileid);
            // Drinks are loaded separately and placed on the session before display, each with its
            // glass, so the view can list them.
            mSession.drinks = mDrinkMgr.getSessionDrinks(mSession.id);
            for (Drink d : mSession.drinks) {
                d.setGlass(mGlassMgr.get(d.getGlassId()));
            }
        } catch (PersistenceException e) {
            Log.e(TAG, "drinksessiondetail", e);
            // Without its session and profile the screen has nothing to show.
            finish();
            return;
        }
        mSessionView.display(mSession);
        mSessionView.setProfileName(mProfile.profileName);

        // check day and week limit alert of this session
        try {
            // Totals are recomputed now, so a limit line appears only if the session was flagged
            // and the total still exceeds the limit; a session flagged at 5 drinks shows no day
            // line once the last-day count falls back under the limit.
            int totalDay = mDrinkMgr.countLastDayDrinks(mProfile.id);
            int totalWeek = mDrinkMgr.countLastWeekDrinks(mProfile.id);
            if (mSession.hasDayLimitAlert() && mProfile.hasExceedDayLimit(totalDay)) {
                mSessionView.setDayLimit(totalDay);
            } else {
                mSessionView.hideDayLimit();
            }
            if (mSession.hasWeekLimitAlert() && mProfile.hasExceedWeekLimit(totalWeek)) {
                mSessionView.setWeekLimit(totalWeek);
            } else {
                mSessionView.hideWeekLimit();
            }
        } catch (PersistenceException e) {
            Log.d(TAG, "DrinkSessionDetailActivity :" + e.getMessage(), e);
        }
        // Without a profile picture the image view is left unchanged.
        if (mProfile.pictProfile != null) {
            ViewTool.displayImage(mProfile.pictProfile, mSessionView.imgPictureProfile);
        }
    }
}
