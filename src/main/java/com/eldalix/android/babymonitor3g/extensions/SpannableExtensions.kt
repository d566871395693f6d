package com.eldalix.android.babymonitor3g.extensions

import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan

/**
 * The span covers only text appended inside action. With INCLUSIVE_EXCLUSIVE, text inserted at the
 * start joins the span and text at the end does not.
 */
fun SpannableStringBuilder.color(color: Int, action: SpannableStringBuilder.() -> Unit) {
    val start = this.length
    action()
    this.setSpan(ForegroundColorSpan(color), start, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

/**
 * Same range rule as color(). AlignmentSpan only takes effect on whole paragraphs.
 */
fun SpannableStringBuilder.center(action: SpannableStringBuilder.() -> Unit) {
    val start = this.length
    action()
    this.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}
