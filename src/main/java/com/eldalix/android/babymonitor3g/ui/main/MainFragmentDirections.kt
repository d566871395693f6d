/*
 * Builds the NavDirections for actions that leave the main screen. A NavController resolves each
 * one by action ID, and only the parent-station action passes an argument.
 */
package com.eldalix.android.babymonitor3g.ui.main

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

/**
 * The private constructor means callers use only the nested action class and the companion
 * factories.
 */
class MainFragmentDirections private constructor() {
  data class ActionMainFragmentToParentStationActivity(
    val restoreConnection: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_mainFragment_to_parentStationActivity

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The flag is written even when left at the default false, so the destination always finds
      // the restoreConnection key.
      result.putBoolean("restoreConnection", this.restoreConnection)
      return result
    }
  }

  companion object {
    fun globalToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_mainFragment)

    fun globalToNotConnectedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_notConnectedFragment)

    fun toSubscriptionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_mainFragment_to_subscriptionFragment)
  }
}
