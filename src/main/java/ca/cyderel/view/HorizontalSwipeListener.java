package ca.cyderel.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Abstract class that encapsulates touch events
 */
public abstract class HorizontalSwipeListener implements View.OnTouchListener {
	/** Time in ms after which a touch is not considered as a click. */
	private static final int LONG_CLICK_TIME = 500;
	
	/** Minimum distance in pixels that the finger must have moved for the touch
	 * not to be considered a click */
	private static final int SWIPE_MIN = 20;
	
	/**
	 * Down coordinates and time are kept from ACTION_DOWN so the ACTION_UP branch can measure
	 * movement and duration. deltaX = downX - upX, so a positive value means the finger moved
	 * left.
	 */
	float downX, downY, upX, upY;

	long clickTime = 0;
	
    /**
     * Only DOWN and UP are consumed. Returning true on DOWN is what makes the view deliver the
     * later UP. Every other action, such as MOVE or CANCEL, returns false.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            	downX = event.getX();
                downY = event.getY();
                clickTime = System.currentTimeMillis();
                this.onTouchDown(v);
                return true;
            }
            case MotionEvent.ACTION_UP: {
            	// onTouchUp always fires before the gesture is classified, so it runs ahead of any
            	// swipe or click callback.
            	this.onTouchUp(v);
                upX = event.getX();
                upY = event.getY();
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // Swipe on horizontal axis ?
               
                boolean isDeltaOnX = Math.abs(deltaX) > SWIPE_MIN;
                
                // Swipe
                if (isDeltaOnX || Math.abs(deltaY) > SWIPE_MIN) {
                	// Once horizontal movement exceeds SWIPE_MIN, deltaX decides the direction
                	// even if vertical movement is larger. Example: down at (100,50), up at
                	// (60,55) gives deltaX 40, so it is a right-to-left swipe. A purely vertical
                	// drag uses deltaY, so a downward drag reports left-to-right.
                	float compare = isDeltaOnX ? deltaX : deltaY;
                	if (compare < 0) {
                		this.onLeftToRightSwipe(v);
                	} else if (compare > 0) {
                		this.onRightToLeftSwipe(v);
                	}
                } else {
                	// Click
                	long elapsedClickTime = System.currentTimeMillis() - clickTime;
                	// Strictly under the limit counts as a click: 499 ms is a click, 500 ms is a
                	// long click.
                	if (elapsedClickTime < LONG_CLICK_TIME) {
                		this.onClick(v);
                	} else {
                		this.onLongClick(v);
                	}
                }
                return true;
            }

        }
        return false;
    }
    
    /**
     * Action when a click is detected
     * @param v is the view concerned
     */
    public abstract void onClick(View v);
    
    /**
     * Action when a left to right swipe is detected
     * @param v is the view concerned
     */
    public abstract void onLeftToRightSwipe(View v);
    
    /**
     * Action when a right to left swipe is detected
     * @param v is the view concerned
     */
    public abstract void onRightToLeftSwipe(View v);
    
    /**
     * Action when a long touch is detected
     * @param v is the view concerned
     */
    public abstract void onLongClick(View v);

    /**
     * Action when touch begins
     * @param v is the view concerned
     */
    public abstract void onTouchDown(View v);
    
    /**
     * Action when touch ends
     * @param v is the view concerned
     */
    public abstract void onTouchUp(View v);
}
