// Stands in for Anko's sdk27 listener helpers (org.jetbrains.anko.sdk27.coroutines, not served).
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
