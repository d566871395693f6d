/*
 * Dialog button listener that opens the app's page in the store chosen by AppRater.market, then
 * sets "dontshowagain" and closes the dialog.
 */
package com.eldalix.android.tappytapsappdialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public final class AppRater$1 implements DialogInterface.OnClickListener {
    public AppRater$1(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        // When no activity can open the store link, the exception is swallowed, so the preference
        // is still saved and the dialog still dismissed.
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, AppRater.market.getMarketUri(context)));
        } catch (ActivityNotFoundException e) {
        }
        SharedPreferences.Editor editor = this.editor;
        // A null editor skips saving, and the dialog is still dismissed.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            this.editor.apply();
        }
        dialog.dismiss();
    }
    public final Context context;
    public final SharedPreferences.Editor editor;
}
