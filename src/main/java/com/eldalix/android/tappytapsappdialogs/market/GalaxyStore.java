/*
 * Market implementation returning a custom-scheme ProductDetail URI whose path ends with the app's
 * package name.
 */
package com.eldalix.android.tappytapsappdialogs.market;

import android.content.Context;
import android.net.Uri;

public class GalaxyStore implements Market {

	@Override
	public Uri getMarketUri(Context context) {
		return Uri.parse(
		    "samsungapps://ProductDetail/"
				    + context.getPackageName().toString()
		);
	}

}
