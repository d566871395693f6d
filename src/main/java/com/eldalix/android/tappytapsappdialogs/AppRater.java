/*
 * Static settings for the rating prompt.
 */
package com.eldalix.android.tappytapsappdialogs;

import com.eldalix.android.tappytapsappdialogs.market.GooglePlay;
import com.eldalix.android.tappytapsappdialogs.market.Market;

public class AppRater {
    //region Fields
    public static String message;
    public static String title;
    public static int minLaunches;
    public static float minRatingValue;
    public static int minDays;
    public static int minEvents;
    /**
     * Defaults to a GooglePlay instance; AppRater$1 and AppRater$5 ask it for the store link to
     * open.
     */
    public static Market market = new GooglePlay();
    public static int minRating;
    //endregion
}
