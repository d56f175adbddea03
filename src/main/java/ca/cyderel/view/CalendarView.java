/*
 * Shows a month calendar on an inflated grid of 6 rows by 7 day buttons. bind() looks up the
 * widgets and creates the click listeners; display() or refresh() then set up a MonthDisplayHelper
 * and fill the grid. Each cell is styled as out-of-month, today, normal or highlighted, and its
 * day and style are kept in the button's tag. Arrow clicks and clicks on dimmed neighbouring-month
 * days move the helper one month, notify calendarListener, then redraw; clicks on in-month days
 * mark that button and report the date. The selected button and the highlight array are shared
 * state: refresh clears the first and reapplies the second.
 */
package ca.cyderel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import ca.cyderel.R;

import java.util.Calendar;

/**
 * Calendrier mensuel.
 * Ajout d'un interface de listener permettant de retourner des donnees.
 * Il est possible de mettre en evidence certains jours.
 */

public class CalendarView extends FrameLayout {

    /**
     * Assigned by refresh to dimmed cells: this one to previous-month days in row 0,
     * mNextClickListener to next-month days in later rows.
     */
    private View.OnClickListener mPreviousClickListener;
    private View.OnClickListener mNextClickListener;
    /**
     * Serves both arrow buttons and the in-month day cells, telling them apart by object identity.
     */
    private View.OnClickListener mDateClickListener;

    private TableLayout tableCalendar;
    private TextView mTxtMonthTitle;
    private String[] mMonthNames;
    /**
     * Indexed [row][column], matching MonthDisplayHelper's 6 rows and 7 columns.
     */
    private Button[][] buttons;
    /**
     * One container per grid row; refresh hides or shows each one.
     */
    private ViewGroup[] mWeekViews;

    /**
     * Today's date, read from the device clock by initCurrentDate. The month is zero-based, as in
     * Calendar. These fields only decide which cell gets today's style.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    private Button mBtnPrevious;
    private Button mBtnNext;
    /**
     * Holds the displayed month. It is null until display() or refresh() first runs.
     */
    private MonthDisplayHelper mMonthHelper;
    /**
     * Optional; every call site checks it for null before notifying.
     */
    public CalendarView.CalendarListener calendarListener;
    /**
     * The cell currently drawn as selected, or null. Its tag keeps the style to restore when
     * another cell is chosen.
     */
    private Button mBtnDateSelected = null;

    /**
     * Each style is a text color, a background drawable and a background alpha from 0 to 255.
     */
    private ButtonStyle mMarkedDayStyle = new ButtonStyle(0xFF608CB9, R.drawable.box_calendar_date_selector, 255);

    private ButtonStyle mNormalDayStyle = new ButtonStyle(Color.BLACK, R.drawable.box_calendar_date_selector, 255);

    /**
     * The text color 0x30000000 is black at alpha 48 out of 255, so days outside the month look
     * faint.
     */
    private ButtonStyle mOutOfMonthDayStyle = new ButtonStyle(0x30000000, R.drawable.box_calendar_date_selector, 160);
    private ButtonStyle mTodayMonthDayStyle = new ButtonStyle(Color.BLACK, R.drawable.box_calendar_date_selector_red_border, 160);

    /**
     * Day numbers drawn with mMarkedDayStyle; null means no day is marked.
     */
    private int[] highlightDays;

    /**
     * Months are zero-based, as MonthDisplayHelper reports them.
     */
    public interface CalendarListener {
        /**
         * @param year      L'annee de l'ancien mois.
         * @param month     L'ancien mois.
         * @param newYear   L'annee du nouveau mois.
         * @param newMonth  Le nouveau mois.
         */
        void onChangeMonth(int year, int month, int newYear, int newMonth);

        /**
         * @param year      L'annee de la date selectionee.
         * @param month     Le mois de la date selectionee.
         * @param dayOfMonth Le jour dans le mois de la date selectionee.
         */
        void onDateSelected(int year, int month, int dayOfMonth);
    }

    // <editor-fold defaultstate="expanded" desc="Contructors">
    public CalendarView(Context context) {
        super(context);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Private methods - Private class">
    private void nextMonth() {
        // The old year and month are read before advancing so the listener gets both. The grid is
        // redrawn only after the listener returns.
        int oldyear = mMonthHelper.getYear();
        int oldmonth = mMonthHelper.getMonth();
        mMonthHelper.nextMonth();

        if (calendarListener != null) {
            calendarListener.onChangeMonth(oldyear, oldmonth, mMonthHelper.getYear(), mMonthHelper.getMonth());
        }
        refresh();
    }

    private void previousMonth() {
        int oldyear = mMonthHelper.getYear();
        int oldmonth = mMonthHelper.getMonth();
        mMonthHelper.previousMonth();

        if (calendarListener != null) {
            calendarListener.onChangeMonth(oldyear, oldmonth, mMonthHelper.getYear(), mMonthHelper.getMonth());
        }
        refresh();
    }

    /**
     * The layout must be inflated into this frame first, or bind() would find none of the child
     * ids.
     */
    private void initView(Context ctx) {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.calendar, this, true);
        bind(ctx);
    }

