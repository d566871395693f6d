package com.eldalix.android.babymonitor3g.extensions

/**
 * Prefixes each listed markdown character with a backslash, e.g. "a_b*c" becomes "a\_b\*c".
 */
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
