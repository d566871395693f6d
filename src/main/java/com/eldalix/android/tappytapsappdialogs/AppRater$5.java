/*
 * View click listener that opens the store page from AppRater.market, sets "dontshowagain" and
 * dismisses the dialog it was given. It is the view-button form of AppRater$1.
 */
package com.eldalix.android.tappytapsappdialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

public final class AppRater$5 implements android.view.View.OnClickListener {
    public AppRater$5(Context context, SharedPreferences.Editor editor, Dialog dialog) {
        this.context = context;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Context context = this.context;
        // A missing store activity is ignored, so saving and dismissal still happen.
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW, AppRater.market.getMarketUri(context)));
        } catch (ActivityNotFoundException e) {
        }
        SharedPreferences.Editor editor = this.editor;
        // Only "dontshowagain" is written; the launch count and date keep their stored values.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            this.editor.apply();
        }
        dialog.dismiss();
    }
    public final Context context;
    public final SharedPreferences.Editor editor;
    public final Dialog dialog;
}
