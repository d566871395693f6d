/*
 * Market implementation returning a web listing link whose p query parameter is the app's package
 * name, e.g. p=com.example.notes.
 */
package com.eldalix.android.tappytapsappdialogs.market;

import android.content.Context;
import android.net.Uri;

public class AmazonMarket implements Market {

	@Override
	public Uri getMarketUri(Context context) {
		return Uri.parse(
			"http://www.amazon.com/gp/mas/dl/android?p="
					+ context.getPackageName().toString()
		);
	}

}
