/*
 * Supplies the nine built-in glasses, keyed 1 to 9, each with a localized name, drawable, alcohol
 * fraction and volume, and copies them into a GlassManager's glasses map. A main method prints a
 * header line and then one blood alcohol concentration line per drink type, computed with the same
 * alcohol and volume values.
 */
package ca.cyderel;

import android.content.Context;

import ca.cyderel.business.Drink;
import ca.cyderel.business.DrinkSession;
import ca.cyderel.business.Glass;
import ca.cyderel.business.Profile;
import ca.cyderel.persistence.manager.GlassManager;

import java.util.HashMap;
import java.util.Map;

/**
 * define default list of drink from hardcode source
 * 
 */
public class DrinkListDataSource {

    /**
     * putAll replaces entries with the same ids and keeps any others already in the map.
     */
    public static void init(Context ctx, GlassManager glassMgr) {
        glassMgr.glasses.putAll(getAll(ctx));
    }

    /**
     * Each map key equals the id passed to its Glass; alcohol is given as a fraction, so 0.05f is
     * 5 %, followed by the volume, e.g. 341 for beer.
     */
    private static Map<Long, Glass> getAll(Context ctx) {
        Map<Long, Glass> glasses = new HashMap<Long, Glass>();

        glasses.put(1l, new Glass(1, ctx.getString(R.string.redwine),
                R.drawable.drink_red_wine, 0.14f, 142f));
        glasses.put(2l, new Glass(2, ctx.getString(R.string.whitewine),
                R.drawable.drink_white_wine, 0.125f, 142f));
        glasses.put(3l, new Glass(3, ctx.getString(R.string.spirit),
                R.drawable.drink_spirit, 0.4f, 43f));
        glasses.put(4l, new Glass(4, ctx.getString(R.string.shooter),
                R.drawable.drink_shooter, 0.4f, 43f));
        glasses.put(5l, new Glass(5, ctx.getString(R.string.porto),
                R.drawable.drink_portwine, 0.2f, 85f));
        glasses.put(6l, new Glass(6, ctx.getString(R.string.cocktail),
                R.drawable.drink_cocktail, 0.4f, 43f));
        glasses.put(7l, new Glass(7, ctx.getString(R.string.cider),
                R.drawable.drink_cider_5, 0.06f, 142f));
        glasses.put(8l, new Glass(8, ctx.getString(R.string.bier),
                R.drawable.drink_beer_5, 0.05f, 341f));
        glasses.put(9l, new Glass(9, ctx.getString(R.string.strongbier),
                R.drawable.drink_beer_7, 0.07f, 341f));
        return glasses;
    }

    /**
     * Runs outside Android, so it uses plain names instead of the string resources getAll needs a
     * Context for.
     */
    public static void main(String[] args) {
        System.out.println(",name,%alcool,volume,%BAC,DrinkTime,Elimination,");
        debugBac("beer ", 0.05f, 341);
        debugBac("strong_beer", 0.07f, 341);
        debugBac("cider", 0.06f, 142);
        debugBac("red_wine", 0.14f, 142);
        debugBac("white_wine", 0.125f, 142);
        debugBac("spirit", 0.4f, 43);
        debugBac("shooter", 0.4f, 43);
        debugBac("portwine", 0.2f, 85);
        debugBac("cocktail", 0.4f, 43);
    }

    /**
     * prints the blood alcohol concentration computed for a single drink.
     */
    private static void debugBac(String drinkName, float percentage, int vol) {
        DrinkSession session = new DrinkSession();
        // BloodAlcoholConcentration is an inner class, so it is created through an enclosing
        // DrinkSession instance.
        DrinkSession.BloodAlcoholConcentration bc = session.new BloodAlcoholConcentration();
        bc.drink = new Drink();
        bc.drink.setGlass(new Glass(9, drinkName, 12, percentage, vol));
        // The profile gets only id 1; every other field keeps the default a new Profile has.
        Profile p = new Profile();
        p.id = 1l;
        bc.calculateConcentration(p, null);
        System.out.println(bc.toString());
    }
}
