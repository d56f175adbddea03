package ca.cyderel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ca.cyderel.R;
import ca.cyderel.business.Profile;

/**
 * Classe encapsulant la mise en forme des items d'une liste de profils
 */
public class ProfileItemView extends EntityView<Profile> {

	/** Label du nom d'un profil */
	private TextView mTxtName;
	/** Photo de profil*/
	private ImageView mImgView;
	/** Bouton de suppression d'un profil */
	Button mBtnSuppress;

	
	public ProfileItemView(Context context) {
		super(context);
	}

	public ProfileItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getViewResourceId() {
		return R.layout.profile_item;
	}

	@Override
	public void bind(Context ctx) {
		mTxtName = (TextView) findViewById(R.id.profilename);
		mImgView = (ImageView) findViewById(R.id.pictprofile);
		// The delete button is package-visible so callers can attach its listener; this class only
		// toggles its visibility.
		mBtnSuppress = (Button) findViewById(R.id.btnsuppressprofile);
		
	}

	@Override
	public void fetch(Profile p) {
		// Nothing to fetch
	}

	@Override
	public void map(Profile p) {
		mTxtName.setText(p.profileName);
		// With no picture, the view keeps whatever image it already shows.
		if (p.pictProfile != null) {
			ViewTool
					.displayImage(p.pictProfile, mImgView);
		}
	}
	
	/**
	 * VISIBLE shows the delete button. setReadMode uses GONE, which also removes the button from
	 * the layout so it takes no space.
	 */
	public void setEditMode() {
		mBtnSuppress.setVisibility(View.VISIBLE);
	}


	public void setReadMode() {
		mBtnSuppress.setVisibility(View.GONE);
	}
	

}
