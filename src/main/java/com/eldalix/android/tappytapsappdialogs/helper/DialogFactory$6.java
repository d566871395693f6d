/*
 * Dismisses whichever dialog delivered the click; BetaVersionDialog attaches it to its positive OK
 * button.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.content.DialogInterface;

public class DialogFactory$6 implements DialogInterface.OnClickListener{
	public DialogFactory$6(DialogFactory that) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
