/*
 * Dismisses the Dialog passed to its constructor, not anything found from the clicked view;
 * NewMessageDialog attaches it to its only button.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.app.Dialog;
import android.view.View;

public class DialogFactory$7 implements View.OnClickListener{
	
	public final Dialog dialog;
	
	public DialogFactory$7(DialogFactory that, Dialog dialog) {
	  this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
