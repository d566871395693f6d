/*
 * View click listener with the same effect as AppRater$3. It holds the dialog itself because a
 * view click receives no DialogInterface.
 */
package com.eldalix.android.tappytapsappdialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class AppRater$4 implements android.view.View.OnClickListener {
    public AppRater$4(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null editor leaves the preferences untouched, and the held dialog is still dismissed.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.putBoolean("remindmelater", false);
            final long date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
            editor.putLong("launch_count", 0L);
            editor.apply();
        }
        dialog.dismiss();
    }
    public final SharedPreferences.Editor editor;
    public final Dialog dialog;
}
