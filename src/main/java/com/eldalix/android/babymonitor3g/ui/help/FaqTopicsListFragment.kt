/*
 * Lists the FAQ topics from the app-wide FAQ reader as preference rows, each with an icon chosen
 * by its key, and ends the list with a rate-app row. Tapping a topic passes that Topic to the
 * questions list through FaqTopicsListFragmentDirections. The toolbar shows a close icon that pops
 * the back stack.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.extensions.openAppStore

class FaqTopicsListFragment : BasePreferenceFragment() {

    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_help_topics, rootKey)

        // Populate dynamic list content.
        val reader = MyApp.getFaqArticleReader()
        val topics = reader.topics
        val cat: PreferenceCategory? = findPreference(getString(R.string.preference_key_topics))
        // The category is rebuilt only when its row count differs from the number of topics. A
        // missing category also enters this branch, but every cat?. call is then skipped.
        if (cat?.preferenceCount != topics.size) {
            cat?.removeAll()

            for (topic in topics) {
                val pref = Preference(context, null)
                // Unknown keys fall back to the generic help icon; for example, a topic keyed
                // "billing" gets ic_settings_help.
                val drawableResId = when (topic.key) {
                    "other" -> R.drawable.ic_settings_advanced
                    "account" -> R.drawable.ic_premium_outlined
                    "pairing" -> R.drawable.img_family_account_pairing_made_easier
                    "troubleshooting" -> R.drawable.ic_warning_outlined
                    else -> R.drawable.ic_settings_help
                }
                pref.setIcon(drawableResId)
                pref.title = topic.title

                // Each listener captures the topic from its own loop pass, so a tap always
                // navigates with the matching Topic.
                pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    val direction = FaqTopicsListFragmentDirections.actionFaqTopicsListFragmentToFaqQuestionsListFragment(topic)
                    findNavController().navigate(direction)
                    true
                }
                cat?.addPreference(pref)
            }

            // The rate-app row is added after the topics and only inside the rebuild branch, so it
            // always sits last.
            val rateAppPref = Preference(context, null)
            rateAppPref.setIcon(R.drawable.ic_heart_outlined)
            rateAppPref.title = getString(R.string.rate_app_title)

            rateAppPref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // When the fragment has no context, the click does nothing but is still reported
                // as handled.
                context?.let { openAppStore(it) }
                true
            }
            cat?.addPreference(rateAppPref)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar: androidx.appcompat.widget.Toolbar = requireView().findViewById(R.id.toolbar)
        toolbar.title = getString(R.string.button_help)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
    }

}
