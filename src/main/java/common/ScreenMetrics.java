/*
 * Reads the activity's default display metrics afresh on every call and derives the pixel width,
 * the diagonal and the height-to-width ratio from them. The public getters share only the private
 * metrics helper and keep no state between calls.
 */
package common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, read from the activity's display. Text sizes across the app are
 * fractions of the diagonal.
 */
public class ScreenMetrics {

    /**
     * A new DisplayMetrics is filled on each call, so every getter reports the display as it is at
     * call time and nothing is cached.
     */
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /** The screen's diagonal in pixels, e.g. 1080 x 1920 gives about 2203. */
    public static double getHypotenusePixels(Activity activity) {
        DisplayMetrics outMetrics = metrics(activity);
        return Math.hypot(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    public static double getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    /** Height over width, e.g. 1920 / 1080 = 1.78 on a portrait phone. */
    public static double getAspectRatio(Activity activity) {
        DisplayMetrics outMetrics = metrics(activity);
        // The cast to double comes before the division, so the fraction is kept; integer division
        // would turn 1920 / 1080 into 1.
        return (double) outMetrics.heightPixels / outMetrics.widthPixels;
    }
}
