/*
 * Shows a screen explaining that noises were deleted, with a toolbar back button and a more-info
 * button that opens a web view. Subscribers see the premium explanation text and no upsell card.
 * Other users get a join-premium button that opens the subscription screen and logs the banner
 * click.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class NoisesWereDeletedFragment : BaseFragment(R.layout.fragment_noises_were_deleted) {

    /**
     * Portrait is forced only on phones hosted by MainActivity; tablets and other hosts may
     * rotate.
     */
    override fun isPortraitOnly(): Boolean = !AndroidUtils.isTablet() && activity is MainActivity

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().navigateUp()
        }

        requireView().findViewById<Button>(R.id.btnMoreInfo).setOnClickListener {
            // The web view receives the URL held in the noises_deleted_url string resource.
            findNavController().navigate(NoisesWereDeletedFragmentDirections.ActionNoisesWereDeletedFragmentToWebViewFragment(getString(R.string.noises_deleted_url)))
        }

        // The join-premium listener is set only for non-subscribers, whose upsell card stays
        // visible.
        if (CloudAccount.isSubscribed()) {
            requireView().findViewById<TextView>(R.id.tvNoisesDeletedExplanation).setText(getString(R.string.noises_deleted_explanation_premium))
            requireView().findViewById<CardView>(R.id.cardWantMore).visibility = View.GONE
        } else {
            requireView().findViewById<Button>(R.id.btnJoinPremium).setOnClickListener {
                findNavController().navigate(NoisesWereDeletedFragmentDirections.actionNoisesWereDeletedFragmentToSubscriptionFragment())
                // The click is logged after navigation starts, tagged with "activity_log" as its
                // source.
                AnalyticsEventLogger.getInstance().logPremiumBannerClicked("activity_log");
            }
        }
    }
}
