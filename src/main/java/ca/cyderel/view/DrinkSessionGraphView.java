/*
 * Draws a scrollable chart of blood alcohol concentration over time: hourly vertical lines, fixed
 * horizontal concentration lines, grey paths joining drink points, coloured dots and session
 * badges. A DrinkSession pushes points through pathListener, which turns each time and
 * concentration into pixels using currentTime and the view size. onDraw then paints them under a
 * horizontal translation set by touch drags or moveGraphTo. The first onDraw reads the size, loads
 * the bitmaps and posts REFRESH_GRAPH, so drinkHandler must be set before the view is drawn; short
 * taps near a dot post REMOVE_DRINK to the same handler.
 */
package ca.cyderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ca.cyderel.R;
import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DrinkSessionGraphView extends View {
	/**
	 * Grid values in percent. The last entry sets the top of the vertical scale, so AXIS_Y_MAX is
	 * 0.20, while drawHorizontalLines only draws 0.02 to 0.16.
	 */
	private static float[] HORIZONTAL_AXIS = new float[]{0.02f,0.04f, 0.06f, 0.08f, 0.10f, 0.12f, 0.14f, 0.16f, 0.18f, 0.20f};
	/**
	 * getYPosition clamps plotted concentrations to this value, so points never rise above the
	 * highest drawn line.
	 */
	private static final float CONCENTRATION_Y_MAX = 0.16f;
	private static final float AXIS_Y_MIN = 0.00f;
	private static final float AXIS_Y_MAX = HORIZONTAL_AXIS[HORIZONTAL_AXIS.length - 1];
	/**
	 * Hours spanned by one view width: getXPosition maps three hours to mViewWidth pixels, and
	 * drag distances are converted back with the same ratio.
	 */
	private static final int NB_VISIBLE_PERIOD = 3;
	/**
	 * Message id : to send a "remove drink from current drink session" Message
	 * to a Handler.
	 */
	public static final int REMOVE_DRINK = 2;
	/**
	 * Message what posted by onCurrentConcentration, with the new concentration boxed as a Float
	 * in obj.
	 */
	public static final int UPDATE_CURRENT_CONCENTRATION = 3;
	/**
	 * Posted once, by the first onDraw, after the view size and bitmaps have been loaded.
	 */
	public static final int REFRESH_GRAPH = 4;
	/**
	 * Multiplies finger travel into scroll distance, so a 100 px drag moves the chart 140 px. Tap
	 * hit tests and getDragDiffHours apply the same factor.
	 */
	private static final float MOTION_SPEED_FACTOR = 1.4f;
	
	public float currentConcentration = 0;
	/**
	 * Reference instant for x = 0. It is reset to now on every onDraw, while stored points keep
	 * the pixel positions computed when they were added.
	 */
	private Date currentTime;
	
	private static final int   COLOR_LINE_GRAY = 0x33000000;
	private static final int   COLOR_LINE_RED = 0x80831619;
	private static final int  COLOR_TXT_GRAY = 0xAA000000;
	private static final int COLOR_TXT_RED = 0xAABB0000;
	
	private Bitmap mRedDot, mGreenDot, mYellowDot;
	private Bitmap mRedSessionSignal, mGreenSessionSignal, mYellowSessionSignal;
	/**
	 * Negative half sizes of the dot bitmap. Adding them to a point centres the bitmap on it, and
	 * they also set the tap radius.
	 */
	private float mDotLeftMargin;
	private float mDotTopMargin;
	
	private float mJunctionLeftMargin;
	private float mJunctionTopMargin;
	private Bitmap mJunction;
	
	private float mSessionSignalLeftMargin;
	private float mSessionSignalTopMargin;
	private List<DrinkPoint> mDrinkPoints = new ArrayList<DrinkPoint>();
	private List<SessionSignalPoint> mSessionSignals = new ArrayList<SessionSignalPoint>();
	
	private Path mCurrentPath;
	private List<Path> mPaths = new ArrayList<Path>();
	
	private int mViewHeight, mViewWidth;
	private DrawFilter mDF;
	private DrawFilter mFastDF;
	
	private Paint
		mGrayLinePaint,
		mVlinePaint,
		mGrayTxtPaint,
		mVlineTxtPaint,
		mPathPaint,
		
		mCurrentDayLinePaint,
		
		mRedLinePaint,
		mRedTxtPaint, 
		mRedLimitTxtPaint;
	
	public Handler drinkHandler = null;
	/**
	 * Time of the last ACTION_DOWN, used to tell a tap (under 400 ms) from a drag.
	 */
	private long touchDown = 0;
	
	/**
	 * Scroll offset before MOTION_SPEED_FACTOR is applied. onDraw translates by (mCurrX - mStartX)
	 * * 1.4, and each gesture and moveTo sets mStartX so that this difference equals mDeltaX.
	 */
	private float mDeltaX = 0;
	private float mStartX;
	private float mCurrX;

	public DrinkSessionGraphView(Context aContext) {
		super(aContext);
		initView(aContext);
	}

	public DrinkSessionGraphView(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		initView(aContext);
	}

	private void initView(Context ctx) {
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		mFastDF = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0);
		
		mPathPaint = new Paint(); 
		mPathPaint.setDither(true); 
		mPathPaint.setColor(0x50BCBCBC);
		mPathPaint.setStyle(Paint.Style.STROKE); 
		mPathPaint.setStrokeJoin(Paint.Join.BEVEL); 
		mPathPaint.setStrokeCap(Paint.Cap.ROUND); 
		mPathPaint.setStrokeWidth(3); 
		mPathPaint.setAntiAlias(true);
		

		mGrayLinePaint = new Paint(Paint.FILTER_BITMAP_FLAG); 
		mGrayLinePaint.setColor(COLOR_LINE_GRAY); 
		mGrayLinePaint.setStrokeWidth(2); 
		mGrayLinePaint.setPathEffect(new DashPathEffect(new float[]{2, 3}, 0));
		
		mRedLinePaint = new Paint(Paint.FILTER_BITMAP_FLAG); 
		mRedLinePaint.setColor(COLOR_LINE_RED); 
		mRedLinePaint.setStrokeWidth(3); 
		
		mVlinePaint = new Paint(Paint.FILTER_BITMAP_FLAG); 
		mVlinePaint.setColor(COLOR_LINE_GRAY); 
		mVlinePaint.setStrokeWidth(2); 
		
		mCurrentDayLinePaint = new Paint(Paint.FILTER_BITMAP_FLAG); 
		mCurrentDayLinePaint.setColor(COLOR_LINE_RED); 
		mCurrentDayLinePaint.setStrokeWidth(1); 
		
		mGrayTxtPaint = new Paint(); 
		mGrayTxtPaint.setColor(COLOR_TXT_GRAY); 
		mGrayTxtPaint.setTextSize(16); 
		mGrayTxtPaint.setAntiAlias(true); 
		
		mRedTxtPaint = new Paint(); 
		mRedTxtPaint.setColor(COLOR_TXT_RED); 
		mRedTxtPaint.setTextSize(16); 
		mRedTxtPaint.setAntiAlias(true); 
		
		mRedLimitTxtPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG); 
		mRedLimitTxtPaint.setColor(COLOR_TXT_RED); 
		mRedLimitTxtPaint.setTextSize(20); 
		mRedLimitTxtPaint.setAntiAlias(true); 
		
		mVlineTxtPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
		mVlineTxtPaint.setColor(Color.BLACK); 
		mVlineTxtPaint.setTextSize(16); 
		mVlineTxtPaint.setAntiAlias(true); 
		
		currentTime = new Date();
	}
	
	/**
	 * Runs from the first onDraw, once getWidth and getHeight hold the laid-out size. It creates
	 * matrix, whose null check marks the view as uninitialised, and positions the scroll on now
	 * through moveTo(null).
	 */
	private void initGraph() {
		mViewHeight = getHeight();
		mViewWidth = getWidth();
		
		matrix = new Matrix();
		matrix.setTranslate(mViewWidth, mViewHeight);
		moveTo(null);
		
		mGreenDot = BitmapFactory.decodeResource(getResources(), R.drawable.dot_green);
		mRedDot = BitmapFactory.decodeResource(getResources(), R.drawable.dot_red);
		mYellowDot = BitmapFactory.decodeResource(getResources(), R.drawable.dot_yellow);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		opt.inDither = true;
		mRedSessionSignal = BitmapFactory.decodeResource(getResources(), R.drawable.three_high_bac, opt);
		mYellowSessionSignal = BitmapFactory.decodeResource(getResources(), R.drawable.three_moderate_bac, opt);
		mGreenSessionSignal = BitmapFactory.decodeResource(getResources(), R.drawable.three_low_bac, opt);
		
		// Integer division happens before negation, so a 41 px wide badge gives -20. With the top
		// margin set to minus the height, the badge's bottom edge sits on the point.
		mSessionSignalLeftMargin = -mGreenSessionSignal.getWidth() / 2;
		mSessionSignalTopMargin = -mGreenSessionSignal.getHeight();
		
		mDotLeftMargin = -mGreenDot.getWidth() / 2;
		mDotTopMargin = -mGreenDot.getHeight() / 2;
		
		mJunction = BitmapFactory.decodeResource(getResources(), R.drawable.dot_junction);
		mJunctionLeftMargin = -mJunction.getWidth() / 2;
		mJunctionTopMargin = -mJunction.getHeight() / 2;
	}

	
	@Override 
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}
	
	private void drawVerticalLines(Canvas canvas, Paint paint) {
		// Division binds before the subtraction, so a 400 px tall view gives 40 - 1 = 39, and the
		// time labels sit at y 55.
		int topMargin = mViewHeight / HORIZONTAL_AXIS.length - 1;
		int startY = topMargin + 16;
		int stopY = mViewHeight;
		
		canvas.drawLine(getXPosition(currentTime), startY, getXPosition(currentTime), stopY, mCurrentDayLinePaint);
		
		float f = mViewWidth / NB_VISIBLE_PERIOD;
		
		long hourInMillis = DateUtils.HOUR_IN_MILLIS;
		// Uses the local-time minutes and seconds to round currentTime down to the start of its
		// hour; milliseconds are left in.
		long millisPastHour = currentTime.getMinutes() * 60 * 1000 + currentTime.getSeconds() * 1000;
		long now = currentTime.getTime() - millisPastHour;
		
		Date verticalLineTime = new Date(currentTime.getTime());
		// Ten hourly lines, from three hours before the current hour to six after it, so there is
		// a grid on both sides of the scroll range.
		for (int i = -NB_VISIBLE_PERIOD; i <= 2 * NB_VISIBLE_PERIOD; i++) {
			verticalLineTime.setTime(i * hourInMillis + now);
			String txtTime = DateFormat.getTimeFormat(getContext()).format(verticalLineTime.getTime());
			float abscisse = getXPosition(verticalLineTime);
			
			canvas.drawLine(abscisse, startY, abscisse, stopY, mVlinePaint);
			// Centres the time label on its line, with its baseline at startY.
			canvas.drawText(txtTime, abscisse - mVlineTxtPaint.measureText(txtTime) / 2, startY, mVlineTxtPaint);
		}
	}
	
	
	private void drawHorizontalLines(Canvas canvas) {
		String txtConcentation;
		float concentration;
		float y;
		
		for (int i = 0; i < HORIZONTAL_AXIS.length; i++) {
			concentration = HORIZONTAL_AXIS[i];
			
			// Float.toString gives labels such as "0.08 %".
			txtConcentation = "" + concentration + " %";
			y = getYPosition(HORIZONTAL_AXIS[i], false);
			
			//Don't draw line 0 or higher than concentration max
			if (0 == concentration || 0.16 < concentration) {
				// Reached for 0, 0.18 and 0.20. Widened to a double, 0.16f is just below 0.16, so
				// the 0.16 line is still drawn.
				continue;
			} else if (concentration >= 0.08f) {//Red lines, the limit line is highlighted
				// The exact float comparison holds because both sides are the same 0.08f literal.
				// Only this line is solid red with a larger bold label; higher lines are dashed
				// with red text.
				if (concentration == 0.08f) {
					canvas.drawLine(4 + mRedLimitTxtPaint.measureText(txtConcentation), y, mViewWidth, y, mRedLinePaint);
					canvas.drawText(txtConcentation, 4, y, mRedLimitTxtPaint);
				} else {
					canvas.drawLine(4 + mRedTxtPaint.measureText(txtConcentation), y, mViewWidth, y, mGrayLinePaint);
					canvas.drawText(txtConcentation, 4, y, mRedTxtPaint);
				}
			} else {//regular line
				// Each line starts 4 px past the end of its label so the dashes don't run into the
				// text.
				canvas.drawLine(4 + mGrayTxtPaint.measureText(txtConcentation), y, mViewWidth, y, mGrayLinePaint);
				canvas.drawText(txtConcentation, 4, y, mGrayTxtPaint);
			}
		}
	}

	/**
	 * Null until the first onDraw; onDraw checks it to run initGraph only once.
	 */
	Matrix matrix = null;

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			currentTime = new Date();
			if (matrix == null) {
				// Points delivered before this call were positioned with zero width and height,
				// because getXPosition and getYPosition scale by those fields. The next line uses
				// drinkHandler without a null check, so it must be set by now.
				initGraph();
				Message message = drinkHandler.obtainMessage(REFRESH_GRAPH);
				drinkHandler.sendMessage(message);
			}

			// Scrolls everything drawn up to the reset below. The vertical offset getTop() is
			// applied in both passes.
			matrix.setTranslate((mCurrX - mStartX) * MOTION_SPEED_FACTOR, getTop());
			canvas.setMatrix(matrix);
	
			drawVerticalLines(canvas, mVlineTxtPaint);
			
			for (Path p : mPaths) {
				canvas.drawPath(p, mPathPaint);
			}
			
			for (DrinkPoint p : mDrinkPoints) {
				if (p.isJunctionPoint)
					canvas.drawBitmap(mJunction, p.x + mJunctionLeftMargin, p.y + mJunctionTopMargin, null);
				else
					canvas.drawBitmap(getDrinkDotBitmap(p.concentration), p.x + mDotLeftMargin, p.y + mDotTopMargin, null);
			}
			
			for (SessionSignalPoint point : mSessionSignals) {
				// Adding mDotTopMargin raises the badge by half a dot height, so it sits above the
				// dot instead of covering it.
				canvas.drawBitmap(getSessionSignalBitmap(point.sessionSignal), point.x + mSessionSignalLeftMargin, point.y + mSessionSignalTopMargin + mDotTopMargin, null);
			}
			
			// Keeps the horizontal concentration lines and their labels fixed while the time axis
			// scrolls.
			matrix.setTranslate(0, getTop());//Don't move horizontal lines
			canvas.setMatrix(matrix);
			drawHorizontalLines(canvas);
		}
	}

	/**
	 * Sets the scroll so the current time lands near the middle, shifted by the age of d, using
	 * integer arithmetic. Example with no d, width 600 and minute 30: 300 - 200 * 30 / 60 = 200,
	 * so onDraw translates by 280. If d is 90 minutes old, 30 - 60 = -30 gives 400.
	 */
	private void moveTo(Date d) {
		int nbMn = 0;
		
		if (d != null) {
			long diffMn = currentTime.getTime() / (1000 * 60) - d.getTime() / (1000 * 60);
			nbMn = (int)diffMn;
		}
		
		mDeltaX = mViewWidth / 2 - mViewWidth / NB_VISIBLE_PERIOD * (currentTime.getMinutes() - nbMn * 2 / 3) / 60;
		mStartX = -mDeltaX;
		mCurrX = 0;
	}
	

	/**
	 * Public entry point: recentres the chart on d and repaints it.
	 */
	public void moveGraphTo(Date d) {
		moveTo(d);
		invalidate();//repaint
	}
	

	public float getDragDiffHours() {
		return getDragDiffHours(mStartX);
	}


	/**
	 * Converts a drag length into hours. With width 600 and a 100 px drag: 100 * 1.4 * 3 / 600 =
	 * 0.7.
	 */
	public float getDragDiffHours(float startPoint) {
		return (mCurrX - startPoint) * MOTION_SPEED_FACTOR * NB_VISIBLE_PERIOD / mViewWidth;
	}
	
	/**
	 * Hours covered by pos pixels, without the speed factor: 200 px of a 600 px view is 1 hour.
	 */
	public float getPointNbHour(float pos) {
		return NB_VISIBLE_PERIOD * pos / mViewWidth;
	}
	
	/**
	 * The multiplication and division are done in long arithmetic, so the result is truncated to
	 * whole pixels. With width 600, a time 90 minutes after currentTime gives 600 * 5400000 /
	 * 10800000 = 300; earlier times give negative x.
	 */
	private float getXPosition(Date d) {
		final long timeDiff = (d.getTime() - currentTime.getTime());
		return mViewWidth * timeDiff / (NB_VISIBLE_PERIOD * 1000 * 60 * 60);
	}
	
	/**
	 * Linear scale with 0 at the bottom and 0.20 at the top: height 400 and 0.08 give 400 * 0.12 /
	 * 0.20 = 240. With limitMax the value is first clamped to 0..0.16; the grid lines pass false.
	 */
	private float getYPosition(float value, boolean limitMax) {
		if (limitMax && value >= CONCENTRATION_Y_MAX)
			value = CONCENTRATION_Y_MAX;

		if (limitMax && value <= AXIS_Y_MIN)
			value = AXIS_Y_MIN;
		
		return mViewHeight * (AXIS_Y_MAX - value) / AXIS_Y_MAX;
	}
	
	/**
	 * Green below DrinkSession.GREEN_LIMIT, red from ORANGE_LIMIT upward, yellow in between.
	 */
	private Bitmap getDrinkDotBitmap(float concentration) {
		if (concentration < DrinkSession.GREEN_LIMIT) {
			return mGreenDot;
		} else if (concentration >= DrinkSession.ORANGE_LIMIT) {
			return mRedDot;
		} else {
			return mYellowDot;
		}
	}
	/**
	 * Any badge value other than the three DrinkSession constants yields null.
	 */
	private Bitmap getSessionSignalBitmap(int sessionSignal) {
		switch (sessionSignal) {
		case DrinkSession.SESSION_BADGE_GREEN:
			return mGreenSessionSignal;
		case DrinkSession.SESSION_BADGE_ORANGE:
			return mYellowSessionSignal;
		case DrinkSession.SESSION_BADGE_RED:
			return mRedSessionSignal;
		default:
			return null;
		}
	}
	
	/**
	 * Finds the nearest non-junction dot within four half-diagonals of the dot bitmap and posts
	 * REMOVE_DRINK with its Drink. A 20 x 20 dot gives a squared radius of 16 * 100 + 16 * 100 =
	 * 3200, about 57 px.
	 */
	private boolean onTouchDrinkPoint(float x, float y) {
		double bestDistanceAuCarre = 16 * Math.pow(mDotLeftMargin, 2) + 16 *  Math.pow(mDotTopMargin, 2);
		DrinkPoint closerPoint = null;
		// Stored x values are unscrolled, so the current drag translation is added before
		// comparing them with the touch position.
		double delta = (mCurrX - mStartX) * MOTION_SPEED_FACTOR;
		
		for (DrinkPoint p : mDrinkPoints) {
			if (p.isJunctionPoint) continue;
			
			double distanceAuCarre = Math.pow(p.x + delta - x, 2) + Math.pow(p.y - y, 2);
			
			if (distanceAuCarre < bestDistanceAuCarre) {
				bestDistanceAuCarre = distanceAuCarre;
				closerPoint = p;
			}
		}
		
		if (closerPoint != null && drinkHandler != null) {
			Message message = drinkHandler.obtainMessage(REMOVE_DRINK, closerPoint.drink);
			drinkHandler.sendMessage(message);
		}
		
		// Always returns true, so a short tap never reaches the invalidate in onTouchEvent.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mCurrX = x;
			// Chosen so that mCurrX - mStartX equals the previous offset mDeltaX, and the chart
			// doesn't jump when a finger lands.
			mStartX = x - mDeltaX;
			mDF = mFastDF;
			invalidate();
			touchDown = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			mCurrX = x;
			invalidate();
			break;
		case MotionEvent.ACTION_UP: 
			// Saves the offset for the next gesture.
			mDeltaX = mCurrX - mStartX;
			mDF = null;
			// A press released within 400 ms is treated as a tap on a drink dot.
			if (System.currentTimeMillis() - touchDown < 400) {
				if (onTouchDrinkPoint(x, y))
					break;
				
			}
			invalidate();
			break;
		}
		
		// Consuming ACTION_DOWN is what lets the view receive the MOVE and UP events that follow.
		return true;
	}

	/**
	 * A plotted drink position in unscrolled pixels. Junction points are drawn with the junction
	 * bitmap and ignored by taps.
	 */
	private class DrinkPoint {
		float x,y;
		Drink drink;
		float concentration;
		boolean isJunctionPoint;

		DrinkPoint(float aX, float aY, float concentn, Drink aDrink, boolean interPoint) {
			this.x = aX;
			this.y = aY;
			this.drink = aDrink;
			this.concentration = concentn;
			this.isJunctionPoint = interPoint;
		}
	}
	
	private class SessionSignalPoint {
		float x,y;
		Date drinkTime;
		float concentration;
		int sessionSignal;
		
		public SessionSignalPoint(float x, float y, Date drinkTime, float concentration, int aSessionSignal) {
			this.x = x;
			this.y = y;
			this.concentration = concentration;
			this.drinkTime = drinkTime;
			this.sessionSignal = aSessionSignal;
		}
	}
	
	/**
	 * Callbacks through which a DrinkSession pushes its curve. Each point's coordinates are fixed
	 * at the moment of its call.
	 */
	public DrinkSession.DrinkSessionListener pathListener = new DrinkSession.DrinkSessionListener() {

		@Override
		public void addNewPath(Date dt, float bac, Drink drink, boolean isInterPoint) {
			DrinkPoint p = new DrinkPoint(getXPosition(dt), getYPosition(bac, true), bac, drink, isInterPoint);
			mDrinkPoints.add(p);
			
			// Starts a new polyline at this point. addConcentration extends whichever path was
			// started last, so addNewPath must come first.
			mCurrentPath = new Path();
			mCurrentPath.moveTo(p.x, p.y);
			mPaths.add(mCurrentPath);
		}
		
		@Override
		public void addConcentration(Date dt, float bac, Drink drink, boolean isInterPoint) {
			DrinkPoint p = new DrinkPoint(getXPosition(dt), getYPosition(bac, true), bac, drink, isInterPoint);
			mDrinkPoints.add(p);
			
			// Needs mCurrentPath from an earlier addNewPath. The same path object is appended to
			// mPaths again on every call.
			mCurrentPath.lineTo(p.x, p.y);
			mPaths.add(mCurrentPath);
			
			// Only this callback repaints; clearPath and onSessionBadge wait for the next
			// invalidate.
			invalidate();
		}
		
		@Override
		public void clearPath() {
			// Empties the points, paths and badges together.
			mPaths.clear();
			mDrinkPoints.clear();
			mSessionSignals.clear();
		}
		
		@Override
		public void onCurrentConcentration(Date drinkTime, float concentration) {
			currentConcentration = concentration;
			if (drinkHandler != null) {
				// Skipped when no handler is set.
				Message message = drinkHandler.obtainMessage(UPDATE_CURRENT_CONCENTRATION, new Float(concentration));
				drinkHandler.sendMessage(message);
			}
		}
		
		@Override
		public void onSessionBadge(Date drinkTime, float concentration, int sessionBadge) {
			// The badge is placed with the clamped concentration, so it lines up with the matching
			// dot.
			mSessionSignals.add(new SessionSignalPoint(getXPosition(drinkTime), getYPosition(concentration, true), drinkTime, concentration, sessionBadge));
		}
	};
}
