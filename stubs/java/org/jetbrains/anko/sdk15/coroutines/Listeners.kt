// Stands in for Anko's sdk15 listener helpers (org.jetbrains.anko.sdk15.coroutines, not served).
package org.jetbrains.anko.sdk15.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.widget.CompoundButton
import android.widget.TextView

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}

/** The handlers set in [textChangedListener]'s block; only afterTextChanged is used. */
class AnkoTextWatcher : TextWatcher {
    private var after: ((Editable?) -> Unit)? = null

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        after = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        after?.invoke(s)
    }
}

fun TextView.textChangedListener(init: AnkoTextWatcher.() -> Unit) {
    addTextChangedListener(AnkoTextWatcher().apply(init))
}
