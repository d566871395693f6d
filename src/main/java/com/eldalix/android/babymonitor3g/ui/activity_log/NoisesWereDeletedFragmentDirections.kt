/*
 * Builds the navigation directions out of the noises-deleted screen. A companion factory returns
 * an argument-free action to the subscription screen, and a data class packs its url into a Bundle
 * for the web view action.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

class NoisesWereDeletedFragmentDirections {
    companion object {
        fun actionNoisesWereDeletedFragmentToSubscriptionFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_noisesWereDeletedFragment_to_subscriptionFragment)
    }

    data class ActionNoisesWereDeletedFragmentToWebViewFragment(val url: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_noisesWereDeletedFragment_to_webViewFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // A new Bundle is built on each call, and the "url" key must match the argument name
            // the destination reads.
            result.putString("url", this@ActionNoisesWereDeletedFragmentToWebViewFragment.url)
            return result
        }
    }
}
