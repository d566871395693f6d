/*
 * Store abstraction: implementations map a Context to a Uri for that app's store listing.
 */
package com.eldalix.android.tappytapsappdialogs.market;

import android.content.Context;
import android.net.Uri;

public interface Market {
	Uri getMarketUri(Context context);
}
