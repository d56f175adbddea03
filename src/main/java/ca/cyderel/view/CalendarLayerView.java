/*
 * Draws a gray dot bitmap at the top-left corner and one fixed line of outlined text on every draw
 * pass. It keeps no state: each onDraw call builds a new Paint and decodes the bitmap again.
 */
package ca.cyderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ca.cyderel.R;

/**
 * Vue de test permettant de dessiner par dessus le control CalendarView.
 */
public class CalendarLayerView extends View {

    public CalendarLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarLayerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint textPaint;

        textPaint = new Paint();
        textPaint.setTextSize(32);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);
        // STROKE draws each glyph as a 3-pixel outline instead of a filled letter.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(3);
        textPaint.setAntiAlias(true);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A sample size of 2 decodes the image at half width and half height.
        opt.inSampleSize = 2;
        opt.inDither = true;
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.dot_gray, opt);

        canvas.drawBitmap(image, 0, 0, null);
        // The y value 50 is the text baseline, not its top edge.
        canvas.drawText("Test ecriture par dessus le calendar", 0, 50, textPaint);

    }
}
