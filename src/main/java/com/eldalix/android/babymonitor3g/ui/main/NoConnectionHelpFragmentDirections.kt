/*
 * Carries a URL as the argument of the action from the connection help screen to the web view, for
 * use with a NavController.
 */
package com.eldalix.android.babymonitor3g.ui.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.babymonitor3g.R

/**
 * It has no companion factories, so callers construct the nested action directly.
 */
class NoConnectionHelpFragmentDirections private constructor() {
  data class ActionNoConnectionHelpFragmentToWebViewFragment(
    val url: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_noConnectionHelpFragment_to_webViewFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }

  companion object
}
