/*
 * Builds navigation directions for the two actions that open the noises-were-deleted screen, one
 * from the detail fragment and one from the master fragment. Each returns an
 * ActionOnlyNavDirections that carries no arguments.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

class ActivityLogDetailFragmentDirections private constructor() {

    companion object {
        fun actionActivityLogDetailFragmentToNoisesWereDeletedFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_activityLogDetailFragment_to_noisesWereDeletedFragment)

        fun actionActivityLogMasterFragmentToNoisesWereDeletedFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_activityLogMasterFragment_to_noisesWereDeletedFragment)
    }
}
