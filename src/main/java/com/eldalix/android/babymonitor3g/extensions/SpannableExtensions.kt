/*
 * Builder helpers that wrap whatever the action block appends in a span, plus icon replacement for
 * a placeholder token in existing text.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan

/**
 * The length is captured before the block runs so the span covers only what the block appended;
 * for example, with 5 chars before and 3 appended, the span is 5 to 8.
 */
fun SpannableStringBuilder.color(color: Int, action: SpannableStringBuilder.() -> Unit) {
    val start = this.length
    action()
    this.setSpan(ForegroundColorSpan(color), start, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

fun SpannableStringBuilder.center(action: SpannableStringBuilder.() -> Unit) {
    val start = this.length
    action()
    this.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), start, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}

/** Puts drawable, lineHeight square, in place of each "[icon]" in the text. */
fun Spannable.setIcon(drawable: Drawable, lineHeight: Int) {
    drawable.setBounds(0, 0, lineHeight, lineHeight)
    var start = indexOf("[icon]")
    while (start >= 0) {
        // 6 is the length of "[icon]"; every match shares the one drawable, so the bounds set
        // above apply to all.
        setSpan(ImageSpan(drawable), start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = indexOf("[icon]", start + 6)
    }
}
