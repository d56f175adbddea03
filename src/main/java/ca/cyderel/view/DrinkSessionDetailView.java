/*
 * Shows the detail of one drinking session. bind looks up every widget by id, and map then fills
 * in the session's start and end times, its drink list, its highest concentration and its badges,
 * and shows or hides its sobriety alert. Each drink row is built by the inner adapter, which
 * reuses DrinkItemView rows. The profile name and the daily and weekly limits are not part of map
 * and are set through separate public methods. All of these dereference fields that bind assigns,
 * so bind must come first.
 */
package ca.cyderel.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.cyderel.CalculatorActivity;
import ca.cyderel.R;
import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;

import java.util.List;

/**
 * Vue détaillée d'une session alcool.
 *
 */
public class DrinkSessionDetailView extends EntityView<DrinkSession> {
    private TextView mTxtStart;
    private TextView mTxtEnd;
    private ListView mDrinkListView;
    private TextView mTxtProfile;
    private TextView mTxtHightBac;
    private TextView mTxtHightBacTtle;

    private TextView mTxtBadgeProfile;
    private ImageView mImgBadgeProfile;
    private TextView mTxtBadgeSession;
    private ImageView mImgBadgeSession;
    
    private TextView mTxtSobrietyAlert;
    private TextView mMsgSobrietyAlert;
    private TextView mTxtWeekAlert;
    private TextView mMsgWeekAlert;
    private TextView mTxtDayAlert;
    private TextView mMsgDayAlert;

    /**
     * Public and assigned in bind, but nothing in this class sets its image.
     */
    public ImageView imgPictureProfile;


    public DrinkSessionDetailView(Context context) {
        super(context);
    }

    public DrinkSessionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public int getViewResourceId() {
        return R.layout.drink_session_detail;
    }

    @Override
    public void fetch(DrinkSession entity) {
        // Ne contient aucune donnee user modifiable.
    }

    
    @Override
    public void bind(Context ctx) {
        mTxtStart = (TextView)findViewById(R.id.sessionstart);
        mTxtEnd = (TextView)findViewById(R.id.sessionend);
        mDrinkListView = (ListView)findViewById(R.id.listdrinks);
        mTxtProfile = (TextView)findViewById(R.id.profilename);
        mTxtHightBac = (TextView)findViewById(R.id.sessionhightbac);
        mTxtHightBacTtle = (TextView)findViewById(R.id.sessionhightbacttle);
        mImgBadgeSession = (ImageView)findViewById(R.id.imgbadgesession);
        mImgBadgeProfile = (ImageView)findViewById(R.id.imgbadgeprofile);
        mTxtBadgeProfile = (TextView)findViewById(R.id.txtbadgeprofile);
        mTxtBadgeSession = (TextView)findViewById(R.id.txtbadgesession);
        imgPictureProfile = (ImageView)findViewById(R.id.profilepicture);
        mTxtSobrietyAlert = (TextView)findViewById(R.id.txtsobrietyalert);
        mMsgSobrietyAlert = (TextView)findViewById(R.id.msgsobrietyalert);
        mTxtWeekAlert = (TextView)findViewById(R.id.txtweekdrinklimit);
        mMsgWeekAlert = (TextView)findViewById(R.id.msgweekdrinklimit);
        mTxtDayAlert = (TextView)findViewById(R.id.txtdailydrinklimit);
        mMsgDayAlert = (TextView)findViewById(R.id.msgdailydrinklimit);
    }

    public void setProfileName(String profileName) {
        mTxtProfile.setText(profileName);
    }
    
