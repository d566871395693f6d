/*
 * Base screen for three-step help pages. It sets up the toolbar's back navigation, fills the
 * no-station text and the three step views from the subclass, and turns the bottom caption into a
 * link that opens a feedback email. Subclasses supply only the two abstract members, and all the
 * wiring runs in onViewCreated.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Build
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.utils.UserFeedbackUtils

abstract class BaseThreeStepsHelpFragment : BaseFragment(R.layout.fragment_three_steps_help) {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Text shown at the top of the page, and also used as the body of the feedback email.
     */
    abstract fun getNoStationMessage(): String
    /**
     * Called on each view creation, after the other texts are set, with the three step TextViews
     * from the layout.
     */
    abstract fun setStepMessages(tvStep1Message: TextView, tvStep2Message: TextView, tvStep3Message: TextView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbarNavigation(requireView().findViewById<Toolbar>(R.id.toolbar), View.OnClickListener {
            this.findNavController().navigateUp()
        })

        requireView().findViewById<TextView>(R.id.tvNoStation).text = getNoStationMessage()

        val issuePersistsCaption = getString(R.string.no_bs_bottom_caption)

        requireView().findViewById<TextView>(R.id.tvIssuePersists).apply {
            // From API 24 the fromHtml overload that takes a mode is used; older releases have
            // only the one-argument form.
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(issuePersistsCaption, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(issuePersistsCaption)
            }

            setOnClickListener {
                // Tapping the caption builds the subject, version info and recipient, then opens a
                // mail composer with the no-station message as its body.
                val feedbackEmailInfo = UserFeedbackUtils.buildFeedbackEmailInfo(
                    requireActivity(),
                    getString(R.string.feedback_email_subject)
                )

                UserFeedbackUtils.sendComposeMailIntent(
                    this@BaseThreeStepsHelpFragment.context!!,
                    feedbackEmailInfo.subject,
                    feedbackEmailInfo.versionInfo,
                    feedbackEmailInfo.emailTo,
                    getNoStationMessage()
                )
            }
        }

        val tvStep1Message = requireView().findViewById<TextView>(R.id.tvStep1Message)
        val tvStep2Message = requireView().findViewById<TextView>(R.id.tvStep2Message)
        val tvStep3Message = requireView().findViewById<TextView>(R.id.tvStep3Message)

        setStepMessages(tvStep1Message, tvStep2Message, tvStep3Message)
    }
}
