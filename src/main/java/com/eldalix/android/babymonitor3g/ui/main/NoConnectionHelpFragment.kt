/*
 * Fills the three step views of a shared three-step help layout with string resources. Steps two
 * and three are parsed as HTML, and their links navigate to the web view destination with the
 * clicked URL.
 */
package com.eldalix.android.babymonitor3g.ui.main

import android.text.Html
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.help.BaseThreeStepsHelpFragment
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class NoConnectionHelpFragment : BaseThreeStepsHelpFragment() {
  override fun getNoStationMessage(): String = getString(R.string.no_connection_title)

  override fun setStepMessages(
    step1View: TextView,
    step2View: TextView,
    step3View: TextView
  ) {
    step1View.text = getString(R.string.no_connection_step1_message)
    // Links in the step messages open in the in-app web view
    val clickListener = object : BetterLinkMovementMethod.OnLinkClickListener {
      override fun onClick(textView: TextView, url: String): Boolean {
        findNavController().navigate(
          NoConnectionHelpFragmentDirections.ActionNoConnectionHelpFragmentToWebViewFragment(url)
        )
        // Returning true tells BetterLinkMovementMethod that the click was handled, so it does not
        // also open the URL itself.
        return true
      }
    }
    // The URL string fills a placeholder in the message string before the result is parsed as
    // HTML.
    val step2html =
      getString(R.string.no_connection_step2_message, getString(R.string.no_connection_step2_url))
    step2View.text = Html.fromHtml(step2html)
    // linkifyHtml runs after the text is set so it works on the parsed HTML spans, and the same
    // listener serves both steps.
    BetterLinkMovementMethod.linkifyHtml(step2View).setOnLinkClickListener(clickListener)

    val step3html =
      getString(R.string.no_connection_step3_message, getString(R.string.no_connection_step3_url))
    step3View.text = Html.fromHtml(step3html)
    BetterLinkMovementMethod.linkifyHtml(step3View).setOnLinkClickListener(clickListener)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
