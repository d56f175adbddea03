/*
 * Shows a glass's picture, taken from its pictureResource, in an image inflated from the glass
 * layout; fetch writes nothing back.
 */
package ca.cyderel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ca.cyderel.R;
import ca.cyderel.business.Glass;

public class GlassView extends EntityView<Glass> {
	public Glass glass;
	public ImageView imgView;
	
	public GlassView(Context aContext){
		super(aContext);
		// imgView is already set here because EntityView's constructor calls bind. The
		// AttributeSet constructor does not set these flags.
		imgView.setClickable(true);
		imgView.setLongClickable(true);
	}
	
	public GlassView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public int getViewResourceId() {
		return R.layout.glass;
	}

	@Override
	public void bind(Context ctx) {
		imgView = (ImageView)findViewById(R.id.drinkpict);
	}

	@Override
	public void map(Glass glass) {
		imgView.setImageResource(glass.pictureResource);
	}
	
	@Override
	public void fetch(Glass e) {
		//Pas besoin de fetch 
	}
}
