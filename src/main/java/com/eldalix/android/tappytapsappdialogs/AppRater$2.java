/*
 * Dialog button listener that restarts the rating reminder. It resets "date_firstlaunch" to now
 * and "launch_count" to zero, sets "remindmelater" and clears "dontshowagain".
 */
package com.eldalix.android.tappytapsappdialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class AppRater$2 implements DialogInterface.OnClickListener {
    public AppRater$2(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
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
}
