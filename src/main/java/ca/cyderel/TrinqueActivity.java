/*
 * Runs a short toast animation over a transparent window: two copies of one glass picture slide
 * toward each other, a clink sound plays, and then they slide apart, fade out and the activity
 * closes. onResume reads a glass id from the launching intent, loads that glass and shows its
 * picture in both image views, then calls startTrinque. Only the top-left animation set has
 * listeners, so its end drives each step: startTrinque's end calls quitTrinque and starts the
 * sound, and quitTrinque's end calls finish.
 */
package ca.cyderel;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import ca.cyderel.business.Glass;
import ca.cyderel.persistence.manager.GlassManager;

public class TrinqueActivity extends Activity {
	public ImageView mTopLeftGlass;
	public ImageView mBottomRightGlass;
	private static long ANIMATION_DURATION = 600;
	private MediaPlayer mMediaPlayer;
	private GlassManager mGlassMgr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
		setContentView(R.layout.trinque);
		mTopLeftGlass = (ImageView)this.findViewById(R.id.imgglasstopleft);
		mBottomRightGlass = (ImageView)this.findViewById(R.id.imgglassbottomright);
		mMediaPlayer = MediaPlayer.create(this, R.raw.glassclink);
		
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			Object glassIdObj = intent.getExtras().get("intent.qry.param.glassid");
			if(glassIdObj != null) {
				// A value that is not a decimal long throws NumberFormatException here, before the
				// try below is reached.
				long glassid = Long.parseLong(glassIdObj.toString());
				
				mGlassMgr = new GlassManager();
				DrinkListDataSource.init(this, mGlassMgr);
				// If loading the glass fails, the error is logged and the animation still runs
				// with whatever images the layout supplies.
				try{
					// Load glass picture
					Glass glass = mGlassMgr.get(glassid);
					// Set glass picture resource
					mTopLeftGlass.setImageResource(glass.pictureResource);
					mBottomRightGlass.setImageResource(glass.pictureResource);
				} catch(Exception e){
					Log.e("TrinqueActivity","error getting glass from entitymanager", e);
				}
				// Runs on every resume whose intent carries an id, so coming back to the activity
				// replays the toast.
				startTrinque();
			}
			else{
				// No glass id given, close it
				finish();
			}
		}				
		else { 
			// No glass id given, close it
			finish();
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
	}
	
	private Animation.AnimationListener mReturnAnimationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			// The departure animation is attached first and the clink starts right after, so the
			// sound plays as the glasses begin to separate.
			quitTrinque();
			mMediaPlayer.start();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
		}

		@Override
		public void onAnimationStart(Animation animation) {			
		}
		
	};
	
	private Animation.AnimationListener mFinishAnimationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationEnd(Animation animation) {
			// Closes the activity once the top-left glass has faded out.
			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
		}

		@Override
		public void onAnimationStart(Animation animation) {			
		}
		
	};
	
	public void startTrinque(){
		// AnimationSet(true) makes the slide and the fade share one interpolator. RELATIVE_TO_SELF
		// values are fractions of the view's own size. For example, a 200 px wide glass starts 40
		// px left of its layout position (-0.2) and ends 10 px right of it (0.05). Vertically it
		// moves from 0.4 of its height above that position to 0.05 below it.
		AnimationSet animSet = new AnimationSet(true);
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.05f, Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 0.05f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(ANIMATION_DURATION); 

		anim = new AlphaAnimation(0.8f, 1.0f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		// Only this set reports its end; the bottom-right set has the same 600 ms duration and
		// finishes with it.
		animSet.setAnimationListener(mReturnAnimationListener);
		mTopLeftGlass.setAnimation(animSet);
		
		animSet = new AnimationSet(true);
		// Mirrors the top-left slide on the x axis only: it moves from 0.2 of its width to the
		// right to 0.05 to the left, with no vertical movement.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, -0.05f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(ANIMATION_DURATION); 

		anim = new AlphaAnimation(0.8f, 1.0f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		mBottomRightGlass.setAnimation(animSet);		
	}
	
	public void quitTrinque(){
		// The top-left glass moves back to 0.2 of its width left and 0.4 of its height up while
		// fading from opaque to invisible.
		AnimationSet animSet = new AnimationSet(true);
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.05f, Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.4f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);		
		
		anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		animSet.setAnimationListener(mFinishAnimationListener);
		mTopLeftGlass.setAnimation(animSet);
		
		animSet = new AnimationSet(true);
		anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.05f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(ANIMATION_DURATION); 
		animSet.addAnimation(anim);
		
		mBottomRightGlass.setAnimation(animSet);		
	}
}
