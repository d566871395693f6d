/*
 * Market implementation returning a market-scheme details URI whose id parameter is the running
 * app's package name, e.g. id=com.example.notes.
 */
package com.eldalix.android.tappytapsappdialogs.market;

import android.content.Context;
import android.net.Uri;

public class GooglePlay implements Market {
	private static final String GOOGLE_PLAY_URL = "market://details?id=";

	@Override
	public Uri getMarketUri(Context context) {
		return Uri.parse( GOOGLE_PLAY_URL + context.getPackageName().toString() );
	}
}
