package ca.cyderel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import ca.cyderel.R;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Profile;

/**
 * Shows one profile's name, weight, sex, picture, usage badges and session badges. bind looks up
 * the child views and sets the badge titles; map fills them from a Profile.
 */
public class ProfileDetailView extends EntityView<Profile> {
	/**
	 * PICT_ALPHA_LIGHT dims badges not yet earned; PICT_ALPHA_PLAIN is applied to earned ones.
	 */
	private static final int PICT_ALPHA_LIGHT 					= 60;
	private static final int PICT_ALPHA_PLAIN 					= 0xFFFFFF;
	private TextView mTxtProfileName; 							// Nom du Profile
	private TextView mTxtProfileWeight;							// Poids du Profile
	private TextView mTxtProfileSex;							// Sexe du Profile
	/* Titres des badges */
	private TextView mTxtUses1x;								// Badge débutant (première utilisation)
	private TextView mTxtUses5x;								// Au moins 5 utilisations: badge acquis
	private TextView mTxtUses25x;								// Au moins 25 utilisations: badge acquis
	private TextView mTxtUses50x;								// Au moins 50 utilisations: badge acquis
	private TextView mTxtUses100x;								// Au moins 100 utilisations: badge acquis
	private TextView mTxtUses500x;								// Au moins 500 utilisations: badge acquis

	
	/* Badges: Icônes */
	private ImageView mPictUses1x; 								// Première séance de consultation
	private ImageView mPictUses5x;
	private ImageView mPictUses25x; 		
	private ImageView mPictUses50x;
	private ImageView mPictUses100x;
	private ImageView mPictUses500x;
	private ImageView mPicProfileView; 							// Vue de la photo de profil
	/* Badges de sessions */
	private TextView mTxtThreeUnder005;							// Badge de 3 séances < 0.05%
	private TextView mTxtThreeBetween005and008;					// Badge de 3 séances 0.05% <=> 0.08 %
	private TextView mTxtThreeSup008; 							// Badge de 3 séances > 0.08 %
	private ImageView mPictGreen; 					
	private ImageView mPictOrange; 								
	private ImageView mPictRed; 
	
	public ProfileDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getViewResourceId() {
		return R.layout.profile_detail;
	}

	/* (non-Javadoc)
	 * @see ca.cyderel.view.EntityView#bind(android.content.Context)
	 */
	@Override
	public void bind(Context ctx) {
		this.mTxtProfileName = (TextView) findViewById(R.id.txtprofilename);
		this.mTxtProfileWeight = (TextView) findViewById(R.id.txtprofileweight);
		this.mTxtProfileSex = (TextView) findViewById(R.id.txtprofilesex);
		this.mTxtUses1x = (TextView) findViewById(R.id.txtutilisation_1x);
		this.mTxtUses5x = (TextView) findViewById(R.id.txtutilisation_5x);
		this.mTxtUses25x = (TextView) findViewById(R.id.txtutilisation_25x);
		this.mTxtUses50x = (TextView) findViewById(R.id.txtutilisation_50x);
		this.mTxtUses100x = (TextView) findViewById(R.id.txtutilisation_100x);
		this.mTxtUses500x = (TextView) findViewById(R.id.txtutilisation_500x);
		
		/* Badges Utilisations */
		this.mPictUses1x = (ImageView) findViewById(R.id.pictutilisation_1x); 
		this.mPictUses5x = (ImageView) findViewById(R.id.pictutilisation_5x); 
		this.mPictUses25x = (ImageView) findViewById(R.id.pictutilisation_25x);
		this.mPictUses50x = (ImageView) findViewById(R.id.pictutilisation_50x);
		this.mPictUses100x = (ImageView) findViewById(R.id.pictutilisation_100x);
		this.mPictUses500x = (ImageView) findViewById(R.id.pictutilisation_500x);
		
		/* Badges de Session */
		this.mTxtThreeUnder005 = (TextView) findViewById(R.id.txtthree_use_under_005); 
		this.mTxtThreeBetween005and008 = (TextView) findViewById(R.id.txtthreebetween005008);
		this.mTxtThreeSup008 = (TextView) findViewById(R.id.txtthree_use_sup_008); 
			
		this.mPictGreen = (ImageView) findViewById(R.id.pictthreegreen); 
		this.mPictOrange = (ImageView) findViewById(R.id.pictthreeorange); 
		this.mPictRed = (ImageView) findViewById(R.id.pictthreered); 
		
		/* Titres badges Utilisations */
		this.mTxtUses1x.setText(String.format(ctx.getString(R.string.first_use)));
		this.mTxtUses5x.setText(String.format(ctx.getString(R.string.nth_use), 5));
		this.mTxtUses25x.setText(String.format(ctx.getString(R.string.nth_use), 25));
		this.mTxtUses50x.setText(String.format(ctx.getString(R.string.nth_use), 50));
		this.mTxtUses100x.setText(String.format(ctx.getString(R.string.nth_use), 100));
		this.mTxtUses500x.setText(String.format(ctx.getString(R.string.nth_use), 500));
		
		this.mPicProfileView = (ImageView) findViewById(R.id.pictprofile);
		
	}
	
	
	/**
	 * This works on the inherited mEntity, not a parameter. It toggles the sex there and then
	 * refreshes the label from it.
	 */
	public void selectSex() {
		this.mEntity.switchSex();
		this.mTxtProfileSex.setText(mEntity.isMan() ? R.string.male
				: R.string.female);
	}

