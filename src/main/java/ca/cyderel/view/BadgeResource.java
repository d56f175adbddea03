/*
 * Maps badge codes to Android resource ids and formatted strings. Session badges are the three
 * DrinkSession badge constants, each paired with a string and a drawable. Profile badges are
 * use-count milestones (1, 5, 25, 50, 100, 500), each paired with a congrats text, an info text
 * and a drawable. An unknown code gives 0 from the id lookups and null from the string lookups, so
 * callers have to check the result before using it.
 */
package ca.cyderel.view;

import android.content.Context;

import ca.cyderel.R;
import ca.cyderel.business.DrinkSession;

public class BadgeResource {

    /**
     * Returns a string resource id for one of the three session badge constants. Any other value
     * gives 0, which is not a valid resource id, so it must not be passed to getString.
     */
    public static int getSessionBadgeText(int badge) {
        switch (badge) {
            case DrinkSession.SESSION_BADGE_GREEN:
                return R.string.congrats_under_005;
            case DrinkSession.SESSION_BADGE_ORANGE:
                return R.string.congrats_three_uses_under_005;
            case DrinkSession.SESSION_BADGE_RED:
                return R.string.three_uses_above_008_warning;
            default:
                return 0;
        }
    }

    /**
     * Takes the same three cases as getSessionBadgeText and returns the matching drawable, or 0
     * for anything else.
     */
    public static int getSessionBadgeImage(int badge) {
        switch (badge) {
            case DrinkSession.SESSION_BADGE_GREEN:
                return R.drawable.three_low_bac;
            case DrinkSession.SESSION_BADGE_ORANGE:
                return R.drawable.three_moderate_bac;
            case DrinkSession.SESSION_BADGE_RED:
                return R.drawable.three_high_bac;
            default:
                return 0;
        }
    }

    /**
     * badge is a use count, not a constant. For 5 to 500 the count is the format argument of one
     * shared template; for example, 25 formats congrats_nth_use with 25. Other counts give null.
     */
    public static String getProfileBadgeCongratsText(Context ctx, int badge) {
        String congrats;
        switch (badge) {
            case 1:
                // This is formatted with no arguments, so the template must hold no specifier that
                // needs one, or String.format throws.
                congrats = String.format(ctx.getString(R.string.congrats_first_use));
                break;
            case 5:
                congrats = String.format(ctx.getString(R.string.congrats_nth_use), 5);
                break;
            case 25:
                congrats = String.format(ctx.getString(R.string.congrats_nth_use), 25);
                break;
            case 50:
                congrats = String.format(ctx.getString(R.string.congrats_nth_use), 50);
                break;
            case 100:
                congrats = String.format(ctx.getString(R.string.congrats_nth_use), 100);
                break;
            case 500:
                congrats = String.format(ctx.getString(R.string.congrats_nth_use), 500);
                break;
            default:
                congrats = null;
        }
        return congrats;
    }

    /**
     * Uses the same milestones and null default as getProfileBadgeCongratsText, but the info
     * templates, with the count again as the only argument.
     */
    public static String getProfileBadgeInfoText(Context ctx, int badge) {
        String info;
        switch (badge) {
            case 1:
                info = String.format(ctx.getString(R.string.first_use));
                break;
            case 5:
                info = String.format(ctx.getString(R.string.nth_use), 5);
                break;
            case 25:
                info = String.format(ctx.getString(R.string.nth_use), 25);
                break;
            case 50:
                info = String.format(ctx.getString(R.string.nth_use), 50);
                break;
            case 100:
                info = String.format(ctx.getString(R.string.nth_use), 100);
                break;
            case 500:
                info = String.format(ctx.getString(R.string.nth_use), 500);
                break;
            default:
                info = null;
        }
        return info;
    }

    /**
     * Drawable for the same milestones, or 0 when the count is not one of them.
     */
    public static int getProfileBadgeImageResource(int badge) {
        switch (badge) {
            case 1:
                return R.drawable.utilisation_1x;
            case 5:
                return R.drawable.utilisation_5x;
            case 25:
                return R.drawable.utilisation_25x;
            case 50:
                return R.drawable.utilisation_50x;
            case 100:
                return R.drawable.utilisation_100x;
            case 500:
                return R.drawable.utilisation_500x;
            default:
                return 0;
        }
    }
}
