/*
 * Shows one drink as a list row. bind looks up the glass name, picture, volume, alcohol and time
 * widgets, and map fills them from a Drink. bind must run before map, because the widget fields
 * stay null until then.
 */
package ca.cyderel.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import ca.cyderel.R;
import ca.cyderel.business.Drink;

public class DrinkItemView extends EntityView<Drink> {
    private TextView mTxtGlassName;
    private ImageView mImgGlass;
    private TextView mTxtGlassVolume;
    private TextView mTxtGlassAlcool;
    private TextView mTxtDrinkTime;

    public DrinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrinkItemView(Context context) {
        super(context);
    }
    
    
    @Override
    public int getViewResourceId() {
        return R.layout.drink_item;
    }

    @Override
    public void fetch(Drink entity) {
        // Ne contient aucune donnee user modifiable.
    }

    /**
     * Pads a number to two digits by putting a zero in front, then dropping it if the result is
     * longer than two: 5 gives "05", 12 gives "012" then "12", and 123 stays three digits as
     * "123".
     */
    private static String formatTime(int val) {
        String result = "0" + val;
        if (result.length() > 2) {
            result = result.substring(1);
        }
        return result;
    }
    
    @Override
    public void bind(Context ctx) {
        mTxtGlassName = (TextView)findViewById(R.id.txtdrinkname);
        mTxtGlassVolume = (TextView)findViewById(R.id.txtdrinkvolume);
        mTxtGlassAlcool = (TextView)findViewById(R.id.txtdrinkalcool);
        mImgGlass = (ImageView)findViewById(R.id.imgGlass);
        mTxtDrinkTime = (TextView)findViewById(R.id.txtdrinktime);       
    }

    @Override
    public void map(Drink drink) {
        // Without a glass, the four glass widgets are cleared; the time is always set.
        if (drink.getGlass() != null) {
            mTxtGlassName.setText(drink.getGlass().glassName);
            mImgGlass.setImageResource(drink.getGlass().pictureResource);
            // The volume is cast to int, so the fraction is cut off rather than rounded: 341.9
            // shows as "341 ml".
            mTxtGlassVolume.setText(((int)drink.getGlass().volumeMl) + " ml");
            // The alcohol value is a fraction scaled by 100 and printed with float formatting, so
            // 0.5 shows as "50.0%".
            mTxtGlassAlcool.setText((drink.getGlass().alcoholPercentage*100.0f) + "%");
        } else {
            // Clearing matters because the session list adapter reuses row views, and a row that
            // last showed a glass would otherwise keep its values.
            mTxtGlassName.setText("");
            mImgGlass.setImageDrawable(null);
            mTxtGlassVolume.setText("");
            mTxtGlassAlcool.setText("");
        }
        // Only the clock time is shown, formatted for the device's locale and time settings.
        mTxtDrinkTime.setText(DateUtils.formatDateTime(getContext(), drink.drinkTime.getTime(), DateUtils.FORMAT_SHOW_TIME));
    }
}
