/*
 * Extensions on Locale: getInfo joins language, currency pattern, country and display name into
 * one space-separated string.
 */
package com.eldalix.android.babymonitor3g.extensions

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

fun Locale.getCurrencyInstance() : DecimalFormat {
    return NumberFormat.getCurrencyInstance(this) as DecimalFormat
}

fun Locale.getInfo() : String {
    return "$language ${getCurrencyInstance().toPattern()} $country $displayName"
}
