/*
 * Another View.OnClickListener, suited to buttons inside a custom dialog layout.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.view.View;

public class DialogFactory$5 implements View.OnClickListener{
	@Override
	public void onClick(View v)
	{
		throw null;
	}
}
