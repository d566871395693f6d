/*
 * Shows the questions of one FAQ topic as a list of preference rows; tapping a question opens its
 * answer, and the contact row opens a feedback email. The Topic comes in through the navigation
 * arguments and is stored in onCreatePreferences. onViewCreated, the contact handler and
 * navigateToAnswer all read that stored Topic, so they rely on onCreatePreferences having run
 * first.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.tappytaps.faq.library.main.model.Article
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.UserFeedbackUtils
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation

class FaqQuestionsListFragment : BasePreferenceFragment() {

    private val args: FaqQuestionsListFragmentArgs by navArgs()
    /**
     * Set only in onCreatePreferences; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var topic: Topic

    /**
     * Phones are held to portrait, while tablets may rotate.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        topic = args.topic

        setPreferencesFromResource(R.xml.preferences_help_questions, rootKey)

        // Populate dynamic list content.
        val cat: PreferenceCategory? = findPreference(getString(R.string.preference_key_questions))
        // The rows are rebuilt only when the row count differs from the article count. If the
        // category is missing, null never equals the size, so the loop still runs, but every cat?.
        // call does nothing.
        if (cat?.preferenceCount != topic.articles.size) {
            cat?.removeAll()

            for (article in topic.articles) {
                val pref = Preference(context, null)
                pref.title = article.questionTitle
                pref.setIcon(R.drawable.ic_settings_help)
                // Each listener captures its own article from the loop, and returning true reports
                // the click as handled.
                pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    navigateToAnswer(article)
                    true
                }
                cat?.addPreference(pref)
            }
        }

        // Handle questions category visibility (if there are no questions, hide it).
        if (cat?.preferenceCount == 0) {
            // This branch is reached only with a non-null category, because a null count never
            // equals 0, so the smart cast allows a plain call here.
            cat.isVisible = false
        } else {
            cat?.isVisible = true
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // The contact row has no listener of its own, so it is matched here by key; the topic
        // title goes into the feedback email.
        return if (preference.key == getString(R.string.preference_key_contact_us)) {
            with(UserFeedbackUtils.buildFeedbackEmailInfo(requireActivity(), getString(R.string.feedback_email_subject))) {
                UserFeedbackUtils.sendComposeMailIntent(requireActivity(), this.subject, this.versionInfo, this.emailTo, topic.title)
            }
            true
        } else {
            super.onPreferenceTreeClick(preference)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar: androidx.appcompat.widget.Toolbar = requireView().findViewById(R.id.toolbar)
        // The back button pops this screen off the navigation stack.
        setupToolbarNavigation(toolbar, View.OnClickListener { findNavController().popBackStack() })

        toolbar.title = topic.title
    }

    private fun navigateToAnswer(article: Article) {
        // The answer screen receives the whole Article together with the topic title as a string.
        val action = FaqQuestionsListFragmentDirections.actionFaqQuestionsListFragmentToFaqAnswerContentFragment(article, topic.title)
        findNavController().navigate(action)
    }

}
