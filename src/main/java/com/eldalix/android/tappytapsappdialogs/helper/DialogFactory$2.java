/*
 * Dialog button listener whose onClick takes no action of its own.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.content.DialogInterface;

public class DialogFactory$2 implements DialogInterface.OnClickListener{
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