    /**
     * Needs display() or refresh() to have run, or mMonthHelper is null. dayOfMonth must be in the
     * displayed month. The calendarListener is not called. A date selected before gets its
     * tagged style back.
     */
    public void setSelection(int dayOfMonth) {
        if (mBtnDateSelected != null) {
            resetButtonStyle(mBtnDateSelected);
        }
        Button btn = buttons[mMonthHelper.getRowOf(dayOfMonth)][mMonthHelper.getColumnOf(dayOfMonth)];
        // Same white text and selected background that a click applies in mDateClickListener.
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.box_calendar_date_selected);
        mBtnDateSelected = btn;
    }

    /**
     * Set as each day button's tag by setButton, so a click can recover the day number and
     * resetButtonStyle can restore the cell's look.
     */
    private class ButtonCache {
        public int dayOfMonth;
        public ButtonStyle style;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Public methods">
    public void bind(Context ctx) {
        // The listeners are created first because the arrow and grid buttons below are wired to
        // them.
        mPreviousClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                previousMonth();
            }
        };

        mNextClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                nextMonth();
            }
        };

        mDateClickListener = new View.OnClickListener() {
            public void onClick(View btnView) {
                // Anything that is not an arrow is taken to be an in-month day button whose tag
                // was set by setButton.
                if (btnView == mBtnPrevious) {
                    previousMonth();
                }
                else if (btnView == mBtnNext) {
                    nextMonth();
                }
                else {
                    Button btn = (Button) btnView;
                    // The previous cell gets back its own style (normal, today or marked) before
                    // the new one is marked.
                    if (mBtnDateSelected != null) {
                        resetButtonStyle(mBtnDateSelected);
                    }

                    btn.setTextColor(Color.WHITE);

                    btn.setBackgroundResource(R.drawable.box_calendar_date_selected);
                    mBtnDateSelected = btn;
                    if (calendarListener != null) {
                        // The tag holds the day number the cell shows, written by refresh through
                        // setButton.
                        ButtonCache cache = (ButtonCache) btn.getTag();
                        calendarListener.onDateSelected(mMonthHelper.getYear(), mMonthHelper.getMonth(), cache.dayOfMonth);
                    }
                }
            }
        };

        mBtnPrevious = (Button) findViewById(R.id.btnprevious);
        mBtnNext = (Button) findViewById(R.id.btnnext);

        mBtnNext.setOnClickListener(mDateClickListener);
        mBtnPrevious.setOnClickListener(mDateClickListener);

        // The two digits of each id give the row and column; for example, btndate23 is row 2,
        // column 3.
        buttons = new Button[6][7];
        buttons[0][0] = (Button) findViewById(R.id.btndate00);
        buttons[0][1] = (Button) findViewById(R.id.btndate01);
        buttons[0][2] = (Button) findViewById(R.id.btndate02);
        buttons[0][3] = (Button) findViewById(R.id.btndate03);
        buttons[0][4] = (Button) findViewById(R.id.btndate04);
        buttons[0][5] = (Button) findViewById(R.id.btndate05);
        buttons[0][6] = (Button) findViewById(R.id.btndate06);
        buttons[1][0] = (Button) findViewById(R.id.btndate10);
        buttons[1][1] = (Button) findViewById(R.id.btndate11);
        buttons[1][2] = (Button) findViewById(R.id.btndate12);
        buttons[1][3] = (Button) findViewById(R.id.btndate13);
        buttons[1][4] = (Button) findViewById(R.id.btndate14);
        buttons[1][5] = (Button) findViewById(R.id.btndate15);
        buttons[1][6] = (Button) findViewById(R.id.btndate16);
        buttons[2][0] = (Button) findViewById(R.id.btndate20);
        buttons[2][1] = (Button) findViewById(R.id.btndate21);
        buttons[2][2] = (Button) findViewById(R.id.btndate22);
        buttons[2][3] = (Button) findViewById(R.id.btndate23);
        buttons[2][4] = (Button) findViewById(R.id.btndate24);
        buttons[2][5] = (Button) findViewById(R.id.btndate25);
        buttons[2][6] = (Button) findViewById(R.id.btndate26);
        buttons[3][0] = (Button) findViewById(R.id.btndate30);
        buttons[3][1] = (Button) findViewById(R.id.btndate31);
        buttons[3][2] = (Button) findViewById(R.id.btndate32);
        buttons[3][3] = (Button) findViewById(R.id.btndate33);
        buttons[3][4] = (Button) findViewById(R.id.btndate34);
        buttons[3][5] = (Button) findViewById(R.id.btndate35);
        buttons[3][6] = (Button) findViewById(R.id.btndate36);
        buttons[4][0] = (Button) findViewById(R.id.btndate40);
        buttons[4][1] = (Button) findViewById(R.id.btndate41);
        buttons[4][2] = (Button) findViewById(R.id.btndate42);
        buttons[4][3] = (Button) findViewById(R.id.btndate43);
        buttons[4][4] = (Button) findViewById(R.id.btndate44);
        buttons[4][5] = (Button) findViewById(R.id.btndate45);
        buttons[4][6] = (Button) findViewById(R.id.btndate46);
        buttons[5][0] = (Button) findViewById(R.id.btndate50);
        buttons[5][1] = (Button) findViewById(R.id.btndate51);
        buttons[5][2] = (Button) findViewById(R.id.btndate52);
        buttons[5][3] = (Button) findViewById(R.id.btndate53);
        buttons[5][4] = (Button) findViewById(R.id.btndate54);
        buttons[5][5] = (Button) findViewById(R.id.btndate55);
        buttons[5][6] = (Button) findViewById(R.id.btndate56);

        mWeekViews = new ViewGroup[6];
        mWeekViews[0] = (ViewGroup) findViewById(R.id.week0);
        mWeekViews[1] = (ViewGroup) findViewById(R.id.week1);
        mWeekViews[2] = (ViewGroup) findViewById(R.id.week2);
        mWeekViews[3] = (ViewGroup) findViewById(R.id.week3);
        mWeekViews[4] = (ViewGroup) findViewById(R.id.week4);
        mWeekViews[5] = (ViewGroup) findViewById(R.id.week5);

        tableCalendar = (TableLayout) findViewById(R.id.tablecalendar);

        mTxtMonthTitle = (TextView) findViewById(R.id.txtmonthttle);

        // refresh indexes this array by zero-based month, so it needs twelve names in calendar
        // order.
        mMonthNames = getResources().getStringArray(R.array.arraymonth);
    }

    /**
     * Always rebuilds the helper for the current month, dropping any month the user had moved to.
     */
    public void display() {
        initCurrentDate();
        mMonthHelper = new MonthDisplayHelper(mCurrentYear, mCurrentMonth);
        refresh();
    }

    /**
     * Shows the given month (zero-based), still marking today's cell when it is in it.
     */
    public void display(int year, int month) {
        initCurrentDate();
        mMonthHelper = new MonthDisplayHelper(year, month);
        refresh();
    }

    /**
     * Same cell lookup as setSelection; it needs mMonthHelper to be set.
     */
    public View getDayView(int dayOfMonth) {
        return buttons[mMonthHelper.getRowOf(dayOfMonth)][mMonthHelper.getColumnOf(dayOfMonth)];
    }

    /**
     * Today's date is read again on each call, so today's mark follows the clock when display is
     * called later.
     */
    private void initCurrentDate() {
        Calendar calendar = Calendar.getInstance();

        mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
        mCurrentMonth = calendar.get(Calendar.MONTH);
        mCurrentYear = calendar.get(Calendar.YEAR);
    }

    /**
     * If nothing has been displayed yet, the current month is shown.
     */
    public void refresh() {
        if (mMonthHelper == null) {
            initCurrentDate();
            mMonthHelper = new MonthDisplayHelper(mCurrentYear, mCurrentMonth);
        }

        mTxtMonthTitle.setText(mMonthNames[mMonthHelper.getMonth()] + " " + mMonthHelper.getYear());

        // The selection is cleared because the same button may show a different day after a month
        // change. Only the background is reset here; the styling loop below resets the text color.
        if (mBtnDateSelected != null) {
            mBtnDateSelected.setBackgroundResource(R.drawable.box_calendar_date_selector);
            mBtnDateSelected = null;
        }

        // Replays the table's layout animation while the rows are refilled.
        tableCalendar.startLayoutAnimation();
        for (int i = 0; i < 6; i++) {
            // Each row is hidden first and shown only after all its cells are filled, so the early
            // return below leaves its row hidden.
            mWeekViews[i].setVisibility(View.GONE);
            // Gives the seven day numbers of a row, including numbers from the neighbouring
            // months.
            int[] daysmonth = mMonthHelper.getDigitsForRow(i);
            int j = 0;
            for (j = 0; j < daysmonth.length; j++) {
                buttons[i][j].setText("" + daysmonth[j]);

                if (!mMonthHelper.isWithinCurrentMonth(i, j)) {
                    // This return ends the whole refresh, so rows after it are never processed.
                    // Only row 4 (a 28-day February starting on the first day of the week) or row 5
                    // can start with a next-month day, because rows 1 to 3 always hold some
                    // current-month days. Row i is already hidden above.
                    if (i >= 4 && j == 0) {
                        // La cinquieme ou sixieme semaine ne contient que des jours du mois suivant
                        mWeekViews[5].setVisibility(View.GONE);
                        return;
                    }
                    else {
                        // Dimmed days in row 0 belong to the previous month, so a click on one
                        // goes back a month; dimmed days in later rows go forward.
                        if (i == 0) {
                            buttons[i][j].setOnClickListener(mPreviousClickListener);
                        }
                        else {
                            buttons[i][j].setOnClickListener(mNextClickListener);
                        }

                        // setButton still stores the day in the tag, but the month-change
                        // listeners never read it.
                        setButton(buttons[i][j], mOutOfMonthDayStyle, daysmonth[j]);
                    }
                }
                else {
                    buttons[i][j].setOnClickListener(mDateClickListener);
                    // Today's style applies only when the displayed year and month match the
                    // device date.
                    if ((mMonthHelper.getYear() == mCurrentYear)
                            && (mMonthHelper.getMonth() == mCurrentMonth)
                            && (mMonthHelper.getDayAt(i, j) == mCurrentDay)) {
                        setButton(buttons[i][j], mTodayMonthDayStyle, daysmonth[j]);
                    }
                    else {
                        setButton(buttons[i][j], mNormalDayStyle, daysmonth[j]);
                    }

                    // This check runs last, so a highlighted day overrides today's style. For
                    // example, with highlight {12} and today the 12th, that cell gets
                    // mMarkedDayStyle. The match is by day number only and is tried only on
                    // in-month cells.
                    if (highlightDays != null) {
                        for (int p = 0; p < highlightDays.length; p++) {
                            if (daysmonth[j] == highlightDays[p]) {
                                setButton(buttons[i][j], mMarkedDayStyle, daysmonth[j]);
                                break;
                            }
                        }
                    }
                }
            }

            // Reached only when no cell in this row ended the refresh early.
            mWeekViews[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text color in ARGB, a drawable id, and an alpha from 0 to 255 for the background.
     */
    private class ButtonStyle {
        public int textColor;
        public int backgroundResource;
        public int alpha;

        public ButtonStyle(int tColor, int bRes, int alfa) {
            textColor = tColor;
            backgroundResource = bRes;
            alpha = alfa;
        }
    }

    /**
     * Does nothing for a button without a tag, that is, one that refresh has never styled.
     */
    private void resetButtonStyle(Button btn) {
        ButtonCache cache = (ButtonCache) btn.getTag();
        if (cache != null) {
            btn.setTextColor(cache.style.textColor);
            btn.setBackgroundResource(cache.style.backgroundResource);
            btn.getBackground().mutate().setAlpha(cache.style.alpha);
        }
    }

    /**
     * Records the day and style in the button's tag, then applies the style, so resetButtonStyle
     * can restore it later.
     */
    private void setButton(Button btn, ButtonStyle style, int dayMth) {
        ButtonCache cache = new ButtonCache();
        cache.dayOfMonth = dayMth;
        cache.style = style;
        cache.dayOfMonth = dayMth;

        btn.setTag(cache);

        btn.setTextColor(cache.style.textColor);
        btn.setBackgroundResource(cache.style.backgroundResource);
        // mutate keeps the alpha on this button's background, not on every cell sharing it.
        btn.getBackground().mutate().setAlpha(cache.style.alpha);
    }

    /**
     * The same day numbers stay marked across month changes until highlight is called again; null
     * clears them.
     */
    public void highlight(int[] days) {
        highlightDays = days;
        refresh();
    }

    /**
     * Linear scan; returns false when no highlights are set.
     */
    public boolean isHighlightDay(int dayOfMonth) {
        if (highlightDays != null) {
            for (int i = 0; i < highlightDays.length; i++) {
                if (highlightDays[i] == dayOfMonth) {
                    return true;
                }
            }
        }

        return false;
    }
    // </editor-fold>

}
