/*
 * Shows a web page, whose address comes in through navigation arguments, inside a frameless
 * full-screen dialog. onCreate sets the style, onCreateView inflates the article layout, and
 * onViewCreated sets up the background, the toolbar close button and the web view before it starts
 * loading args.url. The progress bar is hidden once a page finishes loading, but only while the
 * fragment is still added.
 */
package com.eldalix.android.babymonitor3g.ui.common

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.extensions.addBackButtonListener
import com.eldalix.android.babymonitor3g.ui.dialogs.BaseDialogFragment

class WebViewFragment : BaseDialogFragment() {

    companion object

    /**
     * Read lazily from the fragment's arguments bundle; the navArgs delegate builds it through
     * WebViewFragmentArgs.fromBundle, first here in onViewCreated.
     */
    val args: WebViewFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before onCreateDialog builds the dialog, or it has
        // no effect on that dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_faq_article_answer, container, false)
    }

    override fun onDestroyCleanup() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setWindowAnimations(R.style.DialogAnimation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A white fallback is applied only when the layout defines no background, so a background
        // set in the layout is kept.
        if (view.background == null) {
            view.background = ColorDrawable(ContextCompat.getColor(context!!, R.color.white))
        }
        dialog?.window?.let { setWindowColor(it, requireActivity()) }

        requireView().findViewById<Toolbar>(R.id.toolbar).run {
            title = null
            setNavigationIcon(R.drawable.ic_close_cross_grey)
            // Shown as a dialog, the cross dismisses it. Hosted as a plain navigation destination,
            // there is no dialog, so the cross navigates up instead.
            setNavigationOnClickListener {
                if (dialog != null) {
                    dialog!!.dismiss()
                } else {
                    this@WebViewFragment.findNavController().navigateUp()
                }
            }
        }

        // The shared article layout has its own title view, which web pages do not use, so it is
        // hidden.
        requireView().findViewById<TextView>(R.id.articleTitle).run { visibility = View.GONE }

        requireView().findViewById<WebView>(R.id.webView).run {
            webViewClient = object : WebViewClient() {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // The callback can arrive after the fragment is removed, when requireView
                    // would throw, so it returns early.
                    if (!isAdded) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                }
            }

            addBackButtonListener()
            loadUrl(args.url)
        }
    }
}
