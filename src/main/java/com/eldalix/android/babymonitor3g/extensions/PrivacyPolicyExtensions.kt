package com.eldalix.android.babymonitor3g.extensions

import androidx.fragment.app.Fragment
import com.eldalix.android.babymonitor3g.R
import java.util.Locale

/**
 * The privacy policy page, asked for in the locale's language.
 */
fun Fragment.getPrivacyPolicyUrl(locale: Locale): String =
    getString(R.string.privacy_policy_url) + "?lang=" + locale.language
