/*
 * Click listener for a single View, such as a button in a custom layout.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.view.View;

public class DialogFactory$3 implements View.OnClickListener{
	@Override
	public void onClick(View v)
	{
		throw null;
	}
}
