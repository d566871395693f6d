/*
 * Shows terms-of-service HTML in a WebView with an asset-relative base URL and back-key history
 * navigation.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.view.KeyEvent
import android.webkit.WebView

fun WebView.setTermsOfServiceContent(tos: String) {
    val html = "<html><body bgcolor='#00000000'>$tos</body></html>"
    loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)

    this.setFocusable(true)
    this.setFocusableInTouchMode(true)
    this.addBackButtonListener()
}

// Lets the back key navigate back in the web view history
fun WebView.addBackButtonListener() {
    // Consumes only the back key's ACTION_UP when history exists; the down event, and back with no
    // history, return false and get default handling.
    this.setOnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP && canGoBack()) {
                goBack()
                return@setOnKeyListener true
            }
        }

        false
    }
}
