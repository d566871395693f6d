/*
 * Dialog button listener that turns the prompt off. It sets "dontshowagain", clears
 * "remindmelater", and resets the first-launch time and launch count.
 */
package com.eldalix.android.tappytapsappdialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class AppRater$3 implements DialogInterface.OnClickListener {
    public AppRater$3(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All four values go into one apply, so they are written together.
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
}
