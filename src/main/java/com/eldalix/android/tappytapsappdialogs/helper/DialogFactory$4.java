/*
 * View click listener; its onClick receives the View that was clicked.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.view.View;

public class DialogFactory$4 implements View.OnClickListener{
	@Override
	public void onClick(View v)
	{
		throw null;
	}
}
