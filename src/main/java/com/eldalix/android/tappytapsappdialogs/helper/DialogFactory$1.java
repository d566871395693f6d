/*
 * Click listener for a button of a DialogInterface dialog, such as an AlertDialog.
 */
package com.eldalix.android.tappytapsappdialogs.helper;

import android.content.DialogInterface;

public class DialogFactory$1 implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        throw null;
    }
}
