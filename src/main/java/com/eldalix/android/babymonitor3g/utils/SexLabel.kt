package com.eldalix.android.babymonitor3g.utils

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.extensions.getSexSymbol
import com.eldalix.ttm.backend.app.types.Sex

/** The sex as the avatar screens label it (strings sex_symbol_*). */
fun getSexLabel(sex: Sex?): String = sex?.getSexSymbol(MyApp.appContext) ?: MyApp.appContext.getString(R.string.sex_symbol_empty)