	/* (non-Javadoc)
	 * @see ca.cyderel.view.EntityView#map(ca.cyderel.business.BusinessObject)
	 */
	@Override
	public void map(Profile profile) {
		mTxtProfileName.setText(profile.profileName);
		mTxtProfileSex.setText(profile.isMan() ? R.string.male
				: R.string.female);
		// The weight text is the displayable weight plus the unit string, for example "70 kg" or
		// "154 lbs".
		mTxtProfileWeight.setText(profile.getDiplayableWeight() + " " + getContext().getString(profile.isKgWeightUnit() ? R.string.kg :R.string.lbs));
		
		// With no picture, the image view keeps whatever it already shows.
		if (profile.pictProfile != null) {
			ViewTool
					.displayImage(profile.pictProfile, mPicProfileView);
		}	
		// setBadge reads mEntity, not the profile argument, so badges match the text only when both
		// are the same profile.
		setBadge();
		
	}
	/**
	 * Attribue les badges pour le profil concerné si les conditions sont remplies
	 */
	private void setBadge() {
		// All badge icons are dimmed and their titles greyed first, so lighting is recomputed from
		// scratch on every map.
		this.mPictUses1x.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictUses5x.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictUses25x.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictUses50x.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictUses100x.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictUses500x.setAlpha(PICT_ALPHA_LIGHT);
		
		this.mPictGreen.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictOrange.setAlpha(PICT_ALPHA_LIGHT);
		this.mPictRed.setAlpha(PICT_ALPHA_LIGHT);
		for (TextView title : new TextView[] { mTxtUses1x, mTxtUses5x, mTxtUses25x, mTxtUses50x, mTxtUses100x,
				mTxtUses500x, mTxtThreeUnder005, mTxtThreeBetween005and008, mTxtThreeSup008 }) {
			title.setTextColor(Color.GRAY);
		}

		displaySessionBadge();
		displayProfileBadge();

	}
	/**
	 * Affichage des badges obtenus sur la base des séances
	 * et notamment du taux d'alcool contenu
	 */
	private void displaySessionBadge() {
		// 1 lights green, 2 orange, 3 red. Any other value leaves all three dimmed, and at most
		// one is lit.
		int sessionBadge = mEntity.getSessionBadge();				
		if(sessionBadge == DrinkSession.SESSION_BADGE_GREEN) {
			this.mPictGreen.setAlpha(PICT_ALPHA_PLAIN);
			this.mTxtThreeUnder005.setTextColor(Color.BLACK);
			}
		if(sessionBadge == DrinkSession.SESSION_BADGE_ORANGE) {
			this.mPictOrange.setAlpha(PICT_ALPHA_PLAIN);
			this.mTxtThreeBetween005and008.setTextColor(Color.BLACK);
			}
		if(sessionBadge == DrinkSession.SESSION_BADGE_RED) { 
			this.mPictRed.setAlpha(PICT_ALPHA_PLAIN);
			this.mTxtThreeSup008.setTextColor(Color.BLACK);
			}
			
	}
	/**
	 * Affichage des badges d'utilisation (Premier BAC, 5ème séance, 25ème, 50ème, 100ème, 500ème) pour l'usager
	 */
	private void displayProfileBadge() {
		// The nesting makes thresholds cumulative. A count of 30 lights 1x, 5x and 25x; 0 or less
		// lights none.
		if(mEntity.profileBadge >= 1) {
			
			this.mPictUses1x.setAlpha(PICT_ALPHA_PLAIN);
			this.mTxtUses1x.setTextColor(Color.BLACK);	
			
			if(mEntity.profileBadge >= 5) {
				
				this.mPictUses5x.setAlpha(PICT_ALPHA_PLAIN);
				this.mTxtUses5x.setTextColor(Color.BLACK);
				
				if(mEntity.profileBadge >= 25) {
					this.mPictUses25x.setAlpha(PICT_ALPHA_PLAIN);
					this.mTxtUses25x.setTextColor(Color.BLACK);
					
					if(mEntity.profileBadge >= 50) {
						this.mPictUses50x.setAlpha(PICT_ALPHA_PLAIN);
						this.mTxtUses50x.setTextColor(Color.BLACK);
						
						if(mEntity.profileBadge >=100) {
							this.mPictUses100x.setAlpha(PICT_ALPHA_PLAIN);
							this.mTxtUses100x.setTextColor(Color.BLACK);
							
							if(mEntity.profileBadge >= 500) {
								this.mPictUses500x.setAlpha(PICT_ALPHA_PLAIN);
								this.mTxtUses500x.setTextColor(Color.BLACK);

							}
						}
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see ca.cyderel.view.EntityView#fetch(ca.cyderel.business.BusinessObject)
	 */
	@Override
	public void fetch(Profile profile) {
		// Nothing to fetch
	}
	

}
