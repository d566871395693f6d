/*
 * Base activity that lets the first nested fragment take back presses, reports pause and resume to
 * the app's lifetime tracker, checks Google Play services on each resume, and adds a fixed entry
 * to saved state.
 */
package com.eldalix.android.babymonitor3g.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.helpers.BackButtonListener

open class BaseFragmentActivity : AppCompatActivity() {
    override fun onBackPressed() {
        // Takes the first child of the first top-level fragment; it handles back only if it is a
        // BackButtonListener, is resumed and its onBackPressed returns true, else the dispatcher
        // does.
        val backFragment = supportFragmentManager.fragments.let {
            it.get(0).childFragmentManager.fragments.get(0)
        }

        if(backFragment !is BackButtonListener || !backFragment.isResumed || !backFragment.onBackPressed()) {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    public override fun onPause() {
        super.onPause()
        MyApp.lifeTimeActivityTracker?.onActivityPaused(componentName.toShortString())
    }

    public override fun onResume() {
        super.onResume()
        MyApp.lifeTimeActivityTracker?.onActivityResumed(componentName.toShortString())
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            // Cancelling the Play services error dialog finishes the activity.
            googleAPI.getErrorDialog(
                this,
                result,
                101,
                { finish() }).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super, so it is part of every saved bundle.
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY"
        private const val WORKAROUND_FOR_BUG_19917_VALUE =
            "WORKAROUND_FOR_BUG_19917_VALUE"
    }
}
