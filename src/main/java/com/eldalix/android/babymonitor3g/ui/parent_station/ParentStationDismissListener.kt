/*
 * Resets the host activity's screen orientation to unspecified when a dialog closes, and also
 * checks the record-audio permission.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import androidx.core.content.ContextCompat

class ParentStationDismissListener(private val fragment: ParentStationFragment) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        // A detached fragment has no activity, and then nothing is done.
        val activity: Activity? = fragment.activity
        if (activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

            ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
        }
    }
}
