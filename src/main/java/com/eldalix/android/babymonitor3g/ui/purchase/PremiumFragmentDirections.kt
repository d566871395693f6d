/*
 * Describes the navigation action from the subscription screen to the web view, carrying the page
 * address as its only argument.
 */
package com.eldalix.android.babymonitor3g.ui.purchase

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

class PremiumFragmentDirections private constructor() {
  data class ActionSubscriptionFragmentToWebViewFragment(
    val url: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_subscriptionFragment_to_webViewFragment

    /**
     * A new Bundle is built on every call, and the destination must read the address under the
     * same "url" key.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }

  companion object
}
