/*
 * The activity only sets the trinque layout. The nested CalculatorView is a horizontal drag demo.
 * It paints a tiled background, draws debug text with the drag values, then paints a green circle
 * shifted sideways by the drag offset. Touch events update mCurrX and mStartX and call invalidate,
 * and onDraw turns those values into a translation. deltaX keeps the offset between drags, so a
 * new drag continues from where the last one ended.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MoveBgActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trinque);
	}

	private static class CalculatorView extends View {
		private Paint mPaint;
		private DrawFilter mDF;
		private DrawFilter mFastDF;
		private Shader mBackgroundShader;
		private Shader mForegroundShader;
		private float mCurrX;
		private float mStartX;
		private float deltaX = 0;
		Matrix translateMatrix = new Matrix();
		Matrix m = new Matrix();
		private float xPict = 0;

		public CalculatorView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
			// This filter clears the bitmap-filter and dither flags. It is used only while a
			// finger is down, to draw faster.
			mFastDF = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG, 0);
			// REPEAT tiling in both directions lets each shader fill the whole canvas when it is
			// drawn with drawPaint.
			mBackgroundShader = new BitmapShader(makeBackground(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mForegroundShader = new BitmapShader(makeForeground(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		}

		private static Bitmap makeBackground() {
			// The tile is 40 by 40, white with a 30 by 30 blue square inset by 5 pixels. Squares
			// therefore repeat every 40 pixels with 10-pixel white gaps.
			Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bmp);
			c.drawColor(0xFFFFFFFF);
			Paint p = new Paint();
			p.setColor(0xFF000CCC);
			c.drawRect(5, 5, 35, 35, p);
			return bmp;
		}

		private static Bitmap makeForeground() {
			Bitmap bmp = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(0xFF00FF00);
			p.setAlpha(0xCC);
			// Because setAlpha follows setColor, the circle is drawn at alpha 0xCC. Its radius of
			// 150 around (100, 100) runs past the bitmap's top and left edges, so it is clipped
			// there.
			c.drawCircle(100, 100, 150, p);
			return bmp;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// mDF is mFastDF during a touch and null after release, and null restores default
			// filtering.
			canvas.setDrawFilter(mDF);
			mPaint.setShader(mBackgroundShader);
			canvas.drawPaint(mPaint);
			Paint txtPaint = new Paint();
			txtPaint.setColor(Color.BLACK);
			txtPaint.setTextSize(22);
			canvas.drawText("mCurrX:\t" + mCurrX, 11, 200, txtPaint);
			canvas.drawText("mStartX:" + mStartX, 11, 250, txtPaint);
			canvas.drawText("delta:" + deltaX, 11, 300, txtPaint);
			// The offset is mCurrX - mStartX. Since mStartX = downX - deltaX, this equals deltaX
			// plus the drag distance. For example, with deltaX 50, pressing at 200 and moving to
			// 230 gives an offset of 80.
			translateMatrix.setTranslate(mCurrX - mStartX, 0);
			// The translation is applied after the background and text, so only the foreground
			// circle moves.
			canvas.concat(translateMatrix);
			canvas.save();

			mPaint.setShader(mForegroundShader);
			canvas.drawPaint(mPaint);
			log("\tmCurrX:" + mCurrX + "\tmStartX:" + mStartX + "\tdeltaX" + deltaX);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mCurrX = x;
				// Subtracting the previous offset keeps the circle where it was on touch-down
				// instead of snapping back to 0.
				mStartX = x - deltaX;
				mDF = mFastDF;
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				mCurrX = x;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				xPict = mCurrX - mStartX;
				// Stores the final offset so the next ACTION_DOWN can continue from it.
				deltaX = mCurrX - mStartX;
				mDF = null;
				invalidate();
				break;
			}
			// Returning true for every event keeps the view receiving the move and up events after
			// the down.
			return true;
		}

	}

	/**
	 * Shared debug logging under the tag "calculator".
	 */
	private static void log(String msg) {
		Log.d("calculator", msg);
	}
}
