/*
 * Displays one FAQ article. The title goes into a TextView, and the HTML body with a style block
 * appended is loaded into a WebView against the FAQ reader's base URL. The scroll container stays
 * hidden until the page finishes loading, and then the progress bar is hidden instead. Links stay
 * inside the WebView, except mailto links, which open a feedback email carrying the topic name.
 */
package com.eldalix.android.babymonitor3g.ui.help

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.navArgs
import com.android.tappytaps.faq.library.main.model.Article
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.extensions.addBackButtonListener
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.UserFeedbackUtils

class FaqAnswerContentFragment : BaseFragment(R.layout.fragment_faq_article_answer) {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Tablets may rotate, while phones are held to portrait.
     */
    override fun isPortraitOnly(): Boolean = !AndroidUtils.isTablet()

    /**
     * The arguments are parsed lazily from the fragment's bundle on the first read of value, which
     * happens in onViewCreated.
     */
    private val argsLazy = navArgs<FaqAnswerContentFragmentArgs>()
    private var article: Article? = null
    private var topicName: String? =  null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        article = argsLazy.value.article
        topicName = argsLazy.value.topicName

        setupToolbarNavigation(requireView().findViewById<Toolbar>(R.id.toolbar), View.OnClickListener {
            this.findNavController().navigateUp()
        })

        // INVISIBLE rather than GONE, so the layout keeps the container's space while the page
        // loads.
        requireView().findViewById<ScrollView>(R.id.scrollViewWebContent).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.articleTitle).text = article?.questionTitle

        val webView = view.findViewById<WebView>(com.eldalix.android.barkio.R.id.webView)

        webView.settings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            // Runs once the HTML has loaded, and swaps the spinner for the content.
            override fun onPageFinished(view: WebView?, url: String?) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                requireView().findViewById<ScrollView>(R.id.scrollViewWebContent).visibility = View.VISIBLE
            }

            // Both branches return true, so the WebView never navigates on its own, and ordinary
            // links are loaded here explicitly.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("mailto:", true)) {
                    sendFeedbackEmail(this@FaqAnswerContentFragment)
                } else {
                    view.loadUrl(url);
                }
                return true
            }
        }

        webView.addBackButtonListener()

        // Relative links and resources in the article resolve against this URL. The reader must
        // already exist, or the !! throws.
        val baseUrl = MyApp.getFaqArticleReader()!!.baseUrl

        val content = article?.content + "<style>" +
                "body{padding-left: 8; padding-right: 8;\u00a0margin: 0; font-family: 'sans-serif'; font-size: 16px; line-height: 28px; color: rgba(0,0,0,0.54);}" +
                "</style>"


        webView.loadDataWithBaseURL(baseUrl, content, "text/html; charset=UTF-8", null, null)

    }

    private companion object {
        /**
         * Static helper that takes the fragment explicitly. It reads topicName, which
         * onViewCreated sets before the page can show any link.
         */
        fun sendFeedbackEmail(fragment: FaqAnswerContentFragment) {
            val feedbackEmailInfo = UserFeedbackUtils.buildFeedbackEmailInfo(
                fragment.requireActivity(),
                fragment.getString(R.string.feedback_email_subject)
            )

            UserFeedbackUtils.sendComposeMailIntent(
                fragment.requireActivity(),
                feedbackEmailInfo.subject,
                feedbackEmailInfo.versionInfo,
                feedbackEmailInfo.emailTo,
                fragment.topicName!!
            )
        }
    }


}
