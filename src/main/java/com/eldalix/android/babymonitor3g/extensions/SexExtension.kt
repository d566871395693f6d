/*
 * Turns a Sex value into its display symbol from string resources; MALE and FEMALE have their own,
 * and any other value gets the empty symbol.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.content.Context

import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.types.Sex

fun Sex.getSexSymbol(context: Context): String {
    return when (this) {
        Sex.MALE -> context.getString(R.string.sex_symbol_male)
        Sex.FEMALE -> context.getString(R.string.sex_symbol_female)
        else -> context.getString(R.string.sex_symbol_empty)
    }
}
