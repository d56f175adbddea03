/*
 * Presents five clickable navigation boxes from an inflated layout, highlights the box for the
 * current screen and starts another screen's activity when its box is tapped. The attribute-set
 * constructor inflates the layout and attaches one shared click listener to every box. The host
 * then calls one of the set methods to mark its own box as current. A tap reaches the listener,
 * which ignores the current box and otherwise calls the matching open method, which starts its
 * activity through the stored context with the clear-top flag.
 */
package ca.cyderel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ca.cyderel.CalculatorActivity;
import ca.cyderel.HelpListActivity;
import ca.cyderel.ProfileListActivity;
import ca.cyderel.R;
import ca.cyderel.StatistiquesActivity;
import ca.cyderel.TransportActivity;

/**
 * Class that encapsulates the components and functionality of
 * navigation toolbar
 */
public class NavigationToolbar extends FrameLayout {

	/**
	 * With this flag, if the target activity is already in the task, the activities above it are
	 * finished instead of a new copy being stacked on top.
	 */
	private static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_CLEAR_TOP;

	/**
	 * Navigation box (clickable)
	 */
	private ViewGroup iconCalculator;
	private ViewGroup iconTransport;
	private ViewGroup iconStats;
	private ViewGroup iconProfils;
	private ViewGroup iconHelp;
	/**
	 * Box of the screen showing this toolbar. It stays null until a set method runs, and while it
	 * is null the click listener ignores no tap.
	 */
	private ViewGroup currentIcon;

	/* Text description zone */
	private TextView txtCalculator;
	private TextView txtProfils;
	private TextView txtStats;
	private TextView txtTransports;
	private TextView txtHelp;
	/* Resource pictures */
	private ImageView imgCalculator;
	private ImageView imgHelp;
	private ImageView imgStats;
	private ImageView imgTransports;
	private ImageView imgProfils;

	/**
	 * Shared by all five boxes. It tells them apart by reference, so only the exact ViewGroup
	 * instances found in initView match.
	 */
	private View.OnClickListener mBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the box that is already highlighted does nothing, so the current screen is
			// not relaunched.
			if (v != currentIcon) {
				if (v == iconCalculator) {
					openCalculator();
				}
				if (v == iconProfils) {
					openProfils();
				}
				if (v == iconStats) {
					openStats();
				}
				if (v == iconTransport) {
					openTransport();
				}
				if (v == iconHelp) {
					openHelp();
				}

			}

		}
	};

	/**
	 * Source of every startActivity call in the open methods.
	 */
	private Context mContext;

	public NavigationToolbar(Context context) {
		super(context);
		mContext = context;
	}

	public NavigationToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView reads the context through getContext(), so it can run before mContext is
		// assigned.
		this.initView(context);
		mContext = context;
	}

	private void initView(Context ctx) {
		// Inflating with attachToRoot true adds the layout's views as children of this
		// FrameLayout, and v is the toolbar itself, so the lookups below search those children.
		View v = ((LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.navigation_toolbar, this, true);

		// Each cast expects the id to name a view of that type. A wrong type throws
		// ClassCastException, and a missing id gives null, which makes the setOnClickListener
		// calls below throw.
		this.iconCalculator = (ViewGroup) v.findViewById(R.id.icon_open_calculator);
		this.iconProfils = (ViewGroup) v.findViewById(R.id.icon_open_profils);
		this.iconStats = (ViewGroup) v.findViewById(R.id.icon_open_stats);
		this.iconTransport = (ViewGroup) v.findViewById(R.id.icon_open_transports);
		this.iconHelp = (ViewGroup) v.findViewById(R.id.icon_open_help);
		this.iconCalculator.setOnClickListener(mBtnListener);
		this.iconProfils.setOnClickListener(mBtnListener);
		this.iconStats.setOnClickListener(mBtnListener);
		this.iconTransport.setOnClickListener(mBtnListener);
		this.iconHelp.setOnClickListener(mBtnListener);
		this.txtCalculator = (TextView) v.findViewById(R.id.txt_calculator);
		this.txtProfils = (TextView) v.findViewById(R.id.txt_profils);
		this.txtStats = (TextView) v.findViewById(R.id.txt_stats);
		this.txtTransports = (TextView) v.findViewById(R.id.txt_transports);
		this.txtHelp = (TextView) v.findViewById(R.id.txt_help);
		this.imgCalculator = (ImageView) v.findViewById(R.id.img_calculator);
		this.imgProfils = (ImageView) v.findViewById(R.id.img_profils);
		this.imgStats = (ImageView) v.findViewById(R.id.img_stats);
		this.imgTransports = (ImageView) v.findViewById(R.id.img_transports);
		this.imgHelp = (ImageView) v.findViewById(R.id.img_help);
	}
	
	/**
	 * Set simple configuration for calculator buttons
	 */
	public void setCalculator() {
		// The set methods only add highlighting and never reset another box. Calling two of them
		// leaves both boxes highlighted while currentIcon keeps the last one.
		currentIcon = iconCalculator;
		this.iconCalculator.setBackgroundResource(R.drawable.navigation_box_selected);
		this.imgCalculator.setImageResource(R.drawable.icon_calculateur_active);
		this.txtCalculator.setTextColor(Color.WHITE);
	}
	
	/**
	 * Set simple configuration for profile buttons
	 */
	public void setProfils() {
		this.imgProfils.setImageResource(R.drawable.icon_profils_active);
		currentIcon = iconProfils;
		currentIcon.setBackgroundResource(R.drawable.navigation_box_selected);
		this.txtProfils.setTextColor(Color.WHITE);
	}
	
	/**
	 * Set simple configuration for transport buttons
	 */
	public void setTransport() {
		this.imgTransports.setImageResource(R.drawable.icon_transport_active);
		currentIcon = iconTransport;
		currentIcon.setBackgroundResource(R.drawable.navigation_box_selected);
		this.txtTransports.setTextColor(Color.WHITE);
	}

	/**
	 * Set simple configuration for stats buttons
	 */
	public void setStats() {
		this.imgStats.setImageResource(R.drawable.icon_stats);
		currentIcon = iconStats;
		currentIcon.setBackgroundResource(R.drawable.navigation_box_selected);
		this.txtStats.setTextColor(Color.WHITE);
	}
	
	/**
	 * Set simple configuration for help buttons
	 */
	public void setHelp() {
		this.imgHelp.setImageResource(R.drawable.icon_help);
		currentIcon = iconHelp;
		currentIcon.setBackgroundResource(R.drawable.navigation_box_selected);
		this.txtHelp.setTextColor(Color.WHITE);
	}
	
	/**
	 * Starts the activity even when called directly, because the current-box check lives only in
	 * the click listener.
	 */
	public void openCalculator() {
		mContext.startActivity(new Intent(mContext, CalculatorActivity.class)
		.addFlags(INTENT_FLAG));

	}
	

	public void openTransport() {
		mContext.startActivity(new Intent(mContext, TransportActivity.class)
				.addFlags(INTENT_FLAG));
	}

	public void openStats() {
		mContext.startActivity(new Intent(mContext, StatistiquesActivity.class)
		.addFlags(INTENT_FLAG));

	}
	
	public void openProfils() {
		mContext.startActivity(new Intent(mContext, ProfileListActivity.class)
		.addFlags(INTENT_FLAG));
	}
	
	public void openHelp() {
		mContext.startActivity(new Intent(mContext, HelpListActivity.class)
		.addFlags(INTENT_FLAG));
	}

}
