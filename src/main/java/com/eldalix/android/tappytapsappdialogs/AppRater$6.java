/*
 * View click listener with the same effect as AppRater$2. It resets the first-launch time and
 * count and sets "remindmelater" for the dialog it was given.
 */
package com.eldalix.android.tappytapsappdialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class AppRater$6 implements android.view.View.OnClickListener {
    public AppRater$6(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A null editor saves nothing, and the dialog still closes.
        if (editor != null) {
            final Long date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
            editor.putLong("launch_count", 0L);
            editor.putBoolean("remindmelater", true);
            editor.putBoolean("dontshowagain", false);
            editor.apply();
        }
        dialog.dismiss();
    }
    public final SharedPreferences.Editor editor;
    public final Dialog dialog;
}
