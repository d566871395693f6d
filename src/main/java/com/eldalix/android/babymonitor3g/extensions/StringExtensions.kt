/*
 * String helpers: escapeMarkdown puts a backslash before each listed markdown character, and
 * isValidEmail is false for null or empty input and otherwise uses Android's email pattern.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.util.Patterns

fun String.escapeMarkdown(): String {
    return this.replace("_", "\\_")
        .replace("#", "\\#")
        .replace("*", "\\*")
        .replace("[", "\\[")
        .replace("]", "\\]")
        .replace("`", "\\`")
        .replace("<", "\\<")
        .replace(">", "\\>")
}

fun String?.isValidEmail(): Boolean = !isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
