/*
 * Shows one Drink's glass details and time and lets the user change that time with a TimePicker.
 * bind() wires the widgets and records the bind time and the picker's starting hour and minute.
 * map() fills the view from a drink and switches between an add layout with the picker and a
 * delete layout without it. fetch() writes back a drink time computed as an offset from the bind
 * time. While isOnCreation is set, the add button is disabled whenever the picked time is outside
 * the window that getTimeDiff allows.
 */
package ca.cyderel.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import ca.cyderel.R;
import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;

import java.util.Calendar;
import java.util.Date;

public class DrinkDetailView extends EntityView<Drink> {

    // Binded controls
    private TextView mTxtGlassName;
    private TextView mTxtGlassAlcool;
    private TextView mTxtGlassVolume;
    private ImageView mImgGlass;
    private Button mBtnAddDelete;
    private TimePicker mTimePicker;
    private TextView mTxtDrinkTime;
    /**
     * Picker values last read by fetch.
     */
    private int mPickHour;
    private int mPickMn;
    private Calendar currentTime;
    /**
     * The picker's hour and minute at bind(). With mBindTime, they are the reference that every
     * time difference is measured from.
     */
    private int mCurrentHour;
    private int mCurrentMn;
    private long mBindTime;
    /**
     * Must be set before map() runs; map and the time listener both read it.
     */
    public boolean isOnCreation = false;

    public DrinkDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentTime = Calendar.getInstance();
    }

    /**
     * Pads a value to two digits: 7 gives "07", and 12 gives "012", which is cut back to "12".
     */
    private static String formatTime(int val) {
        String time = "0" + val;
        if (time.length() > 2) {
            time = time.substring(1);
        }
        return time;
    }

    @Override
    public int getViewResourceId() {
        return R.layout.drink;
    }

    @Override
    public void bind(Context ctx) {

        TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                if (currentTime == null) {
                    currentTime = Calendar.getInstance();
                }

                currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                currentTime.set(Calendar.MINUTE, minute);
                // The displayed text follows the device's 12- or 24-hour format.
                mTxtDrinkTime.setText(DateFormat.getTimeFormat(getContext()).format(currentTime.getTime()));

                long timeDiff = getTimeDiff(mCurrentHour, mCurrentMn, hourOfDay, minute);
                // 999 is the out-of-range marker returned by getTimeDiff.
                boolean validDiff = !(999L == timeDiff);
                if (isOnCreation) {
                    mBtnAddDelete.setEnabled(validDiff);

                    if (validDiff) {
                        mBtnAddDelete.getBackground().setAlpha(255);
                    }
                    else {
                        // An alpha of 80 dims the disabled button.
                        mBtnAddDelete.getBackground().setAlpha(80);
                    }
                }
                Log.d("DrinkDetailView", "Curr:" + mCurrentHour + " Pick:" + hourOfDay);
            }
        };

        mBtnAddDelete = (Button) findViewById(R.id.btnadddelete);
        mTimePicker = (android.widget.TimePicker) findViewById(R.id.drinktimepicker);
        mTimePicker.setOnTimeChangedListener(onTimeChangedListener);
        // Captured once, so later picker changes are measured against this moment, not against the
        // time fetch runs.
        mBindTime = System.currentTimeMillis();
        mCurrentHour = mTimePicker.getCurrentHour();
        mCurrentMn = mTimePicker.getCurrentMinute();

        mTxtGlassName = (TextView) findViewById(R.id.txtdrinkname);
        mTxtGlassVolume = (TextView) findViewById(R.id.txtdrinkvolume);
        mTxtGlassAlcool = (TextView) findViewById(R.id.txtdrinkalcool);
        mImgGlass = (ImageView) findViewById(R.id.imgGlass);
        mTxtDrinkTime = (TextView) findViewById(R.id.txtdrinktime);
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
    }

    /**
     * Retourne l'ecart en minutes entre l'heure courante et l'heure choisie, ou 999 si l'heure choisie est hors de
     * la plage permise (3 heures dans le passe, 6 heures dans le futur).
     */
    private long getTimeDiff(int currentHour, int currentMn, int pickedHour, int pickedMn) {
        // The hour gaps are taken both ways around the clock. Equal hours go to the else branch: a
        // past gap of 0 and a future gap of 24. The range test compares whole hours, and the
        // minutes only adjust the result afterwards. For example, at 23:50 with 01:10 picked, the
        // past gap is -22 and the future gap is 2. If only the future gap is within its limit, the
        // result is 2*60 - (50-10) = 80 minutes.
        int pastDiff, futureDiff;
        if (currentHour < pickedHour) {
            pastDiff = -24 - currentHour + pickedHour;
            futureDiff = pickedHour - currentHour;
        }
        else {
            pastDiff = pickedHour - currentHour;
            futureDiff = 24 + pickedHour - currentHour;
        }

        int result = 999;

        // When both gaps are within their limits, the past gap wins.
        if ((pastDiff >= -DrinkSession.MAX_PAST_HOURS) || (futureDiff <= DrinkSession.MAX_FUTURE_HOURS)) {
            result = pastDiff >= -DrinkSession.MAX_PAST_HOURS ? pastDiff : futureDiff;

            result *= 60;
            result -= (currentMn - pickedMn);
        }

        Log.d("calcultime", "##" + result + "##  --pastDiff(" + pastDiff + ") futureDiff(" + futureDiff + ")");
        return result;
    }

    @Override
    public void map(Drink drink) {
        if (isOnCreation) {
            mBtnAddDelete.setText(R.string.add);
            mTimePicker.setVisibility(View.VISIBLE);
            mBtnAddDelete.setBackgroundResource(R.drawable.box_button_black);
        }
        else {
            mTimePicker.setVisibility(View.GONE);
            mBtnAddDelete.setText(R.string.delete);
            mBtnAddDelete.setBackgroundResource(R.drawable.box_button_red);
        }

        mTxtGlassName.setText(drink.getGlass().glassName);
        // The cast drops any fraction of a millilitre.
        mTxtGlassVolume.setText((int) drink.getGlass().volumeMl + " ml");
        // The percentage is stored as a fraction; for example, 0.5 is shown as "50.0%".
        mTxtGlassAlcool.setText(drink.getGlass().alcoholPercentage * 100 + "%");
        mImgGlass.setImageResource(drink.getGlass().pictureResource);
        mTxtDrinkTime.setText(DateUtils.formatDateTime(getContext(), drink.drinkTime.getTime(), DateUtils.FORMAT_SHOW_TIME));

        mTimePicker.setCurrentHour(drink.drinkTime.getHours());
        mTimePicker.setCurrentMinute(drink.drinkTime.getMinutes());
    }

    @Override
    public void fetch(Drink drink) {
        // Reads the picker at fetch time; the drink's previous time is not used.
        mPickHour = mTimePicker.getCurrentHour();
        mPickMn = mTimePicker.getCurrentMinute();

        Date d = new Date(mBindTime);
        // The difference is in minutes and is converted to milliseconds. It is applied to the
        // time at bind(), which it was measured from.
        long timeDiff = getTimeDiff(mCurrentHour, mCurrentMn, mPickHour, mPickMn) * 60 * 1000;
        d.setTime(d.getTime() + timeDiff);
        drink.drinkTime = d;
    }
}
