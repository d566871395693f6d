/*
 * Holds the navigation action from NotificationsDisabledFragment to
 * NotificationsExplanationFragment, wrapped as a NavDirections with no arguments, created through
 * a companion function because the class cannot be instantiated.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

class NotificationsDisabledFragmentDirections private constructor() {
  companion object {
    fun actionNotificationsDisabledFragmentToNotificationsExplanationFragment():
        NavDirections = ActionOnlyNavDirections(R.id.action_notificationsDisabledFragment_to_notificationsExplanationFragment)
  }
}
