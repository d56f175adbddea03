/*
 * Shows one drink session as a list row: the profile name and picture, the first and last drink
 * times, and the session and profile badges. EntityView inflates drink_session_item and calls bind
 * while the object is being constructed, so the widget fields are ready before display passes a
 * session to map. fetch writes nothing back.
 */
package ca.cyderel.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.cyderel.R;
import ca.cyderel.business.DrinkSession;

public class DrinkSessionItemView extends EntityView<DrinkSession> {
	private TextView txtTitle, txtStart, txtEnd;
	private ImageView mPictProfile;
	private ImageView mImgBadgeSession;
	private ImageView mImgBadgeProfile;
	
	public DrinkSessionItemView(Context aContext) {
		super(aContext);
	}

	public DrinkSessionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getViewResourceId() {
		return R.layout.drink_session_item;
	}

	@Override
	public void bind(Context ctx) {
		txtTitle = (TextView) findViewById(R.id.profilename);
		txtStart = (TextView) findViewById(R.id.drinksessionstart);
		txtEnd = (TextView) findViewById(R.id.drinksessionend);
		mPictProfile = (ImageView) findViewById(R.id.profilepicture);
		mImgBadgeSession = (ImageView) findViewById(R.id.imgbadgesession);
		mImgBadgeProfile = (ImageView) findViewById(R.id.imgbadgeprofile);
	}
	
	/**
	 * Badge 0 means none: the image is set to GONE so it takes no space. Any other value is
	 * resolved through BadgeResource.
	 */
	private void setBadgeSession(int badge) {
		if (badge == 0) {
			mImgBadgeSession.setVisibility(View.GONE);
		} else {
			mImgBadgeSession.setVisibility(View.VISIBLE);
			mImgBadgeSession.setImageResource(BadgeResource.getSessionBadgeImage(badge));
		}
	}
	
	private void setBadgeProfile(int badge) {
		if (badge == 0) {
			mImgBadgeProfile.setVisibility(View.GONE);
		} else {
			mImgBadgeProfile.setVisibility(View.VISIBLE);
			mImgBadgeProfile.setImageResource(BadgeResource.getProfileBadgeImageResource(badge));
		}
	}
	
	
	@Override
	public void map(DrinkSession session) {
		// Only the time of day is shown for both ends of the session.
		txtStart.setText(DateUtils.formatDateTime(getContext(), session.firstDrinkTime.getTime(), DateUtils.FORMAT_SHOW_TIME));
		txtEnd.setText(DateUtils.formatDateTime(getContext(), session.lastDrinkTime.getTime(), DateUtils.FORMAT_SHOW_TIME));
		
		setBadgeSession(session.badgeSession);
		setBadgeProfile(session.badgeProfile);
		// Stores the session id as a Long tag, so code holding the row can read it back with
		// getTag.
		setTag(Long.valueOf(session.id)); 
		txtTitle.setText(session.profile.profileName);
		
		// A profile without a picture gets the layout's default one.
		if (session.profile.pictProfile != null) {
			ViewTool.displayImage(session.profile.pictProfile, mPictProfile);
		} else {
			mPictProfile.setImageResource(R.drawable.ic_contact_picture);
		}
	}

	@Override
	public void fetch(DrinkSession aEntity) {
	}
}