    @Override
    public void map(DrinkSession session) {
        // The date, with its year, is built once and placed only before the start time. The end
        // time gets no date, so a session that runs past midnight shows only the hour at which it
        // ended.
        String day = DateUtils.formatDateTime(getContext(), session.firstDrinkTime.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        
        // A new adapter is built on every map call over the session's own drink list. getView
        // creates its rows itself, so the layout id passed here does not shape them.
        mDrinkListView.setAdapter(new DrinkListAdapter(getContext(), R.layout.drink_item, session.drinks));
        mTxtStart.setText(day + " " + DateUtils.formatDateTime(getContext(), session.firstDrinkTime.getTime(), DateUtils.FORMAT_SHOW_TIME));
        mTxtEnd.setText(DateUtils.formatDateTime(getContext(), session.lastDrinkTime.getTime(), DateUtils.FORMAT_SHOW_TIME));
       
        setHightBac(session.maxConcentration);
        setBadgeSession(session.badgeSession);
        setBadgeProfile(session.badgeProfile);
        setSobrietyAlert(session.sobrietyAlert);
    }

    public void setWeekLimit(String limit) {
        
    }
    
    public void setDayLimit(int limit) {
        // The limit is printed with a one-day suffix, so 3 gives "3/1j". The label and its message
        // are then made visible together.
        mTxtDayAlert.setText(limit + "/1j");
        mTxtDayAlert.setVisibility(View.VISIBLE);
        mMsgDayAlert.setVisibility(View.VISIBLE);
    }
    
    public void hideDayLimit() {
        // GONE rather than INVISIBLE, so the layout closes the space the alert used.
        mTxtDayAlert.setVisibility(View.GONE);
        mMsgDayAlert.setVisibility(View.GONE);
    }
    
    public void setWeekLimit(int limit) {
        // Same pattern as the daily limit with a seven-day suffix: 14 gives "14/7j".
        mTxtWeekAlert.setText(limit + "/7j");
        mTxtWeekAlert.setVisibility(View.VISIBLE);
        mMsgWeekAlert.setVisibility(View.VISIBLE);
    }
    
    public void hideWeekLimit() {
        mTxtWeekAlert.setVisibility(View.GONE);
        mMsgWeekAlert.setVisibility(View.GONE);
    }
    
    private void setSobrietyAlert(int sobrietyAlert) {
        // Any non-zero value shows the alert; the value itself is never displayed.
        if (sobrietyAlert == 0) {
            mTxtSobrietyAlert.setVisibility(View.GONE);
            mMsgSobrietyAlert.setVisibility(View.GONE);
        } else {
            mTxtSobrietyAlert.setVisibility(View.VISIBLE);
            mMsgSobrietyAlert.setVisibility(View.VISIBLE);
        }
    }
    
    private void setBadgeSession(int badge) {
        // Zero means no badge and hides both widgets. Any other value looks up its text and
        // picture in BadgeResource.
        if (badge == 0) {
            mTxtBadgeSession.setVisibility(View.GONE);
            mImgBadgeSession.setVisibility(View.GONE);  
        } else {
            mTxtBadgeSession.setVisibility(View.VISIBLE);
            mImgBadgeSession.setVisibility(View.VISIBLE);
            mTxtBadgeSession.setText(BadgeResource.getSessionBadgeText(badge));
            mImgBadgeSession.setImageResource(BadgeResource.getSessionBadgeImage(badge));
        }
    }

    private void setBadgeProfile(int badge) {
        if (badge == 0) {
            mTxtBadgeProfile.setVisibility(View.GONE);
            mImgBadgeProfile.setVisibility(View.GONE);
        } else {
            mTxtBadgeProfile.setVisibility(View.VISIBLE);
            mImgBadgeProfile.setVisibility(View.VISIBLE);
            // Unlike the session badge, the profile badge text lookup also needs the Context.
            mTxtBadgeProfile.setText(BadgeResource.getProfileBadgeInfoText(getContext(), badge));
            mImgBadgeProfile.setImageResource(BadgeResource.getProfileBadgeImageResource(badge));
        }
    }
    
    /**
     * ARGB colours with a full 0xFF alpha, used for the highest concentration text: green, orange
     * and red.
     */
    public static int BAC_GREEN_COLOR = 0xFF2DA001;
    public static int BAC_ORANGE_COLOR = 0xFFE9B826;
    public static int BAC_RED_COLOR = 0xFFC62D07;
    
    private void setHightBac(float max) {
        // Zero hides both the value and its title. The colour below is still chosen either way.
        if (max == 0.0f) {
            mTxtHightBac.setVisibility(View.GONE);
            mTxtHightBacTtle.setVisibility(View.GONE);
        } else {
            mTxtHightBac.setVisibility(View.VISIBLE);
            mTxtHightBacTtle.setVisibility(View.VISIBLE);
            mTxtHightBac.setText(CalculatorActivity.formatConcentration(max) + "%");
        }
        
       // Each comparison is strict, so a value exactly equal to ORANGE_LIMIT is orange and one
       // exactly equal to GREEN_LIMIT is green.
       if (max > DrinkSession.ORANGE_LIMIT) {
          mTxtHightBac.setTextColor(BAC_RED_COLOR);
       } else if( max > DrinkSession.GREEN_LIMIT) {
        mTxtHightBac.setTextColor(BAC_ORANGE_COLOR);
       } else {
           mTxtHightBac.setTextColor(BAC_GREEN_COLOR);
       }
    }

    
    /**
     * An inner class, so each adapter holds a reference to its enclosing detail view.
     */
    public class DrinkListAdapter extends ArrayAdapter<Drink> {
        
        private Context mContext;
        private List<Drink> mDrinks;
        
        public DrinkListAdapter(Context context, int resource, List<Drink> drinks) {
            super(context, resource, drinks);
            mContext = context;
            mDrinks = drinks;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Drink drink = mDrinks.get(position);
            DrinkItemView drinkItemView;
            // A recycled row is cast straight to DrinkItemView, which holds only because this
            // adapter creates every row it hands out.
            if (convertView != null) {
                drinkItemView = (DrinkItemView)convertView;
            } else {
                drinkItemView = new DrinkItemView(mContext);
            }
            // display comes from EntityView. A reused row shows the new drink's data, and
            // DrinkItemView.map clears the glass fields when the drink has no glass.
            drinkItemView.display(drink);
            return drinkItemView;
        }       
    }  
}
